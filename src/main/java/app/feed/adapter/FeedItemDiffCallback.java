/*
 * Diffs two FeedItem lists for DiffUtil. Rows are paired by feed item id, and whether a row's
 * content changed is left to FeedItem.compare.
 */
package app.feed.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;

import java.util.List;

public class FeedItemDiffCallback extends DiffUtil.Callback
{
    public List<FeedItem> newList;
    public List<FeedItem> oldList;
    /**
     * Passed to FeedItem.compare. It is false after construction, so set it before calculateDiff
     * if the other comparison is wanted.
     */
    public boolean useAltCompare;
    public ApplicationContext appContext;

    public FeedItemDiffCallback(ApplicationContext appContext, List<FeedItem> newList,
                                List<FeedItem> oldList) {
        this.newList = newList;
        this.oldList = oldList;
        this.useAltCompare = false;
        this.appContext = appContext;
    }


    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        if (oldList.get(oldItemPosition) == null && newList.get(newItemPosition) == null)
            return true;

        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null)
            return false;

        // Ids are compared with equals. Two distinct objects with the same id therefore count as
        // one item that moved or changed, not a removal plus an insert.
        return oldList.get(oldItemPosition).getFeedItemId().equals(newList.get(newItemPosition).getFeedItemId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        // A null on either side counts as unchanged, so no change event is sent for that pair.
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null)
            return true;

        return oldList.get(oldItemPosition).compare(newList.get(newItemPosition), this.useAltCompare, this.appContext);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returning the default null payload makes a changed row rebind in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
