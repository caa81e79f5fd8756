/*
 * Sends the form's user name and password through the shared ForumApiManager in a background task,
 * and stores them in the credential store only after a successful sign-in. The manager's
 * credentials are set before the request and cleared again on any failure. Subclasses add a step
 * by overriding signUp, which runs before the credential check and the sign-in request.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.english.learn.english_vocabulary.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.util.BackgroundTask;
import com.wellaren.web.api.ApiResult;

/**
 * Signs in to the forum of ARG_MODULE_ID. On success the user name and password are stored and
 * the result is RESULT_OK; a refused sign-in shows the server's message, and an empty field a
 * message that both are needed.
 */
public class ForumSignInActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    private ForumAccount account;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        // Looked up once here and used only to key the stored name and password.
        account = appContext.forumApiManager.getAccount(moduleId);
        appContext.themeManager.applyTo(this);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed; the password is taken as typed.
                String userName = ((EditText) findViewById(R.id.user_name)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // A new task starts on each tap.
                new SignInTask(userName, password).execute();
            }
        });
    }

    /** A step before signing in, whose refusal ends the attempt; signing in alone has none. */
    protected ApiResult<?> signUp(long moduleId) throws Exception {
        return null;
    }

    private final class SignInTask extends BackgroundTask {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Stops a second tap from starting a parallel attempt while this one runs.
            findViewById(R.id.sign_in).setEnabled(false);
        }

        @Override
        protected Object doInBackground() {
            try {
                // Set first because signUp and signIn both read the manager's fields rather than
                // parameters.
                appContext.forumApiManager.setCredentials(userName, password);
                ApiResult<?> signUp = signUp(moduleId);
                if (signUp != null && !signUp.success) {
                    // A refused sign-up returns before the credential check and the sign-in
                    // request.
                    return signUp;
                }
                if (!appContext.forumApiManager.hasCredentials()) {
                    // An empty name or password ends here with the credentials_needed text, so the
                    // server is not asked to sign in.
                    return new ApiResult<Void>(false, null, getString(R.string.credentials_needed));
                }
                return appContext.forumApiManager.signIn(moduleId);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                // Null stands for an exception; onPostExecute turns it into the sign_in_failed
                // text.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            ApiResult<?> signIn = (ApiResult<?>) result;
            if (signIn != null && signIn.success) {
                // Both values are saved under this module's account before RESULT_OK is set.
                appContext.credentialStore.setUserName(account, userName);
                appContext.credentialStore.setPassword(account, password);
                setResult(RESULT_OK);
                finish();
                return;
            }
            // Clears the manager's credentials so a failed attempt leaves none behind for the next
            // request.
            appContext.forumApiManager.setCredentials(null, null);
            findViewById(R.id.sign_in).setEnabled(true);
            // Uses the server's message when there is one, and the sign_in_failed text after an
            // exception or a refusal without a message.
            String message = signIn != null && signIn.message != null ? signIn.message : getString(R.string.sign_in_failed);
            Toast.makeText(ForumSignInActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }
}
