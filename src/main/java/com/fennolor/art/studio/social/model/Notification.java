/*
 * A plain record of one event about the user, with a timestamp read through getDateTime and a seen
 * flag.
 */
package com.fennolor.art.studio.social.model;

/**
 * Something that happened to one of the user's posts or to the user: a like, a comment, a follow.
 */
public class Notification {
    public String postId;
    public String userId;
    public String message;
    public long dateTime;
    public boolean seen;

    public long getDateTime() {
        return dateTime;
    }
}
