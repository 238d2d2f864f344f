/*
 * Stand-in for MobPush (push service, not served by any registry): it keeps the receivers. Delivering
 * a message or a tap to them is the host's part.
 */
package com.mob.pushsdk;

import java.util.ArrayList;
import java.util.List;

public class MobPush {
    public static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }
}
