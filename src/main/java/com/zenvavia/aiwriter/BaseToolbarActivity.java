/*
 * Gives activities a white status bar with dark icons and an optional toolbar with a back arrow.
 * onCreate sets up an ImmersionBar kept in a field, then binds any view with id toolbar as the
 * action bar. setContentView binds it again once a layout exists. The title helpers do nothing
 * without a toolbar, and setStatusBarColor needs onCreate to have run first.
 */
package com.zenvavia.aiwriter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

@SuppressLint("Registered") public class BaseToolbarActivity extends AppCompatActivity {
  protected Toolbar toolbar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    immersionBar = ImmersionBar.with(this);
    immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f);

    immersionBar.init();
    initToolbar();
  }

  // Kotlin subclasses set their layout after super.onCreate; the toolbar is looked up again then.
  @Override public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // immersionBar is null before onCreate, so a layout set earlier is bound by onCreate's own
    // initToolbar call instead.
    if (immersionBar != null) initToolbar();
  }

  private void initToolbar() {
    toolbar = findViewById(R.id.toolbar);

    if (toolbar != null) {
      setSupportActionBar(toolbar);
      // The title is cleared so the bar shows no activity label until setToolbarTitle is called.
      getSupportActionBar().setTitle("");
      toolbar.setNavigationIcon(R.drawable.toolbar_back);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          onBackPressed();
        }
      });
    }
  }

  public void setToolbarTitle(String text) {
    if (toolbar != null) toolbar.setTitle(text);
  }

  public void applyToolbarStyle() {
    if (toolbar != null) {
      toolbar.setNavigationIcon(R.drawable.toolbar_back);
      toolbar.setTitleTextColor(getResources().getColor(R.color.color_151515));
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    ImmersionBar.with(this).destroy();
  }

  private ImmersionBar immersionBar;

  public void setStatusBarColor(int color) {
    // Takes the same kind of value onCreate passes, a color resource id, and switches the status
    // bar to light icons.
    immersionBar.statusBarColor(color).statusBarDarkFont(false, 0.2f);
    immersionBar.init();
  }
}
