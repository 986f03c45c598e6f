/*
 * Shows a help screen with a back-arrow toolbar and two tappable views. Each view opens a fixed
 * web page inside the app through CommonWebviewActivity.start.
 */
package com.zenvavia.aiwriter.user.setting;

import android.os.Bundle;
import android.view.View;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.user.CommonWebviewActivity;

public class WeikeHelpActivity
		extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.weike_help);
		super.onCreate(savedInstanceState);
		toolbar = findViewById(R.id.toolbar);
		// The toolbar is optional in the layout; when found, its navigation icon calls
		// onBackPressed.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle("");
			toolbar.setNavigationIcon(R.drawable.toolbar_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		useHelpWorldView = findViewById(R.id.usehelpworld);
		// The click only starts the web view activity and leaves this screen open, so back returns
		// here.
		useHelpWorldView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonWebviewActivity.start(WeikeHelpActivity.this, "https://www.vendor.example/app/andriodhelp.html");
			}
		});
		useHelpVideoView = findViewById(R.id.usehelpvideo);
		useHelpVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonWebviewActivity.start(WeikeHelpActivity.this, "https://www.vendor.example/web/helpvideo.html");
			}
		});

	}

	View useHelpWorldView;
	View useHelpVideoView;
}
