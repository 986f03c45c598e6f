// Stand-in for ShareSDK's WechatMoments platform: its NAME is the key the share stand-in records.
package cn.sharesdk.wechat.moments;

/**
 * Not a Platform, unlike ShareSDK's.
 */
public class WechatMoments {
  public static final String NAME = "WechatMoments";
}
