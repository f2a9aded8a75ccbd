/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat open SDK (libammsdk),
 * which is not served by any registry. Sharing goes to the WeChat app by an Intent; WeChat answers
 * by starting <package>.wxapi.WXEntryActivity with the result in extras, which handleIntent turns
 * into onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * In this stub, registerApp only stores the ID and checks that WeChat is installed, with nothing
 * sent to WeChat.
 */
public final class WXAPIFactory {

    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    /** Meta-data in which the WeChat app states the open-API level it supports. */
    static final String SUPPORT_API_META = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";
    /** Lowest level that can take a message at all. */
    static final int MIN_SUPPORTED_API = 0x21000001;

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, so WeChat's package signature is never verified, unlike the
     * real SDK when the flag is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechatInfo() != null;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled() && getWXAppSupportAPI() >= MIN_SUPPORTED_API;
        }

        @Override
        public int getWXAppSupportAPI() {
            ApplicationInfo info = wechatInfo();
            return info == null || info.metaData == null ? 0 : info.metaData.getInt(SUPPORT_API_META, 0);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getExtras() == null
                    || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                return false;
            }
            // Only responses to send-message commands reach the handler; onReq is never called in
            // this stub.
            if (intent.getIntExtra("_wxapi_command_type", 0) != SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppSupportAPI()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString("_mmessage_appPackage", context.getPackageName());
            bundle.putString("_mmessage_appId", appId);
            Intent intent = new Intent();
            intent.setClassName(WECHAT_PACKAGE, WECHAT_ENTRY);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private ApplicationInfo wechatInfo() {
            try {
                return context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
