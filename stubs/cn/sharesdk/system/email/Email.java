// Stand-in for ShareSDK's Email platform: its NAME is the key the share stand-in records.
package cn.sharesdk.system.email;

/**
 * Not a Platform, unlike ShareSDK's.
 */
public class Email {
  public static final String NAME = "Email";
}
