/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the Sina Weibo SDK 3.x, which is not
 * served by any registry. Sharing goes to the Weibo app by an Intent; Weibo answers by starting the
 * sharing activity again with the result in extras, which handleWeiboResponse turns into
 * onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * In this stub, registerApp and isWeiboAppSupportAPI only check that the Weibo package is
 * installed, so no registration takes place and any installed Weibo app counts as supported,
 * whatever API level it has.
 */
public final class WeiboShareSDK {

    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboApi(context, appKey);
    }

    private static final class WeiboApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        WeiboApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || intent.getExtras() == null
                    || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.fromBundle(intent.getExtras());
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            if (activity == null || request == null || !isWeiboAppSupportAPI()) {
                return false;
            }
            Bundle bundle = new Bundle();
            request.toBundle(bundle);
            bundle.putString("_weibo_appPackage", activity.getPackageName());
            bundle.putString("_weibo_appKey", appKey);
            Intent intent = new Intent(ACTION_WEIBO_ACTIVITY);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtras(bundle);
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
