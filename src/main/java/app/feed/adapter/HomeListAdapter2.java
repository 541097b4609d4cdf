/*
 * Shows HomeListItems.HomeListItem rows in a RecyclerView. Header/footer rows are bare views;
 * other rows are cards with a title, a count badge and a Fresco thumbnail. getItemViewType splits
 * rows into type 0 (header/footer) and type 1. onCreateViewHolder inflates and styles the matching
 * holder once, and onBindViewHolder fills a type-1 holder each time it is shown. The items list is
 * changed in place by removeItem and replaceItems, which send the matching notify calls so the
 * view animates rather than reloading.
 */
package app.feed.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.feed.HomeListItems;
import app.core.util.Logger;
import app.core.util.DisplayUtils;
import app.core.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public ApplicationContext context;
    public List<HomeListItems.HomeListItem> items;
    public int itemLayoutRes;
    /**
     * Decode size for every thumbnail request: 144dp in pixels, square, so Fresco downsamples
     * large images before they reach the view.
     */
    public ResizeOptions thumbSize;
    /**
     * Title size in dip: 13, or (int)(13 * 1.2) = 15 on tablets.
     */
    public int textSize;
    public boolean showTabBar;

    public HomeListAdapter2(ApplicationContext context, List<HomeListItems.HomeListItem> items, int itemLayoutRes, boolean showTabBar)
    {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.showTabBar = showTabBar;

        int size = DisplayUtils.dpToPx(context, 144.0F);
        thumbSize = new ResizeOptions(size, size);

        textSize = 13;

        if (context.getResources().getBoolean(R.bool.is_tablet))
            textSize = (int) (textSize * 1.2f);
    }

    public static class HomeItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView subtitleView;
        public MaterialCardView card;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public HomeItemViewHolder(View v)
        {
            super(v);

            card = v.findViewById(R.id.card_view);
            titleView = v.findViewById(R.id.home_item_title);
            subtitleView = v.findViewById(R.id.home_item_subtitle);
            thumbView = v.findViewById(R.id.home_item_thumb);
            thumbWrap = v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is attached to thumbWrap; the count text is shown through it in
            // onBindViewHolder.
            badge = new QBadgeView(v.getContext())
                    .setShowShadow(false)
                    .setGravityOffset(0,0, true)
                    .bindTarget(thumbWrap);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View v)
        {
            super(v);
        }
    }

    public HomeListItems.HomeListItem getItem(int position)
    {
        return items.get(position);
    }

    public void removeItem(HomeListItems.HomeListItem item)
    {
        if (items == null || item == null)
            return;

        // indexOf uses equals, so the first equal row is removed, which may not be the same
        // instance. A row that is not in the list leaves everything untouched.
        int index = items.indexOf(item);

        if (index >= 0)
        {
            items.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one shift down, so they are marked changed too. Example:
            // removing index 2 of 6 leaves 5 rows and rebinds positions 2 to 4.
            notifyItemRangeChanged(index, items.size() - index);
        }
    }

    public void replaceItems(List<HomeListItems.HomeListItem> mItems)
    {
        // The diff treats mItems as the new list and the current items as the old one, and
        // dispatches the resulting updates. The contents are then copied in place, so the adapter
        // keeps the same list object. mItems must be a different list, because clearing items
        // would otherwise empty it.
        DiffUtil.calculateDiff(new HomeItemDiffCallback(mItems, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(mItems);
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public long getItemId(int position)
    {
        // Header and footer rows have no id, so they get fixed negative ids. Example: with 5 rows
        // whose first and last ids are null, position 0 gives -1, position 4 gives -2, and the
        // rest return their own ids.
        if (position == 0 && items.get(position).id == null)
            return -1;

        if (position == (items.size() -1 ) && items.get(position).id == null)
            return -2;

        return items.get(position).id;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is a header/footer row and type 1 a normal row; onCreateViewHolder picks the
        // layout by the same numbers.
        if (items.get(position).isHeaderFooter)
            return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        HomeListItems.HomeListItem item = items.get(position);

        // Header/footer rows bind nothing. Only type-1 holders are cast to HomeItemViewHolder,
        // matching what onCreateViewHolder created.
        if (!item.isHeaderFooter)
        {
            HomeItemViewHolder myHolder = (HomeItemViewHolder) holder;
            myHolder.titleView.setText(item.title);

            // The colour is set on every bind, so a recycled holder picks up a theme change.
            if (context.themeManager.isDarkTheme()) {
                myHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                myHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

            myHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            if (context.getResources().getBoolean(R.bool.is_tablet))
                myHolder.titleView.setTypeface(null, Typeface.BOLD);

            String itemCountText = item.countText;

            // With no count text the badge is hidden; otherwise a recycled holder would keep the
            // previous row's count.
            if (itemCountText == null)
                myHolder.badge.hide(false);
            else
                myHolder.badge.setBadgeText(itemCountText);

            //Images
            List<ImageRequest> requests = new ArrayList<>();
            List<ImageRequest> localRequests = new ArrayList<>();

            if (!item.isHeaderFooter && item.imageUrls != null && item.imageUrls.size() > 0)
            {
                for (String imageUrl : item.imageUrls)
                {
                    try
                    {
                        Uri uri = Uri.parse(imageUrl);

                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(thumbSize)
                                .build();

                        requests.add(request);

                        if (FileUtils.isCached(uri))
                            localRequests.add(request);

                    } catch (Exception ex)
                    {
                        Logger.log(ex);
                    }
                }
            }

            ImageRequest[] requestArray = requests.toArray(new ImageRequest[requests.size()]);

            if (requestArray.length > 0)
            {
                // Build into controller for fresco
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requestArray, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(myHolder.thumbView.getController())
                        .build();

                myHolder.thumbView.setController(controller);
                myHolder.thumbView.setVisibility(View.VISIBLE);
            } else
            {
                // With no usable URL the thumbnail view is hidden rather than left showing a stale
                // image.
                myHolder.thumbView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 0)
        {
            // create a new view
            if (showTabBar)
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_list_header_footer, parent, false);
                HeaderViewHolder vh = new HeaderViewHolder(v);
                return vh;

            } else
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_list_header_footer_notabbar, parent, false);
                HeaderViewHolder vh = new HeaderViewHolder(v);
                return vh;
            }
        } else
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutRes, parent, false);
            HomeItemViewHolder vh = new HomeItemViewHolder(v);

            // Badge colours and thumbnail rounding depend only on theme and settings, not on the
            // row, so they are set once at creation rather than on every bind.
            vh.badge.setBadgeBackgroundColor(context.themeManager.getAccentColor());
            vh.badge.setBadgeTextColor(context.themeManager.getAccentTextColor());

            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);

            // ThumbnailShape 1 draws thumbnails as circles; any other value rounds the corners by
            // 10dp.
            if (context.metadata.MetadataSetting.ThumbnailShape == 1) {
                roundingParams.setRoundAsCircle(true);
            } else {
                roundingParams.setCornersRadius(DisplayUtils.dpToPx(context, 10.0F));
            }

            // The overlay colour paints the area outside the rounded shape, so it is matched to
            // the background of the current theme.
            if (context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }

            vh.thumbView.getHierarchy().setRoundingParams(roundingParams);

            return vh;
        }
    }
}
