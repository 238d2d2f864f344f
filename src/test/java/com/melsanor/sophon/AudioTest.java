/*
 * Robolectric tests that drive course audio through the Flutter bridge. The host app's bind to
 * AudioService returns a real service instance, and ShadowMediaPlayer knows both audio URLs with
 * their lengths. Dart's calls and events go through the Host helpers. Time moves only when idle
 * advances the main looper, so item ends and slide animations happen at chosen moments. Each test
 * checks the service, the bridge activity's observer and the player bar together.
 */
package com.melsanor.sophon;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsanor.commonlib.audio.AudioItem;
import com.melsanor.commonlib.audio.AudioPlayerView;
import com.melsanor.commonlib.audio.AudioService;
import com.melsanor.sophon.main.FlutterBridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import unnamed.AudioHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AudioTest {
    /**
     * Length of audio 1 in ms: 125999 ms shows as 02:05, and idling that long ends the first item.
     */
    private static final int FIRST_MS = 125999;
    private AudioService service;
    private FlutterBridgeActivity activity;
    private DartExecutor dart;

    /** The host binds AudioService and its MediaPlayer knows the two course audios. */
    @Before
    public void setUp() throws Exception {
        MainApplication app = Host.startApp();
        service = Robolectric.buildService(AudioService.class).create().get();
        // Makes bindService for AudioService hand back this instance's binder, so the activity and
        // the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        // Registers the length of each URL; the preparation delay of 0 lets prepare finish without
        // the looper advancing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18080/audio/1.mp3"), new ShadowMediaPlayer.MediaInfo(FIRST_MS, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18080/audio/2.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // setup runs the activity from create through resume.
        activity = Robolectric.buildActivity(FlutterBridgeActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // Runs the bind callback and other main-thread work already queued before each test
        // starts.
        idle(0);
    }

    private void idle(long millis) {
        // Advances the paused main looper by the given time and runs everything due by then;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Object dartCalls(String method, Object arguments) {
        // Sends a method call the way Dart would and returns the reply; an unimplemented method
        // comes back as the string notImplemented.
        return Host.dartCalls(dart, method, arguments);
    }

    /**
     * Builds the audioList maps CourseAudioHelper reads, with ids as Integers and no navData; with
     * no ids the list is empty.
     */
    private Object initAudio(int... ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : ids) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", id);
            item.put("title", "lesson " + id);
            item.put("url", "http://localhost:18080/audio/" + id + ".mp3");
            list.add(item);
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("audioList", list);
        return dartCalls("initAudio", arguments);
    }

    /**
     * The arguments of the newest play-status event Dart received.
     */
    private Object lastStatus() {
        return Host.lastEvent(dart, "course_audio_play_status_event").arguments;
    }

    private AudioPlayerView bar() {
        // The observer's bar, null once the audio is closed.
        return activity.audioObserver.playerView;
    }

    @Test
    public void dartPlaysPausesAndResumesThePlaylistToItsEnd() {
        initAudio(1, 2);
        assertTrue(service.isPlaying());
        assertEquals(AudioItem.playingStatusOf(new AudioItem(1, null, null), true), lastStatus());
        assertEquals(true, dartCalls("isPlaying", null));
        assertEquals(1, dartCalls("getCurrentAudioItem", null));
        // An unknown method name has to reach the helper's default branch.
        assertEquals("notImplemented", dartCalls("nextAudio", null));

        dartCalls("setAudioPaused", java.util.Collections.singletonMap("paused", true));
        assertFalse(service.isPlaying());
        assertEquals(AudioItem.playingStatusOf(new AudioItem(1, null, null), false), lastStatus());
        dartCalls("setAudioPaused", java.util.Collections.singletonMap("paused", false));
        assertTrue(service.isPlaying());

        // Idling exactly the first item's length ends it, and the service moves on to item 2.
        idle(FIRST_MS);
        assertEquals(2, dartCalls("getCurrentAudioItem", null));
        // Item 2's 3000 ms run out, the list ends, and STATE_END is reported.
        idle(3000);
        assertEquals(AudioItem.stateStatusOf(AudioHost.STATE_END), lastStatus());
        assertEquals(false, dartCalls("isPlaying", null));

        assertNull(dartCalls("closeAudio", null));
        assertNull(service.player);
        assertNull(bar());
        assertEquals(AudioItem.stateStatusOf(AudioHost.STATE_CLOSE), lastStatus());
    }

    @Test
    public void playlistFromDartBeforeTheServiceConnectsPlaysOnceItConnects() {
        // Create only, with no resume, so the service is not yet connected when Dart sends the
        // list.
        activity = Robolectric.buildActivity(FlutterBridgeActivity.class).create().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        assertNull(activity.audioObserver.service);
        initAudio(2);
        // The waiting list is handed over once the connection callback runs on the looper.
        idle(0);
        assertTrue(service.isPlaying());
        assertEquals(2, activity.getCurrentAudioItem().getId());
    }

    @Test
    public void emptyPlaylistIsNotSentAndIndexesOutsideTheListAreDropped() {
        // An empty list never creates a player.
        initAudio();
        assertNull(service.player);
        initAudio(1, 2);
        // With two items, indexes 2 and -1 fall outside the list and are ignored, so item 1 stays
        // current; index 1 selects item 2.
        activity.audioObserver.playAt(2);
        activity.audioObserver.playAt(-1);
        assertEquals(1, activity.getCurrentAudioItem().getId());
        activity.audioObserver.playAt(1);
        idle(0);
        assertEquals(2, activity.getCurrentAudioItem().getId());
    }

    @Test
    public void barShowsTimeAndSpeedAndDrivesTheService() throws Exception {
        initAudio(1, 2);
        // One second of playback, so the elapsed time reads 00:01.
        idle(1000);
        AudioPlayerView bar = bar();
        assertSame(bar.getParent(), activity.findViewById(android.R.id.content));
        assertEquals("02:05", bar.totalDurationView.getText().toString());
        assertEquals("00:01", bar.playTime.getText().toString());
        // 3725000 ms is 3725 s, which is 62 minutes and 5 seconds; minutes are not carried into
        // hours.
        assertEquals("62:05", bar.formatTime(3725000));
        assertEquals("00:00", bar.formatTime(-5));
        assertEquals("1.0X", bar.speedButton.getText().toString());

        bar.playButtonLayout.performClick();
        assertFalse(service.isPlaying());
        // Lets 600 ms of wall-clock time pass between clicks; the looper is not advanced by it.
        Thread.sleep(600);
        bar.playButtonLayout.performClick();
        assertTrue(service.isPlaying());
        android.view.ViewGroup content = (android.view.ViewGroup) bar.getParent();
        // Detaching and reattaching the bar, then clicking again, checks that the button still
        // drives the service afterwards.
        content.removeView(bar);
        content.addView(bar);
        bar.playButtonLayout.performClick();
        assertFalse(service.isPlaying());
        Thread.sleep(600);
        bar.playButtonLayout.performClick();
        assertTrue(service.isPlaying());

        bar.speedButton.performClick();
        View speeds = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Child 3 of the dialog's list is the fourth speed in SPEEDS {0.75, 1.0, 1.25, 1.5, 2.0},
        // which is 1.5.
        TextView fast = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) speeds).getChildAt(0)).getChildAt(3);
        fast.performClick();
        assertEquals(1.5f, service.speed, 0f);
        assertEquals("1.5X", bar.speedButton.getText().toString());
        // Changes the service speed behind the bar; choosing 1.5, which the bar already shows,
        // must then leave it at 1.
        service.speed = 1f;
        bar.onSpeedSelected(new unnamed.SpeedOption(1.5f));
        assertEquals(1f, service.speed, 0f);

        // Seeks to 60 s; the seek is sent when the touch is released, and the position may be off
        // by up to 100 ms.
        bar.seekBar.setProgress(60000);
        shadowOf(bar.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(bar.seekBar);
        idle(0);
        assertEquals(60000, service.player.getCurrentPosition(), 100);

        // Enabling scroll from Dart marks the service scrolled out and, after 600 ms of idling,
        // hides the bar; disabling it reverses both.
        dartCalls("setAudioScrollEnabled", java.util.Collections.singletonMap("can", true));
        idle(600);
        assertTrue(service.scrolledOut);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        dartCalls("setAudioScrollEnabled", java.util.Collections.singletonMap("can", false));
        idle(600);
        assertFalse(service.scrolledOut);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The bar's close button tears down the same way closeAudio does: the player is released,
        // the bar detached and STATE_CLOSE sent.
        bar.playButtonCloseLayout.performClick();
        assertNull(service.player);
        assertNull(bar());
        assertNull(bar.getParent());
        assertEquals(AudioItem.stateStatusOf(AudioHost.STATE_CLOSE), lastStatus());
    }
}
