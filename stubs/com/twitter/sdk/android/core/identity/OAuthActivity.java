// Stand-in for Twitter Kit's sign-in screen (not served here): answers with the run's account.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

import signin.AccountScreen;

public class OAuthActivity extends AccountScreen {
    @Override
    protected Intent answer(String account) {
        return new Intent().putExtra("tk", account).putExtra("ts", account + "-secret");
    }
}
