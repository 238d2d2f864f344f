/*
 * Stand-in for MobLink (deep-link service, not served by any registry). updateNewIntent turns the
 * intent's link into a Scene, asks the listener, then returns the scene to the SceneRestorable.
 */
package com.mob.moblink;

import android.content.Intent;
import android.net.Uri;

public class MobLink {
    private static RestoreSceneListener listener;

    public static void setRestoreSceneListener(RestoreSceneListener restoreSceneListener) {
        listener = restoreSceneListener;
    }

    public static void updateNewIntent(Intent intent, SceneRestorable restorable) {
        Uri link = intent == null ? null : intent.getData();
        if (link == null || link.getPath() == null) {
            return;
        }
        Scene scene = new Scene(link.getQuery() == null ? link.getPath() : link.getPath() + "?" + link.getQuery());
        if (listener != null) {
            listener.willRestoreScene(scene);
            listener.completeRestore(scene);
        }
        restorable.onReturnSceneData(scene);
    }
}
