// Stand-in for Twitter Kit's sign-in screen (not served here): answers at once with the account the run
// names in the system property signin.account, or cancels when it names none.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account");
        if (TextUtils.isEmpty(account)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("tk", account).putExtra("ts", account + "-secret"));
        }
        finish();
    }
}
