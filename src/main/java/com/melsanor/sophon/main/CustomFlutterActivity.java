/*
 * Hosts the Flutter UI and owns an AudioLifecycleObserver that drives native audio playback.
 * onCreate creates the observer with this activity, attaches it and adds it to the lifecycle. The
 * public wrappers then forward play, pause, playlist and close requests to it; before it exists,
 * getCurrentAudio returns null and isAudioPlaying returns false. Playback changes come back
 * through the AudioPlaybackCallback methods and are posted on the EventBus as
 * course_audio_play_status_event.
 */
package com.melsanor.sophon.main;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.melsanor.commonlib.audio.AudioItem;
import com.melsanor.commonlib.audio.AudioLifecycleObserver;

import io.flutter.embedding.android.FlutterActivity;

import java.util.List;

import unnamed.AudioHost;
import unnamed.AudioPlaybackCallback;
import unnamed.CourseAudioCallback;
import unnamed.EventBus;

/**
 * 定制FlutterActivity，自定义音频播放界面显示
 */
public class CustomFlutterActivity extends FlutterActivity implements AudioHost, AudioPlaybackCallback {
    /**
     * Set through setCourseNavListener. onNavToCourse posts only while it is non-null and uses its
     * getNavData() as the payload.
     */
    public CourseAudioCallback courseNavListener;
    /**
     * Null until onCreate runs, which is why most wrappers check it first.
     */
    public AudioLifecycleObserver audioObserver;
    /**
     * 获取当前音频
     */
    public AudioItem getCurrentAudio() {
        if (audioObserver != null) {
            return audioObserver.getCurrentAudio();
        }
        return null;
    }

    /**
     * 关闭音频播放
     */
    public void closeAudio() {
        if (audioObserver != null) {
            audioObserver.closeAudio();
        }

    }

    /**
     * 判断音频是否在播放
     */
    public boolean isAudioPlaying() {
        if (audioObserver != null) {
            return audioObserver.isPlaying();
        }
        return false;
    }

    /**
     * 设置是否允许滚动
     */
    public void setAudioScrollEnabled(boolean can) {
        audioObserver.setScrollEnabled(can);
    }

    /**
     * 设置播放列表
     */
    public void setAudioPlaylist(List<AudioItem> list) {
        if (audioObserver != null) {
            audioObserver.setAudioList(list);
        }
    }

    /**
     * 设置监听
     */
    public void setCourseNavListener(CourseAudioCallback courseNavListener) {
        this.courseNavListener = courseNavListener;
    }


    /**
     * 设置播放状态
     */
    public void setAudioState(boolean paused) {
        if (audioObserver != null) {
            // FlutterBridgeActivity.setAudioPaused forwards here: paused=true sends controlPlay(0),
            // which pauses, and paused=false sends controlPlay(1), which plays.
            audioObserver.controlPlay(!paused ? 1 : 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioObserver = new AudioLifecycleObserver(this, this);
        audioObserver.attach(this);
        // Adding it as a lifecycle observer lets it follow this activity's lifecycle without
        // explicit calls from this class.
        getLifecycle().addObserver(audioObserver);
    }

    @Override
    public void onNavToCourse() {
        if (courseNavListener != null) {
            EventBus.get().post("course_audio_nav_to_course",courseNavListener.getNavData());
        }
    }

    @Override
    public void onNotifyAudioState(int state) {
        // AudioItem.stateStatusOf converts the raw state before posting, so state updates share an
        // event name with onAudioPlayingChanged.
        EventBus.get().post("course_audio_play_status_event",AudioItem.stateStatusOf(state));
    }

    @Override
    public void onAudioScrollChanged(boolean scrollEnabled) throws RemoteException {
    }

    @Override
    public void onAudioItemChanged(AudioItem item, int index) throws RemoteException {
    }

    @Override
    public void onAudioPlayingChanged(AudioItem item, boolean isPlaying) throws RemoteException {
        //抛出播放状态,对当前播放音频列表状态做监听
        EventBus.get().post("course_audio_play_status_event",AudioItem.playingStatusOf(item,isPlaying));

    }

    @Override
    public void onAudioSpeedChanged(float currentSpeed) throws RemoteException {
    }

    @Override
    public void onAudioEnd() throws RemoteException {
    }

    @Override
    public void onAudioError(int errorCode, String errorStr) throws RemoteException {
    }

    @Override
    public void onAudioClose() throws RemoteException {
    }

    @Override
    public void onAudioProgressChanged(long currentPosition, long progressLength) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
