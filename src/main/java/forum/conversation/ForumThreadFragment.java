/*
 * Shows one page of a forum conversation. The setters supply the page before onCreateView runs,
 * and pageSize left at 0 asks for no posts. onCreateView inflates the page, loads its posts
 * through forumBll in a BackgroundTask, and then appends one inflated row per post to the page's
 * container.
 */
package forum.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;

import app.core.data.forum.ForumPost;
import app.core.util.BackgroundTask;
import app.core.util.Logger;

import java.util.List;

/**
 * One page of a conversation: the posts from position * pageSize on, pageSize at most.
 */
public class ForumThreadFragment extends Fragment {
    private int pageSize;
    /**
     * Zero-based page index.
     */
    private int position;
    private Long moduleId;
    private String conversationId;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_thread_page, container, false);
        LinearLayout posts = view.findViewById(R.id.forum_posts);
        ApplicationContext appContext = (ApplicationContext) requireActivity().getApplicationContext();
        new BackgroundTask<Void, Void, List<ForumPost>>() {
            @Override
            public List<ForumPost> doInBackground(Void... params) {
                try {
                    // The offset is the page index times the page size; e.g. page 2 at 10 per page
                    // asks for posts from 20, at most 10. Any failure is logged and becomes null,
                    // which leaves the page empty.
                    return appContext.forumBll.getPosts(moduleId, conversationId, position * pageSize, pageSize);
                } catch (Exception e) {
                    Logger.log(e);
                    return null;
                }
            }

            @Override
            public void onPostExecute(List<ForumPost> result) {
                // Also stops when the fragment is no longer added by the time the result arrives.
                if (result == null || !isAdded()) {
                    return;
                }
                for (int i = 0; i < result.size(); i++) {
                    View row = inflater.inflate(R.layout.forum_post, posts, false);
                    ((TextView) row.findViewById(R.id.forum_post_author)).setText("#" + (position * pageSize + i + 1) + " " + result.get(i).author);
                    ((TextView) row.findViewById(R.id.forum_post_date)).setText(result.get(i).date);
                    ((TextView) row.findViewById(R.id.forum_post_text)).setText(result.get(i).text);
                    posts.addView(row);
                }
            }
        }.execute();
        return view;
    }
}
