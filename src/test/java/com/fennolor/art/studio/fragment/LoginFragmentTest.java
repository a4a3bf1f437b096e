/*
 * Robolectric tests of signing in from the profile entry. openProfileSignedOut launches
 * MainActivity with the openProfile extra and closes the tutorial. answer runs the sign-in screen
 * a row started and returns its result to the activity. The signin.account system property sets
 * the account name those screens answer with, and clearing it makes sign-in fail. The tests cover
 * Google, Facebook and Twitter sign-in, the Twitter app check, a banned account, a failed sign-in,
 * being offline, a forced update and a missing Config node.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.activity.MainActivityTest.settle;
import static com.fennolor.art.studio.activity.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.MainActivityTest;
import com.fennolor.art.studio.helper.ScreenNavigator;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.time.AppSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends com.fennolor.art.studio.AppTest {

    public static MainActivity openProfileSignedOut() throws Exception {
        // The openProfile extra makes the activity go to the profile path at launch. While signed
        // out, that shows the login fragment once the checks pass.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("openProfile", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        MainActivityTest.dismissTutorial(activity);
        return activity;
    }

    /** Runs the sign-in screen the row opened and hands its answer back, as Android would. */
    public static void answer(MainActivity activity, Class<? extends Activity> screen) throws Exception {
        // Consumes the pending request and fails unless it targets the expected sign-in screen.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        // Whatever result code and data the screen set during setup are passed straight back to
        // the home activity, and settle lets the sign-in finish.
        Activity signIn = Robolectric.buildActivity(screen, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        settle();
    }

    @Test
    public void googleSignInCreatesTheUserAndOpensTheProfile() throws Exception {
        MainActivity activity = openProfileSignedOut();
        assertNotNull(ScreenNavigator.findLoginFragment(activity));
        // Set before the tap so the sign-in screen answers with this account.
        System.setProperty("signin.account", "Alice");
        tap(activity.findViewById(R.id.rlt_social_register_google));
        answer(activity, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        // The user id is the provider name, an underscore and the account name.
        assertEquals("google_Alice", AppSession.currentUser.userId);
        assertEquals("Alice", AppSession.currentUser.getDisplayName());
        // After sign-in the profile fragment replaces the login fragment.
        assertNotNull(ScreenNavigator.findProfileFragment(activity));
        assertNull(ScreenNavigator.findLoginFragment(activity));
    }

    @Test
    public void facebookAndTwitterRowsSignInAndTwitterNeedsItsApp() throws Exception {
        System.setProperty("signin.account", "Bob");
        MainActivity activity = openProfileSignedOut();
        tap(activity.findViewById(R.id.login_button));
        answer(activity, com.facebook.FacebookActivity.class);
        assertEquals("facebook_Bob", AppSession.currentUser.userId);

        // Both the Firebase session and AppSession are cleared so the next launch starts signed
        // out.
        FirebaseAuth.getInstance().signOut();
        AppSession.currentUser = null;
        System.setProperty("signin.account", "Carol");
        activity = openProfileSignedOut();
        tap(activity.findViewById(R.id.rlt_social_register_twitter));
        // Without the Twitter package installed, the row only shows a toast and starts no sign-in.
        assertEquals(activity.getString(R.string.save_image_no_twitter_app), ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageInfo twitter = new android.content.pm.PackageInfo();
        twitter.packageName = activity.getString(R.string.twitter_package);
        // Registering a package with the name from resources makes the second tap start
        // OAuthActivity.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        tap(activity.findViewById(R.id.rlt_social_register_twitter));
        answer(activity, com.twitter.sdk.android.core.identity.OAuthActivity.class);
        assertEquals("twitter_Carol", AppSession.currentUser.userId);
    }

    @Test
    public void aBannedUserStaysSignedOutAndAFailedSignInSaysSo() throws Exception {
        User banned = new User();
        banned.userId = "google_Mallory";
        // The stored user with reportStatus 1 makes the sign-in be undone: no session remains and
        // the block dialog is shown.
        banned.reportStatus = 1;
        FirebaseDatabase.getInstance().getReference("users").child("google_Mallory").setValue(banned);
        System.setProperty("signin.account", "Mallory");
        MainActivity activity = openProfileSignedOut();
        tap(activity.findViewById(R.id.rlt_social_register_google));
        answer(activity, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        assertNull(AppSession.currentUser);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(activity.getString(R.string.block_user_message),
                ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // With no account name, the sign-in screen returns a failure, which ends in the login_fail
        // toast.
        System.clearProperty("signin.account");
        activity = openProfileSignedOut();
        tap(activity.findViewById(R.id.rlt_social_register_google));
        answer(activity, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineStopsTheChecksBeforeTheLoginScreen() throws Exception {
        // With no active network, the launch checks stop with a connection_error toast, and the
        // login fragment is never shown.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = openProfileSignedOut();
        assertEquals(offline.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(ScreenNavigator.findLoginFragment(offline));
    }

    @Test
    public void aForcedUpdateClosesTheAppAndAMissingConfigStopsTheChecks() throws Exception {
        com.google.firebase.database.DatabaseReference config = FirebaseDatabase.getInstance().getReference("Config");
        // With these Config values, launch shows an update dialog whose negative button is hidden,
        // so the user cannot dismiss it.
        config.child("forceUpdateVersionCode").setValue(99);
        config.child("forceUpdateStatus").setValue(2);
        MainActivity activity = openProfileSignedOut();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_app_message), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The positive button starts an ACTION_VIEW intent and finishes the activity, so the login
        // fragment is not shown.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(true, activity.isFinishing());
        assertNull(ScreenNavigator.findLoginFragment(activity));

        // With the Config node removed, the checks stop and a new launch shows no login fragment
        // either.
        config.removeValue();
        settle();
        assertNull(ScreenNavigator.findLoginFragment(openProfileSignedOut()));
    }
}
