/*
 * Connects an activity's lifecycle to the playback service and mirrors its state in an on-screen
 * bar. Commands from callers and from the bar's own controls go to the IAudioService proxy held in
 * service, which is null until the connection completes and again after it drops. Events come back
 * through the IAudioListener methods, which update playerView, then reach the registered
 * listeners, then callback, and for end, error and close also host. A list set before connection
 * waits in audioItems and the pending fields until onServiceConnected sends it. playerView is
 * built on demand by ensurePlayerView and cleared by removePlayerView.
 */
package com.melsanor.commonlib.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.melsanor.commonlib.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioController;
import unnamed.AudioHost;
import unnamed.AudioPlaybackCallback;
import unnamed.CollectionUtils;
import unnamed.IAudioListener;
import unnamed.IAudioService;
import unnamed.LogUtils;

/**
 * Links one activity to AudioService. It binds on ON_CREATE and unbinds on ON_DESTROY. While the
 * service reports an active player, it shows an AudioPlayerView in the activity's content view,
 * and it passes service events on to the registered listeners and its callback. UI callbacks are
 * forwarded to the service; a RemoteException is only printed.
 */
public class AudioLifecycleObserver implements AudioController, IAudioListener , AudioPlayerView.AudioUiListener, AudioPlayerView.AudioAnimListener {

    /**
     * Set to null by onDestroy; after that, building and removing the bar both do nothing.
     */
    public Activity activity;

    /**
     * Kept so playAt can check indexes. It is stored even when empty, and then playAt rejects
     * every index.
     */
    public List<AudioItem> audioItems;

    /**
     * Null until the first addAudioListener; every relay loop skips it while it is null or empty.
     */
    public List<IAudioListener> listeners;

    /**
     * Read only when a player view is created, so changing it later does not move a view that
     * already exists.
     */
    public  int bottomMargin = 0;

    /**
     * Set by createPlayerView and cleared by removePlayerView; ensurePlayerView builds a bar only
     * while this is null.
     */
    public AudioPlayerView playerView;
    /**
     * Null before onServiceConnected and after onServiceDisconnected; every forwarding method
     * checks it first and otherwise does nothing.
     */
    public IAudioService service;

    /**
     * The start index and autoStart of a list set before the service connected, or -1.
     * onServiceConnected sends that list then.
     */
    public int pendingSeekTo = -1;
    /**
     * Read only while pendingSeekTo is 0 or more.
     */
    public boolean pendingAutoStart;


    public AudioLifecycleObserver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hears every service event this observer relays, beside the listeners.
     */
    public AudioPlaybackCallback callback;

    /**
     * Hears the player's state changes: end, error and close.
     */
    public AudioHost host;

    public AudioLifecycleObserver(Activity activity, AudioPlaybackCallback callback) {
        this(activity);
        this.callback = callback;
    }

    /**
     * Replaces any earlier host; only one is kept.
     */
    public void attach(AudioHost host) {
        this.host = host;
    }

