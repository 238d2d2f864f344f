/*
 * A binder interface, so every method may throw RemoteException and callers must catch it. There
 * is one method per player event: scroll, item change, playing state, speed, end, error, close and
 * progress, with the item and its index passed on item changes.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.melsanor.commonlib.audio.AudioItem;

/**
 * The audio service's events, as AudioLifecycleObserver relays them to its screen.
 */
public interface AudioPlaybackCallback extends IInterface {
    void onAudioScrollChanged(boolean scrollEnabled) throws RemoteException;

    void onAudioItemChanged(AudioItem item, int index) throws RemoteException;

    void onAudioPlayingChanged(AudioItem item, boolean isPlaying) throws RemoteException;

    void onAudioSpeedChanged(float currentSpeed) throws RemoteException;

    void onAudioEnd() throws RemoteException;

    void onAudioError(int errorCode, String errorStr) throws RemoteException;

    void onAudioClose() throws RemoteException;

    void onAudioProgressChanged(long currentPosition, long progressLength) throws RemoteException;
}
