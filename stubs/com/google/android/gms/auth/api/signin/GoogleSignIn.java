// Stand-in for Google Sign-In's GoogleSignIn (not served here): reads the picker's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /**
     * A missing account extra fails with a message-only ApiException, where the real one carries a
     * status code.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra("googleSignInAccount");
        if (account == null) {
            return Tasks.forException(new ApiException("Google sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(account));
    }
}
