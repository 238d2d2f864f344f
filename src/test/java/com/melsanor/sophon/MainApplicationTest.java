/*
 * Checks what the Application set up during start and how activities are tracked for
 * LoginSupportFlutter. The first test reads each initialised piece in turn: the BaseApplication
 * instance, ARouter's route table, the HTTP client's base URL, both databases, the logged-out
 * session, statistics, one-tap availability and the common config fetched from StubServer. The
 * second follows a LoginAuthActivity through its lifecycle to see when it is held and when it is
 * marked resumed.
 */
package com.melsanor.sophon;

import android.telephony.TelephonyManager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melsanor.commonlib.base.BaseApplication;
import com.melsanor.commonlib.config.CommonConfigUtil;
import com.melsanor.commonlib.http.WebActivity2;
import com.melsanor.commonlib.statistic.UserProfileManger;
import com.melsanor.commonlib.user.LoginSupportFlutter;
import com.melsanor.commonlib.user.UserSession;
import com.melsanor.practice.data.local.PracticeDatabase;
import com.melsanor.sophon.hr.wxapi.WXEntryActivity;
import com.melsanor.tab.exercise.data.local.ExerciseDatabase;
import com.melsanor.user.config.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.jiguang.verifysdk.LoginAuthActivity;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import unnamed.HttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainApplicationTest {

    @Test
    public void startRunsEveryInitStep() throws Exception {
        MainApplication app = Host.startApp();
        assertSame(app, BaseApplication.getInstance());
        Postcard web = ARouter.getInstance().build("/web/web");
        // completion fills in the destination from the route table loaded through Host's cached
        // route list.
        LogisticsCenter.completion(web);
        assertEquals(WebActivity2.class, web.getDestination());
        // The base URL points at the port StubServer was started on.
        assertEquals("http://localhost:18080/", HttpClient.getRetrofit().baseUrl().toString());
        assertTrue(PracticeDatabase.database.isOpen());
        assertTrue(ExerciseDatabase.database.isOpen());
        assertFalse(UserSession.get().isLogin());
        assertNotNull(UserProfileManger.get());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        // One-tap is reported as available once the device has a SIM operator.
        assertTrue(JVerificationInterface.checkVerifyEnable(app));
        CommonConfigUtil.getInstance().updateCommonConfig();
        // The config fetch is asynchronous; the UserConfig is stored in configValues under its
        // class name.
        assertTrue(Host.waitFor(() -> app.configValues.get(UserConfig.class.getName()) instanceof UserConfig));
        assertTrue(((UserConfig) app.configValues.get(UserConfig.class.getName())).quickLoginEnabled);
    }

    @Test
    public void carrierLoginPageIsHandedToLoginSupportFlutter() throws Exception {
        Host.startApp();
        // Only created, not started: the page is held from create on, and resumed turns true only
        // after resume.
        ActivityController<LoginAuthActivity> page = Robolectric.buildActivity(LoginAuthActivity.class).create();
        assertSame(page.get(), LoginSupportFlutter.get().currentActivity);
        assertFalse(LoginSupportFlutter.get().resumed);
        page.start().resume();
        assertTrue(LoginSupportFlutter.get().resumed);
        // Destroying the page clears the held reference.
        page.pause().stop().destroy();
        assertNull(LoginSupportFlutter.get().currentActivity);

        // A WXEntryActivity is not tracked, so creating one leaves currentActivity null.
        Robolectric.buildActivity(WXEntryActivity.class).create();
        assertNull(LoginSupportFlutter.get().currentActivity);
    }
}
