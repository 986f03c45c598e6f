// Stand-in for ShareSDK's WeChat platform: signs in as the account a run sets with setAccount, none set means no client.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    private static HashMap<String, Object> account;

    /** The WeChat user that signs in from now on (null: no WeChat client on this device). */
    public static synchronized void setAccount(String openid, String unionid, String nickname) {
        if (openid == null) {
            account = null;
            return;
        }
        account = new HashMap<>();
        account.put("openid", openid);
        account.put("unionid", unionid);
        account.put("nickname", nickname);
        // Always empty here, whereas WeChat sign-in gives the user's avatar link.
        account.put("headimgurl", "");
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> currentUser() {
        synchronized (Wechat.class) {
            return account == null ? null : new HashMap<>(account);
        }
    }

    @Override
    protected Throwable missingClient() {
        return new WechatClientNotExistException();
    }
}
