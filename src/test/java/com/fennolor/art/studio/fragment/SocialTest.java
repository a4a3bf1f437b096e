/*
 * Holds the helpers shared by the social tests, along with tests for posting, the feed, likes,
 * comments, hashtags, deleting and paging. signIn, read and laidOut are public static and are also
 * used by ProfileTest and MemeChooserFragmentTest. A test signs in through the Google register
 * button and drives fragments found through ScreenNavigator or by tag. It then checks both the
 * views and what landed in the Firebase database, read back with read(). Calls that start
 * asynchronous work are followed by settle(). Lists are laid out again with laidOut after data
 * changes, so holders exist for the positions the test asks for.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.activity.MainActivityTest.photo;
import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.activity.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest extends com.fennolor.art.studio.AppTest {

    public static MainActivity signIn(String account) throws Exception {
        // Both storage permissions are granted on the application before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The account name is passed as a system property, and the stored user then appears as
        // google_<account>; for example, "Dora" gives users/google_Dora.
        System.setProperty("signin.account", account);
        // Starts signed out on the profile tab, taps the Google register button and answers the
        // SignInHubActivity request through LoginFragmentTest.answer, so the activity comes back
        // signed in.
        MainActivity activity = LoginFragmentTest.openProfileSignedOut();
        tap(activity.findViewById(R.id.rlt_social_register_google));
        LoginFragmentTest.answer(activity, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        return activity;
    }

    public static Object read(String path, Class<?> type) throws Exception {
        // A one-element array lets the listener pass its value out of the anonymous class.
        final Object[] value = new Object[1];
        // The listener fires once, and settle() drains pending callbacks so value[0] is filled
        // before returning. A path with no data gives null, which the delete test relies on, and
        // onCancelled also leaves null.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        settle();
        return value[0];
    }

    /** The signed-in user shares a photo, as PostShareFragment does; the stored post, or null. */
    private static Post upload(String file, String caption, String... tags) throws Exception {
        // Calls PostLoader.uploadPost directly, skipping the share screen. onFailure leaves
        // created[0] null, as does a callback that has not run by the time settle() returns. The
        // tags are copied into a new ArrayList.
        final Post[] created = new Post[1];
        com.fennolor.art.studio.ui.PostLoader.uploadPost(photo(file), AppSession.currentUser, caption, new ArrayList<>(Arrays.asList(tags)), false,
                new com.fennolor.art.studio.ui.PostLoader.Callback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(Post post) {
                        created[0] = post;
                    }
                });
        settle();
        return created[0];
    }

    /** The own profile's post button, answered with the photo as the gallery would: the share screen. */
    private static PostShareFragment openShare(MainActivity activity, String file) throws Exception {
        // The post button starts an activity for result, and answering that request with the
        // photo's file Uri plays the gallery's part. settle() then lets the share fragment be
        // added, and findPostShare gives it back, or null if it never opened.
        ScreenNavigator.findProfileFragment(activity).getView().findViewById(R.id.rlt_profile_btn_navigation).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(file))));
        settle();
        return ScreenNavigator.findPostShare(activity);
    }

    /**
     * Measuring at exactly 1000 by 3000 and laying out at that size makes the RecyclerView bind
     * holders for every row that fits; findViewHolderForAdapterPosition gives null for rows
     * without one.
     */
    public static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void createAPostFromTheOwnProfile() throws Exception {
        MainActivity activity = signIn("Dora");
        ProfileFragment profile = ScreenNavigator.findProfileFragment(activity);
        View root = profile.getView();
        // A fresh account shows its display name and the no-post notice before anything is shared.
        assertEquals("Dora", ((TextView) root.findViewById(R.id.txt_profile_user_name)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.txt_profile_no_post).getVisibility());

        PostShareFragment share = openShare(activity, "post.jpg");
        ((EditText) share.getView().findViewById(R.id.edt_post_dialog_content)).setText("Sunny day #Love");
        // The share tap stores the post; the caption "Sunny day #Love" yields the hashtag list
        // ["love"], in lower case and without the #.
        tap(share.getView().findViewById(R.id.txt_create_post_share));
        assertEquals(activity.getString(R.string.post_feed_success), ShadowToast.getTextOfLatestToast());
        User stored = (User) read("users/google_Dora", User.class);
        // The user record counts one post, and its single postIdList key leads to posts/<id>.
        assertEquals(1, stored.postCount);
        Post post = (Post) read("posts/" + stored.postIdList.keySet().iterator().next(), Post.class);
        assertEquals("Sunny day #Love", post.caption);
        assertEquals(java.util.Collections.singletonList("love"), post.hashTags);
        // The profile updates without being reopened: the posted count reads "1", the no-post
        // notice is GONE and the post list has one row.
        assertEquals("1", ((TextView) root.findViewById(R.id.txt_profile_posted)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.txt_profile_no_post).getVisibility());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.rcv_profile_list_post)).getAdapter().getItemCount());
    }

    @Test
    public void theShareScreenOpensWithNoCategoryShownAndAnUploadEndingInTheBackgroundClosesIt() throws Exception {
        MainActivity activity = signIn("Faye");
        // Only the first hashtag category is kept, and with that the share screen's category list
        // is expected to be GONE.
        AppSession.config.hashTagCategory.subList(1, AppSession.config.hashTagCategory.size()).clear();
        View share = openShare(activity, "later.jpg").getView();
        assertEquals(View.GONE, share.findViewById(R.id.rcv_create_post_hash_tag_list).getVisibility());
        // Share is clicked, then the activity is paused, stopped and has its state saved before
        // settle(), so the upload finishes while the activity is in the background. After start
        // and resume, the share screen must be gone and postCount must be 1.
        share.findViewById(R.id.txt_create_post_share).performClick();
        android.app.Instrumentation app = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(activity);
        app.callActivityOnStop(activity);
        app.callActivityOnSaveInstanceState(activity, new android.os.Bundle());
        settle();
        app.callActivityOnStart(activity);
        app.callActivityOnResume(activity);
        settle();
        assertNull(ScreenNavigator.findPostShare(activity));
        assertEquals(1, AppSession.currentUser.postCount);
    }

    @Test
    public void feedLikesCommentsAndHashtags() throws Exception {
        // Erin uploads a post tagged love. Signing out of Firebase and clearing
        // AppSession.currentUser before Finn signs in makes another user see it in the feed.
        signIn("Erin");
        Post created = upload("feed.jpg", "Hi #love", "love");
        assertNotNull(created);
        FirebaseAuth.getInstance().signOut();
        AppSession.currentUser = null;
        MainActivity activity = signIn("Finn");
        // The feed is reached through the navigation bar, which is shown first.
        activity.showNavigationBar();
        activity.findViewById(R.id.btn_main_feed).performClick();
        settle();
        PostDetailFragment feed = ScreenNavigator.findPostDetailFragment(activity);
        RecyclerView list = laidOut(feed.getView(), R.id.rcv_post_detail_list);
        // Row 1 is the first post row, and Erin's post is the only post, so it sits there.
        int row = 1;
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        assertEquals("Erin", ((TextView) item.findViewById(R.id.txt_item_social_title)).getText().toString());

        // The like button toggles: the first click puts google_Finn into likedList, and the
        // second, on a freshly bound holder, takes it out again.
        item.findViewById(R.id.btn_item_social_like).performClick();
        settle();
        Post liked = (Post) read("posts/" + created.postId, Post.class);
        assertTrue(liked.likedList.containsKey("google_Finn"));
        laidOut(feed.getView(), R.id.rcv_post_detail_list).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_item_social_like).performClick();
        settle();
        assertFalse(((Post) read("posts/" + created.postId, Post.class)).likedList.containsKey("google_Finn"));

        // Opening comments hides the main navigation bar, and the post button stays disabled while
        // the comment box is empty.
        laidOut(feed.getView(), R.id.rcv_post_detail_list).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_item_social_comment).performClick();
        settle();
        CommentFragment comments = (CommentFragment) activity.getSupportFragmentManager().findFragmentByTag("CommentFragment");
        View commentRoot = comments.getView();
        assertEquals(View.GONE, activity.findViewById(R.id.fml_main_navigation_bar).getVisibility());
        assertFalse(commentRoot.findViewById(R.id.imv_comment_social_post_btn).isEnabled());
        ((EditText) commentRoot.findViewById(R.id.edt_comment_social_comment)).setText("Nice");
        // The tap posts "Nice", which is stored as the first entry of commentList.
        tap(commentRoot.findViewById(R.id.imv_comment_social_post_btn));
        assertEquals("Nice", ((Post) read("posts/" + created.postId, Post.class)).commentList.get(0).content);

        RecyclerView commentList = laidOut(commentRoot, R.id.rcv_comment_social_list);
        // Comment options, then menu item 0, then the dialog's positive button delete the comment
        // from both the database and the adapter, leaving both empty.
        commentList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imb_comment_options).performClick();
        ProfileTest.chooseFromMenu(0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(((Post) read("posts/" + created.postId, Post.class)).commentList.isEmpty());
        assertEquals(0, commentList.getAdapter().getItemCount());

        // System back removes the comment fragment and shows the navigation bar and the feeds
        // container again.
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CommentFragment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fml_main_navigation_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fml_main_feeds_fragment).getVisibility());

        // Choosing the hashtag "love" opens RecentFragment, whose adapter then holds exactly one
        // item.
        feed.onHashTagSelected("love");
        settle();
        com.fennolor.art.studio.community.fragment.RecentFragment recent = ScreenNavigator.findRecentFragment(activity);
        assertEquals(1, laidOut(recent.getView(), R.id.rcv_post_detail_list).getAdapter().getItemCount());
    }

    @Test
    public void theAuthorDeletesTheirPostFromItsMenu() throws Exception {
        MainActivity activity = signIn("Gail");
        upload("own.jpg", "Mine");
        // The session user's postIdList already holds the new id when it is read here, before the
        // feed opens.
        String postId = AppSession.currentUser.postIdList.keySet().iterator().next();
        activity.showNavigationBar();
        activity.findViewById(R.id.btn_main_feed).performClick();
        settle();
        PostDetailFragment feed = ScreenNavigator.findPostDetailFragment(activity);
        // Gail's post is the only one, at row 1; its edit button opens a menu whose item 0 is then
        // confirmed through the dialog.
        View item = laidOut(feed.getView(), R.id.rcv_post_detail_list).findViewHolderForAdapterPosition(1).itemView;
        item.findViewById(R.id.imv_item_social_edit_post).performClick();
        ProfileTest.chooseFromMenu(0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After deletion the post path reads null and postCount drops to 0, leaving the adapter
        // with a count of 1 and no post rows, since posts start at position 1.
        assertEquals(null, read("posts/" + postId, Post.class));
        assertEquals(0, ((User) read("users/google_Gail", User.class)).postCount);
        assertEquals(1, laidOut(feed.getView(), R.id.rcv_post_detail_list).getAdapter().getItemCount());
    }

    @Test
    public void theFeedPagesRecyclesRowsCleanlyAndOpensAnAuthorsProfile() throws Exception {
        MainActivity activity = signIn("Hugo");
        // ImageIO writes an 8-by-8 GIF into the cache directory so that one post can point at a
        // GIF image.
        java.io.File gif = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "hugo.gif");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        // Creates twelve posts by Hugo, p0 to p11, with dateTime -1000 down to -1011. Only p11 has
        // an avatar file, imageType 1 and the GIF as imagePath.
        for (int i = 0; i < 12; i++) {
            Post post = new Post();
            post.postId = "p" + i;
            post.author = com.fennolor.art.studio.ui.PostLoader.authorOf(AppSession.currentUser);
            post.author.avatarUrl = i == 11 ? Uri.fromFile(photo("hugo.jpg")).toString() : null;
            post.imageType = i == 11 ? 1 : 0;
            post.imagePath = i == 11 ? Uri.fromFile(gif).toString() : null;
            post.dateTime = -(1000 + i);
            FirebaseDatabase.getInstance().getReference("posts").child(post.postId).setValue(post);
        }
        activity.showNavigationBar();
        activity.findViewById(R.id.btn_main_feed).performClick();
        settle();
        PostDetailFragment feed = ScreenNavigator.findPostDetailFragment(activity);
        RecyclerView list = laidOut(feed.getView(), R.id.rcv_post_detail_list);
        // The first page holds 1 + 10 + 1 = 12 items: one leading row, ten posts and one trailing
        // row.
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) row.itemView.findViewById(R.id.imv_social_avatar)).getDrawable();
        row.itemView.findViewById(R.id.imv_item_social_preview).performClick();
        // The preview is clicked and the same holder is rebound to position 2 before settle().
        // Afterwards the avatar drawable must differ from the first one, and the preview must not
        // hold a GifDrawable, so nothing from the earlier binding stays on the reused row.
        list.getAdapter().bindViewHolder(row, 2);
        settle();
        assertTrue(avatar != ((android.widget.ImageView) row.itemView.findViewById(R.id.imv_social_avatar)).getDrawable());
        assertFalse(((android.widget.ImageView) row.itemView.findViewById(R.id.imv_item_social_preview)).getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable);
        // Scrolling to position 11 and laying out again loads the rest: 1 + 12 = 13 items, meaning
        // all twelve posts after the leading row and no trailing row.
        list.scrollToPosition(11);
        laidOut(feed.getView(), R.id.rcv_post_detail_list);
        settle();
        assertEquals(1 + 12, list.getAdapter().getItemCount());

        // Ola is never stored, yet onAuthorClicked with her post must still open a profile under
        // the OtherProfileFragment tag.
        User other = new User();
        other.userId = "u_ola";
        other.displayName = "Ola";
        Post theirs = new Post();
        theirs.author = other;
        feed.onAuthorClicked(theirs, 1);
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("OtherProfileFragment"));
    }
}
