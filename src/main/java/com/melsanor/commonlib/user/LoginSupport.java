/*
 * Logs a user in through JVerification one-click carrier auth, with the phone-number login route
 * as a fallback. toLogin checks whether the auth is available. If it is, showQuickLogin styles a
 * full-screen auth page from a JVerifyUIConfig built out of custom views and calls loginAuth. On a
 * success code, startQuickLogin sends the carrier token to the server and stores the returned
 * session in UserSession. preloadData then fetches four feeds before it closes the auth page and
 * opens home. The single instance from get() holds the main-thread Handler and one loading view,
 * which each step shows or hides.
 */
package com.melsanor.commonlib.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.melsanor.commonlib.R;
import com.melsanor.commonlib.base.BaseApplication;
import com.melsanor.commonlib.base.BaseResp;
import com.melsanor.commonlib.base.BaseViewModel;
import com.melsanor.commonlib.base.LifecycleObserver;
import com.melsanor.commonlib.data.discover.DiscoverBannerResp;
import com.melsanor.commonlib.data.discover.DiscoverRepository;
import com.melsanor.commonlib.data.discover.DiscoverResp;
import com.melsanor.commonlib.data.discover.SuggestionTabResp;
import com.melsanor.commonlib.data.study.CourseRepository;
import com.melsanor.commonlib.data.study.CourseResp;
import com.melsanor.commonlib.statistic.UserProfileManger;

import java.util.List;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import unnamed.ActivityStack;
import unnamed.AppUtils;
import unnamed.DensityUtils;
import unnamed.DeviceInfo;
import unnamed.FontUtils;
import unnamed.HttpClient;
import unnamed.LogUtils;

public class LoginSupport extends BaseViewModel {
    private final String TAG = "LoginSupport";

    private static LoginSupport INSTANCE;

    /**
     * Bound to the main looper, so runnables posted from the auth callback run on the UI thread,
     * where the toast and the navigation happen.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The one loading view shared by every auth page. It stays null until createDialogView first
     * runs, and showDialog does nothing before then.
     */
    private View mDialogView;

    /**
     * Inflated once and reused across auth pages. It is reset to INVISIBLE on every call so a new
     * page never opens with the loading view showing. With no parent at inflation, its layout
     * params are set here.
     */
    private View createDialogView(Context context) {
        if (mDialogView == null) {
            mDialogView = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mDialogView.setLayoutParams(layoutParams);
            mDialogView.setVisibility(View.INVISIBLE);
        }
        mDialogView.setVisibility(View.INVISIBLE);
        return mDialogView;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * the handler and loading view persist across logins.
     */
    public static LoginSupport get() {
        if (INSTANCE == null) {
            INSTANCE = new LoginSupport();
        }
        return INSTANCE;
    }

    /**
     * Builds a new header block on each call and pins it to the top centre of the auth page. It
     * holds a 150x50 dp logo 20 dp from the top, the tip text at 22sp a further 40 dp down, and a
     * 295x100 dp welcome image 20 dp below that.
     */
    private View getCustomView(Context context) {
        // logo相关配置
        LinearLayout titleLl = new LinearLayout(context);
        titleLl.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleLl.setLayoutParams(rlp);

        ImageView logoIv = new ImageView(context);
        logoIv.setImageResource(R.drawable.login_logo);
        LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 150), DensityUtils.dp2px(context, 50));
        ivParam.gravity = Gravity.CENTER_HORIZONTAL;
        ivParam.topMargin = DensityUtils.dp2px(context, 20);
        titleLl.addView(logoIv, ivParam);

        // 文字相关配置
        TextView titleTxt = new TextView(context);
        titleTxt.setText(context.getText(R.string.quick_login_tips));
        titleTxt.setTextSize(22);
        // An opaque ARGB colour, the same one the phone number text uses in the config.
        titleTxt.setTextColor(0xFF1E203E);
        titleTxt.setTypeface(FontUtils.getTypeface(context, R.font.pingfangsc_semibold));
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParam.topMargin = DensityUtils.dp2px(context, 40);
        titleLl.addView(titleTxt, lParam);

