// Stand-in for Google Sign-In's account picker (not served here): answers with the run's account.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import signin.AccountScreen;

public class SignInHubActivity extends AccountScreen {
    @Override
    protected Intent answer(String account) {
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
