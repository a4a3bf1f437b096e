/*
 * Maps a user record; the id-keyed maps matter only by their keys, and their Boolean values are
 * not read here.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A member of the social network, as stored under users/&lt;userId&gt;. Follower, following and post
 * lists are keyed by id.
 */
public class User {
    public String userId;
    public String displayName;
    public String avatarUrl;
    /** 1 male, 2 female, anything else unset. */
    public int gender;
    /** 1 means banned. */
    public int reportStatus;
    public int postCount;
    public Map<String, Boolean> followerList = new HashMap<>();
    public Map<String, Boolean> followingList = new HashMap<>();
    public Map<String, Boolean> postIdList = new HashMap<>();
    public List<Notification> notificationsList = new ArrayList<>();

    public String getDisplayName() {
        // Never null, so callers can show or compare it directly.
        return displayName == null ? "" : displayName;
    }

    public boolean isFollowedByUser(String userId) {
        // True when userId is among this user's followers, that is, when that user follows this
        // one.
        return userId != null && followerList.containsKey(userId);
    }
}
