/*
 * Shows one web page inside the toolbar screen. start() puts the address into the intent under
 * "url_key", and onCreate sets the layout and then calls loadPage. loadPage reads the address
 * back, picks a fixed title for four known addresses and loads the page. The pause, resume and
 * back-key overrides keep the web view in step with the activity and with its own history.
 */
package com.zenvavia.aiwriter.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenvavia.aiwriter.BaseToolbarActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.widget.Html5Webview;

public class CommonWebviewActivity extends BaseToolbarActivity {

    /**
     * Address taken from the launching intent; it stays null when the activity was started without
     * the extra.
     */
    private String url;
    private Html5Webview webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("url_key", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_webview);
        super.onCreate(savedInstanceState);
        loadPage();
    }

    private void readUrlExtra() {
        url = getIntent().getStringExtra("url_key");
    }

    public void loadPage() {
        readUrlExtra();
        webView = findViewById(R.id.h5_webview);
        TextView titleView = findViewById(R.id.tv_title);
        // Titles are matched by exact string comparison, so any other address, even one with an
        // added query or trailing slash, keeps the layout's default title.
        if(url.equals("https://www.company.example/app/protocol.html")){
            titleView.setText("使用协议");
        }
        if(url.equals("https://www.company.example/app/andriodhelp.html")){
            titleView.setText("用户帮助");
        }
        if(url.equals("https://www.company.example/web/helpvideo.html")){
            titleView.setText("视频教程");
        }
        if(url.equals("https://shop.company.example/")){
            titleView.setText("商城");
        }
        // An empty address returns here after the title step, so the web view is left blank.
        if(TextUtils.isEmpty(url))
            return ;
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        // WebView.pauseTimers pauses timers for every web view in the process, not just this one,
        // so onResume must call resumeTimers to undo it.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the activity
        // handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
