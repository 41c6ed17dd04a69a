/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves in this
 * package. WeChat is not rebuilt: requests start the installed WeChat app (com.tencent.mm) with
 * their fields as extras, and WeChat answers with an intent whose extras are read back (see
 * openapi.WXApi). Only the members this app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Installed or not, and the support API (the app's versionCode), come from the device's packages.
 * WeChat answers at the app's wxapi activities with extras wx_type, wx_errCode, wx_errStr,
 * wx_transaction, wx_openId (and wx_code for a login). A payment is always answered unpaid.
 */
class WXApi implements IWXAPI {
    private static final String WX_PACKAGE = "com.tencent.mm";

    private final Context context;

    WXApi(Context context, String appId) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return appId != null && !appId.isEmpty();
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean isWXAppInstalled() {
        return getWXAppSupportAPI() > 0;
    }

    @Override
    public int getWXAppSupportAPI() {
        try {
            return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean openWXApp() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(WX_PACKAGE));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent;
        if (req instanceof PayReq) {
            // Billing is not rebuilt: a payment is answered unpaid.
            bundle.putInt("wx_errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
            intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
        } else {
            intent = new Intent("com.tencent.mm.action.SDK").setPackage(WX_PACKAGE);
        }
        return start(intent.putExtras(bundle));
    }

    private boolean start(Intent intent) {
        if (!isWXAppInstalled()) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("wx_type")) {
            case SendAuth.TYPE:
                resp = new SendAuth.Resp();
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            case PayReq.TYPE:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
