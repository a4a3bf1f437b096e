/*
 * Runs two parallel launch checks, loading the signed-in user's profile and loading the app
 * config, and gives queued callbacks one combined result. Each check sets its own ready flag and
 * then calls notifyCallbacks, which fires only after both flags are true and empties the queue.
 * Only the config check decides the outcome. User loading that fails or is cancelled still counts
 * as ready. A config that triggers an update dialog, a missing config, or a missing network makes
 * every queued callback get onFailure.
 */
package com.fennolor.art.studio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cas.emoji.background.editor.R;

import com.fennolor.art.studio.time.AppSession;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.utils.AppLogger;
import com.fennolor.art.studio.utils.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the signed-in user and the app config, and asks for an update when the config requires one.
 * forceUpdateStatus: 1: optional update
 * 2: forced update
 */
public class LaunchChecker {
    /**
     * Both flags start true, so the first startChecks call runs the checks; startChecks sets them
     * false while a run is in progress.
     */
    private boolean configReady = true;
    private boolean userReady = true;
    /**
     * When true, callbacks get onSuccess. It is false, and callbacks get onFailure, when an update
     * dialog was shown, the config is missing or its read was cancelled, or there is no network.
     */
    private boolean passed;
    /**
     * Filled by startChecks and emptied after each notification, so each queued callback is called
     * once per run.
     */
    private List<LaunchChecker.LaunchCallback> callbacks = new ArrayList<>();
    private View progressView;

    private void fetchConfig(final Activity activity, final int versionCode, final boolean fullForce, final boolean needShowError) {
        // A config already cached in the session is checked without a network read; otherwise it
        // is fetched and stored in the session.
        final Config cf = AppSession.config;
        if (cf == null) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            ConfigRepository.fetch(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A snapshot that maps to a null Config leaves the session config null, which
                    // makes the run fail below.
                    if (dataSnapshot != null) {
                        final Config config = dataSnapshot.getValue(Config.class);
                        AppSession.config = config;
                        if (config != null && applyForceUpdate(activity, config, versionCode, fullForce)) {
                            configReady = true;
                            passed = false;
                            notifyCallbacks();
                            return;
                        }
                    }
                    configReady = true;
                    passed = AppSession.config != null;
                    notifyCallbacks();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (needShowError) {
                        Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    }
                    configReady = true;
                    passed = false;
                    notifyCallbacks();
                }
            });
        } else {
            if (applyForceUpdate(activity, cf, versionCode, fullForce)) {
                configReady = true;
                passed = false;
                notifyCallbacks();
            } else {
                configReady = true;
                passed = true;
                notifyCallbacks();
            }
        }
    }

    /**
     * With no Firebase user or no uid, the user check completes at once with no profile. A profile
     * already in the session is reused. Otherwise the profile is loaded and saved, both in memory
     * and through UserStore.
     */
    private void fetchUser() {
        if (AppSession.currentUser == null) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid() == null) {
                userReady = true;
                notifyCallbacks();
                return;
            }
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            ProfileRepository.loadUser(FirebaseAuth.getInstance().getCurrentUser().getUid(), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        User u = dataSnapshot.getValue(User.class);
                        AppSession.currentUser = u;
                        UserStore.save(u);
                    }
                    userReady = true;
                    notifyCallbacks();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    userReady = true;
                    notifyCallbacks();
                }
            });
        } else {
            userReady = true;
            notifyCallbacks();
        }
    }

    /**
     * Returns true only when a dialog was shown. Example: app version 10, config version 12,
     * status 1, saved version 11. The code stores 12 and shows the optional dialog; on the next
     * launch the saved 12 is not below 12, so it returns false. fullForce skips the optional
     * prompt, and status 2 shows the forced dialog on every check.
     */
    private boolean applyForceUpdate(final Activity activity, Config config, final int versionCode, final boolean fullForce) {
        if (config.forceUpdateVersionCode > versionCode) {
            if (config.forceUpdateStatus == 1) {
                if (fullForce) {
                    return false;
                }
                int savedVersionCode = PreferenceUtils.getSavedVersionCode(activity);
                final int newVersionCode = config.forceUpdateVersionCode;
                if (savedVersionCode < newVersionCode) {
                    PreferenceUtils.setSavedVersionCode(activity, newVersionCode);
                    showUpdateDialog(false, activity);
                    return true;
                } else {
                    return false;
                }
            }
            if (config.forceUpdateStatus == 2) {
                showUpdateDialog(true, activity);
                return true;
            }
        }
        return false;
    }

    /**
     * With both checks started by startChecks, the first one to finish leaves its partner's flag
     * false, so nothing fires until the second finishes. The progress view is hidden only at that
     * point.
     */
    private void notifyCallbacks() {
        if (configReady && userReady) {
            if (callbacks != null) {
                if (!passed) {
                    for (LaunchChecker.LaunchCallback callback : callbacks) {
                        callback.onFailure();
                    }
                } else {
                    for (LaunchChecker.LaunchCallback callback : callbacks) {
                        callback.onSuccess();
                    }
                }
                callbacks.clear();
            }
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tries the store app's market URI first, and if no activity handles it, falls back to the
     * store web page; if that also fails, a toast is shown.
     */
    private void openStore(Activity activity) {
        try {
            final String uriString = "market://details?id=" + activity.getPackageName();
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e1) {
            try {
                final String uriString = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uriString)));
            } catch (Exception e2) {
                Toast.makeText(activity, "Can't open browser to go to store", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. In forced mode there is no
     * negative button, and pressing update also finishes the activity.
     */
    private void showUpdateDialog(final boolean force, final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.update_app_title));
        alertDialog.setMessage(activity.getString(R.string.update_app_message));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //open google play
                openStore(activity);
                dialog.cancel();
                if (force) {
                    activity.finish();
                }
            }
        });
        if (!force) {
            alertDialog.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    //do nothing
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Starts the user and config checks; while a check is still running, only queues the callback.
     */
    public void startChecks(final Activity activity, final int versionCode, final boolean fullForce, final View progressView, final boolean needShowError, final LaunchChecker.LaunchCallback callback) {
        // Each call replaces the stored progress view, so a later caller's view is the one shown
        // and hidden.
        this.progressView = progressView;
        if (callback != null) {
            callbacks.add(callback);
        }
        if (!userReady || !configReady) {
            if (this.progressView != null) {
                this.progressView.setVisibility(View.VISIBLE);
            }
            AppLogger.log("getting user -> return");
            return;
        } else {
            // passed is reset before a new run, so a previous run's result cannot leak into this
            // one.
            passed = false;
            configReady = false;
            userReady = false;
        }
        if (AppUtils.isNetworkAvailable(activity)) {
            fetchUser();
            fetchConfig(activity, versionCode, fullForce, needShowError);
        } else {
            if (needShowError) {
                Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
            // Without network, both flags are set at once and the queued callbacks get onFailure
            // immediately.
            configReady = true;
            userReady = true;
            passed = false;
            notifyCallbacks();
        }
    }

    public interface LaunchCallback {
        void onSuccess();

        void onFailure();
    }
}
