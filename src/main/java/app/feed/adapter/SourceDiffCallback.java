/*
 * Diffs two ExploreSection.ExploreItem lists for DiffUtil, pairing rows by key and never reporting
 * a content change.
 */
package app.feed.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.downloads.ExploreSection;

import java.util.List;

public class SourceDiffCallback extends DiffUtil.Callback
{
    public List<ExploreSection.ExploreItem> newList;
    public List<ExploreSection.ExploreItem> oldList;

    public SourceDiffCallback(List<ExploreSection.ExploreItem> newList,
                                       List<ExploreSection.ExploreItem> oldList) {
        this.newList = newList;
        this.oldList = oldList;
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

        ExploreSection.ExploreItem oldObject = oldList.get(oldItemPosition);
        ExploreSection.ExploreItem newObject = newList.get(newItemPosition);

        if (oldObject == null && newObject == null)
            return true;

        // A pair where exactly one side is null never matches.
        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null)
            return false;

        if (oldObject == newObject)
        {
            return true;
        }

        // Rows without an entity match only themselves; other rows match when both keys are
        // non-null and equal.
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
        // Paired rows always count as unchanged, so the diff produces only inserts, removals and
        // moves. A matched row whose fields changed is not rebound by the diff.
        return true;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default null payload is returned, so there is no partial-bind data.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
