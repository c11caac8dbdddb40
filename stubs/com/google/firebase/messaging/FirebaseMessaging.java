// Stand-in for the push service's FirebaseMessaging: no push server can be reached here, so the
// token is made on the device and stays the same for the process, and topics and the auto-init
// flag are only kept.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();
    /**
     * Public so that tests can read and reset them; the real class exposes neither field, only
     * isAutoInitEnabled.
     */
    public final Set<String> topics = new HashSet<>();
    public boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<>(null);
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
