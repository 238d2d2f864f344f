/*
 * The STATE_ constants are the codes onNotifyAudioState receives for end, error and close.
 */
package unnamed;

/**
 * The screen that hosts the audio bar: it reports the player's state changes on.
 */
public interface AudioHost {
    int STATE_END = 1;
    int STATE_ERROR = 2;
    int STATE_CLOSE = 3;

    void onNavToCourse();

    void onNotifyAudioState(int state);
}
