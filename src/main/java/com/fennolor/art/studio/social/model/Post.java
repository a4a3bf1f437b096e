/*
 * Maps a post as stored. Likes and not-funny votes are maps keyed by user id whose sizes give the
 * counts; the loaded-GIF flag is transient and lives only in memory.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.time.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A shared image with its caption, as stored under posts/&lt;postId&gt;. dateTime is stored negated, so
 * that the natural order is newest first.
 */
public class Post {
    public String postId;
    public User author;
    public String caption;
    public String imagePath;
    /** 1 is a GIF. */
    public int imageType;
    public long dateTime;
    public List<String> hashTags = new ArrayList<>();
    public Map<String, Boolean> likedList = new HashMap<>();
    public Map<String, Boolean> notFunnyList = new HashMap<>();
    public List<Comment> commentList = new ArrayList<>();
    private transient boolean loadedGif;

    public boolean isIsLoadedGif() {
        return loadedGif;
    }

    public void setIsLoadedGif(boolean loaded) {
        loadedGif = loaded;
    }

    public boolean isLiked() {
        // False when no one is signed in; only the presence of the current user's key counts, not
        // its Boolean value.
        return AppSession.currentUser != null && likedList.containsKey(AppSession.currentUser.userId);
    }

    public boolean isNotFunnyByCurrentUser(String userId) {
        // Checks whichever id is passed in; a null id gives false.
        return userId != null && notFunnyList.containsKey(userId);
    }

    public int getNotFunnyCount() {
        return notFunnyList.size();
    }
}