    /**
     * Returns null when the service is not connected or the call throws.
     */
    public AudioItem getCurrentAudio() {
        if (service != null) {
            try {
                return service.getCurrentAudioItem();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void closeAudio() {
        onClose();
    }

    /**
     * Returns false when the service is not connected or the call throws.
     */
    public boolean isPlaying() {
        if (service != null) {
            try {
                return service.isPlaying();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * true slides the bar out, false brings it back.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        animatePlayerSlide(scrollEnabled);
    }

    /**
     * Plays the list from its first item.
     */
    public void setAudioList(List<AudioItem> list) {
        // Passes 0 as the start value, so the service loads item 0 from its beginning with no
        // seek, and true so it plays once prepared; before connection the list is kept pending
        // instead.
        setAudioItems(list, 0, true);
    }

    /**
     * 1 plays, 0 pauses; other values do nothing.
     */
    public void controlPlay(int play) {
        if (play == 1) {
            onPlay();
        } else if (play == 0) {
            onPause();
        }
    }

    @Override
    public void addAudioListener(IAudioListener listener) {
        // Null listeners are ignored, and a listener equal to one already in the list is not added
        // twice.
        if (listener != null) {
            // The list is created on first use, so listeners stays null until someone registers.
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            //判断是否已经添加过 防止重复
            if (!listeners.contains(listener)) {
                listeners.add(listener);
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
    public void setAudioItems(List<AudioItem> audioItems, int seekTo, boolean autoStart) {
        this.audioItems = audioItems;

        // Null or empty lists are not sent to the service. A list set before the service connects
        // is sent when it connects.
        if(CollectionUtils.isNotEmpty(this.audioItems)){
            if (service != null) {
                try {
                    //播放音频
                    service.setAudioItems(audioItems,seekTo,autoStart);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Example: called with seekTo 5000 before connecting, 5000 is kept here and
                // onServiceConnected later sends this same list with it. A negative seekTo matches
                // the "nothing pending" test, so that list is not sent on connection.
                pendingSeekTo = seekTo;
                pendingAutoStart = autoStart;
            }
        }
    }

    @Override
    public void playAt(int index) {
        // Indexes outside 0..size-1 are dropped here before they reach the service.
        if(CollectionUtils.isNotEmpty(this.audioItems) && index >=0  && index < this.audioItems.size()){
            if (service != null) {
                try {
                    //播放音频
                    service.playAt(index);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onClose() {
        // If the close event has already removed the bar, the removePlayerView call below finds
        // playerView null and does nothing.
        if (service != null) {
            try {
                // The view is removed only if close() returned. After a RemoteException it stays.
                service.close();
                //停止关闭播放器
                removePlayerView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSpeedChanged(float rate) {
        if (service != null) {
            try {
                // The service applies the speed at once only while playing, keeps it for later
                // starts, and echoes it back through onAudioSpeedChanged.
                service.setSpeed(rate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSeek(int seekTo) {
        if (service != null) {
            try {
                // The service ignores the position until the current item is prepared.
                service.seekTo(seekTo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlay() {
        if (service != null) {
            try {
                // Before the current item is prepared the service only records the request, and
                // playback begins when preparation ends.
                service.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSlideFinished(boolean isScrolledOut) {
        if (service != null) {
            try {
                // The service keeps the slide state, and createPlayerView reads it back for a new
                // view.
                service.setScrolledOut(isScrolledOut);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void animatePlayerSlide(boolean scrolledOut) {
        // Without a bar nothing happens, and the request is not remembered for a later bar.
        if (playerView != null) {
            playerView.animateSlide(scrolledOut);
        }
    }

    /**
     * Kept in a field so onDestroy unbinds the same connection object that bindService received.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("AudioLifecycleObserver","onServiceConnected()");
            // asInterface turns the raw binder into an IAudioService proxy.
            AudioLifecycleObserver.this.service = IAudioService.Stub.asInterface(service);
            //增加监听
            attachService(AudioLifecycleObserver.this.service);
            // setAudioItems now sees a non-null service and sends the pending list; the marker is
            // reset afterwards so a later reconnect does not send it again.
            if (pendingSeekTo >= 0) {
                setAudioItems(audioItems, pendingSeekTo, pendingAutoStart);
                pendingSeekTo = -1;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d("AudioLifecycleObserver","onServiceDisconnected()");
            // The old view is removed and both references are cleared, so that ensurePlayerView
            // builds a new view after reconnecting.
            AudioLifecycleObserver.this.service = null;
            removePlayerView();
        }
    };

    /**
     * If registration throws, isPlayerActive is not asked and no bar is built.
     */
    public final void attachService(IAudioService service) {
        if (service != null) {
            // The listener is registered first. The view is shown only if the service already has
            // an active player; otherwise a later playing or progress event creates it.
            try {
                //添加音频回调
                service.registerAudioListener(this);
                //判断是否启动播放器
                if(service.isPlayerActive()){
                    ensurePlayerView();
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onDestroy with the current service, which is null if the connection never
     * completed or was lost; then nothing is unregistered.
     */
    public final void detachService(IAudioService service) {
        if (service != null) {
            try {
                service.unregisterAudioListener(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs both the activity and a connected service. State is read from the service before the
     * view is attached. If the content view is missing, playerView is still set, so
     * ensurePlayerView will not try again. After a RemoteException the view is removed, so it will.
     */
    public final void createPlayerView(){
        if(activity != null && service != null){
            playerView = new AudioPlayerView(activity);
            try {
                // Every value is read before the view is added, so the bar appears already showing
                // the service's play flag, duration, speed and position.
                playerView.setPlaying(service.isPlaying());

                playerView.setDuration(service.getDuration());
                //show speed
                playerView.setSpeed(service.getSpeed());
                //show progress
                playerView.updateProgress(service.getCurrentPosition(),service.getDuration());
                //add listener
                playerView.setOnAudioAnimListener(this);
                // Both listener roles are this observer, so the bar's controls and finished slides
                // come back into this class's forwarding methods.
                playerView.setOnAudioUIListener(this);

                // bottomToBottom is a ConstraintLayout constraint and takes effect only in a
                // ConstraintLayout parent; bottomMargin is a plain margin taken from the field at
                // this moment.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomMargin = bottomMargin;
                ViewGroup rootView = findContentView(activity);
                if(rootView != null){
                    rootView.addView(playerView,params);
                }


                // Applied after the view is added, so it starts in the slide state the service
                // recorded.
                playerView.setScrolledOut(service.isScrolledOut());

            } catch (RemoteException e) {
                e.printStackTrace();
                removePlayerView();
            }

        }
    }

    public final void ensurePlayerView(){
        // Does nothing while a bar exists, so a stream of progress events builds at most one.
        if(playerView == null){
            createPlayerView();
        }
    }

    /**
     * Clearing the field lets ensurePlayerView build a fresh view next time.
     */
    public final void removePlayerView(){
        // Once activity is null, the field stays set and the bar is not removed here.
        if(activity != null && playerView != null){
            ViewGroup rootView = findContentView(activity);
            if(rootView != null){
                rootView.removeView(playerView);
            }
            playerView = null;
        }
    }

    /**
     * android.R.id.content holds the activity's own layout. The result is null only when activity
     * is null.
     */
    public final ViewGroup findContentView(Activity activity){
        ViewGroup rootView = null;
        if(activity != null){
            rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        return rootView;
    }

    @Override
    public void onAudioError(int code, String msg) throws RemoteException {
        // Error order is fixed: registered listeners, then callback, then host with STATE_ERROR;
        // the bar is left as it is.
        LogUtils.d("AudioLifecycleObserver","onAudioError, code:"+ code + "  ,message:"+msg);
        if(CollectionUtils.isNotEmpty(listeners)){
            for(IAudioListener listener : listeners){
                listener.onAudioError(code,msg);
            }
        }
        callback.onAudioError(code, msg);
        host.onNotifyAudioState(AudioHost.STATE_ERROR);
    }

    /**
     * audioItem must not be null: after the listeners run, its id is stored as the current item.
     */
    @Override
    public void onAudioItemChanged(AudioItem audioItem, int index) throws RemoteException {
        // Unlike the other events, the bar is not touched; only listeners, callback and the stored
        // config entry see the new item.
        LogUtils.d("AudioLifecycleObserver","onAudioItemChanged,  audioItem: "+ audioItem +"  ,index:"+ index );
        if(CollectionUtils.isNotEmpty(listeners)){
            for(IAudioListener listener : listeners){
                listener.onAudioItemChanged(audioItem ,index);
            }
        }
        // Afterwards the item's id goes into the application's config map under
        // global_key_audio_on_id.
        callback.onAudioItemChanged(audioItem, index);
        //记录播放的对象
        BaseApplication.getInstance().putConfigValue("global_key_audio_on_id",audioItem.getId());
    }

    /**
     * audioItem must not be null: its id is stored as the current item at the end.
     */
    @Override
    public void onAudioPlayingChanged(AudioItem audioItem, int index, boolean isPlaying) throws RemoteException {
        LogUtils.d("AudioLifecycleObserver","onAudioPlayingChanged,  audioItem:  "+ audioItem +"  ,index:"+ index + "  ,isPlaying:" + isPlaying );

        // Only a start creates the view. A pause while no view is shown does not bring one up.
        if(isPlaying){
            ensurePlayerView();
        }

        if(playerView != null){
            playerView.setPlaying(isPlaying);
        }

        if(CollectionUtils.isNotEmpty(listeners)){
            for(IAudioListener listener : listeners){
                listener.onAudioPlayingChanged(audioItem ,index ,isPlaying);
            }
        }
        // callback receives the item and play flag but not the index that listeners get.
        callback.onAudioPlayingChanged(audioItem, isPlaying);

        //记录播放的对象
        BaseApplication.getInstance().putConfigValue("global_key_audio_on_id",audioItem.getId());
    }

    @Override
    public void onAudioProgressChanged(long currentMills, long durationMills) throws RemoteException {
        LogUtils.d("AudioLifecycleObserver","onAudioProgressChanged,  current:"+ currentMills +"  ,duration:"+ durationMills);

        // Every progress event makes sure a view exists, so a progress event alone is enough to
        // show the bar.
        ensurePlayerView();
        //更新进度
        if(playerView != null){
            playerView.updateProgress(currentMills,durationMills);
        }

        if(CollectionUtils.isNotEmpty(listeners)){
            for(IAudioListener listener : listeners){
                listener.onAudioProgressChanged(currentMills ,durationMills);
            }
        }
        callback.onAudioProgressChanged(currentMills, durationMills);
    }

    @Override
    public void onAudioEnd() throws RemoteException {
        LogUtils.d("AudioLifecycleObserver","onAudioEnd");
        // Only the play flag is cleared; the bar stays on screen with its last progress.
        if(playerView != null){
            playerView.setPlaying(false);
        }

        if(CollectionUtils.isNotEmpty(listeners)){
            for(IAudioListener listener : listeners){
                listener.onAudioEnd();
            }
        }
        callback.onAudioEnd();
        // host hears STATE_END only after listeners and callback.
        host.onNotifyAudioState(AudioHost.STATE_END);
    }

    @Override
    public void onAudioClose() throws RemoteException {
        LogUtils.d("AudioLifecycleObserver","onAudioClose");
        //停止关闭播放器
        removePlayerView();
        if(CollectionUtils.isNotEmpty(listeners)){
            for(IAudioListener listener : listeners){
                listener.onAudioClose();
            }
        }
        callback.onAudioClose();
        host.onNotifyAudioState(AudioHost.STATE_CLOSE);
        // -1 marks that no item is playing.
        BaseApplication.getInstance().putConfigValue("global_key_audio_on_id",-1);
        // The course round entry is set to null rather than removed, so its key stays in the map.
        BaseApplication.getInstance().putConfigValue("global_key_audio_course_round",null);
    }

    @Override
    public void onAudioScrollChanged(boolean scrolledOut) throws RemoteException {
        LogUtils.d("AudioLifecycleObserver","onAudioScrollChanged(), isScrolledOut:"+ scrolledOut);

        // Registered listeners are not told about slide changes; only the bar and callback are.
        if(playerView != null){
            playerView.setScrolledOut(scrolledOut);
        }
        callback.onAudioScrollChanged(scrolledOut);
    }

    @Override
    public void onAudioSpeedChanged(float speed) throws RemoteException {
        LogUtils.d("AudioLifecycleObserver","onAudioScrollChanged(), speed:"+ speed);

        // As with slides, only the bar and callback hear speed changes.
        if(playerView != null){
            playerView.setSpeed(speed);
        }
        callback.onAudioSpeedChanged(speed);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        LogUtils.d("AudioLifecycleObserver","onCreate()");
        //绑定service
        if(activity != null){
            // BIND_AUTO_CREATE starts the service if it is not already running.
            Intent intent = new Intent(activity,AudioService.class);
            // Binding completes later through serviceConnection, so service is still null when
            // onCreate returns, and earlier commands are dropped or, for a list, kept pending.
            activity.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        LogUtils.d("AudioLifecycleObserver","onDestroy()");
        // The listener is removed before unbinding, while the service reference is still usable.
        // activity is cleared last, so a second onDestroy would fail at unbindService.
        detachService(service);
        if(serviceConnection != null){
            activity.unbindService(serviceConnection);
        }
        activity = null;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
