/*
 * Adapts a list of feed items to a RecyclerView that mixes a header spacer, ad rows and item rows.
 * getItemViewType reads the entry at a position and the layoutStyle string and returns a type
 * number. onCreateViewHolder inflates a view for that number, and onBindViewHolder switches on the
 * holder's type to fill it with text, thumbnails, playback, download and read-state styling. The
 * adapter keeps its own items list, and appendItems, removeItem, updateItem and replaceItems
 * change or refresh it and tell RecyclerView what moved. Every bind also reads shared state on the
 * ApplicationContext: the playing item and play state, theme colours, style and ad loaders.
 */
package app.feed.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.card.MaterialCardView;

import app.core.common.Constants.ThemeStyle;
import app.core.common.Constants.ThumbnailSize;
import app.core.util.DateFormatter;
import app.core.util.DisplayUtils;
import app.core.util.Logger;
import app.core.helper.FeedImageHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A null entry in items stands for a row that is not an item. At position 0 it becomes the header
 * spacer, and anywhere else it becomes an ad. Item rows get one of two families of type numbers:
 * rich types, inflated from richLayoutId, or plain types, inflated from layoutId.
 */
public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Image shown in a thumbnail view when building or setting its image request throws, so the
     * view does not keep a stale picture from a recycled row.
     */
    public static final Uri placeholderUri = Uri.parse("assets://html/pixel.webp");

    /**
     * When true, onCreateViewHolder adds 46 dp to the header spacer's height.
     */
    public final boolean extraPadding;
    /**
     * Layout inflated for plain item types, meaning items without all three thumbnails.
     * onBindViewHolder also compares it with one card layout when deciding snippet visibility.
     */
    public final int layoutId;
    /**
     * Layout inflated for rich item types. A value of -1 turns rich types off, because
     * getItemViewType only returns them when this is not -1.
     */
    public final int richLayoutId;
    /**
     * Position whose ad row loads from the featured ad loaders instead of the normal banner
     * loaders.
     */
    public final int featuredPosition;
    /**
     * Feeds keyed by feed id. Each bind looks up its item's feed here, and an id with no entry
     * yields a null feed, which the bind checks before reading it.
     */
    public final Hashtable<Long, Feed> feedsById;
    /**
     * Modules keyed by module id, looked up with a feed's module id and passed to getImageUrls to
     * build fallback image URLs.
     */
    public final Hashtable<Long, Module> modulesById;

    public List<FeedItem> items;
    /**
     * One dp converted to pixels once, at construction.
     */
    public int lineWidth;
    public Module module;
    /**
     * When true, item binds set only the title text and colour, plus the star and media-info
     * views. This flag also keeps the thumb visible for items that would otherwise hide it.
     */
    public boolean compact;
    public boolean selectMode;
    public boolean showFooter;
    public ApplicationContext context;
    /**
     * Style name compared in getItemViewType and onBindViewHolder. getItemViewType calls equals on
     * it directly, so it must be non-null whenever there are item rows. A name that matches none
     * of the listed styles gives the default types 1 and 2.
     */
    public String layoutStyle;
    /**
     * Thumbnail width in pixels: 140 dp on tablets and 130 dp otherwise.
     */
    public final int thumbWidth;
    /**
     * Decode size passed to Fresco for the main and side thumbnails, so large images are
     * downsampled to about this size rather than decoded whole.
     */
    public ResizeOptions thumbSize;
    /**
     * Decode size for the small feed icon beside the subtitle.
     */
    public ResizeOptions avatarSize;
    /**
     * Pixels added to the header spacer's height on top of its dp-based height.
     */
    public int topOffset;
    /**
     * Twelve dp converted to pixels once, at construction.
     */
    public final int paddingPx;

    /**
     * Copies the given items into a new list, so the caller's list and this adapter's list change
     * independently. The items argument must not be null, because addAll would throw. Pixel sizes
     * are worked out here once from the display, so rows bound later reuse them instead of
     * recomputing.
     */
    public FeedItemAdapter(ApplicationContext context, List<FeedItem> items, Module module, Hashtable<Long, Feed> feedsById, Hashtable<Long, Module> modulesById, int layoutId, int richLayoutId, int topOffset, boolean compact, boolean showFooter, String layoutStyle, boolean extraPadding, int featuredPosition) {
        this.topOffset = topOffset;
        this.extraPadding = extraPadding;
        this.module = module;
        this.feedsById = feedsById;
        this.modulesById = modulesById;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.layoutId = layoutId;
        this.richLayoutId = richLayoutId;
        this.compact = compact;
        this.showFooter = showFooter;
        this.context = context;
        this.layoutStyle = layoutStyle;
        this.featuredPosition = featuredPosition;
        this.lineWidth = DisplayUtils.dpToPx(context, 1.0F);
        this.context.styleManager.refresh();
        // applyDimension multiplies dp by the display density. At a density of 2.0, the 130 dp
        // phone width becomes 260 px.
        this.thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getBoolean(R.bool.is_tablet) ? 140 : 130, this.context.getResources().getDisplayMetrics());
        this.paddingPx = DisplayUtils.dpToPx(context, 12.0F);

        // Reads the default display's pixel size, which the magazine branch below uses to size
        // thumbnails to the screen.
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        // Magazine modules get a square decode size equal to the shorter screen side, whatever the
        // orientation. A 1080 by 2340 screen, in portrait or landscape, gives 1080 by 1080. This
        // checks the module's layout, not layoutStyle.
        if (module != null && module.getLayout() != null && module.getLayout().equals("CARD_MAGAZINE")) {
            int thumbSizePx = screenHeight < screenWidth ? screenHeight : screenWidth;
            this.thumbSize = new ResizeOptions(thumbSizePx, thumbSizePx);
        } else {
            // Every other layout decodes thumbnails at a fixed square of 140 dp on each side.
            int thumbSizePx = DisplayUtils.dpToPx(this.context, 140.0F);
            this.thumbSize = new ResizeOptions(thumbSizePx, thumbSizePx);
        }
        // The subtitle icon decodes at a 24 dp square, far smaller than thumbnails.
        int avatarSizePx = DisplayUtils.dpToPx(this.context, 24.0F);
        this.avatarSize = new ResizeOptions(avatarSizePx, avatarSizePx);
    }

    /**
     * Appends without diffing. A null or empty argument, or a null internal list, changes nothing
     * and sends no notification.
     */
    public void appendItems(List<FeedItem> items) {
        if (this.items != null && items != null && items.size() > 0) {
            // The new items start at the old size: with 10 items and 5 appended, RecyclerView is
            // told rows 10 to 14 were inserted.
            int startIndex = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(startIndex, items.size());
        }
    }

    /**
     * Returns the adapter's own list, not a copy. A caller that edits it must also notify the
     * adapter, or RecyclerView's rows will no longer match the data.
     */
    public List<FeedItem> getItems() {
        return this.items;
    }

    /**
     * Returns null for a position out of range and for a null entry. getItemViewType relies on
     * that null to tell header and ad rows apart from item rows.
     */
    public FeedItem getItem(int position) {
        if (this.items != null && position >= 0 && position < this.items.size())
            return this.items.get(position);
        else
            return null;
    }

    /**
     * indexOf finds the first entry equal to the item, so only that one is removed.
     * notifyItemRemoved animates the gap, and the range-changed call makes the rows from that
     * index on bind again at their new positions.
     */
    public void removeItem(FeedItem item) {
        if (this.items != null && item != null) {
            int index = this.items.indexOf(item);
            if (index >= 0) {
                this.items.remove(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, this.items.size());
            }
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Null header and ad entries count here, so each of them is a row like any item.
     */
    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * Example: with layoutStyle GRID and a rich layout set, an item whose three thumbnail fields
     * are all non-null gets type 15. The same item with thumbnail2 null gets 27.
     * onCreateViewHolder and onBindViewHolder must list every number returned here.
     */
    @Override
    public int getItemViewType(int position) {
        FeedItem item = getItem(position);
        if (item != null) {
            // A rich type needs all three thumbnail fields to be non-null. They are not checked
            // for http here, so an item can get a rich row but still have its side images hidden
            // during bind.
            if (this.richLayoutId != -1 && item.getThumbnail() != null && item.getThumbnail1() != null && item.getThumbnail2() != null) {
                if (layoutStyle.equals("LIST"))
                    return 5;
                else if (layoutStyle.equals("LIST_RICH"))
                    return 30;
                else if (layoutStyle.equals("CARD_LIST"))
                    return 6;
                else if (layoutStyle.equals("CARD_FLAT"))
                    return 7;
                else if (layoutStyle.equals("CARD_MAGAZINE"))
                    return 8;
                else if (layoutStyle.equals("CARD_MAGAZINE_FLAT"))
                    return 9;
                else if (layoutStyle.equals("CARD_MAGAZINE_X2"))
                    return 10;
                else if (layoutStyle.equals("CARD_MAGAZINE_FLAT_X2"))
                    return 11;
                else if (layoutStyle.equals("CARD_MAGAZINE_X3"))
                    return 12;
                else if (layoutStyle.equals("CARD_MAGAZINE_FLAT_X3"))
                    return 13;
                else if (layoutStyle.equals("TILE"))
                    return 14;
                else if (layoutStyle.equals("GRID"))
                    return 15;
                else if (layoutStyle.equals("GRID_COMPACT"))
                    return 16;
                else
                    return 2;
            } else {
                // Plain types mirror the rich ones: each styled type is 12 above its rich
                // counterpart (5 becomes 17, 16 becomes 28), LIST_RICH maps to 31 instead of 30,
                // and the fallback is 1 instead of 2.
                if (layoutStyle.equals("LIST"))
                    return 17;
                else if (layoutStyle.equals("LIST_RICH"))
                    return 31;
                else if (layoutStyle.equals("CARD_LIST"))
                    return 18;
                else if (layoutStyle.equals("CARD_FLAT"))
                    return 19;
                else if (layoutStyle.equals("CARD_MAGAZINE"))
                    return 20;
                else if (layoutStyle.equals("CARD_MAGAZINE_FLAT"))
                    return 21;
                else if (layoutStyle.equals("CARD_MAGAZINE_X2"))
                    return 22;
                else if (layoutStyle.equals("CARD_MAGAZINE_FLAT_X2"))
                    return 23;
                else if (layoutStyle.equals("CARD_MAGAZINE_X3"))
                    return 24;
                else if (layoutStyle.equals("CARD_MAGAZINE_FLAT_X3"))
                    return 25;
                else if (layoutStyle.equals("TILE"))
                    return 26;
                else if (layoutStyle.equals("GRID"))
                    return 27;
                else if (layoutStyle.equals("GRID_COMPACT"))
                    return 28;
                else
                    return 1;


            }
        } else {
            // A null entry at the top is the header spacer. context.viewMode equal to 2 selects
            // type -2, which onCreateViewHolder builds 48 dp tall; any other value selects -1,
            // which is 56 dp tall.
            if (position == 0) {
                if (context.viewMode == 2)
                    return -2;
                else
                    return -1;
            }
            // Null entries below the top are ad slots.
            return 0;
        }
    }

    /**
     * Rebinds the row holding an equal item and passes the item as the payload.
     * RecyclerView.Adapter's default three-argument bind forwards to the full bind below. The
     * stored entry is not replaced, so the bind reads the object already in the list.
     */
    public void updateItem(FeedItem item) {
        if (this.items != null && item != null) {
            int index = this.items.indexOf(item);
            if (index >= 0) {
                notifyItemChanged(index, item);
            }
        }
    }

    /**
     * Computes the differences between the current list and the new one and sends them to
     * RecyclerView as fine-grained changes. The adapter then keeps its own list object and refills
     * it, so references obtained from getItems see the new contents. The new list must not be
     * null.
     */
    public void replaceItems(List<FeedItem> items) {
        DiffUtil.DiffResult diffResult = DiffUtil
                .calculateDiff(new FeedItemDiffCallback(this.context, items, this.items));
        diffResult.dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's type rather than recomputing it from the position. A recycled
        // holder of a given type therefore always gets the bind for the views it actually
        // contains.
        switch (holder.getItemViewType()) {
            // Ad rows in magazine styles request a RECTANGLE ad, and other styles request
            // LARGE_BANNER. One of four loaders fills the holder's container. For example,
            // position equal to featuredPosition with CARD_MAGAZINE_X2 uses
            // featuredMagazineBannerAds with RECTANGLE.
            case 0: {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                FeedImageHelper.ImageSize adSize = FeedImageHelper.ImageSize.LARGE_BANNER;
                if (layoutStyle != null && layoutStyle.startsWith("CARD_MAGAZINE")) {
                    adSize = FeedImageHelper.ImageSize.RECTANGLE;
                }
                if (position == featuredPosition) {
                    if (layoutStyle != null && layoutStyle.startsWith("CARD_MAGAZINE")) {
                        context.featuredMagazineBannerAds.load(adViewHolder.adViewLayout, adSize);
                    } else {
                        context.featuredBannerAds.load(adViewHolder.adViewLayout, adSize);
                    }
                } else {
                    if (layoutStyle != null && layoutStyle.startsWith("CARD_MAGAZINE")) {
                        context.magazineBannerAds.load(adViewHolder.adViewLayout, adSize);
                    } else {
                        context.bannerAds.load(adViewHolder.adViewLayout, adSize);
                    }
                }
            }
            break;
            // Header spacer rows carry no data, so there is nothing to bind.
            case -1:
            case -2:
                break;
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            // One bind serves every item type. Because layouts differ in which views they include,
            // most view fields are checked for null before use.
            case 31: {
                // Any exception escaping the inner steps is logged here and leaves the row partly
                // bound, instead of crashing the list.
                try {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    FeedItem item = items.get(position);
                    // The item's feed must not be null, or this line throws. The feed looked up
                    // here may be null and is checked below wherever it is read.
                    Feed feed = feedsById.get(item.getFeed().getFeedId());
                    try {
                        // The play indicator is handled only in layouts that have a playing icon,
                        // and then the pause icon and animation are expected as well. Comparing
                        // ids with context.playingItemId writes isPlaying and playState onto the
                        // item object itself.
                        if (itemViewHolder.playingIcon != null) {
                            if (item.getFeedItemId() != null && item.getFeedItemId().equals(context.playingItemId)) {
                                item.isPlaying = true;
                                item.playState = context.playState;
                            } else {
                                item.isPlaying = false;
                            }
                            if (item.isPlaying) {
                                if (context.playState == 1)   //Playing
                                {
                                    // Starting only when not already running keeps repeated binds
                                    // of the playing row from restarting the animation.
                                    if (!itemViewHolder.playingAnimation.isRunning())
                                        itemViewHolder.playingAnimation.start();
                                    itemViewHolder.playingIcon.setVisibility(View.VISIBLE);
                                    itemViewHolder.playingIcon.setBackgroundTintList(ColorStateList.valueOf(context.themeManager.getAccentColor()));
                                    itemViewHolder.pauseIcon.setVisibility(View.GONE);

                                } else    //Pause
                                {
                                    itemViewHolder.playingIcon.setVisibility(View.GONE);
                                    itemViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Stopping the animation here stops a recycled holder from
                                // carrying the previous row's running animation.
                                if (itemViewHolder.playingAnimation.isRunning())
                                    itemViewHolder.playingAnimation.stop();
                                itemViewHolder.playingIcon.setVisibility(View.GONE);
                                itemViewHolder.pauseIcon.setVisibility(View.GONE);
                            }
                        }

                        // When the item's feed is known and the item has neither an enclosure link
                        // nor a thumbnail MD5, the thumb shows only in compact mode or when the
                        // feed uses the module's default image. Every other case shows the thumb.
                        if (feed != null
                                && item.getEnclosureLink() == null
                                && item.getThumbnailMD5() == null
                                && !(feed.getFavIcon() != null && feed.getFavIcon().startsWith("http") && item.getEnclosureLink() != null)) {
                            if (!(compact || feed.getIsModuleImageDefault())) {
                                itemViewHolder.thumb.setVisibility(View.GONE);
                            } else {
                                itemViewHolder.thumb.setVisibility(View.VISIBLE);
                            }
                        } else {
                            itemViewHolder.thumb.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // If working out visibility fails, the thumb is hidden, and the image step
                        // below is skipped because it requires a visible thumb.
                        itemViewHolder.thumb.setVisibility(View.GONE);
                        Logger.log(e);
                    }
                    // Fallback URLs are kept outside the try so the subtitle icon further down can
                    // reuse them instead of asking the context again.
                    List<String> imageUrls = null;
                    try {
                        if (itemViewHolder.thumb != null && itemViewHolder.thumb.getVisibility() == View.VISIBLE) {
                            // Requests are built in order: the item's own thumbnail first, then
                            // the feed's fallback images. Fresco's first-available loading shows
                            // the first one that succeeds. An item thumbnail plus two feed URLs
                            // makes three requests, tried in that order.
                            List<ImageRequest> requests = new ArrayList<ImageRequest>();
                            // Only values starting with http are requested. Any other thumbnail
                            // value adds no request, so the feed fallbacks decide the image.
                            if (item.getThumbnail() != null && item.getThumbnail().startsWith("http")) {
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail()))
                                        .setProgressiveRenderingEnabled(false)
                                        .setLocalThumbnailPreviewsEnabled(false)
                                        .setResizeOptions(thumbSize)
                                        .build();
                                requests.add(imageRequest);
                            }
                            if (feed != null && itemViewHolder.thumb != null && itemViewHolder.thumb.getVisibility() == View.VISIBLE) {
                                // Without a known feed there are no fallbacks, and the item's own
                                // thumbnail stands alone.
                                imageUrls = context.getImageUrls(modulesById.get(feed.getModuleId()), feed, ThumbnailSize.Small);
                            }

                            if (imageUrls != null) {
                                for (String imageUrl : imageUrls) {
                                    // A URL that fails to build a request is logged and skipped,
                                    // and the remaining fallbacks are still tried.
                                    try {
                                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                                                .setProgressiveRenderingEnabled(false)
                                                .setResizeOptions(thumbSize)
                                                .build();
                                        requests.add(imageRequest);
                                    } catch (Exception e) {
                                        Logger.log(e);
                                    }
                                }
                            }

                            if (itemViewHolder.thumb != null && requests.size() > 0) {
                                ImageRequest[] requestsArray = requests.toArray(new ImageRequest[requests.size()]);
                                // Passing the holder's current controller as the old controller
                                // lets Fresco reuse it when the view is recycled, instead of
                                // building everything again.
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setFirstAvailableImageRequests(requestsArray, false)
                                        .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                        .setOldController(itemViewHolder.thumb.getController())
                                        .build();
                                itemViewHolder.thumb.setController(controller);
                            }
                        }
                    } catch (Exception exception) {
                        //Error loading image
                        itemViewHolder.thumb.setImageURI(placeholderUri);
                        Logger.log(exception);
                    }
                    // The two side images show only when both thumbnail1 and thumbnail2 start with
                    // http. Each gets its own single-request controller at the thumbnail decode
                    // size, and a failure in one does not affect the other.
                    if (item.getThumbnail1() != null && item.getThumbnail1().startsWith("http") && item.getThumbnail2() != null && item.getThumbnail2().startsWith("http")) {
                        if (itemViewHolder.thumb1 != null) {
                            try {
                                itemViewHolder.thumb1.setVisibility(View.VISIBLE);
                                ImageRequest[] requests = new ImageRequest[1];
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail1()))
                                        .setProgressiveRenderingEnabled(false)
                                        .setLocalThumbnailPreviewsEnabled(false)
                                        .setResizeOptions(thumbSize)
                                        .build();
                                requests[0] = imageRequest;
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setFirstAvailableImageRequests(requests)
                                        .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                        .setOldController(itemViewHolder.thumb1.getController())
                                        .build();
                                itemViewHolder.thumb1.setController(controller);
                            } catch (Exception e) {
                                itemViewHolder.thumb1.setImageURI(placeholderUri);
                                Logger.log(e);
                            }
                        }
                        if (itemViewHolder.thumb2 != null) {
                            try {
                                itemViewHolder.thumb2.setVisibility(View.VISIBLE);
                                ImageRequest[] requests = new ImageRequest[1];
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail2()))
                                        .setProgressiveRenderingEnabled(false)
                                        .setLocalThumbnailPreviewsEnabled(false)
                                        .setResizeOptions(thumbSize)
                                        .build();
                                requests[0] = imageRequest;
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setFirstAvailableImageRequests(requests)
                                        .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                        .setOldController(itemViewHolder.thumb2.getController())
                                        .build();
                                itemViewHolder.thumb2.setController(controller);
                            } catch (Exception e) {
                                itemViewHolder.thumb2.setImageURI(placeholderUri);
                                Logger.log(e);
                            }
                        }

                    } else {
                        // When the pair is not usable, both side views are hidden, but only if the
                        // layout has both of them.
                        if (itemViewHolder.thumb1 != null && itemViewHolder.thumb2 != null) {
                            itemViewHolder.thumb1.setVisibility(View.GONE);
                            itemViewHolder.thumb2.setVisibility(View.GONE);
                        }
                    }

                    // Non-compact rows get the full set: subtitle, snippet, icons, progress, date,
                    // download state, text sizes and theme styling.
                    if (!compact) {
                        if (itemViewHolder.title != null) {
                            itemViewHolder.title.setText(item.getTitle());
                        }
                        if (itemViewHolder.subtitle != null) {
                            // The feed title becomes the subtitle only when the feed is known, its
                            // title is non-blank after trimming, and the feed is set to show its
                            // publisher.
                            if (feed != null && feed.getTitle() != null && feed.getTitle().trim().length() != 0 && feed.getIsShowPublisher()) {
                                if (itemViewHolder.subtitleLayout != null) {
                                    itemViewHolder.subtitleLayout.setVisibility(View.VISIBLE);
                                }
                                itemViewHolder.subtitle.setText(feed.getTitle());
                                itemViewHolder.subtitle.setVisibility(View.VISIBLE);

                                // The subtitle icon uses the same fallback list as the thumb. It
                                // is fetched here only when the thumb step did not fetch it, for
                                // example when the thumb was hidden. It is decoded at the avatar
                                // size and never animates.
                                if (itemViewHolder.subtitleIcon != null) {
                                    //Sub title icon
                                    if (imageUrls == null) {
                                        imageUrls = context.getImageUrls(modulesById.get(feed.getModuleId()), feed, ThumbnailSize.Small);
                                    }
                                    if (imageUrls != null) {
                                        List<ImageRequest> requests = new ArrayList<ImageRequest>();
                                        for (String imageUrl : imageUrls) {
                                            try {
                                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                                                        .setProgressiveRenderingEnabled(false)
                                                        .setResizeOptions(avatarSize)
                                                        .build();
                                                requests.add(imageRequest);
                                            } catch (Exception e) {
                                                Logger.log(e);
                                            }
                                        }
                                        if (requests.size() > 0) {
                                            ImageRequest[] requestsArray = requests.toArray(new ImageRequest[requests.size()]);
                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                    .setFirstAvailableImageRequests(requestsArray, false)
                                                    .setAutoPlayAnimations(false)
                                                    .setOldController(itemViewHolder.subtitleIcon.getController())
                                                    .build();
                                            itemViewHolder.subtitleIcon.setController(controller);
                                            itemViewHolder.subtitleIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            // INVISIBLE keeps the icon's space when the list
                                            // exists but no request could be built. GONE below
                                            // removes the space when there is no list at all.
                                            itemViewHolder.subtitleIcon.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        if (itemViewHolder.subtitleIcon != null) {
                                            itemViewHolder.subtitleIcon.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                // Where the layout wraps the subtitle in its own layout, hiding
                                // that wrapper also hides the icon inside it. Otherwise only the
                                // text is hidden.
                                if (itemViewHolder.subtitleLayout != null) {
                                    itemViewHolder.subtitleLayout.setVisibility(View.GONE);
                                } else {
                                    itemViewHolder.subtitle.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (itemViewHolder.subtitleLayout != null) {
                                itemViewHolder.subtitleLayout.setVisibility(View.GONE);
                            }
                        }

                        if (itemViewHolder.snippet != null) {
                            itemViewHolder.snippet.setText(item.getSnippet());
                        }

                        // Starred items show the star tinted with the theme accent colour.
                        if (itemViewHolder.starIcon != null) {
                            if (item.getIsStar()) {
                                itemViewHolder.starIcon.setVisibility(View.VISIBLE);
                                itemViewHolder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                            } else {
                                itemViewHolder.starIcon.setVisibility(View.GONE);
                            }
                        }
                        // An item with an enclosure link must also have an enclosure type, or
                        // toLowerCase throws and the outer catch ends the bind. The movie icon
                        // shows when the type contains video in any letter case, and the audio
                        // icon otherwise.
                        if (itemViewHolder.podcastIcon != null) {
                            if (item.getEnclosureLink() != null) {
                                itemViewHolder.podcastIcon.setVisibility(View.VISIBLE);
                                if (item.getEnclosureType().toLowerCase().contains("video")) {
                                    itemViewHolder.podcastIcon.setImageResource(R.drawable.status_movie);
                                } else {
                                    itemViewHolder.podcastIcon.setImageResource(R.drawable.status_audio);
                                }
                            } else {
                                itemViewHolder.podcastIcon.setVisibility(View.GONE);
                            }
                        }
                        if (itemViewHolder.progressBar != null) {
                            if (item.getEnclosureLink() != null) {
                                // The progress maximum is the enclosure duration when it is
                                // positive, and 1 otherwise. Duration 300 with position 120 fills
                                // 40 percent. With a maximum of 1, any position of 1 or more shows
                                // the bar full.
                                if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                                    itemViewHolder.progressBar.setMax(item.getEnclosureDuration());
                                } else {
                                    itemViewHolder.progressBar.setMax(1);
                                }
                                // Without a stored playback position the bar is hidden, even when
                                // the item has an enclosure.
                                if (item.getEnclosureCurrentPosition() != null) {
                                    itemViewHolder.progressBar.setProgress(item.getEnclosureCurrentPosition().intValue());
                                    itemViewHolder.progressBar.setVisibility(View.VISIBLE);
                                } else {
                                    itemViewHolder.progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                itemViewHolder.progressBar.setVisibility(View.GONE);
                            }
                        }
                        if (item.getPubDate() == null) {
                            if (itemViewHolder.pubDate != null) {
                                // INVISIBLE instead of GONE keeps the date's space in the row, so
                                // the layout around it does not shift.
                                itemViewHolder.pubDate.setVisibility(View.INVISIBLE);

                            }
                        } else {
                            // The relative time never resolves below one minute and uses
                            // abbreviated units, so a recent item reads as minutes or hours ago
                            // rather than as a full date.
                            CharSequence timeStr = DateUtils.getRelativeTimeSpanString(item.getPubDate().getTime(),
                                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
                            if (itemViewHolder.pubDate != null) {
                                itemViewHolder.pubDate.setText(timeStr);
                                // The date shows only when the item's feed is known and shows dates.
                                if (feed != null && feed.getIsShowPubDate()) {
                                    itemViewHolder.pubDate.setVisibility(View.VISIBLE);
                                } else {
                                    itemViewHolder.pubDate.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (itemViewHolder.comments != null && itemViewHolder.commentsIcon != null) {
                            // Comment count views are always hidden in this adapter.
                            itemViewHolder.comments.setVisibility(View.GONE);
                            itemViewHolder.commentsIcon.setVisibility(View.GONE);
                        }
                        if (itemViewHolder.downloadWrap != null) {
                            // A DownloadState of -2 makes this bind look up the item's media URL
                            // in the download tracker and cache the state and percent on the item.
                            // The state then becomes the tracker's state, or -1 when there is no
                            // download, so later binds skip the lookup.
                            if (item.DownloadState == -2) {
                                Download download = null;
                                DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
                                if (item.getMediaUrl() != null && downloadTracker != null) {
                                    download = downloadTracker.getDownload(item.getMediaUrl());
                                }
                                if (download != null) {
                                    item.DownloadState = download.state;
                                    item.PercentDownloaded = download.getPercentDownloaded();
                                } else {
                                    item.DownloadState = -1; //No progress
                                }
                            }

                            // Any negative state hides the whole download area.
                            if (item.DownloadState < 0) {
                                itemViewHolder.downloadWrap.setVisibility(View.GONE);
                                itemViewHolder.downloadIcon.setVisibility(View.GONE);
                                itemViewHolder.downloadProgress.setVisibility(View.GONE);
                            } else {
                                // A completed download shows the outlined arrow tinted with the
                                // theme's done colour, with no progress ring.
                                if (item.DownloadState == Download.STATE_COMPLETED) {
                                    itemViewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    itemViewHolder.downloadIcon.setColorFilter(context.themeManager.doneColor());
                                    itemViewHolder.downloadProgress.setVisibility(View.GONE);
                                } else if (item.DownloadState == Download.STATE_DOWNLOADING) {
                                    int percentDownloaded = (int) item.PercentDownloaded;

                                    //animate to current progress
                                    if (itemViewHolder.downloadProgress.getProgress() > percentDownloaded) {
                                        itemViewHolder.downloadProgress.setAnimationEnabled(false);
                                        itemViewHolder.downloadProgress.setCurrentProgress(percentDownloaded);
                                    } else if (itemViewHolder.downloadProgress.getProgress() < percentDownloaded) {
                                        itemViewHolder.downloadProgress.setAnimationEnabled(true);
                                        itemViewHolder.downloadProgress.setCurrentProgress(percentDownloaded);
                                    }
                                    // At 0 percent the ring is hidden and the plain arrow shows.
                                    // Visibility is changed only when it actually differs.
                                    if (percentDownloaded <= 0) {
                                        if (itemViewHolder.downloadProgress.getVisibility() != View.GONE) {
                                            itemViewHolder.downloadProgress.setVisibility(View.GONE);
                                        }
                                        itemViewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                        itemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    } else {
                                        // The accent colour is applied only when the ring turns
                                        // visible, not on every progress update.
                                        if (itemViewHolder.downloadProgress.getVisibility() != View.VISIBLE) {
                                            itemViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                            itemViewHolder.downloadProgress.setProgressColor(context.themeManager.getAccentColor());
                                        }
                                        itemViewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline_down);
                                        itemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    }
                                } else if (item.DownloadState == Download.STATE_QUEUED) {
                                    // A queued download shows a clock icon and no ring.
                                    itemViewHolder.downloadIcon.setImageResource(R.drawable.clock_check_outline);
                                    itemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    itemViewHolder.downloadProgress.setVisibility(View.GONE);
                                } else {
                                    // Any other non-negative state shows the plain accent-tinted
                                    // arrow without a ring.
                                    itemViewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    itemViewHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    itemViewHolder.downloadProgress.setVisibility(View.GONE);
                                }
                                itemViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                                itemViewHolder.downloadWrap.setVisibility(View.VISIBLE);
                            }
                        }
                        if (itemViewHolder.podcastLayout != null && itemViewHolder.podcastText != null) {
                            // Enclosure items show their formatted duration in the podcast area,
                            // and other items hide that area.
                            if (item.getEnclosureLink() != null) {
                                itemViewHolder.podcastLayout.setVisibility(View.VISIBLE);
                                itemViewHolder.podcastText.setText(DateFormatter.formatDuration(item.getEnclosureDuration()));

                            } else {
                                itemViewHolder.podcastLayout.setVisibility(View.GONE);
                            }
                        }

                        float scalePercent = 1;
                        // On tablets all row text scales by 1.2, so the 17 dp title becomes 20.4
                        // dp and the 11 dp subtitle becomes 13.2 dp.
                        if (context.getResources().getBoolean(R.bool.is_tablet)) {
                            scalePercent = 1.2f;
                        }

                        if (itemViewHolder.snippet != null) {
                            // Only the ClassicRich style shows the snippet, and every other style
                            // leaves it hidden. The snippet text is set earlier regardless of
                            // style.
                            if (context.styleManager.getStyle() == ThemeStyle.ClassicSimple) {
                                itemViewHolder.snippet.setVisibility(View.GONE);
                            } else if (context.styleManager.getStyle() == ThemeStyle.ClassicRich) {
                                itemViewHolder.snippet.setVisibility(View.VISIBLE);
                            } else if (this.layoutId == R.layout.feeditem_list_item_classic_mg_card_light && (item.getThumbnailMD5() != null || itemViewHolder.thumb.getVisibility() == View.VISIBLE)) {
                                itemViewHolder.snippet.setVisibility(View.GONE);
                            } else {
                                itemViewHolder.snippet.setVisibility(View.GONE);
                            }
                        }
                        if (itemViewHolder.articleIcon != null) {
                            // The article icon shows, as the red article drawable, only while the
                            // article download is pending. Completed and any other status hide it.
                            if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
                                itemViewHolder.articleIcon.setVisibility(View.GONE);
                            } else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
                                itemViewHolder.articleIcon.setImageResource(R.drawable.article_red);
                                itemViewHolder.articleIcon.setVisibility(View.VISIBLE);
                            } else {
                                itemViewHolder.articleIcon.setVisibility(View.GONE);
                            }
                        }

                        // Text sizes are applied only when the layout has a title view, and each
                        // other text view is checked separately.
                        if (itemViewHolder.title != null) {
                            itemViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17 * scalePercent);
                            if (itemViewHolder.subtitle != null) {
                                itemViewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11 * scalePercent);
                            }
                            if (itemViewHolder.snippet != null) {
                                itemViewHolder.snippet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * scalePercent);
                            }
                            if (itemViewHolder.pubDate != null) {
                                itemViewHolder.pubDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * scalePercent);
                            }
                            if (itemViewHolder.podcastText != null) {
                                itemViewHolder.podcastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * scalePercent);
                            }
                        }

                        // Read state, the text views, the card, the frame and layoutStyle go to
                        // the theme manager after text and sizes are set. The three null arguments
                        // fill parameters this adapter has no views for.
                        context.themeManager.applyItemStyle(item.getIsRead(), itemViewHolder.title, itemViewHolder.pubDate, itemViewHolder.snippet
                                , itemViewHolder.podcastText, itemViewHolder.subtitle, null, null, null
                                , itemViewHolder.cardView, itemViewHolder.itemFrame, layoutStyle);
                    } else {
                        // Compact rows show only the title, coloured by read state: the dark theme
                        // title colour when unread and the dark theme footer colour when read.
                        if (itemViewHolder.title != null) {
                            itemViewHolder.title.setText(item.getTitle());
                            itemViewHolder.title.setVisibility(View.VISIBLE);
                            if (!item.getIsRead()) {
                                itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                            } else {
                                itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                            }
                        }
                    }

                    // The star is set again outside the compact check, so compact rows show it as
                    // well.
                    if (itemViewHolder.starIcon != null) {
                        if (item.getIsStar()) {
                            itemViewHolder.starIcon.setVisibility(View.VISIBLE);
                            itemViewHolder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                        } else {
                            itemViewHolder.starIcon.setVisibility(View.GONE);
                        }
                    }
                    if (itemViewHolder.mediaInfoLayout != null) {
                        // The media info overlay needs an enclosure and a visible thumb. Its
                        // duration text shows only for a positive duration. A layout with this
                        // overlay must also have a thumb view, because thumb is not null-checked
                        // here.
                        if (item.getEnclosureLink() != null && itemViewHolder.thumb.getVisibility() == View.VISIBLE) {
                            itemViewHolder.mediaInfoLayout.setVisibility(View.VISIBLE);
                            if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                                itemViewHolder.mediaInfoText.setVisibility(View.VISIBLE);

                                itemViewHolder.mediaInfoText.setText(DateFormatter.formatDuration(item.getEnclosureDuration()));
                            } else {
                                itemViewHolder.mediaInfoText.setVisibility(View.GONE);
                            }
                        } else {
                            itemViewHolder.mediaInfoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
            break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh = null;
        // Added to the header spacer's dp height when extraPadding is on.
        int paddingDp = 0;
        if (this.extraPadding) {
            paddingDp = 46;
        }
        switch (viewType) {
            case 0: {
                // Ad rows use a view built in code by FeedImageHelper rather than one inflated
                // from a layout resource.
                v = FeedImageHelper.createAdView(context);
                AdViewHolder holder = new AdViewHolder(v);
                vh = holder;
            }
            break;
            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31: {
                // Plain item types inflate layoutId. The progress bar is tinted once here, at
                // creation, because RecyclerView reuses this holder for later binds of the same
                // type.
                v = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
                ItemViewHolder holder = new ItemViewHolder(v);
                vh = holder;
                if (holder.progressBar != null) {
                    holder.progressBar.getProgressDrawable().setColorFilter(context.themeManager.progressColor(), PorterDuff.Mode.SRC_IN);
                }
            }
            break;
            case 2:      //default
            case 5:      //list
            case 6:      //Card
            case 7:      //Flat Card
            case 8:      //Card Magazine
            case 9:      //Flat Card Magazine
            case 10:      //Card Magazine X2
            case 11:      //Flat Card Magazine X2
            case 12:      //Card Magazine X3
            case 13:      //Flat Card Magazine X3
            case 14:    //tile
            case 15:    //grid
            case 16:    //compact grid
            case 30: {    //list rich
                // Rich item types inflate richLayoutId and get the same one-time progress bar
                // tint.
                v = LayoutInflater.from(parent.getContext()).inflate(this.richLayoutId, parent, false);
                ItemViewHolder holder = new ItemViewHolder(v);
                vh = holder;
                if (holder.progressBar != null) {
                    holder.progressBar.getProgressDrawable().setColorFilter(context.themeManager.progressColor(), PorterDuff.Mode.SRC_IN);
                }
            }
            break;
            case -1: {
                // The spacer's height is the pixel value of 56 dp, or 102 dp with extraPadding,
                // plus topOffset in pixels. Its minimum height leaves out topOffset.
                int actionBarHeight = DisplayUtils.dpToPx(this.context, 56 + paddingDp);
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.actionbar_adapter_item, parent, false);
                v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight + topOffset));
                v.setMinimumHeight(actionBarHeight);
                ActionBarViewHolder holder = new ActionBarViewHolder(v);
                vh = holder;
            }
            break;
            case -2: {
                // This variant uses 48 dp, or 94 dp with extraPadding, and otherwise matches the
                // -1 spacer.
                int actionBarHeight = DisplayUtils.dpToPx(this.context, 48 + paddingDp);
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.actionbar_adapter_item, parent, false);
                v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight + topOffset));
                v.setMinimumHeight(actionBarHeight);
                ActionBarViewHolder holder = new ActionBarViewHolder(v);
                vh = holder;
            }
            break;
        }
        return vh;

    }

    /**
     * Holder for the header spacer row. It keeps no view references because that row is never
     * bound.
     */
    public static class ActionBarViewHolder extends RecyclerView.ViewHolder {

        public ActionBarViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holder for ad rows. It keeps the container that the ad loaders fill during bind.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adViewLayout;
        public LinearLayout adRoot;

        public AdViewHolder(View v) {
            super(v);
            adViewLayout = v.findViewById(R.id.ad_view_layout);
            adRoot = v.findViewById(R.id.ad_root);
        }
    }

    /**
     * Holds every view that any item layout may contain. findViewById returns null for ids a
     * layout lacks, which is why the bind checks fields before use.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView snippet;
        public TextView subtitle;
        public TextView pubDate;
        public TextView podcastText;
        public FrameLayout selectableLayout;
        public ImageView starIcon;
        public ImageView podcastIcon;
        public ImageView articleIcon;
        public ProgressBar progressBar;
        public SimpleDraweeView thumb;
        public SimpleDraweeView subtitleIcon;
        public SimpleDraweeView thumb1;
        public SimpleDraweeView thumb2;
        public LinearLayout content;
        public LinearLayout podcastLayout;
        public LinearLayout mediaInfoLayout;
        public TextView mediaInfoText;
        public TextView comments;
        public ImageView commentsIcon;
        public LinearLayout subtitleLayout;
        public MaterialCardView cardView;
        public RelativeLayout itemFrame;
        public RelativeLayout downloadWrap;
        public CircularProgressIndicator downloadProgress;
        public ImageView downloadIcon;
        public ImageView playingIcon;
        public ImageView pauseIcon;
        public AnimationDrawable playingAnimation;

        public ItemViewHolder(View v) {
            super(v);
            this.downloadWrap = v.findViewById(R.id.exo_media_player_download_wrap);
            this.downloadProgress = v.findViewById(R.id.exo_media_player_download_progress);
            this.downloadIcon = v.findViewById(R.id.exo_media_player_download);
            this.mediaInfoLayout = v.findViewById(R.id.feeditem_item_media_info);
            this.mediaInfoText = v.findViewById(R.id.feeditem_item_media_info_text);
            this.title = v.findViewById(R.id.feeditem_item_title);
            this.snippet = v.findViewById(R.id.feeditem_item_snippet);
            this.subtitle = v.findViewById(R.id.feeditem_item_subtitle);
            this.pubDate = v.findViewById(R.id.feeditem_item_pubdate);
            this.podcastText = v.findViewById(R.id.feeditem_item_podcasttxt);
            this.selectableLayout = v.findViewById(R.id.selectableItem);
            this.starIcon = v.findViewById(R.id.feeditem_item_star);
            this.podcastIcon = v.findViewById(R.id.feeditem_item_podcast);
            this.articleIcon = v.findViewById(R.id.feeditem_item_article);
            this.progressBar = v.findViewById(R.id.feeditem_item_progressbar);
            this.thumb = v.findViewById(R.id.feeditem_item_thumb);
            this.thumb1 = v.findViewById(R.id.feeditem_item_thumb1);
            this.thumb2 = v.findViewById(R.id.feeditem_item_thumb2);
            this.content = v.findViewById(R.id.feeditem_item_content);
            this.podcastLayout = v.findViewById(R.id.feeditem_item_podcast_layout);
            this.comments = v.findViewById(R.id.feeditem_item_comments);
            this.commentsIcon = v.findViewById(R.id.feeditem_item_comments_icon);
            this.subtitleIcon = v.findViewById(R.id.feeditem_item_subtitle_icon);
            this.subtitleLayout = v.findViewById(R.id.feeditem_item_subtitle_layout);
            this.cardView = v.findViewById(R.id.feeditem_item_cardview);
            this.itemFrame = v.findViewById(R.id.feeditem_item_frame);
            this.playingIcon = v.findViewById(R.id.exo_media_player_playing);
            // The playing animation is the playing icon's background, so that background must be
            // an AnimationDrawable or this cast throws.
            if (this.playingIcon != null)
                this.playingAnimation = (AnimationDrawable) this.playingIcon.getBackground();
            this.pauseIcon = v.findViewById(R.id.exo_media_player_pause);
        }
    }
}
