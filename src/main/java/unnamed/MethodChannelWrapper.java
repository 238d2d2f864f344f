/*
 * The constructor opens the named channel and sets itself as its handler. Calls that arrive before
 * a helper is set are answered notImplemented, and all later calls go to whichever helper was set
 * last.
 */
package unnamed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plugin channel Dart calls native on; its calls go to the CourseAudioHelper.
 */
public class MethodChannelWrapper implements MethodChannel.MethodCallHandler {
    private CourseAudioHelper courseAudioHelper;

    public MethodChannelWrapper(BinaryMessenger messenger, String name) {
        // The channel is not stored; the messenger keeps the handler registered.
        new MethodChannel(messenger, name).setMethodCallHandler(this);
    }

    public void setCourseAudioHelper(CourseAudioHelper courseAudioHelper) {
        this.courseAudioHelper = courseAudioHelper;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (courseAudioHelper != null) {
            courseAudioHelper.onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }
}
