// Stand-in for ShareSDK's SinaWeibo platform: its NAME is the key the share stand-in records.
package cn.sharesdk.sina.weibo;

/**
 * Not a Platform, unlike ShareSDK's.
 */
public class SinaWeibo {
  public static final String NAME = "SinaWeibo";
}
