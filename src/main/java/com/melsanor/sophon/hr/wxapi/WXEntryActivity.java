/*
 * Takes WeChat callbacks. onCreate and onNewIntent give the incoming Intent and this handler to
 * WeChatSupport, and results return through onReq and onResp. An auth result is rebroadcast inside
 * the app as action.we.chat.oauth, where FlutterBridgeActivity's AuthResultReceiver uses a
 * successful code to log in. onNewIntent, onReq and onResp each end with finish(), so the screen
 * lasts for only one callback.
 */
package com.melsanor.sophon.hr.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melsanor.commonlib.wechat.WeChatSupport;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import unnamed.LogUtils;

/**
 * 微信分享或者第三方登录回调
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WeChatSupport.get().handleIntent(intent, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent lets later getIntent() calls see this callback and not the
        // launch Intent.
        setIntent(intent);

        WeChatSupport.get().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 向微信请求，暂不处理
        LogUtils.d("WXEntryActivity", "onReq(),  getType()=" + baseReq.getType());
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d("WXEntryActivity", "onResp(),  getType()=" + baseResp.getType());
        LogUtils.d("WXEntryActivity", "onResp(),  getType()=" + baseResp.errCode);
        LogUtils.d("WXEntryActivity", "onResp(),  getType()=" + baseResp.errStr);
        LogUtils.d("WXEntryActivity", "onResp(),  getType()=" + baseResp.openId);
        LogUtils.d("WXEntryActivity", "onResp(),  getType()=" + baseResp.transaction);

        // Only SendAuth responses broadcast; all other types reach finish() without one.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 认证回调
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            LogUtils.d("WXEntryActivity", "authResp.errCode=" + authResp.errCode);
            if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 授权成功
                String code = authResp.code;
                LogUtils.d("WXEntryActivity", "authResp.code received");

                Intent intent = new Intent("action.we.chat.oauth");
                // setPackage keeps the broadcast and its code within this app's receivers.
                intent.setPackage(getPackageName());
                intent.putExtra("auth_success", true);
                intent.putExtra("key_code", code);
                sendBroadcast(intent);
            } else {
                // A non-OK errCode, such as a user cancel, sends auth_success=false and no
                // key_code, which AuthResultReceiver ignores because it acts only on true.
                Intent intent = new Intent("action.we.chat.oauth");
                intent.setPackage(getPackageName());
                intent.putExtra("auth_success", false);
                sendBroadcast(intent);
            }

        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String extInfo = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
        }

        finish();
    }
}
