// Stand-in for Facebook Login's login screen (not served here): answers with the run's account.
package com.facebook;

import android.content.Intent;

import signin.AccountScreen;

public class FacebookActivity extends AccountScreen {
    @Override
    protected Intent answer(String account) {
        return new Intent().putExtra("access_token", account);
    }
}
