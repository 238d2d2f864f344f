/*
 * Bridges the Flutter screen to native services. onCreate sets a transparent status bar, creates
 * the splash view model, registers for statistic events, starts the OAID lookup, registers the
 * WeChat auth and push receivers, and reads a url from the launch push payload.
 * configureFlutterEngine then creates the method channel and CourseAudioHelper and registers the
 * engine with the EventBus that every post here uses. onDestroy removes both receivers and
 * releases the helper. navToNewsDetail and navToPushUrl post stored link and push targets after a
 * two-second delay.
 */
package com.melsanor.sophon.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.mob.pushsdk.MobPushUtils;
import com.melsanor.commonlib.audio.AudioItem;
import com.melsanor.commonlib.config.CommonConfigUtil;
import com.melsanor.commonlib.data.config.ConfigRepository;
import com.melsanor.commonlib.data.discover.DiscoverRepository;
import com.melsanor.commonlib.data.study.CourseRepository;
import com.melsanor.commonlib.statistic.UserProfileManger;
import com.melsanor.commonlib.user.UserSession;
import com.melsanor.sophon.MainApplication;
import com.melsanor.sophon.splash.SplashViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.embedding.engine.FlutterEngine;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import unnamed.CourseAudioCallback;
import unnamed.CourseAudioHelper;
import unnamed.EventBus;
import unnamed.ActivityHelper;
import unnamed.MethodChannelWrapper;
import unnamed.OaidStore;

/**
 * 定制FlutterActivity，实现flutter与native的方法沟通桥梁
 */
public class FlutterBridgeActivity extends CustomFlutterActivity implements UserProfileManger.StatisticEventManager, CourseAudioHelper.CourseAudioListener, SceneRestorable, IIdentifierListener {
    /**
     * Created in configureFlutterEngine(...), not in onCreate, so it is null until that call.
     */
    public MethodChannelWrapper methodChannel;

    /**
     * Also created in configureFlutterEngine(...). onDestroy checks it for null in case that call never ran.
     */
    public CourseAudioHelper courseAudioHelper;
    public AuthResultReceiver authReceiver;

