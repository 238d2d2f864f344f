/*
 * As a LifecycleObserver an implementation is added to the screen's lifecycle. Its methods cover
 * playlist setup with a start position, playing by index, pausing and sliding the player bar.
 */
package unnamed;

import androidx.lifecycle.LifecycleObserver;

import com.melsanor.commonlib.audio.AudioItem;

import java.util.List;

/**
 * A screen's control of the audio service; it follows the screen's lifecycle.
 */
public interface AudioController extends LifecycleObserver {
    void addAudioListener(IAudioListener listener);

    void setAudioItems(List<AudioItem> audioItems, int seekTo, boolean autoStart);

    void playAt(int index);

    void onPause();

    void animatePlayerSlide(boolean scrolledOut);
}
