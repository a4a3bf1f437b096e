/*
 * Shows a social sign-in screen that turns a Google, Facebook or Twitter login into a Firebase
 * sign-in, then loads the app profile and removes itself. Each provider flow ends in a
 * provider-specific firebaseAuthWith method, which builds a credential and calls
 * signInWithCredential. Every success, failure or error then passes through handleSignInResult,
 * which reports to the optional LoginListener and calls closeFragment. onActivityResult routes
 * returned activity results to the Google, Facebook and Twitter handlers. onCreateView must run
 * first, because it sets activity, loadingView, callbackManager and twitterLoginButton, which the
 * other methods use without null checks.
 */
package com.fennolor.art.studio.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.community.analytics.Analytics;
import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.ui.LoadingView;
import com.fennolor.art.studio.ui.ProfileRepository;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.utils.AppDialogs;
import com.fennolor.art.studio.utils.AppLogger;
import com.fennolor.art.studio.utils.AppUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class LoginFragment extends Fragment {
    private FirebaseAuth firebaseAuth;
    private LoadingView loadingView;
    private GoogleApiClient googleApiClient;
    private GoogleSignInClient googleSignInClient;
    private FragmentActivity activity;
    /**
     * Optional receiver of the final outcome; every use checks it for null, so a fragment without
     * a listener still signs in and closes.
     */
    private LoginFragment.LoginListener listener;
    private CallbackManager callbackManager;
    private LoginButton facebookLoginButton;
    private TwitterLoginButton twitterLoginButton;

    /**
     * Uses the ID token requested through requestIdToken in onCreateView; the second argument, the
     * access token, is passed as null. The completion listener is bound to the activity, and the
     * success branch reads the signed-in user back from firebaseAuth.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        loadingView.show();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser mUser = firebaseAuth.getCurrentUser();
                            handleSignInResult(mUser, "");
                            // The analytics event is logged only after a successful Firebase
                            // sign-in, tagged with the provider name.
                            Analytics.logEvent(activity, "SignInMethod", "Google");
                        } else {
                            handleSignInResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    private void firebaseAuthWithFacebook(AccessToken token) {
        AppLogger.log("handleFacebookAccessToken:" + token);
        loadingView.show();
        // Only the Facebook access token string goes into the credential; the overlay shown on the
        // previous line stays up until closeFragment hides it.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AppLogger.log("signInWithCredential:success");
                            FirebaseUser mUser = firebaseAuth.getCurrentUser();
                            handleSignInResult(mUser, "");
                            Analytics.logEvent(activity, "SignInMethod", "Facebook");
                        } else {
                            AppLogger.log("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            handleSignInResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Twitter credentials need both the session's token and its secret, which are read from the
     * same auth token.
     */
    private void firebaseAuthWithTwitter(TwitterSession session) {
        AppLogger.log("handleTwitterSession:" + session);
        loadingView.show();
        AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token,
                session.getAuthToken().secret);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AppLogger.log("signInWithCredential:success");
                            FirebaseUser mUser = firebaseAuth.getCurrentUser();
                            handleSignInResult(mUser, "");
                            Analytics.logEvent(activity, "SignInMethod", "Twitter");
                        } else {
                            AppLogger.log("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            handleSignInResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Clears the default account on the older API client only when that client exists and is
     * connected, then launches the sign-in client's intent. The result returns to onActivityResult
     * under request code 904.
     */
    private void startGoogleSignIn() {
        if (googleApiClient != null && googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        startActivityForResult(googleSignInClient.getSignInIntent(), 904);
    }

    /**
     * A non-null user means Firebase accepted the credential; the app profile still has to be
     * loaded before the login counts. A null user, from any provider, is a failure, and exceptMsg
     * is only used to extend the toast text.
     */
    private void handleSignInResult(@Nullable FirebaseUser fUser, String exceptMsg) {
        if (fUser != null) {
            //login success
            ProfileRepository.login(activity.getPackageName(), fUser, FirebaseAuth.getInstance().getCurrentUser().getUid(), new ProfileRepository.UserRepositoryCallback() {
                @Override
                public void onSuccess() {
                    // Reads the session user after the repository reports success. A reportStatus
                    // of 1 signs out of Firebase and clears the session, so a blocked account ends
                    // this flow signed out.
                    User user = AppSession.currentUser;
                    if (user != null && user.reportStatus == 1) {
                        //user is banned
                        //clear info and show dialog for restriction
                        FirebaseAuth.getInstance().signOut();
                        AppSession.currentUser = null;
                        // In the blocked case neither listener method runs; only the dialog button
                        // closes the fragment.
                        AppDialogs.showConfirmDialog(activity, getString(R.string.block_user_title), getString(R.string.block_user_message), getString(R.string.positive_dialog_button), true, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeFragment();
                            }
                        });
                    } else {
                        //Login complete
                        Toast.makeText(activity, "Login success", Toast.LENGTH_LONG).show();
                        // Listener notification comes before closeFragment, so the listener runs
                        // while the fragment is still attached.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        closeFragment();
                    }
                }

                @Override
                public void onFailure() {
                    // If the profile step fails, the Firebase sign-in is left as it is; only the
                    // toast and listener report the failure.
                    Toast.makeText(activity, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                    if (listener != null) {
                        listener.onFailure();
                    }
                    closeFragment();
                }
            });
        } else {
            //login fail
            String ext = "";
            // TextUtils.isEmpty treats null and "" alike, so the Google ApiException path, which
            // passes null, shows only the plain failure text. A message of "timeout" gives the
            // login_fail string followed by ": timeout".
            if (!TextUtils.isEmpty(exceptMsg)) {
                ext = ": " + exceptMsg;
            }
            Toast.makeText(activity, getString(R.string.login_fail) + ext, Toast.LENGTH_LONG).show();
            if (listener != null) {
                listener.onFailure();
            }
            closeFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three handlers see every result. The Google branch handles only its own request
        // code, while the Facebook callback manager and the Twitter button receive every result,
        // including Google's.
        super.onActivityResult(requestCode, resultCode, data);
        //google result
        if (requestCode == 904) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the Google sign-in did not succeed, and that
                // case is reported as a failure with no message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                handleSignInResult(null, null);
            }
        }

        //facebook result
        callbackManager.onActivityResult(requestCode, resultCode, data);

        //twitter
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same options object, which requests the email and an ID token for the default web
        // client ID, configures both Google clients, so both ask for the same scopes.
        View rootView = inflater.inflate(R.layout.layout_social_register, container, false);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        activity = getActivity();
        // If the builder throws, googleApiClient stays null; startGoogleSignIn and onPause both check
        // for that.
        try {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (IllegalStateException ex) {
            //do nothing
        }
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        firebaseAuth = FirebaseAuth.getInstance();

        //loading view
        loadingView = new LoadingView();
        // The overlay is added on top of the inflated root, so later show and hide calls cover
        // this screen only.
        loadingView.attach(activity, (ViewGroup) rootView, ContextCompat.getColor(activity, R.color.loading_background));

        //update subtitle
        TextView subtitleTxt = rootView.findViewById(R.id.txt_social_register_sub_title);
        // Spaces are stripped from the app title before it goes into the subtitle format, so a
        // title of "Art Studio" is inserted as "ArtStudio".
        subtitleTxt.setText(String.format(getString(R.string.social_register_sub_title), getString(R.string.main_title).replace(" ", "")));

        RelativeLayout googleBtn = rootView.findViewById(R.id.rlt_social_register_google);
        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        // The close button removes the fragment directly and does not notify the listener.
        rootView.findViewById(R.id.rtl_preview_sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        //init for facebook login
        callbackManager = CallbackManager.Factory.create();
        // The Facebook button sends its login result to this fragment, and onActivityResult
        // forwards that result to callbackManager.
        facebookLoginButton = rootView.findViewById(R.id.login_button);
        facebookLoginButton.setReadPermissions("email", "public_profile");
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AppLogger.log("facebook:onSuccess:" + loginResult.getAccessToken());
                firebaseAuthWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login is only logged; the fragment stays open and the
                // listener is not called.
                AppLogger.log("facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                AppLogger.log("facebook:onError" + error);
                handleSignInResult(null, error.getLocalizedMessage());
            }
        });
        // Hides the custom Facebook row, so that provider cannot be started from this screen's own
        // row.
        rootView.findViewById(R.id.rlt_social_register_facebook).setVisibility(View.GONE);

        //init twitter
        twitterLoginButton = (TwitterLoginButton) rootView.findViewById(R.id.default_twitter_login_button);
        // The default Twitter button is not tapped directly; the custom row below triggers it with
        // performClick.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                AppLogger.log("twitterLogin:success" + result);
                firebaseAuthWithTwitter(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                AppLogger.log("twitterLogin:failure" + exception.getLocalizedMessage());
                handleSignInResult(null, exception.getLocalizedMessage());
            }
        });
        rootView.findViewById(R.id.rlt_social_register_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Twitter login starts only when the package named in the twitter_package
                // resource is installed; otherwise a toast is shown and nothing else happens.
                if (AppUtils.isAppInstalled(getString(R.string.twitter_package), activity)) {
                    twitterLoginButton.performClick();
                } else {
                    Toast.makeText(activity, getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }

    /**
     * After a pause the API client is detached and disconnected, and it is only rebuilt when
     * onCreateView runs again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    /**
     * Always consumes the back press by closing the fragment, so the host gets true even while a
     * sign-in is still in progress.
     */
    public boolean onBackPressed() {
        closeFragment();
        return true;
    }

    /**
     * Needs activity and loadingView from onCreateView. It hides the overlay first, so a removal
     * that starts while a sign-in is running does not leave the overlay visible.
     */
    public void closeFragment() {
        loadingView.hide();
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    public void setListener(LoginFragment.LoginListener listener) {
        this.listener = listener;
    }

    /**
     * onSuccess follows a completed profile login for an account that is not blocked. onFailure
     * follows a failed provider, Firebase or profile step. The close button, a cancelled Facebook
     * login and a blocked account trigger neither.
     */
    public interface LoginListener {
        void onFailure();

        void onSuccess();
    }
}
