/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves in this
 * package. WeChat is not rebuilt: requests start the installed WeChat app (com.tencent.mm) with
 * their fields as extras, and WeChat answers with an intent whose extras are read back (see
 * openapi.WXApi). Only the members this app calls.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    /** Reads WeChat's answer. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_errCode");
        errStr = bundle.getString("wx_errStr");
        transaction = bundle.getString("wx_transaction");
        openId = bundle.getString("wx_openId");
    }
}
