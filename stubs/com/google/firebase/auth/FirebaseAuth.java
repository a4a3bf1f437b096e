// Stand-in for Firebase Auth (not served here): signs in the account a provider's token names (one
// uid per provider and account) and keeps it as the current user until sign-out.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || TextUtils.isEmpty(credential.token)) {
            return Tasks.forException(new IllegalArgumentException("The credential has no token"));
        }
        // The uid is built locally, with no server asked: google.com with token a.b-c gives
        // google_abc, and the token also becomes the display name.
        String uid = credential.provider.replace(".com", "") + "_" + credential.token.replaceAll("[^A-Za-z0-9]", "");
        currentUser = new FirebaseUser(uid, credential.token);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
