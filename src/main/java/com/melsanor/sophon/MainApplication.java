/*
 * Sets up the app process: onCreate runs a fixed chain of initializers, registers lifecycle
 * callbacks that hand the two login screens to LoginSupportFlutter, and installs a MobLink scene
 * listener. When a restored link points at a news item, the listener stores its numeric id in the
 * static newsId and posts nav_to_news_detail at once. FlutterBridgeActivity.navToNewsDetail later
 * reads the same static field to post that event again after a delay.
 */
package com.melsanor.sophon;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;
import com.melsanor.commonlib.base.BaseApplication;
import com.melsanor.commonlib.config.CommonConfigUtil;
import com.melsanor.commonlib.statistic.UserProfileManger;
import com.melsanor.commonlib.user.LoginSupportFlutter;
import com.melsanor.commonlib.user.UserSession;
import com.melsanor.commonlib.wechat.WeChatSupport;
import com.melsanor.practice.data.local.PracticeDatabase;
import com.melsanor.tab.exercise.data.local.ExerciseDatabase;
import com.melsanor.user.config.UserConfig;

import unnamed.AppInitializer;
import unnamed.EventBus;
import unnamed.SdkInitializer;
import unnamed.ServiceInitializer;

public class MainApplication extends BaseApplication {

    /**
     * Assigned only by SceneRestoreListener and only to a digits-only string. It stays null until
     * a matching link arrives and is not cleared in this class, so a later navToNewsDetail call
     * posts the last id again.
     */
    public static String newsId;
    /**
     * Receives scenes that MobLink restores from a link; only willRestoreScene does any work.
     */
    public class SceneRestoreListener implements RestoreSceneListener {

        @Override
        public Class<? extends Activity> willRestoreScene(Scene scene) {
            String path = scene.getPath();
            String tips = "----SceneListener willRestoreScene:  " + path;
            // Both markers must be in the path. The id is the newsId query value, e.g.
            // "newsDetail?newsId=42&from=share" gives "42". Only a numeric id is kept and posted.
            if (path.contains("newsDetail") && path.contains("newsId")) {
                String id = Uri.parse(path).getQueryParameter("newsId");
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    MainApplication.newsId = id;
                    String idTips = "---SceneListener newsId:  " + newsId;
                    // Integer.parseInt is reached only after the digits-only check, so an id such
                    // as "4a" is dropped instead of throwing; the event carries the id as an
                    // Integer.
                    EventBus.get().post("nav_to_news_detail",Integer.parseInt(newsId));
                }
            }

            // Returning null names no Activity class, so navigation relies on the posted event.
            return null;
        }

        @Override
        public void notFoundScene(Scene scene) {

        }

        @Override
        public void completeRestore(Scene scene) {

        }
    }

    @Override
    public void onCreate() {
        // super.onCreate() runs before the initializers, and the calls below run in this fixed
        // order on the main thread.
        super.onCreate();
        AppInitializer.initFirst();
        AppInitializer.initSecond();
        AppInitializer.initWithContext(this);
        MobSDK.init(this);
        WeChatSupport.get().registerToWeChat(getApplicationContext());
        UserSession.get().init(this);
        SdkInitializer.get().init(this);
        PracticeDatabase.init(this);
        ExerciseDatabase.init(this);
        CommonConfigUtil.getInstance().registerConfigClass(UserConfig.class);
        ServiceInitializer.init(this);
        UserProfileManger.init(this);

        // Screens are matched by simple class name, so a LoginAuthActivity or CtLoginActivity from
        // any package counts. Creation sets it as LoginSupportFlutter's current activity, resume
        // marks it resumed, and destroy clears it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String className = activity.getClass().getSimpleName(); //获取class简单类的名称

                if (TextUtils.equals("LoginAuthActivity", className)) {
                    LoginSupportFlutter.get().setCurrentActivity(activity);
                } else if (TextUtils.equals("CtLoginActivity", className)) {
                    LoginSupportFlutter.get().setCurrentActivity(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                String className = activity.getClass().getSimpleName(); //获取class简单类的名称

                if (TextUtils.equals("LoginAuthActivity", className)) {
                    LoginSupportFlutter.get().setActivityResumed();
                } else if (TextUtils.equals("CtLoginActivity", className)) {
                    LoginSupportFlutter.get().setActivityResumed();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String className = activity.getClass().getSimpleName(); //获取class简单类的名称
                if (TextUtils.equals("LoginAuthActivity", className)) {
                    LoginSupportFlutter.get().clearCurrentActivity();
                } else if (TextUtils.equals("CtLoginActivity", className)) {
                    LoginSupportFlutter.get().clearCurrentActivity();
                }
            }
        });

        MobLink.setRestoreSceneListener(new SceneRestoreListener());
    }


}
