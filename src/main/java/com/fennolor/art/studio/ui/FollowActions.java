/*
 * Declares the callback that reports whether a user is now followed.
 */
package com.fennolor.art.studio.ui;

public class FollowActions {
    public interface OnFollowChangedListener {
        void onFollowChanged(boolean followed);
    }
}
