// Stand-in for ShareSDK's WechatClientNotExistException: no WeChat client to sign in with.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
