/*
 * Declares the player's commands and queries: playlist, position, speed, state, scroll state, and
 * listener registration. Stub attaches itself under DESCRIPTOR, so asInterface gets the same
 * object back from queryLocalInterface and calls go straight to it without any marshalling. A
 * binder from another process yields null there, because the Stub supplies no proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melsanor.commonlib.audio.AudioItem;

import java.util.List;

/**
 * The audio service's interface to its clients. The service runs in the app's process, so its
 * binder is the Stub itself.
 */
public interface IAudioService extends IInterface {
    void setAudioItems(List<AudioItem> audioItems, int seekTo, boolean autoStart) throws RemoteException;

    void playAt(int index) throws RemoteException;

    void start() throws RemoteException;

    void pause() throws RemoteException;

    void close() throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void setSpeed(float speed) throws RemoteException;

    float getSpeed() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isPlayerActive() throws RemoteException;

    long getDuration() throws RemoteException;

    long getCurrentPosition() throws RemoteException;

    AudioItem getCurrentAudioItem() throws RemoteException;

    void setScrolledOut(boolean scrolledOut) throws RemoteException;

    boolean isScrolledOut() throws RemoteException;

    void registerAudioListener(IAudioListener listener) throws RemoteException;

    void unregisterAudioListener(IAudioListener listener) throws RemoteException;

    /**
     * A Binder that implements the interface; subclasses supply all the service methods.
     */
    abstract class Stub extends Binder implements IAudioService {
        /**
         * The key shared by attachInterface and queryLocalInterface; both must use this exact
         * string.
         */
        private static final String DESCRIPTOR = "unnamed.IAudioService";

        public Stub() {
            // Registers this object as the local interface for DESCRIPTOR, which asInterface
            // relies on.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAudioService asInterface(IBinder binder) {
            // A null binder gives null, and so does a binder with nothing attached locally under
            // DESCRIPTOR.
            return binder == null ? null : (IAudioService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder.
            return this;
        }
    }
}
