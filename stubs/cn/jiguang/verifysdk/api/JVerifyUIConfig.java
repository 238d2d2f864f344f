/*
 * Stand-in for JVerification's JVerifyUIConfig (carrier sign-in, not served by any registry). The
 * builder keeps each setting by name; the stand-in auth page shows the custom views and the login
 * button's text, colour and size.
 */
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    public final Map<String, Object> settings = new HashMap<>();
    public final List<CustomView> customViews = new ArrayList<>();

    public static class CustomView {
        public final View view;
        public final boolean finishFlag;
        public final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.callback = callback;
        }
    }

    public static class Builder {
        private final JVerifyUIConfig config = new JVerifyUIConfig();

        private Builder put(String name, Object value) {
            config.settings.put(name, value);
            return this;
        }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            config.customViews.add(new CustomView(view, finishFlag, callback));
            return this;
        }

        public Builder setNavTransparent(boolean value) { return put("navTransparent", value); }
        public Builder setNavReturnImgPath(String value) { return put("navReturnImgPath", value); }
        public Builder setNavReturnBtnWidth(int value) { return put("navReturnBtnWidth", value); }
        public Builder setNavReturnBtnHeight(int value) { return put("navReturnBtnHeight", value); }
        public Builder setLogoHidden(boolean value) { return put("logoHidden", value); }
        public Builder setNumberColor(int value) { return put("numberColor", value); }
        public Builder setNumberSize(int value) { return put("numberSize", value); }
        public Builder setNumberTextBold(boolean value) { return put("numberTextBold", value); }
        public Builder setNumberFieldOffsetBottomY(int value) { return put("numberFieldOffsetBottomY", value); }
        public Builder setSloganTextSize(int value) { return put("sloganTextSize", value); }
        public Builder setSloganTextColor(int value) { return put("sloganTextColor", value); }
        public Builder setSloganBottomOffsetY(int value) { return put("sloganBottomOffsetY", value); }
        public Builder setLogBtnImgPath(String value) { return put("logBtnImgPath", value); }
        public Builder setLogBtnTextColor(int value) { return put("logBtnTextColor", value); }
        public Builder setLogBtnTextSize(int value) { return put("logBtnTextSize", value); }
        public Builder setLogBtnText(String value) { return put("logBtnText", value); }
        public Builder setLogBtnWidth(int value) { return put("logBtnWidth", value); }
        public Builder setLogBtnHeight(int value) { return put("logBtnHeight", value); }
        public Builder setLogBtnBottomOffsetY(int value) { return put("logBtnBottomOffsetY", value); }
        public Builder setPrivacyState(boolean value) { return put("privacyState", value); }
        public Builder setPrivacyCheckboxHidden(boolean value) { return put("privacyCheckboxHidden", value); }
        public Builder setPrivacyWithBookTitleMark(boolean value) { return put("privacyWithBookTitleMark", value); }
        public Builder setPrivacyTextCenterGravity(boolean value) { return put("privacyTextCenterGravity", value); }
        public Builder setAppPrivacyColor(int base, int link) { put("appPrivacyColorBase", base); return put("appPrivacyColorLink", link); }
        /**
         * The four parts are joined into one string; JVerification keeps them apart and puts the
         * privacy links between them.
         */
        public Builder setPrivacyText(String begin, String and1, String and2, String end) { return put("privacyText", begin + and1 + and2 + end); }
        public Builder setPrivacyTextSize(int value) { return put("privacyTextSize", value); }
        public Builder setPrivacyOffsetY(int value) { return put("privacyOffsetY", value); }
        public Builder setPrivacyTextWidth(int value) { return put("privacyTextWidth", value); }

        public JVerifyUIConfig build() {
            return config;
        }
    }
}
