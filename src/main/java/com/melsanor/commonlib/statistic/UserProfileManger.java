/*
 * Each statistic method maps to one fixed code and passes through send, which forwards it only
 * when a manager is set. init replaces the shared instance, so a manager set earlier is lost and
 * must be set again, and get returns null until init has run.
 */
package com.melsanor.commonlib.statistic;

import android.content.Context;

/**
 * Sends the app's statistic events, one code each, to the registered event manager (the screen
 * that reports them on to Flutter). Events before a manager is set are dropped.
 */
public class UserProfileManger {
    /**
     * The codes the manager receives; each statistic method sends exactly one of them.
     */
    public static final int EVENT_QUICK_LOGIN = 1;
    public static final int EVENT_QUICK_LOGIN_ACTION = 2;
    public static final int EVENT_WECHAT_AUTH_SUCCESS = 3;

    private static UserProfileManger INSTANCE;

    private StatisticEventManager eventManager;

    public interface StatisticEventManager {
        void statisticEvent(int event);
    }

    /**
     * The context is not used; each call makes a brand-new instance with no manager.
     */
    public static void init(Context context) {
        INSTANCE = new UserProfileManger();
    }

    public static UserProfileManger get() {
        return INSTANCE;
    }

    public void setEventManager(StatisticEventManager eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * Without a manager the event is dropped on the spot; nothing is queued for a later manager.
     */
    private void send(int event) {
        if (eventManager != null) {
            eventManager.statisticEvent(event);
        }
    }

    /** The one-tap auth page is shown. */
    public void statisticQuickLogin() {
        send(EVENT_QUICK_LOGIN);
    }

    /** The one-tap auth page answered (a token, or one-tap unavailable). */
    public void statisticQuickLoginAction() {
        send(EVENT_QUICK_LOGIN_ACTION);
    }

    public void statisticWeChatAuthSuccess() {
        send(EVENT_WECHAT_AUTH_SUCCESS);
    }
}
