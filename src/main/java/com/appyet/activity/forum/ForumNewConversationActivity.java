/*
 * Lets the user write a reply and posts it to the conversation named by ARG_CONVERSATION_ID in the
 * forum of ARG_MODULE_ID, through ForumAction so the post runs off the main thread. On success it
 * returns result 1 and closes; a refusal leaves the screen open with the forum's message.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;

/**
 * Posts a reply to the conversation ARG_CONVERSATION_ID and returns result 1; a refusal shows the
 * forum's message.
 */
public class ForumNewConversationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_new_conversation);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // An absent module id is passed on as -1.
        long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", -1);
        String conversationId = getIntent().getStringExtra("ARG_CONVERSATION_ID");
        EditText text = findViewById(R.id.forum_reply_text);
        TextView error = findViewById(R.id.forum_error);
        // Each tap starts a new post, sending the text as it stands when the call runs.
        findViewById(R.id.forum_post).setOnClickListener(v -> new ForumAction(error) {
            @Override
            void call() throws Exception {
                appContext.forumBll.reply(moduleId, conversationId, text.getText().toString());
            }

            @Override
            void onDone() {
                setResult(1);
                finish();
            }
        }.execute());
    }
}
