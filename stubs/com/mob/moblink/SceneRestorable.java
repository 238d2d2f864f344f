/* Stand-in for MobLink's SceneRestorable: the screen a restored scene is returned to. */
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
