// Stand-in for the Tencent XG push SDK's XGIOperateCallback (push is not available here).
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
