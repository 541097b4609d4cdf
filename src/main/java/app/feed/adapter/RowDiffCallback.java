/*
 * An item-level DiffUtil.ItemCallback for DownloadSection.DownloadItem rows, for differs that pass
 * in the objects themselves rather than list positions.
 */
package app.feed.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.feed.DownloadSection;

public class RowDiffCallback extends DiffUtil.ItemCallback<DownloadSection.DownloadItem>
{
    @Override
    public boolean areItemsTheSame(DownloadSection.DownloadItem oldObject, DownloadSection.DownloadItem newObject)
    {
        if (oldObject == null && newObject == null)
            return true;

        if (oldObject == null || newObject == null)
            return false;

        if (oldObject == newObject)
        {
            return true;
        }

        // Apart from the shared-instance case, rows match only when both have an entity, both keys
        // are non-null and equal, and the type is the same. A change of type therefore becomes a
        // removal plus an insert.
        if (oldObject.entity == null || newObject.entity == null)
            return false;

        if ((oldObject.key != null) && (newObject.key != null)
                && oldObject.key.equals(newObject.key) && newObject.type == oldObject.type)
        {
            return true;
        }

        return false;

    }

    @Override
    public boolean areContentsTheSame(DownloadSection.DownloadItem oldObject, DownloadSection.DownloadItem newObject)
    {
        if (oldObject != null && newObject != null)
        {
            // compare by Title
            if (oldObject.title != null && newObject.title != null)
            {
                // These fields are compared only when both titles are set. Any difference in
                // title, progress, status or type rebinds the row; for example, progress going
                // from 40 to 41 returns false. Missing titles count as unchanged.
                if (!oldObject.title.equals(newObject.title) || oldObject.progress != newObject.progress || oldObject.status != newObject.status || oldObject.type != newObject.type)
                    return false;
            }
        }

        return true;
    }
}
