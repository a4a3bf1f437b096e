// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): reads and writes one
// path of the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String childPath) {
        String child = FirebaseDatabase.normalize(childPath);
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public Task<Void> setValue(Object value) {
        database.write(path, DataMapper.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path under this one; each value replaces what stands there. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Each entry is written and announced separately, so listeners may see several events,
        // whereas the real update is applied atomically as one.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Tasks.forResult(null);
    }
}