        ImageView welcomeView = new ImageView(context);
        welcomeView.setImageResource(R.drawable.login_welcome);
        LinearLayout.LayoutParams ivParam2 = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 295), DensityUtils.dp2px(context, 100));
        ivParam2.gravity = Gravity.CENTER_HORIZONTAL;
        ivParam2.topMargin = DensityUtils.dp2px(context, 20);
        titleLl.addView(welcomeView, ivParam2);

        // 100 ms after the header is built, ActivityStack.finishOthers runs through this view's
        // message queue. The queue holds the runnable until the view is attached to the auth page.
        titleLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStack.finishOthers();
            }
        }, 100);
        return titleLl;
    }

    /**
     * Builds the auth page layout. The SDK logo is hidden in favour of the custom header, and most
     * elements are placed by their offset from the bottom edge. Reading upward, the privacy links
     * sit at 20 dp, the privacy text at 40, the other-number link at 106 dp, the login button at
     * 142, the slogan at 204 and the number at 223, so each sits above the one before.
     */
    private JVerifyUIConfig getFullScreenPortraitConfig(final Context context) {

        JVerifyUIConfig.Builder configBuilder = new JVerifyUIConfig.Builder();
        configBuilder.setNavTransparent(true);
        // Both the return icon and the login button background are named by resource-name strings,
        // not by R ids.
        configBuilder.setNavReturnImgPath("btn_return");
        configBuilder.setNavReturnBtnWidth(16);
        configBuilder.setNavReturnBtnHeight(16);

        configBuilder.setLogoHidden(true);
        configBuilder.addCustomView(getCustomView(context), false, null);

        configBuilder.setNumberColor(0xFF1E203E);
        configBuilder.setNumberSize(25);
        configBuilder.setNumberTextBold(true);
        configBuilder.setNumberFieldOffsetBottomY(223);

        configBuilder.setSloganTextSize(12);
        configBuilder.setSloganTextColor(0xFF999999);
        configBuilder.setSloganBottomOffsetY(204);

        configBuilder.setLogBtnImgPath("selector_phone_login_button");
        configBuilder.setLogBtnTextColor(0xFFFFFFFF);
        configBuilder.setLogBtnTextSize(18);
        configBuilder.setLogBtnText("本机号码一键登录");
        configBuilder.setLogBtnWidth(290);
        configBuilder.setLogBtnHeight(44);
        configBuilder.setLogBtnBottomOffsetY(142);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The margin is converted with dp2px because LayoutParams margins are in pixels, while the
        // SDK offsets above are passed as plain numbers.
        rlp.bottomMargin = DensityUtils.dp2px(context, 106);

        TextView textView = new TextView(context);
        textView.setText("其他号码登录");
        textView.setTextColor(context.getResources().getColor(R.color.app_theme_color));
        textView.setTextSize(16);
        textView.setLayoutParams(rlp);

        // Tapping opens the phone-number login route. Nothing here dismisses the auth page.
        configBuilder.addCustomView(textView, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                // 跳转其他号码登陆
                ARouter.getInstance().build("/user/login").navigation();
            }
        });

        configBuilder.setPrivacyState(true);//初始化隐私协议复选框勾选状态
        configBuilder.setPrivacyCheckboxHidden(true); //隐藏协议复选框
        configBuilder.setPrivacyWithBookTitleMark(true); //隐私栏中的协议用《》标记
        configBuilder.setPrivacyTextCenterGravity(true);
        configBuilder.setAppPrivacyColor(0xFF999999, 0xFF555555);
        // Empty filler strings leave only the lead-in text. The agreement names that follow it
        // come from getPrivacyView, which sits just below the lead-in.
        configBuilder.setPrivacyText("登录即表明您已阅读", "", "", "");
        configBuilder.setPrivacyTextSize(12);
        configBuilder.setPrivacyOffsetY(40);
        configBuilder.setPrivacyTextWidth(300);
        configBuilder.addCustomView(getPrivacyView(context), false, null);
        // The loading view is added last, and it is the same instance every time this config is
        // built.
        configBuilder.addCustomView(createDialogView(context), false, null);
        return configBuilder.build();
    }

    /**
     * Builds the row that continues the SDK's lead-in text, with two tappable agreement titles.
     * Each title opens the /web/web route with web_title and web_url extras, which is the route
     * WebActivity2 declares and the extras its injector reads.
     */
    private View getPrivacyView(final Context context) {
        LinearLayout privacyLinear = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.bottomMargin = DensityUtils.dp2px(context, 20);
        privacyLinear.setLayoutParams(layoutParams);

        TextView jiTextView = new TextView(context);
        jiTextView.setText("及");
        jiTextView.setTextSize(12);
        jiTextView.setTextColor(0xFF999999);
        privacyLinear.addView(jiTextView);

        TextView protocolText = new TextView(context);
        protocolText.setText("《用户服务协议》");
        protocolText.setTextSize(12);
        protocolText.setTextColor(0xFF555555);
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard postcard = ARouter.getInstance().build("/web/web");
                postcard.withString("web_title", "用户协议");
                postcard.withString("web_url", context.getString(R.string.user_protocol_url));
                postcard.navigation();
            }
        });
        privacyLinear.addView(protocolText);

        TextView andTxt = new TextView(context);
        andTxt.setText("、");
        andTxt.setTextSize(12);
        andTxt.setTextColor(0xFF555555);
        privacyLinear.addView(andTxt);

        TextView privacyText = new TextView(context);
        privacyText.setText("《隐私政策》");
        privacyText.setTextSize(12);
        privacyText.setTextColor(0xFF555555);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard postcard = ARouter.getInstance().build("/web/web");
                postcard.withString("web_title", "隐私政策");
                postcard.withString("web_url", context.getString(R.string.privacy_policy_url));
                postcard.navigation();
            }
        });
        privacyLinear.addView(privacyText);
        return privacyLinear;
    }

    /**
     * Toggles the shared loading view between VISIBLE and INVISIBLE. If createDialogView has not
     * run yet, there is nothing to toggle and the call does nothing.
     */
    private void showDialog(boolean show) {
        if (mDialogView != null) {
            mDialogView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows the carrier auth page. With autoFinish off, the page stays open while the token is
     * exchanged with the server, and preloadData closes it.
     */
    private void showQuickLogin(final Context context) {
        UserProfileManger.get().statisticQuickLogin();
        JVerificationInterface.setCustomUIWithConfig(getFullScreenPortraitConfig(context));
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(false);//设置登录完成后是否自动关闭授权页
        settings.setTimeout(3000);//设置超时时间
        // 设置授权结果回调接口
        JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String token, String operator) {
                // The loader is shown for every result. Both failure branches hide it again at
                // once, so it stays up only on the success path, until the server call ends.
                showDialog(true);
                // The branches depend only on the code: 6000 carries a token on to the server
                // exchange, 6001 shows a toast and then opens SMS login, and any other code only
                // hides the loader and logs.
                if (code == 6000) {
                    UserProfileManger.get().statisticQuickLoginAction();
                    startQuickLogin(context, token);
                } else if (code == 6001) {
                    showDialog(false);
                    UserProfileManger.get().statisticQuickLoginAction();
                    Toast.makeText(context, "一键登录唤起失败，请用短信登录", Toast.LENGTH_SHORT).show();
                    // The 1500 ms delay lets the toast be seen before the phone-number login route
                    // opens. The runnable runs on the main-thread handler.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //跳转到账号登录
                            toPhoneNumberLogin();
                        }
                    }, 1500);
                } else {
                    showDialog(false);
                    LogUtils.d(TAG, "code=" + code + ", token=" + token + " ,operator=" + operator);
                }
            }
        });
    }

    /**
     * 开始快捷登录
     */
    private void startQuickLogin(final Context context, String token) {
        // Sends the carrier token to the server together with the app version name, the platform
        // string "android" and the device model. The request runs on the io scheduler and its
        // result is delivered on the main thread.
        LoginApi loginApi = HttpClient.getRetrofit().create(LoginApi.class);
        QuickLoginReq quickLoginReq = new QuickLoginReq();
        quickLoginReq.setClientVersion(AppUtils.getVersionName(BaseApplication.getInstance()));
        quickLoginReq.setClientSystem("android");
        quickLoginReq.setClientModel(DeviceInfo.model);
        quickLoginReq.setLoginToken(token);
        loginApi.quickLogin(quickLoginReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LifecycleObserver<QuickLoginResp>(LoginSupport.this) {
                    @Override
                    public void onSuccess(QuickLoginResp resp) {
                        super.onSuccess(resp);
                        // 填充登录信息
                        UserSession.get().login(resp.getSessionId(), resp.getSessionKey(), resp.getUserId(), resp.getNickname(), resp.getAvatarUrl(),
                                resp.getUserRole(), resp.isFirstBind(), resp.getMobile(), "");
                        // The loader stays visible while preloadData runs. Its completion or error
                        // handler hides the loader and closes the auth page.
                        preloadData();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Only the loader is hidden here. With autoFinish off and no dismiss call
                        // on this path, the auth page stays open while the server's message is
                        // shown as a toast.
                        showDialog(false);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 跳转手机号登录
     */
    private void toPhoneNumberLogin() {
        ARouter.getInstance().build("/user/login").navigation();
    }

    /**
     * Requests courses, discover items, banners and suggestion tabs together. The zipped value is
     * discarded. The auth page closes and the home route opens after completion or after any
     * error, so a failed preload does not stop login from finishing.
     */
    public void preloadData() {
        CourseRepository courseRepository = CourseRepository.get();
        DiscoverRepository discoverRepository = DiscoverRepository.get();
        // zip pairs one item from each of the four sources and emits once all four have delivered.
        // An error from any one source ends the whole stream in onError.
        Observable.zip(courseRepository.getCourses(), discoverRepository.getDiscovers(), discoverRepository.getBanners(), discoverRepository.getSuggestionTabs(), new Function4<BaseResp<CourseResp>, BaseResp<DiscoverResp>, BaseResp<List<DiscoverBannerResp>>, BaseResp<List<SuggestionTabResp>>, Object>() {
            @Override
            public Object apply(BaseResp<CourseResp> courseResp, BaseResp<DiscoverResp> discoverResp, BaseResp<List<DiscoverBannerResp>> discoverBannerRespBaseResp, BaseResp<List<SuggestionTabResp>> suggestionTabRespBaseResp) throws Exception {
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable throwable) {
                showDialog(false);
                JVerificationInterface.dismissLoginAuthActivity();
                ARouter.getInstance().build("/home/main").navigation();
            }

            @Override
            public void onComplete() {
                showDialog(false);
                JVerificationInterface.dismissLoginAuthActivity();
                ARouter.getInstance().build("/home/main").navigation();
            }
        });
    }

    /**
     * 跳转登录
     */
    public void toLogin(Context context) {
        if (JVerificationInterface.checkVerifyEnable(context)) {
            showQuickLogin(context);
        } else {
            ARouter.getInstance().build("/user/login").navigation();
            // The current activity is finished only on this fallback path. On the quick path,
            // other activities are finished instead, by the header's delayed finishOthers call.
            ActivityStack.finishCurrent();
        }
    }
}
