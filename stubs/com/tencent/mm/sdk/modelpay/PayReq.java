/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves in this
 * package. WeChat is not rebuilt: requests start the installed WeChat app (com.tencent.mm) with
 * their fields as extras, and WeChat answers with an intent whose extras are read back (see
 * openapi.WXApi). Only the members this app calls.
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("wx_prepayId", prepayId);
    }
}
