/*
 * CourseAudioHelper returns the navData from the initAudio call unchanged, possibly null.
 */
package unnamed;

/**
 * What Dart gave with the playlist, sent back to it when the user asks to go to the course.
 */
public interface CourseAudioCallback {
    Object getNavData();
}
