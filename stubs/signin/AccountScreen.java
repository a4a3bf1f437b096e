// Part of the sign-in stand-ins (Google, Facebook and Twitter are not served here): a sign-in screen
// that answers at once with the account the run names in the system property signin.account, or
// cancels when it names none.
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class AccountScreen extends Activity {

    /** The answer the provider's screen gives for the account. */
    protected abstract Intent answer(String account);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account");
        if (TextUtils.isEmpty(account)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, answer(account));
        }
        finish();
    }
}
