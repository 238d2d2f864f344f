/*
 * The splash model starts the one-tap SDK's pre-login. The context and timeout go straight to the
 * SDK, and the anonymous listener is kept nowhere else, so nothing can cancel the call or wait for
 * it.
 */
package com.melsanor.sophon.splash;

import android.content.Context;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.melsanor.commonlib.base.BaseViewModel;

import unnamed.LogUtils;

public class SplashViewModel extends BaseViewModel {
    /**
     * Pre-fetches the carrier's one-tap login so the auth page opens at once later; the result is
     * only logged.
     */
    public void initJVerifier(Context context, int timeout) {
        JVerificationInterface.preLogin(context, timeout, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                // The content string is left out of the log; only code and operator are written.
                LogUtils.d("SplashViewModel", "preLogin code=" + code + ", operator=" + operator);
            }
        });
    }
}
