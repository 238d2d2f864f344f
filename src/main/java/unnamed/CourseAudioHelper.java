/*
 * Dispatches the plugin channel's method calls by name to the registered CourseAudioListener.
 * Dart's maps and flags are turned into AudioItems and booleans, and every call is answered once
 * through Result with success, error or notImplemented. After release the listener is null, and
 * every call fails with a released error until a new listener is set. The Context given to the
 * constructor is not kept.
 */
package unnamed;

import android.content.Context;

import com.melsanor.commonlib.audio.AudioItem;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns Dart's calls on the plugin channel into calls on the screen, and hands the
 * WeChat login code on to Dart, which holds the login screens.
 */
public class CourseAudioHelper {
    /**
     * Null before setOnCourseAudioListener and again after release.
     */
    private CourseAudioListener listener;

    public interface CourseAudioListener {
        void initAudio(CourseAudioCallback callback, List<AudioItem> audioItems);

        boolean isPlaying();

        void setAudioPaused(boolean paused);

        AudioItem getCurrentAudioItem();

        void initStartupData();

        void navToNewsDetail();

        void navToPushUrl();

        void closeAudio();

        void setAudioScrollEnabled(boolean can);
    }

    public CourseAudioHelper(Context context) {
    }

    public void setOnCourseAudioListener(CourseAudioListener listener) {
        this.listener = listener;
    }

    /**
     * initAudio {"audioList": [{"id", "title", "url"}...], "navData": any}, isPlaying,
     * setAudioPaused {"paused": bool}, getCurrentAudioItem (its id, or null); and the screen's
     * initStartupData, navToNewsDetail, navToPushUrl, closeAudio, setAudioScrollEnabled {"can": bool}.
     */
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Answers with an error, not notImplemented, so Dart can tell a released helper from an
        // unknown method name.
        if (listener == null) {
            result.error("released", "course audio is released", null);
            return;
        }
        switch (call.method) {
            case "initAudio":
                // Final so the anonymous callback below can capture it; it is returned unchanged,
                // and is null when the key is absent.
                final Object navData = call.argument("navData");
                List<AudioItem> audioItems = new ArrayList<>();
                List<Map<String, Object>> audioList = call.argument("audioList");
                // audioList must be present; an empty list yields an empty playlist that is still
                // handed to the listener.
                for (Map<String, Object> item : audioList) {
                    // The codec decodes a Dart int as Integer or Long depending on its size, so
                    // the id is read through Number: 7 and 7L both become 7.
                    audioItems.add(new AudioItem(((Number) item.get("id")).intValue(), (String) item.get("title"), (String) item.get("url")));
                }
                listener.initAudio(new CourseAudioCallback() {
                    @Override
                    public Object getNavData() {
                        return navData;
                    }
                }, audioItems);
                // The reply goes out only after the listener returns, so Dart's await completes
                // once initAudio has the list.
                result.success(null);
                break;
            case "isPlaying":
                result.success(listener.isPlaying());
                break;
            case "setAudioPaused":
                // Boolean.TRUE.equals turns a missing or non-boolean paused into false, meaning
                // not paused.
                listener.setAudioPaused(Boolean.TRUE.equals(call.argument("paused")));
                result.success(null);
                break;
            case "getCurrentAudioItem":
                AudioItem current = listener.getCurrentAudioItem();
                // Only the id is sent back, because the standard codec cannot encode an AudioItem;
                // the reply is null when nothing is current.
                result.success(current == null ? null : current.getId());
                break;
            case "initStartupData":
                listener.initStartupData();
                result.success(null);
                break;
            case "navToNewsDetail":
                listener.navToNewsDetail();
                result.success(null);
                break;
            case "navToPushUrl":
                listener.navToPushUrl();
                result.success(null);
                break;
            case "closeAudio":
                listener.closeAudio();
                result.success(null);
                break;
            case "setAudioScrollEnabled":
                // Same rule as paused: a missing or non-boolean can means false.
                listener.setAudioScrollEnabled(Boolean.TRUE.equals(call.argument("can")));
                result.success(null);
                break;
            default:
                // Unknown names, such as nextAudio, get notImplemented.
                result.notImplemented();
        }
    }

    public void loginWithCode(String code) {
        // Posted on the event channel under the name we_chat_login_code; EventBus drops it if no
        // engine is registered yet.
        EventBus.get().post("we_chat_login_code", code);
    }

    public void release() {
        // Only drops the listener; later channel calls get the released error.
        listener = null;
    }
}
