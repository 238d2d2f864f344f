/*
 * SPEEDS lists the dialog's choices in the order they are shown.
 */
package unnamed;

/**
 * A playback speed and its label, e.g. 1.25 shows as "1.25X".
 */
public class SpeedOption {
    public static final float[] SPEEDS = {0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    private final float speed;

    public SpeedOption(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public String getLabel() {
        // Float to string keeps one decimal for whole values, so 1.0f shows as "1.0X" and 2.0f as
        // "2.0X".
        return speed + "X";
    }
}
