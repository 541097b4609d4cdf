/*
 * Diffs two HomeListItems.HomeListItem lists for DiffUtil, as used by
 * HomeListAdapter2.replaceItems. All header/footer rows share one identity, while other rows are
 * paired by id. A paired row is redrawn when its highlight, kind, id or count text differs.
 */
package app.feed.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.feed.HomeListItems;

import java.util.List;

public class HomeItemDiffCallback extends DiffUtil.Callback
{
    public List<HomeListItems.HomeListItem> newList;
    public List<HomeListItems.HomeListItem> oldList;

    public HomeItemDiffCallback(List<HomeListItems.HomeListItem> newList, List<HomeListItems.HomeListItem> oldList)
    {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize()
    {
        return oldList.size();
    }

    @Override
    public int getNewListSize()
    {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {
        HomeListItems.HomeListItem oldObject = oldList.get(oldItemPosition);
        HomeListItems.HomeListItem newObject = newList.get(newItemPosition);

        if (oldObject == null && newObject == null)
            return true;

        if (oldList.get(oldItemPosition) == null || newList.get(newItemPosition) == null)
            return false;

        if (oldObject == newObject)
            return true;

        // Any header/footer row matches any other, so a header rebuilt as a new object is not
        // removed and re-inserted. A header/footer never matches a normal row.
        if (oldObject.isHeaderFooter && newObject.isHeaderFooter)
            return true;

        if (oldObject.isHeaderFooter || newObject.isHeaderFooter)
            return false;

        // Reached only for two non-header rows. The id is compared with equals, so it must be
        // non-null here.
        return oldObject.id.equals(newObject.id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        HomeListItems.HomeListItem oldObject = oldList.get(oldItemPosition);
        HomeListItems.HomeListItem newObject = newList.get(newItemPosition);

        if (oldObject.highlighted != newObject.highlighted)
            return false;

        if (oldObject.isHeaderFooter != newObject.isHeaderFooter)
            return false;

        if (!oldObject.isHeaderFooter && !newObject.isHeaderFooter && !oldObject.id.equals(newObject.id))
            return false;

        // Taken together, the three countText checks work like this: both null or equal text
        // counts as unchanged, while a badge appearing, vanishing or changing text forces a
        // rebind. Example: "3" to "4" returns false.
        if (oldObject.countText != null && newObject.countText != null && !oldObject.countText.equals(newObject.countText))
            return false;

        if (oldObject.countText == null && newObject.countText != null)
            return false;

        if (oldObject.countText != null && newObject.countText == null)
            return false;

        return true;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition)
    {
        // The default null payload means changed rows are rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
