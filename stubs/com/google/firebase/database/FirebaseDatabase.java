// Stand-in for Firebase Realtime Database (not served here): one in-process tree, seeded from
// stubs/firebase-seed.json (or the file the system property firebase.seed names), with value
// listeners told of every change under or above their path, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private Map<String, Object> root = new TreeMap<>(DataMapper.KEY_ORDER);
    private final List<Object[]> listeners = new ArrayList<>();
    private long lastPushTime;
    private int pushCounter;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.seed();
        }
        return instance;
    }

    private void seed() {
        String file = System.getProperty("firebase.seed");
        try (InputStream in = file != null ? new java.io.FileInputStream(file)
                : FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json")) {
            if (in != null) {
                root = (Map<String, Object>) fromJson(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read the database seed", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> node = new TreeMap<>(DataMapper.KEY_ORDER);
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                node.put(key, fromJson(object.get(key)));
            }
            return node;
        }
        if (json instanceof JSONArray) {
            Map<String, Object> node = new TreeMap<>(DataMapper.KEY_ORDER);
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                node.put(String.valueOf(i), fromJson(array.get(i)));
            }
            return node;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        return path.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
    }

    synchronized Object read(String path) {
        Object node = root;
        if (!path.isEmpty()) {
            for (String part : path.split("/")) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            }
        }
        return DataMapper.toTree(DataMapper.fromTree(node, Object.class));
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object tree) {
        synchronized (this) {
            if (path.isEmpty()) {
                root = tree instanceof Map ? (Map<String, Object>) tree : new TreeMap<String, Object>(DataMapper.KEY_ORDER);
            } else {
                String[] parts = path.split("/");
                Map<String, Object> node = root;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = node.get(parts[i]);
                    if (!(next instanceof Map)) {
                        next = new TreeMap<String, Object>(DataMapper.KEY_ORDER);
                        node.put(parts[i], next);
                    }
                    node = (Map<String, Object>) next;
                }
                if (tree == null) {
                    node.remove(parts[parts.length - 1]);
                } else {
                    node.put(parts[parts.length - 1], tree);
                }
            }
        }
        notifyListeners(path);
    }

    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        // Keys are a dash, 13 digits of milliseconds and a 4-digit counter, so time 5 with counter
        // 1 gives -00000000000050001. Real push keys are 20 characters with a random tail.
        return String.format(java.util.Locale.US, "-%013d%04d", now, pushCounter);
    }

    void addListener(String path, ValueEventListener listener, boolean once) {
        if (!once) {
            synchronized (listeners) {
                listeners.add(new Object[]{path, listener});
            }
        }
        deliver(path, listener);
    }

    void removeListener(String path, ValueEventListener listener) {
        synchronized (listeners) {
            for (Iterator<Object[]> it = listeners.iterator(); it.hasNext(); ) {
                Object[] entry = it.next();
                if (entry[0].equals(path) && entry[1] == listener) {
                    it.remove();
                }
            }
        }
    }

    private void notifyListeners(String path) {
        List<Object[]> matching = new ArrayList<>();
        synchronized (listeners) {
            for (Object[] entry : listeners) {
                String listened = (String) entry[0];
                if (listened.isEmpty() || path.isEmpty() || path.equals(listened)
                        || path.startsWith(listened + "/") || listened.startsWith(path + "/")) {
                    matching.add(entry);
                }
            }
        }
        for (Object[] entry : matching) {
            deliver((String) entry[0], (ValueEventListener) entry[1]);
        }
    }

    private void deliver(final String path, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The value is read when the post runs, not at the write, so queued events all
                // show the latest tree, unlike real Firebase's per-event snapshots.
                listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), read(path)));
            }
        });
    }
}
