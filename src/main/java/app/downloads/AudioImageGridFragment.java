/*
 * Lists the audio tracks of one MediaStore folder inside a parent fragment. onCreate reads the app
 * context, the activity, the parent listener and the folder passed as the "MediaStoreItem"
 * argument. onActivityCreated themes the view, wires the scroll callbacks and starts
 * AudioImageLoadTask. That task loads the module, queries the audio rows in the folder's bucket
 * newest first and builds items with album-art URIs. When the task ends with the fragment still
 * attached, populateGrid builds the adapter and layout, the grid or the empty text is shown, and
 * the toolbar title is set.
 */
package app.downloads;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.GridEqualSpacingDecoration;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;

import app.feed.adapter.MediaStoreAdapter;
import app.core.util.DisplayUtils;
import app.core.util.Logger;
import app.core.util.BackgroundTask;
import app.core.support.ModuleNames;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The module field is assigned only inside the load task and then read by populateGrid, openItem
 * and updateTitle, so those depend on the task having run first.
 */
public class AudioImageGridFragment extends Fragment implements ObservableScrollViewCallbacks  {

	public ApplicationContext context;
	public MainActivity mainActivity;
	public LocalMediaFolderFragment.FolderSelectListener folderSelectListener;
	public long moduleId;
	public ObservableRecyclerView recyclerView;
	public GridLayoutManager layoutManager;
	public TextView emptyView;
	public int columnCount = 0;
	public int orientation;
	
