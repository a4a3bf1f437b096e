/*
 * Reads the Config node of the Realtime Database once and hands the snapshot to the caller's
 * listener.
 */
package com.fennolor.art.studio.ui;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads the app config once.
 */
public class ConfigRepository {
    public static void fetch(ValueEventListener listener) {
        // The listener fires once, with either onDataChange or onCancelled, and is not kept
        // afterwards.
        FirebaseDatabase.getInstance().getReference("Config").addListenerForSingleValueEvent(listener);
    }
}
