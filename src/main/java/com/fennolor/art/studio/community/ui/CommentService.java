/*
 * Reads and writes a post's comments. The whole list is stored under posts/<postId>/commentList in
 * Firebase Realtime Database. Loading sorts a given list locally. Posting and deleting change the
 * in-memory Post first, then overwrite the stored list with it. Every callback is invoked right
 * away, on the calling thread, before the database write finishes.
 */
package com.fennolor.art.studio.community.ui;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.ui.PostLoader;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The comments of a post, kept in the post under posts/&lt;postId&gt;/commentList.
 */
public class CommentService {

    public interface CommentsCallback {
        void onCommentsLoaded(List<Comment> comments);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private static DatabaseReference commentsOf(Post post) {
        return FirebaseDatabase.getInstance().getReference("posts").child(post.postId).child("commentList");
    }

    /** The comments, oldest first. */
    public void loadComments(List<Comment> commentList, CommentsCallback callback) {
        // Sorts a copy, so the caller's list keeps its order. With dateTime 300, 100 and 200, the
        // callback gets 100, 200, 300.
        List<Comment> comments = new ArrayList<>(commentList);
        Collections.sort(comments, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return Long.compare(a.dateTime, b.dateTime);
            }
        });
        callback.onCommentsLoaded(comments);
    }

    public static void postComment(Post post, String text, long timeMillis, User author, ResultCallback callback) {
        Comment comment = new Comment();
        // push() on "comments" only generates a unique key locally. Nothing is written there; the
        // comment is stored inside the post.
        comment.commentId = FirebaseDatabase.getInstance().getReference("comments").push().getKey();
        comment.content = text;
        comment.dateTime = timeMillis;
        comment.author = PostLoader.authorOf(author);
        post.commentList.add(comment);
        // setValue replaces the whole stored list with the local one. Comments added elsewhere and
        // not yet in this Post object are overwritten.
        commentsOf(post).setValue(post.commentList);
        callback.onResult(true);
    }

    /** The post gets a new list without the comment, so a list that shows the old one keeps its own removal. */
    public static void deleteComment(Post post, Comment comment, ResultCallback callback) {
        List<Comment> kept = new ArrayList<>();
        for (Comment each : post.commentList) {
            // Matches by commentId, not by reference. Every entry with that id is dropped.
            if (!each.commentId.equals(comment.commentId)) {
                kept.add(each);
            }
        }
        // When no id matched, nothing is written and the callback gets false.
        boolean removed = kept.size() < post.commentList.size();
        if (removed) {
            post.commentList = kept;
            commentsOf(post).setValue(kept);
        }
        callback.onResult(removed);
    }
}
