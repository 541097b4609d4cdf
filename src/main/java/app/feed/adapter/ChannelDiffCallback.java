/*
 * Tells DiffUtil how an old and a new list of HomeSection.HomeItem rows relate, so a RecyclerView
 * can animate moves, inserts, removals and changes instead of reloading. DiffUtil first asks for
 * both sizes, then calls areItemsTheSame to pair rows and areContentsTheSame on each pair. No
 * state is kept beyond the two lists passed in.
 */
package app.feed.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.downloads.HomeSection;

import java.util.List;

public class ChannelDiffCallback extends DiffUtil.Callback
{
    public List<HomeSection.HomeItem> newList;
    public List<HomeSection.HomeItem> oldList;

    public ChannelDiffCallback(List<HomeSection.HomeItem> newList,
                               List<HomeSection.HomeItem> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }


    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        // A null new list counts as empty, so the diff reports every old row as removed.
        if (newList == null)
            return 0;
        return newList.size();
    }


    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        HomeSection.HomeItem oldObject = oldList.get(oldItemPosition);
        HomeSection.HomeItem newObject = newList.get(newItemPosition);

        if (oldObject == null && newObject == null)
            return true;

        // Only one side can be null here, because the both-null case has already returned true.
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null)
            return false;

        if (oldObject == newObject)
        {
            return true;
        }

        // Rows without an entity never match another object, even when their keys are equal. Only
        // the shared-instance check above can match them.
        if (oldObject.entity == null || newObject.entity == null)
            return false;

        if ((oldObject.key != null) && (newObject.key != null)
                && oldObject.key.equals(newObject.key))
        {
            return true;
        }

        return false;

    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        HomeSection.HomeItem oldObject = oldList.get(oldItemPosition);
        HomeSection.HomeItem newObject = newList.get(newItemPosition);

        if (oldObject != null && newObject != null)
        {
            // compare by Title
            if (oldObject.title != null && newObject.title != null)
            {
                // This comparison runs only when both rows and both titles are non-null; in every
                // other case the pair counts as unchanged. Example: the same title with a
                // different state returns false, so the row is rebound.
                if (!oldObject.title.equals(newObject.title) || oldObject.state != newObject.state)
                    return false;
            }
        }

        return true;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
