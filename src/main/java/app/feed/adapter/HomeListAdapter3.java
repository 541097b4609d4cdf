/*
 * Shows a RecyclerView list of HomeItem rows in three layouts chosen by the item's type string: a
 * header row, a group title row, and an ordinary row with a title, a selection badge and a
 * thumbnail. getItemViewType maps the type string to a view type number, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it from the item at the same position.
 * The adapter shares its items list with the caller. replaceItems diffs a new list against that
 * list before copying the new contents into it, and updateItem redraws one row in place.
 */
package app.feed.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.core.feed.ExploreFragment.HomeItem;
import app.core.util.Logger;
import app.core.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<HomeItem> items;
    public ApplicationContext context;
    /**
     * Title size in dp units, set once in the constructor and applied to every ordinary row on
     * bind.
     */
    public int textSize;

    /**
     * Layout inflated only for ordinary rows (view type 1); header and group rows use fixed
     * layouts.
     */
    public int layoutRes;
    /**
     * Decode target of a 150dp square in pixels, so Fresco downsizes large thumbnails before they
     * reach the view.
     */
    public ResizeOptions thumbOptions;

    public HomeItem getItem(int position) {
        return items.get(position);
    }

    public List<HomeItem> getItems() {
        return items;
    }

    /**
     * Finds the row with indexOf, so the match depends on HomeItem equality. A null list, a null
     * item or an item not in the list changes nothing. The item is passed as a payload, but the
     * payload overload of onBindViewHolder is not overridden, so RecyclerView does a full bind of
     * that row.
     */
    public void updateItem(HomeItem item) {
        if (items == null || item == null)
            return;

        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index, item);
        }
    }

    /**
     * The diff must run before the list is cleared, because ItemDiffCallback keeps a reference to
     * this same items list as its old side; clearing first would diff against an empty list.
     * Requires items to be non-null.
     */
    public void replaceItems(List<HomeItem> itemsAfterUpdate) {
        DiffUtil.calculateDiff(new ItemDiffCallback(itemsAfterUpdate, items)).dispatchUpdatesTo(this);

        items.clear();
        items.addAll(itemsAfterUpdate);
    }

    public static class HomeItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView title;
        public SimpleDraweeView thumb;
        public LinearLayout thumbWrap;
        public Badge badge;

        public HomeItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.home_item_root);
            title = itemView.findViewById(R.id.home_item_title);
            thumb = itemView.findViewById(R.id.home_item_thumb);
            thumbWrap = itemView.findViewById(R.id.home_item_thumb_wrap);

            // The badge is drawn over thumbWrap, with padding, text size and offsets given in dp
            // (the true flags). It starts with a check mark, and onBindViewHolder hides it for
            // unselected rows.
            badge = new QBadgeView(itemView.getContext())
                    .setBadgePadding(0.0F, true)
                    .setBadgeTextSize(17.0F, true)
                    .setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0.0F, 0.0F, true)
                    .bindTarget(thumbWrap);

            badge.setBadgeText("√");
            badge.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GroupHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_title);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public HomeListAdapter3(ApplicationContext context, List<HomeItem> items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        int outputSize = DisplayUtils.dpToPx(context, 150.0F);
        this.thumbOptions = new ResizeOptions(outputSize, outputSize);

        //Default text size
        this.textSize = 13;

        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The 13 default is scaled by 1.2 and truncated: 13 * 1.2 = 15.6, stored as 15.
            this.textSize = (int) (this.textSize * 1.2f);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // These numbers must match the branches in onCreateViewHolder: 0 for a header, 2 for a
        // group, and 1 for anything else, including a null type.
        HomeItem item = items.get(position);

        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }

        if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeItem item = items.get(position);

        // Header rows have nothing to bind. The same type checks as getItemViewType decide which
        // holder cast is valid.
        if (item.type != null && item.type.equals("_HEADER")) {
            return;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupHolder groupHolder = (GroupHolder) holder;
            groupHolder.title.setText(item.title);
            return;
        }

        HomeItemHolder vh = (HomeItemHolder) holder;
        vh.title.setText(item.title);

        // Colors are set on every bind rather than once, so a recycled holder picks up the theme
        // that is current when it is bound.
        if (context.themeManager.isDarkTheme()) {
            vh.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
        } else {
            vh.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
        }

        //Set title size
        vh.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            vh.title.setTypeface(null, Typeface.BOLD);
        }

        // Both branches set the badge and the background, because a recycled holder may still
        // carry the look of a previously selected row.
        if (item.selected) {
            vh.badge.setBadgeText("√");
            vh.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
        } else {
            vh.badge.hide(false);
            vh.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
        }

        List<ImageRequest> requests = new ArrayList<>();

        //Thumbnail urls
        if (item.imageUrls != null && item.imageUrls.size() > 0) {
            // A URL that fails to parse or build is logged and skipped, so the remaining URLs
            // still get requests.
            for (String imgUrl: item.imageUrls) {
                try {
                    requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                            .setProgressiveRenderingEnabled(false)
                            .setResizeOptions(thumbOptions)
                            .build());
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }
        }

        ImageRequest[] requestArr = requests.toArray(new ImageRequest[requests.size()]);

        //Only set controller if there are requests
        if (requestArr.length > 0) {
            // Fresco tries the requests in array order and shows the first one that yields an
            // image. Passing the old controller lets it reuse the controller already attached to
            // this recycled view.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requestArr, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(vh.thumb.getController())
                    .build();

            vh.thumb.setController(controller);
            vh.thumb.setVisibility(View.VISIBLE);
        } else {
            // With no usable URL the thumbnail is removed from layout. The VISIBLE call above
            // undoes this when the holder is reused for a row with images.
            vh.thumb.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type uses the shared header/footer layout and a holder that binds nothing.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            FooterHolder vh = new FooterHolder(v);
            return vh;
        }

        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The group tag bar is colored only when the holder is created, so it keeps that theme
            // color across later rebinds.
            v.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getThemeColor());
            GroupHolder vh = new GroupHolder(v);
            return vh;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        HomeItemHolder vh = new HomeItemHolder(v);

        //Badge colors from the theme
        vh.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
        vh.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

        return vh;
    }
}
