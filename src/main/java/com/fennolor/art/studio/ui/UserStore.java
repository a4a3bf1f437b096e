/*
 * Writes a whole user record under users/<userId>. Also holds two rules used when posting: whether
 * a path names a GIF, and how hashtags are normalised.
 */
package com.fennolor.art.studio.ui;

import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores users, and the rules for what a post holds.
 */
public class UserStore {

    /** Writes the user under users/&lt;userId&gt;; nothing for null. */
    public static void save(User user) {
        // A user without an id is skipped too, since the id is the database key.
        if (user != null && user.userId != null) {
            FirebaseDatabase.getInstance().getReference("users").child(user.userId).setValue(user);
        }
    }

    public static boolean isGif(String path) {
        // The check ignores case, so "a.GIF" and "a.gif" both count as GIFs; a null path does not.
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    /** The tags without their '#', lower case, each once, in the order given. */
    public static List<String> toHashTagList(List<String> tags) {
        List<String> list = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags) {
                // Every '#' is removed, not only a leading one. For example, ["#Art ", "art", "#"]
                // gives ["art"]: the second entry is a duplicate and the last is empty after
                // stripping.
                String name = tag.replace("#", "").trim().toLowerCase(Locale.US);
                if (!name.isEmpty() && !list.contains(name)) {
                    list.add(name);
                }
            }
        }
        return list;
    }
}
