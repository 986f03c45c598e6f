/*
 * Supplies the "more" overflow entry as a submenu rather than a view. It reports that it has a
 * submenu and refills that submenu each time it is prepared.
 */
package com.zenvavia.aiwriter.menu

import android.content.Context
import android.support.v4.view.ActionProvider
import android.view.Menu
import android.view.SubMenu
import android.view.View

import com.zenvavia.aiwriter.R

/**
 * 自定义ActionProvider 显示更多操作的子菜单
 */

class MenuMoreActionProvider(context: Context) : ActionProvider(context) {
    /**
     * Returning null leaves the menu item's default view in place.
     */
    override fun onCreateActionView(): View? {
        return null
    }

    override fun hasSubMenu(): Boolean {
        return true
    }

    override fun onPrepareSubMenu(subMenu: SubMenu?) {
        super.onPrepareSubMenu(subMenu)
        // Clearing first stops repeated preparations from stacking duplicates. The five items
        // appear in order 0 to 4, with no group.
        if (subMenu != null) {
            subMenu.clear()
            subMenu.add(Menu.NONE, R.id.menu_HDR, 0, R.string.menu_hdr).setIcon(R.mipmap.ic_menu_hdr)
            subMenu.add(Menu.NONE, R.id.menu_replay, 1, R.string.menu_replay).setIcon(R.mipmap.ic_menu_replay)
            subMenu.add(Menu.NONE, R.id.menu_audio, 2, R.string.menu_audio).setIcon(R.mipmap.ic_menu_audio)
            subMenu.add(Menu.NONE, R.id.menu_share, 3, R.string.menu_share).setIcon(R.mipmap.ic_menu_share)
            subMenu.add(Menu.NONE, R.id.menu_delete, 4, R.string.menu_delete).setIcon(R.mipmap.ic_menu_delete_note)

        }

    }
}
