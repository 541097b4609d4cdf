/*
 * Shows MediaStoreItem rows in a RecyclerView. Rows whose itemType is 0 are group headers with a
 * title; other rows are thumbnails, with a duration shown only for items whose mediaType is
 * "Local.Video". Each thumbnail tries the file on disk, then an optional thumbnail URL, then a
 * placeholder built from the title. Once an image loads, the file is added to the FileUtils cache.
 * The row's itemType serves as the view type, so creation and binding agree on which holder a row
 * gets.
 */
package app.feed.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class MediaVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ApplicationContext context;
    public List<MediaStoreItem> items;
    public final int itemLayoutRes;
    /**
     * Decode size for all thumbnail requests: 200x200 pixels.
     */
    public final ResizeOptions thumbSize;

    public MediaVideoAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutRes) {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;

        this.thumbSize = new ResizeOptions(200, 200);
    }

    public static class MediaVideoViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameView;
        public SimpleDraweeView thumbView;
        public TextView durationView;
        public LinearLayout infoLayout;

        public MediaVideoViewHolder(View v) {
            super(v);

            fileNameView = v.findViewById(R.id.media_file_name);
            thumbView = v.findViewById(R.id.media_file_image);
            durationView = v.findViewById(R.id.media_info_text);
            infoLayout = v.findViewById(R.id.media_info);
        }
    }

    public static class VideoGroupHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public VideoGroupHeaderViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.group_ba_title);
        }
    }

    public MediaStoreItem getItem(int position) {
        // A null list gives null; a position out of range throws from List.get.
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
        // The row's own itemType is the view type; 0 selects the header holder in both
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).itemType;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header rows bind their title and stop here.
        if (getItemViewType(position) == 0) {
            MediaVideoAdapter.VideoGroupHeaderViewHolder myHolder = (MediaVideoAdapter.VideoGroupHeaderViewHolder) holder;
            myHolder.titleView.setText(items.get(position).title);
            return;
        }

        MediaVideoViewHolder myHolder = (MediaVideoViewHolder) holder;

        final MediaStoreItem item = items.get(position);

        if (item != null) {
            myHolder.fileNameView.setText(item.title);
            // The name is set but kept hidden on media rows, so only the thumbnail and, for
            // videos, the duration info are visible.
            myHolder.fileNameView.setVisibility(View.GONE);

            // Only "Local.Video" items show a duration; any other mediaType hides both the text
            // and its container, which also clears what a recycled holder showed before. equals is
            // called on mediaType, so it must be non-null.
            if (item.mediaType.equals("Local.Video")) {
                myHolder.durationView.setText(DateFormatter.formatDuration(item.duration));
                myHolder.durationView.setVisibility(View.VISIBLE);
                myHolder.infoLayout.setVisibility(View.VISIBLE);
            } else {
                myHolder.durationView.setVisibility(View.GONE);
                myHolder.infoLayout.setVisibility(View.GONE);
            }

        } else {
            // A null row hides every text part of the holder.
            myHolder.fileNameView.setVisibility(View.GONE);
            myHolder.durationView.setVisibility(View.GONE);
            myHolder.infoLayout.setVisibility(View.GONE);
        }

        // Only the name colour follows the theme; the duration text keeps the colour from its
        // layout.
        if (myHolder.fileNameView != null) {
            if (context.themeManager.isDarkTheme()) {
                myHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                myHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        }

        //Images
        List<ImageRequest> requests = new ArrayList<>();

        // The first request is the file on disk at the row's path.
        final Uri uri = Uri.fromFile(new File(items.get(position).path));

        requests.add(ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(thumbSize)
                .build());

        // A non-empty thumbnail URL is tried second, and the title-based placeholder is always the
        // last choice. Example: with no thumbnail URL the array is [file, placeholder].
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
                        // Runs for every load callback, whatever the value of successful or the
                        // origin; the isCached check keeps the file from being added twice.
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

        // Type 0 inflates the shared header layout and paints its tag bar with the primary colour
        // once, at creation; other types use itemLayoutRes.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_local_header, parent, false);
            VideoGroupHeaderViewHolder vh = new VideoGroupHeaderViewHolder(v);
            v.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutRes, parent, false);
            MediaVideoViewHolder vh = new MediaVideoViewHolder(v);
            return vh;
        }
    }

}
