/*
 * Binds the hosting activity to AudioService on the lifecycle's create event and unbinds on
 * destroy. UI commands (play, pause, seek, speed, close, item selection) are relayed to the remote
 * IAudioService, and service callbacks are passed on to registered listeners. A floating
 * play/pause view is added to the activity's content frame when audio is already active, starts
 * playing or reports progress. It is removed on close or disconnection. The current item id is
 * written to the application's config store on item and play-state changes; on close it is reset
 * to -1 and the stored course round is cleared. Command methods do nothing while service is null.
 */
package com.melsanor.commonlib.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melsanor.commonlib.base.BaseApplication;
import com.melsanor.commonlib.data.study.AllLesson;
import com.melsanor.commonlib.data.study.CourseRoundResp;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioController;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;
import unnamed.IAudioCallback;
import unnamed.IAudioService;
import unnamed.LogUtils;

public class FloatingAudioLifecycleObserver implements AudioController, IAudioCallback, AudioPlayerView.AudioUiListener,
        AudioFloatingView.OnPlayEventListener {

    /**
     * Set by the constructor and nulled in onDestroy; view building, view removal and
     * openCourseLesson all check it first.
     */
    public Activity activity;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    public IAudioService service;
    /**
     * A null value means no view is attached; ensureFloatingView relies on this to build at most
     * one view while this field is set.
     */
    public AudioFloatingView floatingView;
    /**
     * Created on the first addListener call, so callback fan-out treats null and empty the same.
     */
    public List<IAudioCallback> listeners;
    /**
     * Latest list handed to setAudioItems; playItem checks indexes against it, and a pending list
     * is taken from here on connection.
     */
    public List<AudioItem> audioItems;

    /**
     * The index and playOnAdd of a list set before the service connected, or -1.
     * onServiceConnected sends that list then.
     */
    public int pendingIndex = -1;
    /**
     * Only meaningful while pendingIndex is 0 or more.
     */
    public boolean pendingPlayOnAdd;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("FloatingAudioLifecycleObserver", "onServiceConnected()");
            FloatingAudioLifecycleObserver.this.service = IAudioService.Stub.asInterface(service);
            // The callback is registered before the pending list is sent, so events triggered by
            // that list reach this observer.
            attachCallback(FloatingAudioLifecycleObserver.this.service);
            if (pendingIndex >= 0) {
                // Example: setAudioItems(list, 2, true) before binding stores pendingIndex 2. Here
                // service is now set, so the call sends the list directly instead of storing it as
                // pending again.
                setAudioItems(audioItems, pendingIndex, pendingPlayOnAdd);
                pendingIndex = -1;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d("FloatingAudioLifecycleObserver", "onServiceDisconnected()");
            // Clearing service turns every command method into a no-op until the next connection.
            // Removing floatingView lets ensureFloatingView build a new one after reconnecting.
            FloatingAudioLifecycleObserver.this.service = null;
            removeFloatingView();
        }
    };

    public FloatingAudioLifecycleObserver(Activity activity) {
        this.activity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        LogUtils.d("FloatingAudioLifecycleObserver", "onCreate()");
        if (activity != null) {
            // The connection callback arrives asynchronously, so service is still null right after
            // this call, and lists set meanwhile become pending.
            activity.bindService(new Intent(activity, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        LogUtils.d("FloatingAudioLifecycleObserver", "onDestroy()");
        // The callback is unregistered before unbinding, while the binder is still usable; this
        // does nothing if the service never connected.
        unregisterCallback(service);
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
        // Nulling activity turns later view changes and navigation into no-ops.
        activity = null;
    }

    @Override
    public void setAudioItems(List<AudioItem> audioItems, int index, boolean playOnAdd) {
        // The list is stored even when empty, so playItem checks indexes against the latest list;
        // an empty or null list is never sent to the service. A list set before the service
        // connects is sent when it connects.
        this.audioItems = audioItems;
        // isNotEmpty is false for both null and empty lists.
        if (!CollectionUtils.isNotEmpty(audioItems))
            return;
        if (service != null) {
            try {
                service.setAudioItems(audioItems, index, playOnAdd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Only the index and flag are kept here; the list itself is already in audioItems.
            pendingIndex = index;
            pendingPlayOnAdd = playOnAdd;
        }
    }

    @Override
    public void addListener(IAudioCallback listener) {
        // Null listeners are ignored, and a listener equal to one already held is not added twice.
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Both activity and service are needed, because the initial playing state is read from the
     * service.
     */
    public final void showFloatingView() {
        if (activity == null || service == null) {
            return;
        }
        floatingView = new AudioFloatingView(activity);
        try {
            boolean isPlaying = service.isPlaying();
            floatingView.setPlaying(isPlaying);
            floatingView.setOnPlayEventListener(this);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            ViewGroup viewGroup = findContentView(activity);
            // Positive translation moves the view 200 dp down from the top of the content frame,
            // converted to pixels for this activity.
            floatingView.setTranslationY(DensityUtils.dp2px(activity, 200));
            if (viewGroup != null) {
                viewGroup.addView(floatingView, layoutParams);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void ensureFloatingView() {
        if (floatingView == null) {
            showFloatingView();
        }
    }

    public final void removeFloatingView() {
        if (activity != null && floatingView != null) {
            ViewGroup viewGroup = findContentView(activity);
            if (viewGroup != null) {
                viewGroup.removeView(floatingView);
            }
            // Clearing the field lets ensureFloatingView build a new view later.
            floatingView = null;
        }
    }

    /**
     * android.R.id.content is the frame that holds the activity's own layout, so the floating view
     * is drawn over it; returns null for a null activity.
     */
    public final ViewGroup findContentView(Activity activity) {
        if (activity != null) {
            View decorView = activity.getWindow().getDecorView();
            return decorView.findViewById(android.R.id.content);
        }
        return null;
    }

    /**
     * 关闭 service 层的音频播放
     */
    public void closeService() {
        if (service != null) {
            try {
                service.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public final void attachCallback(IAudioService service) {
        if (service != null) {
            try {
                service.registerCallback(this);
                // If audio is already active when this observer connects, the view is shown at
                // once instead of waiting for a playing or progress event.
                if (service.isAudioActive()) {
                    ensureFloatingView();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public final void unregisterCallback(IAudioService service) {
        if (service != null) {
            try {
                service.unregisterCallback(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        if (service != null) {
            try {
                // True maps to start and false to pause.
                if (playing) {
                    service.start();
                } else {
                    service.pause();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void playItem(int index) {
        // Example: with three stored items, indexes 0 to 2 are sent and -1 or 3 are ignored; with
        // no stored list nothing is sent.
        if (!CollectionUtils.isNotEmpty(audioItems))
            return;
        if (index < 0 || index >= audioItems.size())
            return;

        if (service != null) {
            try {
                service.playAt(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onAudioItemChanged(AudioItem audioItem, int index) throws RemoteException {
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioItemChanged,  audioItem: " + audioItem + "  ,index:" + index);
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (IAudioCallback l : listeners) {
                l.onAudioItemChanged(audioItem, index);
            }
        }
        // The stored id lets other code read which item is current without binding to the service.
        BaseApplication.getInstance().putConfigValue("global_key_audio_on_id", audioItem.getId());
    }

    @Override
    public void onAudioPlayingChanged(AudioItem audioItem, int index, boolean playing) throws RemoteException {
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioPlayingChanged,  audioItem:  " + audioItem + "  ,index:" + index + "  ,isPlaying:" + playing);
        // Only a start of playback creates the view; a pause just updates an existing one.
        if (playing) {
            ensureFloatingView();
        }
        if (floatingView != null) {
            floatingView.setPlaying(playing);
        }
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (IAudioCallback l : listeners) {
                l.onAudioPlayingChanged(audioItem, index, playing);
            }
        }
        BaseApplication.getInstance().putConfigValue("global_key_audio_on_id", audioItem.getId());
    }

    @Override
    public void onAudioProgressChanged(long current, long duration) throws RemoteException {
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioProgressChanged,  current:" + current + "  ,duration:" + duration);
        // Every progress event re-checks the view, so one is built on the first tick after it was
        // removed or never shown, as long as activity and service are set.
        ensureFloatingView();
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (IAudioCallback l : listeners) {
                l.onAudioProgressChanged(current, duration);
            }
        }
    }

    @Override
    public void onAudioSpeedChanged(float speed) throws RemoteException {
        // Speed changes are only logged, not passed to listeners.
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioScrollChanged(), speed:" + speed);
    }

    @Override
    public void onAudioScrollChanged(boolean isMusicItemScrollOut) throws RemoteException {
        // Scroll changes are only logged, not passed to listeners.
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioScrollChanged(), isScrolledOut:" + isMusicItemScrollOut);
    }

    @Override
    public void onAudioError(int code, String message) throws RemoteException {
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioError, code:" + code + "  ,message:" + message);
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (IAudioCallback l : listeners) {
                l.onAudioError(code, message);
            }
        }
    }

    @Override
    public void onAudioEnd() throws RemoteException {
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioEnd");
        // At the end of playback the view stays attached and shows the paused state, unlike
        // onAudioClose, which removes it.
        if (floatingView != null) {
            floatingView.setPlaying(false);
        }
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (IAudioCallback l : listeners) {
                l.onAudioEnd();
            }
        }
    }

    @Override
    public void onAudioClose() throws RemoteException {
        LogUtils.d("FloatingAudioLifecycleObserver", "onAudioClose");
        removeFloatingView();
        if (CollectionUtils.isNotEmpty(listeners)) {
            for (IAudioCallback l : listeners) {
                l.onAudioClose();
            }
        }
        // Resetting the id to -1 and clearing the round marks that no audio is current, and makes
        // openCourseLesson return early until a round is stored again.
        BaseApplication.getInstance().putConfigValue("global_key_audio_on_id", -1);
        BaseApplication.getInstance().putConfigValue("global_key_audio_course_round", null);
    }

    @Override
    public void onPlayerVisibilityChanged(boolean isPlayerHide) {

    }

    @Override
    public void onPlay() {
        // Called from the floating view's play control; the actual state change comes back through
        // onAudioPlayingChanged.
        if (service != null) {
            try {
                service.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        if (service != null) {
            try {
                service.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClose() {
        if (service != null) {
            try {
                // The view is removed only if the close call did not throw, so on a
                // RemoteException it stays on screen.
                service.close();
                removeFloatingView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        if (service != null) {
            try {
                service.setSpeed(speed);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSeek(int progress) {
        if (service != null) {
            try {
                // progress is passed to the service unchanged; its unit is whatever
                // IAudioService.seekTo expects.
                service.seekTo(progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openCourseLesson() {
        if (activity != null) {
            // Both the selected lesson and the round are read from the application's config store,
            // and navigation happens only when both are present.
            AllLesson lessonSelected = BaseApplication
                    .getInstance()
                    .getConfigValue("global_key_audio_course_lesson_selected", AllLesson.class);
            CourseRoundResp.Round round = BaseApplication
                    .getInstance()
                    .getConfigValue("global_key_audio_course_round", CourseRoundResp.Round.class);
            if (lessonSelected == null || round == null) {
                return;
            }
            // The lesson object and the round id are passed as extras to the routed screen.
            Postcard postcard = ARouter.getInstance().build("/study/course/two");
            postcard.withObject("course_lesson", lessonSelected);
            postcard.withLong("course_round_id", round.getRoundId());
            postcard.navigation();
        }
    }
}
