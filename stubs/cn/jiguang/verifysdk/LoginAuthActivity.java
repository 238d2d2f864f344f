/*
 * Stand-in for JVerification's carrier auth page: the config's custom views and a login button.
 * The button answers 6000 with an opaque token, back answers 6002 (cancelled).
 */
package cn.jiguang.verifysdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.UUID;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;

public class LoginAuthActivity extends Activity {
    public static LoginAuthActivity shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = this;
        JVerifyUIConfig config = JVerificationInterface.uiConfig;
        RelativeLayout page = new RelativeLayout(this);
        for (final JVerifyUIConfig.CustomView custom : config.customViews) {
            if (custom.view.getParent() != null) {
                ((ViewGroup) custom.view.getParent()).removeView(custom.view);
            }
            page.addView(custom.view);
            if (custom.callback != null) {
                custom.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        custom.callback.onClicked(LoginAuthActivity.this, view);
                        if (custom.finishFlag) {
                            finish();
                        }
                    }
                });
            }
        }
        // Only the custom views and this button appear; JVerification's own page also shows the
        // masked number, the slogan and the privacy terms.
        Button login = new Button(this);
        login.setText((String) config.settings.get("logBtnText"));
        if (config.settings.containsKey("logBtnTextColor")) {
            login.setTextColor((Integer) config.settings.get("logBtnTextColor"));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        page.addView(login, params);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(6000, UUID.randomUUID().toString());
            }
        });
        setContentView(page);
    }

    private void answer(int code, String content) {
        if (JVerificationInterface.loginListener != null) {
            JVerificationInterface.loginListener.onResult(code, content, JVerificationInterface.getOperator(this));
        }
        if (code != 6000 || JVerificationInterface.loginSettings == null || JVerificationInterface.loginSettings.autoFinish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        answer(6002, "cancelled");
    }
}
