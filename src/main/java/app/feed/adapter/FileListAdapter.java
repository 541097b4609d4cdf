/*
 * Lists files from a caller-supplied List<File> in a RecyclerView, using one layout for every row.
 * onBindViewHolder fills in the name, the last-modified date and a readable size. It picks an icon
 * by MIME type, with a Fresco preview for images and videos. It also wires the row's context
 * button to the registered ItemClickListener with the row's position. removeFile deletes from the
 * shared list and notifies the view, so the remaining rows rebind with their new positions.
 */
package app.feed.adapter;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.core.util.DateFormatter;
import app.core.util.Logger;
import app.core.util.DisplayUtils;
import app.core.util.MimeTypes;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public ApplicationContext context;
	/**
	 * Backing list shared with the caller; removeFile removes from it directly.
	 */
	public List<File> files;
	public int layoutId;
	public ItemClickListener itemClickListener;
	public ResizeOptions imageSize;

	public FileListAdapter(ApplicationContext context, List<File> files, int layoutId) {
		this.context = context;
		this.files = files;
		this.layoutId = layoutId;
		int imageSizePx = DisplayUtils.dpToPx(context, 150.0F);
		imageSize = new ResizeOptions(imageSizePx, imageSizePx);
	}

	/**
	 * Returns null when there is no list. An out-of-range position still throws from List.get.
	 */
	public File getItem(int position) {
		if (files != null) {
			return files.get(position);
		}
		return null;
	}

	public void removeFile(File file) {
		if (files != null && file != null) {
			// indexOf matches by File.equals, which compares pathnames.
			int position = files.indexOf(file);
			if (position >= 0) {
				files.remove(position);
				notifyItemRemoved(position);
				// Rows after the removed one shift up by one. Rebinding them refreshes the
				// position that each click listener captured at bind time, so later clicks report
				// the new index.
				notifyItemRangeChanged(position, files.size());
			}
		}
	}

	/**
	 * Receives the position the row had when bound and the clicked view, which is the context
	 * button.
	 */
	public interface ItemClickListener {
		void onItemClick(int position, View view);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		if (files != null) {
			return files.size();
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final FileViewHolder vh = (FileViewHolder) holder;
		// Any exception while binding is logged, and the row keeps whatever was already set on it.
		try {
			// The listener reports the position this row had when it was bound.
			vh.contextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position, v);
					}
				}
			});
			final File file = getItem(position);

			if (context.themeManager.isDarkTheme()) {
				vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
				vh.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
				vh.sizeView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
			} else {
				vh.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
				vh.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
				vh.sizeView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
			}

			// title
			String title = "";
			// A null file gets an empty title.
			if (file != null) {
				title = file.getName();
			}
			vh.titleView.setText(title);

			// date
			Date d = new Date(file.lastModified());
			String dateStr = DateFormatter.format(context, d, null);
			vh.modifiedView.setText(dateStr);

			// size
			String sizeStr = "";
			// "#.#" keeps at most one decimal digit and drops a trailing zero.
			final DecimalFormat f = new DecimalFormat("#.#");
			final double megaSize = 1048576;
			// Sizes above 1048576 bytes show in megabytes, sizes above 1024 in kilobytes, and
			// anything else in bytes. For example, 1572864 gives 1.5 with the megabyte label, 2048
			// gives 2 with the kilobyte label, and exactly 1024 stays in bytes as 1024.
			if (file.length() > megaSize) {
				sizeStr = String.format("%s", f.format(file.length() / megaSize));
				sizeStr += " " + context.getResources().getString(R.string.megabyte_short);
			} else if (file.length() > 1024) {
				sizeStr = String.format("%s", f.format(file.length() / 1024d));
				sizeStr += " " + context.getResources().getString(R.string.kilobyte_short);
			} else {
				sizeStr = String.format("%s", f.format(file.length()));
				sizeStr += " " + context.getResources().getString(R.string.bytes);
			}
			vh.sizeView.setText(sizeStr);

			// mime type
			String mimeType = MimeTypes.getMimeType(file.getPath());
			// Only a generic file's icon is tinted, so a recycled row drops the tint first.
			vh.iconView.clearColorFilter();
			// When there is no MIME type for the path, the row gets the generic tinted file icon.
			if (mimeType != null) {
				// check audio
				if (mimeType.contains("audio")) {
					vh.iconView.setImageResource(R.drawable.ic_audio);
				}
				// check image / video
				else if (mimeType.contains("image") || mimeType.contains("video")) {
					// Loads the file itself through Fresco. Local thumbnail previews are off, so
					// no embedded preview is shown first.
					final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file)).setLocalThumbnailPreviewsEnabled(false).setProgressiveRenderingEnabled(false).build();

					// Passing the icon's old controller lets Fresco reuse it for this row.
					DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(vh.iconView.getController()).setImageRequest(imageRequest).setAutoPlayAnimations(false).setControllerListener(new BaseControllerListener<ImageInfo>() {
						@Override
						public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
						}

						@Override
						public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
							super.onFinalImageSet(id, imageInfo, animatable);
						}

						@Override
						public void onFailure(String id, Throwable throwable) {
						}

					}).build();

					vh.iconView.setController(controller);
				}
				// default type
				else {
					vh.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
					// Generic files get a semi-transparent tint with alpha 200 of 255. The clear
					// at the start of this step removes it again on the next bind.
					vh.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
				}
			} else {
				// default type
				vh.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
				vh.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			}

		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every position uses the same layout, so viewType is not consulted.
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		FileViewHolder holder = new FileViewHolder(view);
		return holder;
	}

	/**
	 * Looks up the row's views once per inflated row. contextButton is the view whose clicks reach
	 * ItemClickListener.
	 */
	public static class FileViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView modifiedView;
		public TextView sizeView;
		public SimpleDraweeView iconView;
		public ImageView contextButton;

		public FileViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.title);
			modifiedView = v.findViewById(R.id.modified);
			sizeView = v.findViewById(R.id.size);
			iconView = v.findViewById(R.id.icon);
			contextButton = v.findViewById(R.id.context);
		}
	}
}
