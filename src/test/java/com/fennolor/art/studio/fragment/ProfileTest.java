/*
 * Exercises the profile screens of a signed-in user against the Firebase database the tests use.
 * It covers editing the name, gender and avatar, following and unfollowing another user through
 * the follower and following lists, the fullscreen avatar, and logout from the settings menu.
 * Sign-in and database reads come from SocialTest.signIn and SocialTest.read. Stored users are
 * checked at users/<id>, where a signed-in account named X appears as google_X. Screens are opened
 * through ScreenNavigator and found again by fragment tag, with settle() after every click that
 * starts asynchronous work.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.activity.MainActivityTest.photo;
import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.fragment.SocialTest.read;
import static com.fennolor.art.studio.fragment.SocialTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends com.fennolor.art.studio.AppTest {

    @Test
    public void editNameGenderAndAvatar() throws Exception {
        MainActivity activity = signIn("Ivy");
        // One-element array so the anonymous listener can store the result that the assertion
        // reads after settle().
        final boolean[] changed = new boolean[1];
        ProfileEditFragment edit = ScreenNavigator.openProfileEdit(activity, R.id.fml_main_register_fragment, new ProfileEditFragment.OnResultListener() {
            @Override
            public void onResult(boolean result) {
                changed[0] = result;
            }
        });
        EditText name = edit.getView().findViewById(R.id.edt_profile_edit_display_name);
        name.setText("");
        // With an empty name, done does not save; instead it puts the required-field error on the
        // name box.
        edit.getView().findViewById(R.id.imb_profile_edit_done).performClick();
        assertEquals(activity.getString(R.string.error_field_required), name.getError().toString());

        // Changing the avatar takes two round trips: the gallery pick, answered with avatar.jpg,
        // then a crop request that names its output Uri in EXTRA_OUTPUT.
        edit.getView().findViewById(R.id.imv_profile_edit_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("avatar.jpg"))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Robolectric does not run the crop activity, so the test moves avatar2.jpg to the
        // requested output path itself and hands the same Uri back in the result.
        photo("avatar2.jpg").renameTo(new File(output.getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // Spinner index 1 is saved as gender 2, as the assertion below shows.
        name.setText("Ivy Rose");
        ((Spinner) edit.getView().findViewById(R.id.spn_profile_edit_gender)).setSelection(1);
        edit.getView().findViewById(R.id.imb_profile_edit_done).performClick();
        settle();
        // The listener must report true, and the saved user must carry the new name, gender 2 and
        // an avatarUrl whose file path exists.
        assertTrue(changed[0]);
        User stored = (User) read("users/google_Ivy", User.class);
        assertEquals("Ivy Rose", stored.displayName);
        assertEquals(2, stored.gender);
        assertTrue(new File(Uri.parse(stored.avatarUrl).getPath()).isFile());
    }

    @Test
    public void followAnotherUserSeeTheListsAndTheAvatarThenUnfollow() throws Exception {
        // Jay is written into the database before Kim signs in, so the profile loads a stored user
        // with a local avatar file.
        User other = new User();
        other.userId = "u_jay";
        other.displayName = "Jay";
        other.avatarUrl = Uri.fromFile(photo("jay.jpg")).toString();
        FirebaseDatabase.getInstance().getReference("users").child("u_jay").setValue(other);
        MainActivity activity = signIn("Kim");
        ProfileFragment profile = ScreenNavigator.openProfile(activity, other, "u_jay", 3, 0, null, false, false, null);
        settle();
        Button follow = profile.getView().findViewById(R.id.btn_profile_follow);
        assertEquals(activity.getString(R.string.follow), follow.getText().toString());
        // One follow click updates both records: Jay's followerList gains google_Kim, Kim's
        // followingList gains u_jay, and the button text changes to following.
        follow.performClick();
        settle();
        assertEquals(activity.getString(R.string.following), follow.getText().toString());
        assertTrue(((User) read("users/u_jay", User.class)).followerList.containsKey("google_Kim"));
        assertTrue(((User) read("users/google_Kim", User.class)).followingList.containsKey("u_jay"));

        // Jay's follower list holds only Kim, at position 0. Opening Kim from it adds a second
        // ProfileFragment under the OtherProfileFragment tag.
        profile.getView().findViewById(R.id.ll_profile_follower).performClick();
        settle();
        FollowListFragment followers = (FollowListFragment) activity.getSupportFragmentManager().findFragmentByTag("FollowListFragment");
        View kimRow = SocialTest.laidOut(followers.getView(), R.id.rcv_follow_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Kim", ((TextView) kimRow.findViewById(R.id.txt_social_user_name)).getText().toString());
        kimRow.performClick();
        settle();
        ProfileFragment kim = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("OtherProfileFragment");
        assertEquals("Kim", ((TextView) kim.getView().findViewById(R.id.txt_profile_user_name)).getText().toString());
        // The two screens close separately: menu_back removes Kim's profile, then handleBack
        // removes the follower list.
        kim.getView().findViewById(R.id.menu_back).performClick();
        settle();
        assertFalse(kim.isAdded());
        followers.handleBack();
        settle();
        assertFalse(followers.isAdded());

        // Tapping Jay's avatar opens the fullscreen image, and its back button removes it again.
        profile.getView().findViewById(R.id.imv_profile_avatar).performClick();
        settle();
        assertNotNull(ScreenNavigator.findFullscreenImage(activity));
        ScreenNavigator.findFullscreenImage(activity).getView().findViewById(R.id.imb_fullscreen_social_back).performClick();
        settle();
        assertNull(ScreenNavigator.findFullscreenImage(activity));
        // Closing Jay's profile returns to Kim's own profile for the following-list steps below.
        profile.getView().findViewById(R.id.menu_back).performClick();
        settle();

        // On the own profile, the system back closes a profile opened from the following list, then the list.
        ScreenNavigator.findProfileFragment(activity).getView().findViewById(R.id.ll_profile_following).performClick();
        // Jay is the only row of Kim's following list, at position 0.
        settle();
        FollowListFragment following = (FollowListFragment) activity.getSupportFragmentManager().findFragmentByTag("FollowListFragment");
        View jayRow = SocialTest.laidOut(following.getView(), R.id.rcv_follow_list).findViewHolderForAdapterPosition(0).itemView;
        jayRow.performClick();
        settle();
        ProfileFragment jay = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("OtherProfileFragment");
        // On a profile that is already followed, the same button unfollows: google_Kim leaves
        // Jay's followerList.
        jay.getView().findViewById(R.id.btn_profile_follow).performClick();
        settle();
        assertFalse(((User) read("users/u_jay", User.class)).followerList.containsKey("google_Kim"));
        activity.onBackPressed();
        settle();
        assertFalse(jay.isAdded());
        // isVisible, not only isAdded, confirms that the list is shown again once Jay's profile
        // has closed.
        assertTrue(following.isVisible());
        activity.onBackPressed();
        settle();
        assertFalse(following.isAdded());
    }

    /** Picks an item of the popup menu last shown. */
    static void chooseFromMenu(int position) throws Exception {
        // Robolectric records the last PopupWindow shown for the application, so a menu must have
        // been shown before this is called.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Some popups keep their ListView under android.R.id.list; when that lookup gives null,
        // findList searches the whole content tree.
        android.widget.ListView list = (android.widget.ListView) popup.getContentView().findViewById(android.R.id.list);
        if (list == null) {
            list = findList(popup.getContentView());
        }
        // getView builds the row straight from the adapter, so no layout pass is needed; the click
        // runs the menu's item listener, with the position also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Lets work started by the chosen item finish before the caller asserts.
        settle();
    }

    /**
     * Depth-first, pre-order search that checks the view itself before its children and returns
     * the first ListView found, or null when the subtree holds none.
     */
    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logoutFromTheSettingsMenuSignsOutAndGoesHome() throws Exception {
        MainActivity activity = signIn("Lou");
        // Item 1 of the settings popup signs out. It clears both AppSession.currentUser and the
        // Firebase user and leaves the profile container INVISIBLE rather than GONE.
        ScreenNavigator.findProfileFragment(activity).getView().findViewById(R.id.imb_profile_setting).performClick();
        chooseFromMenu(1);
        assertNull(AppSession.currentUser);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.fml_main_profile_fragment).getVisibility());
    }
}
