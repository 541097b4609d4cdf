/*
 * Lists local media files from MediaStoreItem rows in a RecyclerView. Rows whose itemType is 0 are
 * group headers showing a title; other rows show the file name, the duration and a thumbnail.
 * itemType is used directly as the view type, so onCreateViewHolder and onBindViewHolder must
 * agree that 0 means header. Thumbnails try the file itself, then a thumbnail URL, then a
 * placeholder, and a loaded file is added to the FileUtils cache.
 */
package app.feed.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.core.util.DateFormatter;
import app.core.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ApplicationContext context;
    public List<MediaStoreItem> items;
    public final int itemLayoutRes;
    /**
     * A 200x200 pixel decode size shared by every thumbnail request.
     */
    public final ResizeOptions thumbSize;

    public MediaStoreAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutRes) {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;

        this.thumbSize = new ResizeOptions(200, 200);
    }

    public static class MediaItemViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameView;
        public TextView durationView;
        public SimpleDraweeView thumbView;

        public MediaItemViewHolder(View v) {
            super(v);

            fileNameView = v.findViewById(R.id.media_file_name);
            thumbView = v.findViewById(R.id.media_file_image);
            durationView = v.findViewById(R.id.media_folder_duration);
        }
    }

    public static class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupHeaderViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.group_ba_title);
        }
    }

    public MediaStoreItem getItem(int position) {
        // Returns null when no list is set; a position out of range still throws from List.get.
        if (items == null)
            return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // itemType is returned as is; 0 selects the header layout and every other value a media
        // row.
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header rows set only their title and return before any image work.
        if (getItemViewType(position) == 0) {
            GroupHeaderViewHolder myHolder = (GroupHeaderViewHolder) holder;
            myHolder.titleView.setText(items.get(position).title);
            return;
        }

        MediaItemViewHolder myHolder = (MediaItemViewHolder) holder;

        final MediaStoreItem item = items.get(position);

        // A null row hides both text views, so a recycled holder does not keep showing the
        // previous file's name and duration.
        if (item != null) {

            myHolder.fileNameView.setText(item.title);
            myHolder.fileNameView.setVisibility(View.VISIBLE);
            myHolder.durationView.setText(DateFormatter.formatDuration(item.duration));
            myHolder.durationView.setVisibility(View.VISIBLE);

        } else {
            myHolder.fileNameView.setVisibility(View.GONE);
            myHolder.durationView.setVisibility(View.GONE);
        }

        // Colours are set on every bind, so a theme change reaches recycled holders.
        if (myHolder.fileNameView != null) {
            if (context.themeManager.isDarkTheme()) {
                myHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                myHolder.durationView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                myHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                myHolder.durationView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        }

        //Images
        List<ImageRequest> requests = new ArrayList<>();

        // The first request is the media file itself, read from its path on disk.
        final Uri uri = Uri.fromFile(new File(items.get(position).path));

        requests.add(ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(thumbSize)
                .build());

        // The thumbnail URL is added only when it is non-empty, and the title-based placeholder
        // always comes last. Example: with a thumbnail URL the order is file, thumbnail,
        // placeholder; without one it is file, placeholder.
        if (!TextUtils.isEmpty(item.thumbnailUrl)) {
            requests.add(ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                    .setResizeOptions(thumbSize)
                    .build());
        }

        requests.add(ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(context.getPlaceholderImageUrl(item.title)))
                .setResizeOptions(thumbSize)
                .build());

        ImageRequest[] requestArray = requests
                .toArray(new ImageRequest[requests.size()]);

        // Build into controller for fresco
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requestArray, false)
                .setAutoPlayAnimations(false)
                .setOldController(myHolder.thumbView.getController())

                // Caches the local file once an image has been loaded
                .setImageOriginListener(new ImageOriginListener() {

                    @Override
                    public void onImageLoaded(String controllerId, int imageOrigin, boolean successful, String uiComponentId) {
                        // Runs on each load callback without checking successful or the origin.
                        // The isCached check means the local file is added to the cache only once.
                        if (!FileUtils.isCached(uri)) {
                            File originalFile = FileUtils.getFile(uri.toString());
                            FileUtils.addToCache(originalFile, uri.toString());
                        }
                    }
                })
                .build();

        myHolder.thumbView.setController(controller);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header rows use a fixed layout whose tag bar is coloured once, at creation, with the
        // theme's primary colour. Every other type inflates itemLayoutRes.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_local_header, parent, false);
            GroupHeaderViewHolder vh = new GroupHeaderViewHolder(v);
            v.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutRes, parent, false);
            MediaItemViewHolder vh = new MediaItemViewHolder(v);
            return vh;
        }
    }

}
