// Stand-in for Twitter Kit's TwitterLoginButton (not served here): opens the sign-in screen for its
// activity, and hands the answer to the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private static final int REQUEST_CODE = 906;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Twitter");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), OAuthActivity.class), REQUEST_CODE);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing callback is silently ignored here, whereas Twitter Kit's button refuses a
        // click when no callback is set.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")))));
        } else {
            callback.failure(new TwitterException("Twitter sign-in cancelled"));
        }
    }
}
