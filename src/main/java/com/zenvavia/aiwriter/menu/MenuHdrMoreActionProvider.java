/*
 * Supplies a toolbar action with no custom view that instead offers a submenu, rebuilt each time
 * it is prepared, holding two language entries.
 */
package com.zenvavia.aiwriter.menu;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;

import com.zenvavia.aiwriter.R;

public class MenuHdrMoreActionProvider extends ActionProvider {


    public MenuHdrMoreActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        // Clearing first keeps repeated preparation from appending duplicate items.
        subMenu.clear();
        subMenu.add(Menu.NONE, R.id.toolbar_chinese, 0,R.string.toolbar_chinese);
        subMenu.add(Menu.NONE, R.id.toolbar_english, 1,R.string.toolbar_english);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

}
