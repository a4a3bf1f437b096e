/*
 * Robolectric tests of the community leader board and of notifications, with data seeded through
 * FirebaseDatabase. SocialTest supplies signIn, laidOut and read. userWithLikes stores a user and
 * one post with a chosen number of likes. shows searches a view tree for an exact text. The first
 * test checks that the board orders users by likes and that a disabled board shows its maintenance
 * message. The second checks the new-notification snackbar, the notification list and that old
 * notifications are dropped from the stored user when the activity is destroyed.
 */
package com.fennolor.art.studio.community;

import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.fragment.SocialTest.laidOut;
import static com.fennolor.art.studio.fragment.SocialTest.read;
import static com.fennolor.art.studio.fragment.SocialTest.signIn;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.fragment.NotificationFragment;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardAndNotificationsTest extends com.fennolor.art.studio.AppTest {

    /**
     * Stores the user under users/<id> and one post under posts/p_<id>, whose author is that user.
     * likedList gets keys fan0 up to fan<likes-1>, so the like count equals likes. dateTime is set
     * to -1.
     */
    private static void userWithLikes(String id, String name, int likes) {
        User user = new User();
        user.userId = id;
        user.displayName = name;
        FirebaseDatabase.getInstance().getReference("users").child(id).setValue(user);
        Post post = new Post();
        post.postId = "p_" + id;
        post.author = user;
        post.dateTime = -1;
        for (int i = 0; i < likes; i++) {
            post.likedList.put("fan" + i, true);
        }
        FirebaseDatabase.getInstance().getReference("posts").child(post.postId).setValue(post);
    }

    /**
     * Depth-first search that returns true at the first TextView whose whole text equals the given
     * string. Partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void leaderBoardRanksByLikesAndMaintenanceShowsTheMessage() throws Exception {
        // With 1 like for Low and 5 for High, the board must list High at position 0 and Low at
        // position 1.
        userWithLikes("u_low", "Low", 1);
        userWithLikes("u_high", "High", 5);
        MainActivity activity = signIn("Gus");
        activity.findViewById(R.id.btn_main_leader_board).performClick();
        settle();
        RecyclerView board = laidOut(ScreenNavigator.findLeaderBoardFragment(activity).getView(), R.id.rcv_leader_board_list);
        assertEquals("High", ((TextView) board.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_social_user_name)).getText().toString());
        assertEquals("Low", ((TextView) board.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_social_user_name)).getText().toString());

        // The change is made to the in-memory config only. The next click then opens a dialog with
        // the maintenance message instead of the board.
        AppSession.config.leaderBoardActive = false;
        activity.findViewById(R.id.btn_main_leader_board).performClick();
        settle();
        assertEquals(AppSession.config.leaderBoardMaintenanceMessage,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unseenNotificationsShowTheSnackbarAndOldOnesGoOnExit() throws Exception {
        MainActivity activity = signIn("Hana");
        Notification old = new Notification();
        old.message = "Old like";
        // 8 days back is 8 × 24 × 3600 × 1000 = 691,200,000 ms before now; this entry is the one
        // expected to be dropped.
        old.dateTime = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        Notification fresh = new Notification();
        fresh.message = "New follower";
        fresh.userId = "u_high";
        fresh.dateTime = System.currentTimeMillis();
        AppSession.currentUser.notificationsList.add(old);
        AppSession.currentUser.notificationsList.add(fresh);
        // The current user, with both notifications, is written back under its id. After settling,
        // the snackbar text is in the window.
        FirebaseDatabase.getInstance().getReference("users").child("google_Hana").setValue(AppSession.currentUser);
        settle();
        assertEquals(true, shows(activity.getWindow().getDecorView(), "You have new notifications"));

        NotificationFragment list = ScreenNavigator.showNotifications(activity, R.id.fml_main_notification_fragment, R.id.fml_main_register_fragment, true);
        RecyclerView rows = laidOut(list.getView(), R.id.rcv_social_list_notification);
        // The fresh notification is the row at position 0.
        assertEquals("New follower", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_social_user_name)).getText().toString());

        // Destroys the activity directly. After settling, the stored user keeps only the fresh
        // notification.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        settle();
        User stored = (User) read("users/google_Hana", User.class);
        assertEquals(1, stored.notificationsList.size());
        assertEquals("New follower", stored.notificationsList.get(0).message);
    }
}