	public Module module;
	public MediaStoreAdapter adapter;
	/**
	 * The folder being listed: its bucketId filters the query and its bucketName ends the toolbar
	 * title.
	 */
	public MediaStoreItem mediaItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ApplicationContext) getActivity().getApplicationContext();
		mainActivity = (MainActivity) getActivity();
		// The parent fragment must implement FolderSelectListener, or this cast throws.
		folderSelectListener = (LocalMediaFolderFragment.FolderSelectListener) getParentFragment();
		mediaItem = getArguments().getParcelable("MediaStoreItem");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means layout params on the layout's root are not resolved
		// against the container.
		return inflater.inflate(R.layout.recycler_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any failure during setup is logged and swallowed, leaving the fragment without content
		// instead of crashing.
		try {		
			moduleId = getArguments().getLong("ModuleId");
			
			View view = getView();
			
			if (context.themeManager.isDarkTheme()) {
				view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
			} else {
				view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_light));
			}
				
			mainActivity.prepareToolbar();
	
			recyclerView = view.findViewById(R.id.recycler);
			recyclerView.setHasFixedSize(true);
			recyclerView.setScrollViewCallbacks(this);
			recyclerView.setVerticalFadingEdgeEnabled(false);
	
			emptyView = view.findViewById(R.id.empty);
			if (context.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer));
			}
						
			// The load runs asynchronously, so module, adapter and the grid are not ready when
			// this method returns.
			new AudioImageLoadTask().execute();
	
			orientation = getActivity().getResources().getConfiguration().orientation;
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	/**
	 * The toolbar hides on an upward scroll and shows on a downward one, and the media player's
	 * view follows it only when the state actually changes.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (mainActivity.isToolbarShown()) {
				mainActivity.hideToolbar(null);
				context.mediaPlayer.hidePlayerView();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!mainActivity.isToolbarShown()) {
				mainActivity.showToolbar(null);
				context.mediaPlayer.showPlayerView();
			}
		}
	}

	public class AudioImageLoadTask extends BackgroundTask<Void, Void, Void> {
		public Cursor cursor;
		public List<MediaStoreItem> items = new ArrayList<MediaStoreItem>();

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The empty text stays hidden while loading so it does not appear before results are
			// known.
			emptyView.setVisibility(View.GONE);
		}

		@Override
		public Void doInBackground(Void... params) {
			try {

				module = context.moduleManager.getModule(moduleId);

				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				String[] projection = { MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME, MediaStore.Audio.AudioColumns.BUCKET_ID,
						MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.Media.ALBUM_ID };
				// The bucket id is bound to the "?" placeholder rather than concatenated, and
				// DATE_ADDED DESC puts the newest tracks first.
				cursor = context.getContentResolver().query(uri, projection, MediaStore.Audio.AudioColumns.BUCKET_ID + " = ?", new String[] { String.valueOf(mediaItem.bucketId) }, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");

				Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
				
				// Column indexes follow the projection order: 1 bucket id, 2 file path, 3 title, 4
				// duration, 5 album id; column 0, the folder name, is not read.
				while (cursor.moveToNext()) {
					MediaStoreItem item = new MediaStoreItem();
					item.bucketId = cursor.getString(1);
					item.title = cursor.getString(3);
					item.path = cursor.getString(2);
					item.duration = cursor.getInt(4);
					item.artworkUri = ContentUris.withAppendedId(sArtworkUri, cursor.getLong(5)).toString();
					// Type 1 is a normal cell; only type 0 spans the full row in populateGrid.
					item.itemType = 1;
					item.mediaType = module.getType();
					items.add(item);
				}
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				// The cursor is closed even when reading fails part way; items keeps whatever rows
				// were added before the failure.
				if (cursor != null) {
					cursor.close();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The task can finish after the fragment is detached, when its views and resources
				// must not be touched.
				if (!AudioImageGridFragment.this.isAdded()) {
					return;
				}

				// The adapter is built only once, or again if the recycler lost it; populateGrid
				// does not attach it, the branch below does.
				if (adapter == null || recyclerView.getAdapter() == null) {
					populateGrid(items);
				}

				// With no items the recycler is hidden and the empty text shown below takes its
				// place.
				if (adapter.getItemCount() == 0) {
					recyclerView.setVisibility(View.GONE);
				} else {
					if (recyclerView.getAdapter() == null) {
						recyclerView.setAdapter(adapter);
					}
					recyclerView.setVisibility(View.VISIBLE);
				}

				emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

				updateTitle();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Each call adds another item decoration and click handler to the same recycler, so it is
	 * reached only through the guard in onPostExecute.
	 */
	public final void populateGrid(final List<MediaStoreItem> items) {
		adapter = new MediaStoreAdapter(context, items, R.layout.media_local_audio);

		// "Local.Audio" modules get a single-column list; any other type gets a three-column grid.
		int spanCount = 3;
		if (module.getType().equals("Local.Audio")) {
			spanCount = 1;
		}
		layoutManager = new GridLayoutManager(context, spanCount);
		recyclerView.setLayoutManager(layoutManager);
		final int fullSpan = spanCount;
		// Items of type 0 take the whole row
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// Positions are used directly as indexes into items, so the adapter must show this
				// list in the same order.
				if (items != null && items.get(position).itemType == 0) {
					return fullSpan;
				}
				return 1;
			}

		});

		// With a tab bar the padding is 106dp top and 98dp bottom, without it 56dp and 48dp; items
		// are spaced 4dp apart.
		int headerTopPadding = mainActivity.hasTabBar() ? 50 : 0;
		int topPadding = DisplayUtils.dpToPx(context, headerTopPadding + 56);
		int bottomPadding = DisplayUtils.dpToPx(context, headerTopPadding + 48);
		recyclerView.addItemDecoration(new GridEqualSpacingDecoration(DisplayUtils.dpToPx(context, 4), topPadding, bottomPadding));

		// Taps go to openItem; long presses reach the empty onItemLongPress and are reported as
		// handled.
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
			onItemClick(recyclerView, position, v);
		});

		ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((recyclerView, position, v) -> {
			onItemLongClick(recyclerView, position, v);
			return true;
		});
	}

	private void onItemClick(final RecyclerView recyclerView, int position, View v) {
		openItem(position);
	}

	private boolean onItemLongClick(final RecyclerView recyclerView, int position, View v) {
		onItemLongPress(position);
		return true;
	}

	public final void onItemLongPress(final int position) {
	}

	/**
	 * For "Local.Image" every adapter path is collected in order and the viewer opens at the
	 * tapped index; any other type plays just the tapped file.
	 */
	public final void openItem(final int position) {
		if (module.getType().equals("Local.Image")) {
			ArrayList<String> imageLinks = new ArrayList<String>();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				imageLinks.add(adapter.getItem(i).path);
			}

			Intent intent = new Intent(context, ImageViewerActivity.class);
			intent.putExtra("SHARE_TITLE", "");
			intent.putExtra("SHARE_URL", "");
			intent.putExtra("SHOW_GALLERY_BUTTON", true);
			intent.putExtra("SELECTED_POSITION", position);
			intent.putExtra("SHOW_DOWNLOAD", false);
			intent.putStringArrayListExtra("IMAGE_LINKS", imageLinks);

			startActivityForResult(intent, 10013);
		} else {
			context.mediaPlayer.playFile(new File(adapter.getItem(position).path));
		}
	}

	/**
	 * The title is the localized module name, " - ", then the folder name, e.g. "Music -
	 * Downloads"; nothing is set before the module is loaded.
	 */
	public void updateTitle() {
		try {
			if (module != null) {
				String resourceTitle = ModuleNames.getLocalizedName(context, module.getName()) + " - " + mediaItem.bucketName;
				mainActivity.setToolbarTitle(resourceTitle);
			}
		} catch (Exception ex) {
			// Exceptions without a message are dropped without logging.
			if (ex.getMessage() != null) {
				Logger.error(ex);
			}
		}
	}
}
