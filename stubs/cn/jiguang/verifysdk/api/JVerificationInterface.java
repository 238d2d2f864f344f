/*
 * Stand-in for JVerification (carrier one-tap sign-in, not served by any registry). One-tap is
 * available only after init on a device that reports a SIM operator. loginAuth opens the stand-in
 * auth page LoginAuthActivity, which answers 6000 with an opaque token or 6002 on back; without
 * one-tap it answers 6001. dismissLoginAuthActivity closes the page.
 */
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.verifysdk.LoginAuthActivity;

public class JVerificationInterface {
    private static boolean initialized;
    public static JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder().build();
    public static LoginSettings loginSettings;
    public static VerifyListener loginListener;

    public static void init(Context context) {
        initialized = true;
    }

    public static String getOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getSimOperator();
    }

    public static boolean checkVerifyEnable(Context context) {
        return initialized && !TextUtils.isEmpty(getOperator(context));
    }

    public static void preLogin(Context context, int timeout, VerifyListener listener) {
        // timeout is ignored and the listener answers at once; JVerification's preLogin works over
        // the network and waits up to that timeout.
        listener.onResult(checkVerifyEnable(context) ? 7000 : 7001, null, getOperator(context));
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (!checkVerifyEnable(context)) {
            listener.onResult(6001, "one-tap login is not available", null);
            return;
        }
        loginSettings = settings;
        loginListener = listener;
        Intent intent = new Intent(context, LoginAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void dismissLoginAuthActivity() {
        if (LoginAuthActivity.shown != null) {
            LoginAuthActivity.shown.finish();
        }
    }
}
