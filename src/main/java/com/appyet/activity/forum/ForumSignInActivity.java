/*
 * Collects a user name and password and signs in to the forum of ARG_MODULE_ID through
 * ForumAction, off the main thread. The screen closes on success with no result set; a refusal
 * keeps it open and shows the forum's message in the error view.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;

/**
 * Signs the user in to the forum of ARG_MODULE_ID; a refusal shows the forum's message.
 */
public class ForumSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", -1);
        EditText user = findViewById(R.id.forum_user);
        EditText password = findViewById(R.id.forum_password);
        TextView error = findViewById(R.id.forum_error);
        // Each tap starts a new attempt with the fields' current contents; an absent module id is
        // passed as -1.
        findViewById(R.id.forum_sign_in).setOnClickListener(v -> new ForumAction(error) {
            @Override
            void call() throws Exception {
                appContext.forumBll.signIn(moduleId, user.getText().toString(), password.getText().toString());
            }

            @Override
            void onDone() {
                finish();
            }
        }.execute());
    }
}
