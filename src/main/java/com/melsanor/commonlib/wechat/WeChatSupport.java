/*
 * registerToWeChat reads the app id from resources, creates the OpenSDK api with signature
 * checking on and registers the id. handleIntent then passes each intent through that api together
 * with the caller's handler, so registration has to happen first.
 */
package com.melsanor.commonlib.wechat;

import android.content.Context;
import android.content.Intent;

import com.melsanor.commonlib.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's link to WeChat's OpenSDK: registers the app id and hands WeChat's intents to a handler.
 */
public class WeChatSupport {
    private static WeChatSupport INSTANCE;

    /**
     * Null until registerToWeChat runs; each later call replaces it with a new api.
     */
    private IWXAPI api;

    public static WeChatSupport get() {
        if (INSTANCE == null) {
            INSTANCE = new WeChatSupport();
        }
        return INSTANCE;
    }

    public void registerToWeChat(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /** False when the intent is not a WeChat response or request. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }
}
