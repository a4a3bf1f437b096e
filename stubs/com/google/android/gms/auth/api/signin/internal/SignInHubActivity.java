// Stand-in for Google Sign-In's account picker (not served here): answers at once with the account the
// run names in the system property signin.account, or cancels when it names none.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account");
        if (TextUtils.isEmpty(account)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        }
        finish();
    }
}
