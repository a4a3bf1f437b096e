// Stand-in for Firebase Storage's UploadTask (not served here).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /**
     * Empty here, unlike Firebase's snapshot, which reports bytes and metadata.
     */
    public static class TaskSnapshot {
    }

    void succeed() {
        complete(new TaskSnapshot(), null);
    }

    void fail(Exception e) {
        complete(null, e);
    }
}
