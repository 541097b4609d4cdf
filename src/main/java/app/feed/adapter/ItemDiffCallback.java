/*
 * Tells DiffUtil how to match HomeItem rows between an old and a new list. Rows are the same when
 * they are the same object or share a non-null id. Their contents match when title, selection
 * state and image URL list are equal.
 */
package app.feed.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.core.feed.ExploreFragment.HomeItem;

import java.util.List;
import java.util.Objects;

public class ItemDiffCallback extends DiffUtil.Callback {
    public List<HomeItem> newItems;
    public List<HomeItem> oldItems;

    public ItemDiffCallback(List<HomeItem> newItems, List<HomeItem> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    /**
     * Compares what a row shows: its title, selection and thumbnails.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        HomeItem oldItem = oldItems.get(oldItemPosition);
        HomeItem newItem = newItems.get(newItemPosition);
        // A null on either side counts as unchanged content, so such rows get no change
        // notification.
        return oldItem == null || newItem == null || (Objects.equals(oldItem.title, newItem.title) && oldItem.selected == newItem.selected
                && Objects.equals(oldItem.imageUrls, newItem.imageUrls));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        HomeItem oldItem = oldItems.get(oldItemPosition);
        HomeItem newItem = newItems.get(newItemPosition);

        if (oldItem == null && newItem == null)
            return true;

        // Only one side can be null here, since the both-null case returned above.
        if (oldItems.get(oldItemPosition) == null || newItems.get(newItemPosition) == null)
            return false;

        if (oldItem == newItem) {
            return true;
        }

        // Both type fields must be non-null, but only the ids are compared, so two rows with equal
        // ids and different types still match.
        if (oldItem.type != null && newItem.type != null && oldItem.id != null && newItem.id != null && oldItem.id.equals(newItem.id)) {
            return true;
        }

        return false;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returns the base DiffUtil.Callback result, null by default, so changed rows are rebound
        // without a payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
