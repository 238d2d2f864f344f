/*
 * Runs one MediaPlayer at a time over a copied playlist and reports to registered listeners.
 * Binder calls change the shared fields (index, prepared, playWhenReady, startPosition, speed) and
 * call load, begin or release; MediaPlayer's prepared, completion and error callbacks carry the
 * flow on, loading the next item on completion until the list ends. A progress task on a
 * main-looper Handler reports the position every 1000 ms while playing and stops itself otherwise.
 * Every event goes through dispatch, which copies the listener list and logs a listener's
 * RemoteException so the others still get the event.
 */
package com.melsanor.commonlib.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.IAudioListener;
import unnamed.IAudioService;
import unnamed.LogUtils;

/**
 * Plays a playlist of AudioItems with Android's MediaPlayer, one after another, and tells the
 * registered listeners about items, play state, progress (each second while playing), speed, the
 * bar's slide state, the end of the list and close.
 */
public class AudioService extends Service {

    /**
     * Lets dispatch run one lambda per listener while catching RemoteException in one place.
     */
    private interface Event {
        void send(IAudioListener listener) throws RemoteException;
    }

    public final List<IAudioListener> listeners = new ArrayList<>();
    public List<AudioItem> audioItems = new ArrayList<>();
    public MediaPlayer player;
    /**
     * Position in audioItems of the loaded item; load sets it before the player is prepared.
     */
    public int index;
    /**
     * True from the prepared callback until the next release; duration, position, seek and
     * isPlaying all check it before touching the player.
     */
    public boolean prepared;
    /**
     * Whether an item plays once prepared; start and playAt set it, pause clears it.
     */
    public boolean playWhenReady;
    /**
     * Milliseconds to seek to when an item becomes prepared, then reset to 0. Example: a list set
     * with 30000 starts item 0 at 30 seconds, and later items start at 0.
     */
    public int startPosition;
    /**
     * Kept across items; begin applies it to each new player when it is not 1.
     */
    public float speed = 1f;
    public boolean scrolledOut;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stops rescheduling the first time it runs while not playing; begin posts it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                final long position = player.getCurrentPosition();
                final long duration = player.getDuration();
                dispatch(listener -> listener.onAudioProgressChanged(position, duration));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final IAudioService.Stub binder = new IAudioService.Stub() {
        @Override
        public void setAudioItems(List<AudioItem> items, int seekTo, boolean autoStart) {
            // The list is copied, so later changes to the caller's list do not reach the service.
            // Loading always starts at index 0, and seekTo becomes a position inside that item,
            // not an index.
            audioItems = new ArrayList<>(items);
            startPosition = seekTo;
            playWhenReady = autoStart;
            load(0);
        }

        @Override
        public void playAt(int i) {
            // The flag is set before loading, so the new item starts as soon as it is prepared.
            playWhenReady = true;
            load(i);
        }

        @Override
        public void start() {
            playWhenReady = true;
            // Before preparation only the flag changes, and the prepared callback starts playback.
            if (prepared && !player.isPlaying()) {
                begin();
            }
        }

        @Override
        public void pause() {
            playWhenReady = false;
            if (isPlaying()) {
                player.pause();
                handler.removeCallbacks(progressTask);
                notifyPlaying(false);
            }
        }

        @Override
        public void close() {
            // release drops the player, so isPlayerActive reports false afterwards.
            release();
            audioItems = new ArrayList<>();
            dispatch(IAudioListener::onAudioClose);
        }

        @Override
        public void seekTo(int position) {
            if (prepared) {
                player.seekTo(position);
            }
        }

        @Override
        public void setSpeed(float value) {
            speed = value;
            if (isPlaying()) {
                // When paused or unprepared only the field changes; begin applies it at the next
                // start.
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            }
            dispatch(listener -> listener.onAudioSpeedChanged(value));
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        @Override
        public boolean isPlaying() {
            return AudioService.this.isPlaying();
        }

        @Override
        public boolean isPlayerActive() {
            // True from load until release, even before the item is prepared.
            return player != null;
        }

        @Override
        public long getDuration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public long getCurrentPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public AudioItem getCurrentAudioItem() {
            return player == null ? null : audioItems.get(index);
        }

        @Override
        public void setScrolledOut(boolean value) {
            scrolledOut = value;
            dispatch(listener -> listener.onAudioScrollChanged(value));
        }

        @Override
        public boolean isScrolledOut() {
            return scrolledOut;
        }

        @Override
        public void registerAudioListener(IAudioListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void unregisterAudioListener(IAudioListener listener) {
            listeners.remove(listener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Loads the item at i (from startPosition) and plays it once prepared if playWhenReady. */
    private void load(final int i) {
        // Releasing first keeps at most one player and cancels the old progress task.
        release();
        index = i;
        final AudioItem item = audioItems.get(i);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (startPosition > 0) {
                mp.seekTo(startPosition);
                startPosition = 0;
            }
            if (playWhenReady) {
                begin();
            }
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            notifyPlaying(false);
            // Example: with 3 items, finishing index 1 loads index 2, and finishing index 2 sends
            // onAudioEnd without releasing the player.
            if (index + 1 < audioItems.size()) {
                load(index + 1);
            } else {
                dispatch(IAudioListener::onAudioEnd);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            dispatch(listener -> listener.onAudioError(what, "MediaPlayer error " + what + "/" + extra));
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        // The change is announced before the data source is set, so listeners hear it even when
        // loading then fails.
        dispatch(listener -> listener.onAudioItemChanged(item, i));
        try {
            player.setDataSource(item.getUrl());
            player.prepareAsync();
        } catch (IOException e) {
            dispatch(listener -> listener.onAudioError(MediaPlayer.MEDIA_ERROR_IO, e.getMessage()));
        }
    }

    private void begin() {
        player.start();
        // Playback params are set only for speeds other than 1, the player's default.
        if (speed != 1f) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        notifyPlaying(true);
        // The first report runs on the next loop pass, then every second while playing.
        handler.post(progressTask);
    }

    private void notifyPlaying(final boolean playing) {
        final AudioItem item = audioItems.get(index);
        dispatch(listener -> listener.onAudioPlayingChanged(item, index, playing));
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void dispatch(Event event) {
        // Iterating a copy lets a listener register or unregister during dispatch without breaking
        // the loop.
        for (IAudioListener listener : new ArrayList<>(listeners)) {
            try {
                event.send(listener);
            } catch (RemoteException e) {
                LogUtils.e("AudioService", "listener failed: " + e);
            }
        }
    }
}