    /**
     * Filled by OnSupport even when the identifier is unsupported or empty; only a supported,
     * non-empty value is saved to OaidStore.
     */
    public String oaid;
    /**
     * Created in onCreate and used by initStartupData, so that method must not run before
     * onCreate.
     */
    public SplashViewModel splashViewModel;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);

        // setStatusBarColor exists from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        splashViewModel = new SplashViewModel();
        UserProfileManger.get().setEventManager(this); //设置统计事件处理接口
        // Starts the identifier lookup; the result arrives later in OnSupport, with this activity
        // as the listener.
        MdidSdkHelper.InitSdk(getApplicationContext(), true, this);
        authReceiver = new AuthResultReceiver();
        // The receiver only gets broadcasts from this app, such as the package-scoped one from
        // WXEntryActivity: from API 33 it is registered as not exported, below that it requires
        // the manifest's signature permission, which only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(authReceiver, new IntentFilter("action.we.chat.oauth"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authReceiver, new IntentFilter("action.we.chat.oauth"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        registerPushReceiver();

        // With several payload entries, each one that has a url overwrites pushUrl, so the last
        // url wins. A JSONException ends the loop and keeps whatever was read so far.
        JSONArray jsonMain = MobPushUtils.parseMainPluginPushIntent(getIntent());
        System.out.println("-------------jsonMain打印查看："+jsonMain);
        if ( jsonMain != null ) {
            try {
                for( int i = 0, size = jsonMain.length(); i < size; i++ ) {
                    JSONObject json = jsonMain.getJSONObject(i);
                    if ( json.has("url")){
                        pushUrl = json.getString("url");
                    }
                }
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set from the launch push payload in onCreate; navToPushUrl posts it after a delay.
     */
    public String pushUrl;

    /**
     * Added in onCreate and removed in onDestroy, so a recreated screen leaves no receiver behind.
     */
    public MobPushReceiver pushReceiver;

    /**
     * Keeps the instance in pushReceiver so onDestroy removes the same object. Of these callbacks,
     * only a tapped notification acts: its url extra is posted as push_notification at once.
     */
    public final void registerPushReceiver() {
        MobPush.addPushReceiver(pushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage customMessage) {
                String tips = "---接收到自定义消息---onCustomMessageReceive: " + customMessage.toString();
            }

            @Override
            public void onNotifyMessageReceive(final Context context, MobPushNotifyMessage notifyMessage) {
                String tips = "---接收到通知消息---onNotifyMessageReceive: " + notifyMessage.toString();
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage) {
                String tips = "---通知被点击---onNotifyMessageOpenedReceive: " + notifyMessage.toString();
                if (notifyMessage != null) {
                    Map<String, String> extras = notifyMessage.getExtrasMap();
                    if (extras != null) {
                        if (extras.containsKey("url")) {
                            String url = extras.get("url");
                            EventBus.get().post("push_notification", url);
                        }
                        if (extras.containsKey("mobpush_link_k")) {
                        }
                    }
                }
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                String tips = "---onAliasCallback: " + alias;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(authReceiver);
        MobPush.removePushReceiver(pushReceiver);
        if (courseAudioHelper != null) {
            courseAudioHelper.release();
        }
    }


    /**
     * A null supplier returns early and leaves oaid unchanged.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            return;
        }
        oaid = supplier.getOAID();
        if (supplier.isSupported() && !TextUtils.isEmpty(oaid)) {
            OaidStore.save(oaid);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 接收MobLink启动参数
        MobLink.updateNewIntent(getIntent(), this);
    }

    /* 场景数据还原 */
    @Override
    public void onReturnSceneData(Scene scene) {
        if (scene != null) {
            System.out.println("---MainActivity--场景还原："+ scene.getPath());
        }
    }

    @Override
    public AudioItem getCurrentAudioItem() {
        return getCurrentAudio();
    }

    public void loadHomeData() {
        // zip emits once all four streams have an item, so one Boolean means every request
        // returned. An error in any stream ends the whole zip.
        Observable.zip(CourseRepository.get().getCourses(),
                DiscoverRepository.get().getDiscovers(),
                DiscoverRepository.get().getBanners(),
                DiscoverRepository.get().getSuggestionTabs(),
                (courses, discovers, banners, suggestionTabs) -> Boolean.TRUE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Boolean b) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void initStartupData() {
        // Logged-in users load the four home streams and others only fetch the config; the common
        // config update runs in both cases.
        splashViewModel.initJVerifier(this, 5000);

        if (UserSession.get().isLogin()) {
            loadHomeData();
        } else {
            ConfigRepository.get().getConfig();
        }

        CommonConfigUtil.getInstance().updateCommonConfig();
    }

    public void navToNewsDetail() {
        // newHandler() binds to the calling thread's Looper, so this must be called from a Looper
        // thread such as the main thread. The id was set digits-only by the scene listener, so
        // parseInt gets a numeric string.
        if (!TextUtils.isEmpty(MainApplication.newsId)) {
            //使用Handler来延迟2000毫秒
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.get().post("nav_to_news_detail",Integer.parseInt(MainApplication.newsId));
                }
            }, 2000L);
        }
    }

    public void navToPushUrl() {
        if (!TextUtils.isEmpty(pushUrl)) {
            // Same two-second delayed post as navToNewsDetail; pushUrl is read when the Runnable
            // runs, not when it is posted.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.get().post("push_notification", pushUrl);
                }
            }, 2000L);
        }
    }

    @Override
    public void initAudio(CourseAudioCallback callback, List<AudioItem> audioItems) {
        setCourseNavListener(callback);
        setAudioPlaylist(audioItems);
    }

    @Override
    public boolean isPlaying() {
        return isAudioPlaying();
    }


    @Override
    public void setAudioPaused(boolean paused) {
        setAudioState(paused);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The channel name must match the one the Dart side opens. The helper is given to the
        // channel, so channel calls and AuthResultReceiver use this one instance.
        methodChannel = new MethodChannelWrapper(flutterEngine.getDartExecutor(), "com.melsanor.sophon/plugin");
        courseAudioHelper = new CourseAudioHelper(this);
        courseAudioHelper.setOnCourseAudioListener(this);
        methodChannel.setCourseAudioHelper(courseAudioHelper);

        EventBus.get().register(flutterEngine);

    }

    public class AuthResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and a true auth_success are required. A success with an empty code
            // still records the statistic but skips the login.
            if (TextUtils.equals(intent.getAction(), "action.we.chat.oauth") && intent.getBooleanExtra("auth_success", false)) {
                UserProfileManger.get().statisticWeChatAuthSuccess();
                String code = intent.getStringExtra("key_code");
                if (!TextUtils.isEmpty(code)) {
                    courseAudioHelper.loginWithCode(code);
                }
            }
        }
    }

    @Override
    public void statisticEvent(int event) {
        // Wraps the int as a one-entry map; for example, event 3 posts {type=3} as
        // sophon_statistical_event.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("type", event);
        EventBus.get().post("sophon_statistical_event", map);
    }
}
