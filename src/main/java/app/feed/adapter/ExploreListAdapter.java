/*
 * Feeds a RecyclerView from a list of ExploreSection.ExploreItem and turns each item's type string
 * into one of four row kinds: header, group title, search box or regular item. getItemViewType
 * maps the type to a number, and onCreateViewHolder inflates a layout for that number.
 * onBindViewHolder checks the type string again to cast the holder and fill it, so these three
 * must agree. Regular rows show a title, a badge over the thumbnail, and a thumbnail that Fresco
 * loads from the first usable URL. The item list is shared with the caller, and updateItems
 * rewrites it in place.
 */
package app.feed.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.core.util.Logger;
import app.downloads.ExploreSection;
import app.core.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Supplies resources, the theme manager and the layout direction that binding reads.
	 */
	public ApplicationContext context;
	/**
	 * The same list object the caller passed in. updateItems clears and refills it rather than
	 * replacing it, so the caller's reference sees every change.
	 */
	public List<ExploreSection.ExploreItem> items;
	/**
	 * Inflated only for regular rows (view type 1); the other row kinds use fixed layouts.
	 */
	public int layoutId;
	public ExploreSection section;
	public int textSize;
	/**
	 * Square target size handed to Fresco, so thumbnails are decoded near 150dp on each side
	 * instead of at full resolution.
	 */
	public ResizeOptions imageSize;

	public ExploreListAdapter(ApplicationContext context, ExploreSection section, List<ExploreSection.ExploreItem> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.section = section;

		int imageSizePx = DisplayUtils.dpToPx(context, 150.0F);
		imageSize = new ResizeOptions(imageSizePx, imageSizePx);

		// text size
		textSize = 13;
		// Title size in sp is 13 on phones. On tablets it is (int)(13 * 1.2f) = (int)15.6 = 15,
		// because the cast truncates.
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			textSize = (int) (textSize * 1.2f);
		}
	}

	public ExploreSection.ExploreItem getItem(int position) {
		return items.get(position);
	}

	public List<ExploreSection.ExploreItem> getItems() {
		return items;
	}

	/**
	 * Finds the row by equals() and rebinds only that row. The item passed as payload is not read
	 * here, so the row goes through the full onBindViewHolder. A null item, or one not in the
	 * list, does nothing.
	 */
	public void refreshItem(final ExploreSection.ExploreItem item) {
		if (items != null && item != null) {
			final int position = items.indexOf(item);
			if (position >= 0) {
				notifyItemChanged(position, item);
			}
		}
	}

	/**
	 * Computes the difference against the current list and dispatches the insert, remove and move
	 * notifications, then copies newItems into the existing list object. Unlike getItemCount, this
	 * needs items to be non-null.
	 */
	public void updateItems(final List<ExploreSection.ExploreItem> newItems) {
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SourceDiffCallback(newItems, this.items));
		diffResult.dispatchUpdatesTo(this);
		this.items.clear();
		this.items.addAll(newItems);
	}

	@Override
	public int getItemCount() {
		// A null list reads as empty.
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Type strings map to view types as follows: "_HEADER" is 0, "_GROUP" is 2, "_SEARCH" is
		// 3, and anything else is 1, including a null type. onCreateViewHolder relies on these
		// numbers.
		ExploreSection.ExploreItem item = items.get(position);
		if (item.type != null && item.type.equals("_HEADER")) {
			return 0;
		} else if (item.type != null && item.type.equals("_GROUP")) {
			return 2;
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			return 3;
		} else {
			return 1;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Branches on the same type strings as getItemViewType, so each cast matches the holder
		// created for that view type.
		ExploreSection.ExploreItem item = items.get(position);
		if (item.type != null && item.type.equals("_HEADER")) {
			// headers have nothing to bind
		} else if (item.type != null && item.type.equals("_GROUP")) {
			GroupViewHolder vh = (GroupViewHolder) holder;

			// text
			vh.titleView.setText(item.title);
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			final SearchViewHolder vh = (SearchViewHolder) holder;
			// In right-to-left layouts the clear icon goes on the left, at the start of the field.
			if (context.isRtl()) {
				vh.searchEdit.setClearIconLocation(ClearableEditText.Location.LEFT);
			} else {
				vh.searchEdit.setClearIconLocation(ClearableEditText.Location.RIGHT);
			}
			vh.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's search action is handled: the keyboard is hidden and
					// returning true consumes the event. Other actions return false and keep their
					// default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(vh.searchEdit.getWindowToken(), 0);

						return true;
					}
					return false;
				}
			});
			vh.searchEdit.setListener(new ClearableEditText.Listener() {
				@Override
				public void didClearText() {
				}
			});
		} else {
			ItemViewHolder vh = (ItemViewHolder) holder;
			// text
			vh.titleView.setText(item.title);

			// The theme is read from the theme manager on each bind, so a recycled holder gets the
			// current title color.
			if (context.themeManager.isDarkTheme()) {
				vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			} else {
				vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			}

			// text size
			vh.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			// bold text in tablets
			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				// is_tablet does not vary between rows, so a recycled holder never needs the bold
				// face undone.
				vh.titleView.setTypeface(null, Typeface.BOLD);
			}

			// Badge
			if (item.badgeText == null) {
				// hide(false) hides the badge without an animation.
				vh.badge.hide(false);
			} else {
				vh.badge.setBadgeText(item.badgeText);
			}

			// set selected or not
			if (item.selected) {
				// A selected item replaces any badge text with a fixed mark and gets the selected
				// background color.
				vh.badge.setBadgeText("\u221a");
				vh.itemRoot.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
			} else {
				// An item that is not selected keeps the badge text set above, or shows the badge
				// empty.
				if (item.badgeText == null) {
					vh.badge.setBadgeText("");
				}
				vh.itemRoot.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
			}

			// thumb
			List<ImageRequest> imageRequestList = new ArrayList<ImageRequest>();
			// URLs that fail to parse are logged and skipped. With no usable URL, the thumbnail
			// stays hidden.
			vh.thumbView.setVisibility(View.GONE);
			// Example: with three URLs where building the second request throws, two requests
			// remain, and Fresco shows the first of those two that can be loaded.
			if (item.thumbnailUrls != null && item.thumbnailUrls.size() > 0) {
				for (String uri : item.thumbnailUrls) {
					try {
						ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
						imageRequestList.add(imageRequest);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}

				final ImageRequest[] imageRequests = imageRequestList.toArray(new ImageRequest[imageRequestList.size()]);

				if (imageRequests.length > 0) {
					// The false flag skips a cache-only first pass. Passing the holder's old
					// controller lets Fresco reuse it for this row.
					DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(imageRequests, false).setAutoPlayAnimations(false).setOldController(vh.thumbView.getController()).build();

					vh.thumbView.setController(controller);
					// Made visible only when at least one request was built.
					vh.thumbView.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view types tested here are the numbers returned by getItemViewType.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
			HeaderViewHolder holder = new HeaderViewHolder(view);
			return holder;
		} else if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
			// The group's tag strip takes the accent color once, when the row is created, so
			// binding never touches it.
			view.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getAccentColor());

			GroupViewHolder holder = new GroupViewHolder(view);
			return holder;
		} else if (viewType == 3) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
			SearchViewHolder holder = new SearchViewHolder(view);
			return holder;
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			ItemViewHolder holder = new ItemViewHolder(view);
			// Badge
			holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
			holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
			return holder;
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View v) {
			super(v);
		}
	}

	public static class SearchViewHolder extends RecyclerView.ViewHolder {
		public ClearableEditText searchEdit;

		public SearchViewHolder(View v) {
			super(v);
			searchEdit = v.findViewById(R.id.search_edittext);
		}
	}

	public static class GroupViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;

		public GroupViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.group_title);
		}
	}

	/**
	 * Holds a regular row. Its badge is attached to the thumbnail wrapper, not to the thumbnail
	 * view.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public MaterialCardView cardView;
		public RelativeLayout itemRoot;
		public TextView titleView;
		public TextView subtitleView;
		public SimpleDraweeView thumbView;
		public LinearLayout thumbWrap;
		public Badge badge;

		public ItemViewHolder(View v) {
			super(v);
			cardView = v.findViewById(R.id.card_view);
			itemRoot = v.findViewById(R.id.home_item_root);
			titleView = v.findViewById(R.id.home_item_title);
			subtitleView = v.findViewById(R.id.home_item_subtitle);

			thumbView = v.findViewById(R.id.home_item_thumb);
			// thumbWrap is the view the badge is bound to below.
			thumbWrap = v.findViewById(R.id.home_item_thumb_wrap);

			// Badge
			badge = new QBadgeView(v.getContext()).setBadgePadding(0.0F, true).setBadgeTextSize(17.0F, true).setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color)).setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color)).setShowShadow(false).setGravityOffset(0.0F, 0.0F, true).bindTarget(thumbWrap);
			// Repeats the colors given in the chained calls above. onCreateViewHolder then
			// replaces both with theme colors.
			badge.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color));
			badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color));
		}
	}

}
