/*
 * Shows a grid of media store items as section headers and thumbnail cells. The view type is taken
 * from each item's itemType field: 0 for a header and anything else for a cell. Each cell loads
 * its image from a chain of sources: the local file at the item's path, then an optional remote
 * thumbnail, then a placeholder image looked up by bucket name. Corner rounding and the header tag
 * color are fixed when a holder is created, while text colors follow the theme on every bind.
 */
package app.feed.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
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
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.core.util.DisplayUtils;
import app.core.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<MediaStoreItem> items;
    public final ApplicationContext context;
    public final int layoutRes;
    /**
     * Decode target of a 200dp square in pixels, applied to the remote thumbnail and placeholder
     * requests but not to the local file request.
     */
    public final ResizeOptions thumbOptions;
    public final Size thumbSize;

    public static class MediaItemHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView title;
        public TextView count;

        public MediaItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.media_file_name);
            count = itemView.findViewById(R.id.media_folder_count);
            image = itemView.findViewById(R.id.media_file_image);
        }
    }

    public static class MediaHeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MediaHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Returns null when there is no list, but an index outside a non-null list still throws.
     */
    public MediaStoreItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    public MediaGridAdapter(ApplicationContext context, List<MediaStoreItem> items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        // thumbnail size
        int outputSize = DisplayUtils.dpToPx(context, 200.0F);
        thumbOptions = new ResizeOptions(outputSize, outputSize);
        thumbSize = new Size(outputSize, outputSize);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Only 0 has a meaning of its own; every other itemType gets a MediaItemHolder from
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            MediaHeaderHolder mediaHeaderHolder = (MediaHeaderHolder) holder;
            mediaHeaderHolder.title.setText(items.get(position).bucketName);
        } else {
            MediaStoreItem item = items.get(position);
            MediaItemHolder mediaItemHolder = (MediaItemHolder) holder;
            // Visibility is set in both branches because holders are recycled and may have been
            // hidden by an earlier bind.
            if (item != null) {
                mediaItemHolder.title.setText(item.bucketName);
                mediaItemHolder.title.setVisibility(View.VISIBLE);

                mediaItemHolder.count.setText(String.valueOf(item.count));
                mediaItemHolder.count.setVisibility(View.VISIBLE);
            } else {
                mediaItemHolder.title.setVisibility(View.GONE);
                mediaItemHolder.count.setVisibility(View.GONE);
            }
            // The count view gets the same color as the title in both themes.
            if (mediaItemHolder.title != null) {
                if (context.themeManager.isDarkTheme()) {
                    mediaItemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    mediaItemHolder.count.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    mediaItemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    mediaItemHolder.count.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            // Order matters: Fresco shows the first request in this list that yields an image. The
            // local file wins over the remote thumbnail, and the remote thumbnail wins over the
            // placeholder.
            List<ImageRequest> imageRequests = new ArrayList<>();

            //Setup Uri for local file
            Uri fileUri = Uri.fromFile(new File(items.get(position).path));

            //Add local file first
            imageRequests.add(ImageRequestBuilder.newBuilderWithSource(fileUri).build());

            //Add remote thumbnail if available
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                // An empty or null thumbnailUrl adds no request, so the chain has two entries
                // instead of three.
                imageRequests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                        .setResizeOptions(thumbOptions).build());
            }

            //Last is the image looked up by name
            imageRequests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(context.getPlaceholderImageUrl(item.bucketName)))
                    .setResizeOptions(thumbOptions).build());

            ImageRequest[] requestArr = imageRequests.toArray(new ImageRequest[imageRequests.size()]);

            // Reusing the holder's old controller lets Fresco recycle it for this view instead of
            // attaching a fresh one each bind.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requestArr, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(mediaItemHolder.image.getController())
                    .setImageOriginListener(new ImageOriginListener() {
                        @Override
                        public void onImageLoaded(String controllerId, int imageOrigin, boolean successful, String uiComponentId) {
                            // Runs after each image load, whichever source the image came from and
                            // whether or not it succeeded. When the local file is missing, its
                            // path and URI string are handed to FileUtils.scanFile.
                            if (!FileUtils.exists(fileUri)) {
                                FileUtils.scanFile(FileUtils.getPath(fileUri.toString()), fileUri.toString());
                            }
                        }
                    })
                    .build();

            mediaItemHolder.image.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout; every other type gets layoutRes.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            MediaHeaderHolder vh = new MediaHeaderHolder(v);
            // The header's tag bar takes the theme color only once, at creation.
            v.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getThemeColor());
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            MediaItemHolder vh = new MediaItemHolder(v);

            // Corners are rounded to 10dp with an overlay color matching the current theme's
            // background. Fresco paints the corners in that solid color instead of clipping the
            // bitmap, so a later theme change needs new holders to update it.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0.0F);
            roundingParams.setCornersRadius(DisplayUtils.dpToPx(context, 10.0F));
            if (context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }
            vh.image.getHierarchy().setRoundingParams(roundingParams);

            return vh;
        }
    }
}
