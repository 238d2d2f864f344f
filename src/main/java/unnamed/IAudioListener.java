/*
 * One method per player event, each able to throw RemoteException as a binder interface.
 * onAudioPlayingChanged passes the item, its index and the playing flag, and
 * onAudioProgressChanged passes the current position and the duration.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.melsanor.commonlib.audio.AudioItem;

/**
 * The audio service's events to a bound client.
 */
public interface IAudioListener extends IInterface {
    void onAudioError(int code, String msg) throws RemoteException;

    void onAudioItemChanged(AudioItem audioItem, int index) throws RemoteException;

    void onAudioPlayingChanged(AudioItem audioItem, int index, boolean isPlaying) throws RemoteException;

    void onAudioProgressChanged(long currentMills, long durationMills) throws RemoteException;

    void onAudioEnd() throws RemoteException;

    void onAudioClose() throws RemoteException;

    void onAudioScrollChanged(boolean scrolledOut) throws RemoteException;

    void onAudioSpeedChanged(float speed) throws RemoteException;
}
