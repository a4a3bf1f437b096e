/*
 * Reads and writes user records under users/<userId>, and avatar images in Firebase Storage. login
 * loads the record for a uid, creating and saving one on the first sign-in, and puts it into
 * AppSession.currentUser before calling back. Whole-record writes go through UserStore.save.
 * Follow, unfollow, post-count and post-id updates write only their own child keys and leave the
 * rest of the record untouched. Every database and storage call is asynchronous, and listeners and
 * callbacks report the outcome.
 */
package com.fennolor.art.studio.ui;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Map;

/**
 * The users of the social network, under users/&lt;userId&gt;, and their avatars in storage.
 */
public class ProfileRepository {

    /**
     * The outcome of login and uploadProfile: one of the two methods is called, once.
     */
    public interface UserRepositoryCallback {
        void onSuccess();

        void onFailure();
    }

    private static DatabaseReference users() {
        return FirebaseDatabase.getInstance().getReference("users");
    }

    /** Loads the signed-in account's user, creating it on the first sign-in, into the session. */
    public static void login(String packageName, final FirebaseUser firebaseUser, final String uid, final UserRepositoryCallback callback) {
        users().child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                // A missing record means a first sign-in. The new user gets the uid and the
                // account's display name, and every other field keeps its default.
                if (user == null) {
                    user = new User();
                    user.userId = uid;
                    user.displayName = firebaseUser.getDisplayName();
                    UserStore.save(user);
                }
                // Set before onSuccess so the callback can rely on AppSession.currentUser being
                // filled.
                AppSession.currentUser = user;
                callback.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure();
            }
        });
    }

    public static void loadUser(String userId, ValueEventListener listener) {
        // Fires once with the current value and does not keep the listener.
        users().child(userId).addListenerForSingleValueEvent(listener);
    }

    public static void addValueListener(String userId, ValueEventListener listener) {
        // Fires now and again on every change until removeValueListener is called with this same
        // listener instance.
        users().child(userId).addValueEventListener(listener);
    }

    public static void removeValueListener(String userId, ValueEventListener listener) {
        // A null listener is ignored, so callers can pass a field that was never assigned.
        if (listener != null) {
            users().child(userId).removeEventListener(listener);
        }
    }

    /** Writes the user, then reads it back to the listener. */
    public static void saveUser(User user, ValueEventListener listener) {
        // The read-back is started after the write is issued, so the listener sees the user as
        // stored under users/<userId>.
        updateUser(user);
        loadUser(user.userId, listener);
    }

    public static void updateUser(User user) {
        UserStore.save(user);
    }

    public static void uploadProfile(FragmentActivity activity, final User user, Uri avatar, final UserRepositoryCallback callback) {
        // Each user has a single avatar file, so a new upload replaces the previous image at the
        // same path.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("avatars/" + user.userId + ".jpg");
        ref.putFile(avatar).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(Task<UploadTask.TaskSnapshot> upload) {
                if (!upload.isSuccessful()) {
                    callback.onFailure();
                    return;
                }
                ref.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> url) {
                        if (!url.isSuccessful()) {
                            callback.onFailure();
                            return;
                        }
                        // The URL is saved with the whole user, and onSuccess is called without
                        // waiting for that write.
                        user.avatarUrl = url.getResult().toString();
                        updateUser(user);
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /** Changes both users at once, then stores the two lists. */
    public static void followUser(User target, User me, FollowActions.OnFollowChangedListener listener) {
        // The local maps change first so the screen can update at once. The database gets only the
        // two single entries, and the listener hears "followed" without waiting for either write.
        target.followerList.put(me.userId, true);
        me.followingList.put(target.userId, true);
        users().child(target.userId).child("followerList").child(me.userId).setValue(true);
        users().child(me.userId).child("followingList").child(target.userId).setValue(true);
        listener.onFollowChanged(true);
    }

    public static void unfollowUser(User target, User me, FollowActions.OnFollowChangedListener listener) {
        // Mirrors followUser: removes the same two entries locally and in the database, then
        // reports "not followed".
        target.followerList.remove(me.userId);
        me.followingList.remove(target.userId);
        users().child(target.userId).child("followerList").child(me.userId).removeValue();
        users().child(me.userId).child("followingList").child(target.userId).removeValue();
        listener.onFollowChanged(false);
    }

    public static void updatePostCount(String userId, int postCount) {
        // Writes only the postCount child, leaving the rest of the record as it is.
        users().child(userId).child("postCount").setValue(postCount);
    }

    public static void savePostIds(String userId, Map<String, Object> postIds) {
        // Replaces the whole postIdList child with the given map.
        users().child(userId).child("postIdList").setValue(postIds);
    }
}
