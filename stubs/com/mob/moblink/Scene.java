/* Stand-in for MobLink's Scene: the path (with its query) of a restored link. */
package com.mob.moblink;

public class Scene {
    private final String path;

    public Scene(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
