/*
 * Writes and reads social-network posts in the Realtime Database, and stores their images in
 * Firebase Storage. uploadPost chains three asynchronous steps: it uploads the file, fetches its
 * download URL, then writes the post. Only after that does it update the author's post list and
 * count and call back, and a failed step ends the chain with onFailure. loadPosts reads the whole
 * posts node once, keeps the entries a PostFilter accepts and sorts them by dateTime. Its
 * overloads supply filters by the user's post-id map or by author id.
 */
package com.fennolor.art.studio.ui;

import android.net.Uri;

import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The posts, under posts/&lt;postId&gt;, newest first, and their images in storage.
 */
public class PostLoader {

    /**
     * The outcome of uploadPost. One of the two methods is called once per upload, and onSuccess
     * receives the post as it was written.
     */
    public interface Callback {
        void onFailure();

        void onSuccess(Post post);
    }

    public interface PostsCallback {
        /** null when the posts could not be read. */
        void onPostsLoaded(List<Post> posts);
    }

    public interface PostFilter {
        boolean accept(Post post);
    }

    /**
     * Every call resolves the reference again from the default database instance.
     */
    static DatabaseReference posts() {
        return FirebaseDatabase.getInstance().getReference("posts");
    }

    /** What a post keeps of its author. */
    public static User authorOf(User user) {
        // Copies only id, name and avatar, so a stored post does not carry the author's follower,
        // following or post lists.
        User author = new User();
        author.userId = user.userId;
        author.displayName = user.displayName;
        author.avatarUrl = user.avatarUrl;
        return author;
    }

    public static void uploadPost(File file, final User user, final String content, final List<String> hashTags, final boolean isGif, final Callback callback) {
        // push() creates a new unique key locally before anything is sent, so the image file name
        // and the post id can share it.
        final DatabaseReference ref = posts().push();
        // For example, key K with isGif true gives posts/K.gif, and otherwise posts/K.jpg.
        final StorageReference image = FirebaseStorage.getInstance().getReference().child("posts/" + ref.getKey() + (isGif ? ".gif" : ".jpg"));
        image.putFile(Uri.fromFile(file)).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(Task<UploadTask.TaskSnapshot> upload) {
                if (!upload.isSuccessful()) {
                    callback.onFailure();
                    return;
                }
                // The download URL is requested only after the upload has succeeded, and it
                // becomes the post's imagePath.
                image.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> url) {
                        if (!url.isSuccessful()) {
                            callback.onFailure();
                            return;
                        }
                        Post post = new Post();
                        post.postId = ref.getKey();
                        post.author = authorOf(user);
                        post.caption = content;
                        post.imagePath = url.getResult().toString();
                        // 1 for a GIF and 0 otherwise, in step with the file extension chosen
                        // above.
                        post.imageType = isGif ? 1 : 0;
                        // Stored negated so that ascending order puts the newest first: a post at
                        // 2000 ms stores -2000, which sorts before a post at 1000 ms stored as
                        // -1000.
                        post.dateTime = -System.currentTimeMillis();
                        post.hashTags = hashTags;
                        // The post write is not awaited; onSuccess below fires as soon as the
                        // write is queued.
                        ref.setValue(post);
                        // The caller's user object is changed in place and then written whole by
                        // UserStore.save, so the local copy and the stored record agree.
                        user.postIdList.put(post.postId, true);
                        user.postCount++;
                        UserStore.save(user);
                        callback.onSuccess(post);
                    }
                });
            }
        });
    }

    /** The posts the filter accepts, newest first. */
    public void loadPosts(final PostFilter filter, final PostsCallback callback) {
        posts().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // All posts are downloaded and filtered on the device. Children that do not map to
                // a Post are skipped.
                List<Post> list = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Post post = child.getValue(Post.class);
                    if (post != null && filter.accept(post)) {
                        list.add(post);
                    }
                }
                java.util.Collections.sort(list, new java.util.Comparator<Post>() {
                    @Override
                    public int compare(Post a, Post b) {
                        // Ascending order on the negated timestamps, so the newest post comes
                        // first.
                        return Long.compare(a.dateTime, b.dateTime);
                    }
                });
                callback.onPostsLoaded(list);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is reported as null, which callers can tell apart from an empty
                // list when nothing matched.
                callback.onPostsLoaded(null);
            }
        });
    }

    /** The posts in the user's post list. */
    public void loadPosts(final User user, PostsCallback callback) {
        loadPosts(new PostFilter() {
            @Override
            public boolean accept(Post post) {
                // Keeps posts whose id is a key in the user's post-id map, whatever value is
                // stored under that key.
                return user.postIdList.containsKey(post.postId);
            }
        }, callback);
    }

    /** The posts whose author is the user, for users whose post list is out of step. */
    public void loadLegacyPosts(final User user, PostsCallback callback) {
        loadPosts(new PostFilter() {
            @Override
            public boolean accept(Post post) {
                // A post with no author never matches.
                return post.author != null && user.userId.equals(post.author.userId);
            }
        }, callback);
    }
}
