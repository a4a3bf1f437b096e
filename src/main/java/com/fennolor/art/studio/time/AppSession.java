/*
 * Static fields that any class reads and writes directly hold app-wide state: the signed-in user
 * (set by ProfileRepository.login), the config, and the post waiting for the profile screen. Each
 * field stays null until something assigns it.
 */
package com.fennolor.art.studio.time;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

/**
 * The signed-in user and what the app keeps of the social network while it runs.
 */
public class AppSession {
    public static User currentUser;
    public static Config config;
    /** The post the user has just shared, for the profile to show when it is back. */
    public static Post pendingProfileChange;

    /** Notifications older than this are dropped when the app closes: a week. */
    public static long getNotificationLifetime() {
        // 7 days × 24 h × 60 min × 60 s × 1000 ms = 604,800,000 ms. The 7L keeps the whole product
        // in long arithmetic.
        return 7L * 24 * 60 * 60 * 1000;
    }
}
