// Stand-in for ShareSDK's OnekeyShare: nothing leaves the device; each show() records what was shared and
// reports it complete, as OnekeyShare's default callback does (a "分享成功" toast).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {
  /** Every share shown so far, oldest first: platform, title, titleUrl, text, imagePath, url, comment. */
  public static final List<HashMap<String, String>> SHARED = new ArrayList<>();

  private final HashMap<String, String> params = new HashMap<>();

  public void setPlatform(String platform) {
    params.put("platform", platform);
  }

  /**
   * Does nothing here, whereas in OnekeyShare it makes authorization skip the platform's own
   * client.
   */
  public void disableSSOWhenAuthorize() {
  }

  public void setTitle(String title) {
    params.put("title", title);
  }

  public void setTitleUrl(String titleUrl) {
    params.put("titleUrl", titleUrl);
  }

  public void setText(String text) {
    params.put("text", text);
  }

  public void setImagePath(String imagePath) {
    params.put("imagePath", imagePath);
  }

  public void setUrl(String url) {
    params.put("url", url);
  }

  public void setComment(String comment) {
    params.put("comment", comment);
  }

  public void show(final Context context) {
    final HashMap<String, String> share = new HashMap<>(params);
    synchronized (SHARED) {
      SHARED.add(share);
    }
    Log.i("OnekeyShare", "shared " + share);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context.getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
      }
    });
  }
}
