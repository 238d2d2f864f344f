/*
 * Holds one playlist entry's id, title and url, and builds the small maps that report either a
 * player state or an item starting or stopping, each under fixed keys.
 */
package com.melsanor.commonlib.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * One audio of a course's playlist.
 */
public class AudioItem {
    private final int id;
    private final String title;
    private final String url;

    /**
     * All three values are fixed at construction; the title is used only by toString.
     */
    public AudioItem(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** The event Dart gets for a player state (AudioHost.STATE_…): {"state": state}. */
    public static Map<String, Object> stateStatusOf(int state) {
        Map<String, Object> status = new HashMap<>();
        status.put("state", state);
        return status;
    }

    /** The event Dart gets when an item starts or stops: {"id": id, "isPlaying": isPlaying}. */
    public static Map<String, Object> playingStatusOf(AudioItem item, boolean isPlaying) {
        Map<String, Object> status = new HashMap<>();
        status.put("id", item.getId());
        status.put("isPlaying", isPlaying);
        return status;
    }

    @Override
    public String toString() {
        // The url is left out of this text, so log lines show only the id and title.
        return "AudioItem{id=" + id + ", title=" + title + "}";
    }
}
