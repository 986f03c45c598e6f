// Stand-in for ShareSDK's QQ platform: its NAME is the key the share stand-in records.
package cn.sharesdk.tencent.qq;

/**
 * Not a Platform, unlike ShareSDK's.
 */
public class QQ {
  public static final String NAME = "QQ";
}
