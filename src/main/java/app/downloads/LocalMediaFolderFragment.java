/*
 * Lists the media folders of one local module (video, audio or image) as a grid with a file count
 * per folder, and reports a tapped folder to a parent LocalMediaRootFragment. onResume calls
 * checkPermRefresh, which starts LoadFoldersTask once storage read permission is held. The task
 * queries MediaStore off the main thread and groups rows by bucket id; back on the main thread it
 * swaps the list into the adapter, has updateLayout build the layout manager and adapter when they
 * are missing, and switches between list and empty text. The scroll position is kept in listState
 * across pause, rotation, layout toggles and saved state, and is restored whenever
 * setupLayoutManager creates a new layout manager. onCreate and onActivityCreated must run first,
 * since they set the context, views and module id that the task and callbacks use.
 */
package app.downloads;

import android.Manifest;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BacscMath.R;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.GridEqualSpacingDecoration;
import com.appyet.view.ListSpacingDecoration;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;

import app.feed.adapter.MediaGridAdapter;
import app.core.util.DisplayUtils;
import app.core.util.Logger;
import app.core.util.BackgroundTask;
import app.core.support.ModuleNames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LocalMediaFolderFragment extends Fragment implements ObservableScrollViewCallbacks {
	private List<MediaStoreItem> items;
	private GridLayoutManager layoutManager;
	private long moduleId;
	private Module module;

	private ObservableRecyclerView recyclerView;
	/**
	 * Saved layout manager state, written on pause, rotation, reset and save; it is applied only
	 * when setupLayoutManager builds a fresh layout manager.
	 */
	private Parcelable listState;
	private TextView emptyView;
	private MediaGridAdapter adapter;
	private ApplicationContext appContext;
	private MainActivity activity;
	/**
	 * Stays 0 in this class, so the column thresholds in setupLayoutManager depend only on screen
	 * width.
	 */
	private int widthPadding = 0;
	/**
	 * lastOrientation is seeded in onCreate, so onConfigurationChanged rebuilds the grid only when
	 * the orientation really differs.
	 */
	private int lastOrientation = -1, initialOrientation;

	/**
	 * Set only when the parent fragment is a LocalMediaRootFragment; otherwise it stays null and
	 * taps do nothing.
	 */
	private FolderSelectListener listener;

	/**
	 * Background load of one entry per media folder: doInBackground fills loaded, and
	 * onPostExecute publishes it to the fragment on the main thread.
	 */
	public class LoadFoldersTask extends BackgroundTask<Void, Void, Void> {
		Cursor cursor;
		List<MediaStoreItem> loaded = new ArrayList<MediaStoreItem>();

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Hides the empty text while loading, so a previous empty result is not shown during a
			// reload.
			emptyView.setVisibility(View.GONE);
		}

		@Override
		public Void doInBackground(Void... params) {
			try {

				// Runs on the background thread; any failure here, including an unknown module
				// type that leaves the cursor null, ends in the catch below with the folders read
				// so far.
				module = appContext.moduleManager.getModule(moduleId);

				// The module type picks the MediaStore table. Each query asks for display name,
				// bucket id and file path in that order, drops rows without a bucket, and sorts
				// newest first by DATE_ADDED.
				if (module.getType().equals("Local.Video")) {
					final String[] columns = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA};
					cursor = appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Video.Media.BUCKET_ID + " IS NOT NULL", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
				} else if (module.getType().equals("Local.Audio")) {
					final String[] columns = {MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, MediaStore.Audio.Media.BUCKET_ID, MediaStore.Audio.Media.DATA};
					cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Audio.Media.BUCKET_ID + " IS NOT NULL", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
				} else if (module.getType().equals("Local.Image")) {
					final String[] columns = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA};
					cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + " IS NOT NULL", null,
							MediaStore.Images.Media.DATE_ADDED + " DESC");
				}

				// Groups rows by bucket id: rows A, B, A give loaded = [A count 2, B count 1].
				// Because rows come newest first, each folder keeps the path of its newest file.
				// Hashtable rejects null keys, which the IS NOT NULL filter prevents.
				Hashtable<String, MediaStoreItem> itemsByBucket = new Hashtable<String, MediaStoreItem>();
				while (cursor.moveToNext()) {
					MediaStoreItem item = new MediaStoreItem();
					// Column indexes follow the order of the columns array: 0 name, 1 bucket id, 2
					// path.
					item.bucketId = cursor.getString(1);
					item.bucketName = cursor.getString(0);
					item.path = cursor.getString(2);
					// itemType 1 marks a folder cell. The span lookup widens only itemType 0, so
					// each folder takes one span.
					item.itemType = 1;
					item.mediaType = module.getType();

					if (!itemsByBucket.containsKey(item.bucketId)) {
						item.count = 1;
						loaded.add(item);
						itemsByBucket.put(item.bucketId, item);
					} else {
						itemsByBucket.get(item.bucketId).count++;
					}
				}

			} catch (Exception ex) {
				Logger.log(ex);
			} finally {
				// Closing in finally releases the cursor even when reading stops partway with an
				// exception.
				if (cursor != null)
					cursor.close();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// The fragment may have been detached while the query ran; touching its views
				// after that would fail, so the result is dropped.
				if (!LocalMediaFolderFragment.this.isAdded())
					return;
				items = loaded;
				if (adapter != null) {
					adapter.items = items;
					adapter.notifyDataSetChanged();
				}

				// On the first load, or after toggleLayout cleared the adapter, updateLayout
				// creates the layout manager and the adapter from the new items, so adapter is set
				// for the checks below.
				if (adapter == null || recyclerView.getAdapter() == null) {
					updateLayout(false);
				}

				// An empty result shows the empty text instead of the grid; the adapter is
				// attached only once there is something to show.
				if (adapter.getItemCount() == 0) {
					recyclerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					if (recyclerView.getAdapter() == null)
						recyclerView.setAdapter(adapter);
					recyclerView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// Update title
				updateTitle();

			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * The column count depends on screen width, so only a real orientation change rebuilds the
	 * grid.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation != lastOrientation) {
			lastOrientation = newConfig.orientation;

			// Save list view state
			if (recyclerView != null && recyclerView.getLayoutManager() != null)
				listState = recyclerView.getLayoutManager().onSaveInstanceState();

			// Clearing the layout manager lets setupLayoutManager pass its null check and build
			// spans for the new width. The position was saved just before, because updateLayout
			// can no longer save it once the manager is gone.
			recyclerView.setLayoutManager(null);
			updateLayout(true);

		}
	}

	/**
	 * reset forces setupLayoutManager even when a layout manager exists. The adapter is rebuilt
	 * only when there is none or it is detached; attaching it is left to onPostExecute.
	 */
	private void updateLayout(boolean reset) {
		if (getActivity() == null)
			return;

		// Save list view state
		if (reset && recyclerView.getLayoutManager() != null)
			listState = recyclerView.getLayoutManager().onSaveInstanceState();

		if (recyclerView.getLayoutManager() == null || reset)
			setupLayoutManager();

		if (adapter == null || recyclerView.getAdapter() == null) {

			// Layout type 1 selects the card cell layout; any other value selects the plain folder
			// row layout.
			if (appContext.preferences.getLayoutType() == 1)
				adapter = new MediaGridAdapter(appContext, items, R.layout.media_local_folder_card);
			else
				adapter = new MediaGridAdapter(appContext, items, R.layout.media_local_folder);

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The module id comes from the arguments set by LocalMediaRootFragment. Any failure
			// here is only logged, leaving the views unset.
			moduleId = getArguments().getLong("ModuleId");
			View fragmentView = getView();

			// Set background
			if (appContext.themeManager.isDarkTheme()) {
				fragmentView.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
			} else {
				fragmentView.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_light));
			}

			// Recycler view
			recyclerView = fragmentView.findViewById(R.id.recycler);
			recyclerView.setHasFixedSize(true);
			recyclerView.setScrollViewCallbacks(this);
			recyclerView.setVerticalFadingEdgeEnabled(false);

			// Empty view
			emptyView = fragmentView.findViewById(R.id.empty);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer));
			}
			emptyView.setVisibility(View.GONE);

			initialOrientation = getActivity().getResources().getConfiguration().orientation;

			// Only a LocalMediaRootFragment parent receives folder selections.
			if (getParentFragment() != null && getParentFragment() instanceof LocalMediaRootFragment) {
				listener = (LocalMediaRootFragment) getParentFragment();
			}

		} catch (Exception ex) {
			Logger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		activity = (MainActivity) getActivity();
		// Seeds the comparison value so the first configuration change in the same orientation is
		// ignored.
		lastOrientation = getActivity().getResources().getConfiguration().orientation;

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root layout parameters from the XML are not
		// resolved against a container.
		return inflater.inflate(R.layout.recycler_list, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This fragment adds no menu items of its own, so the toggle item has to come from a menu
		// inflated into the same Menu elsewhere.
		if (item.getItemId() == R.id.menu_layout) {
			toggleLayout();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps the scroll position, so a layout manager rebuilt later can return to it.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Save list view state
		if (layoutManager != null)
			listState = layoutManager.onSaveInstanceState();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuToggleLayout = menu.findItem(R.id.menu_layout);

		// A metadata setting can hide the layout toggle.
		if (!appContext.metadata.MetadataSetting.IsAllowSwitchLayout)
			menuToggleLayout.setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Returning to the folder list closes any open overlay first.
		if (activity.isOverlayOpen()) {
			activity.closeOverlay(null, false);
		}

		// Refresh
		checkPermRefresh();

		// Runs the activity's launch handling while the application context reports it as not yet
		// handled.
		if (!appContext.isLaunchHandled) {
			activity.handleLaunch();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save list view state
		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			listState = recyclerView.getLayoutManager().onSaveInstanceState();
			// The key LIST_STATE_KEY must match the one read back in onViewStateRestored.
			outState.putParcelable("LIST_STATE_KEY", listState);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Restore list view state
		if (savedInstanceState != null)
			listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Scrolling up hides the toolbar and the player view; scrolling down brings them back.
		if (scrollState == ScrollState.UP) {
			// Each branch checks the current toolbar state first, so repeated scroll events do not
			// hide or show it again.
			if (activity.isToolbarShown()) {
				activity.hideToolbar(null);
				appContext.mediaPlayer.hidePlayerView();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!activity.isToolbarShown()) {
				activity.showToolbar(null);
				appContext.mediaPlayer.showPlayerView();

			}
		}
	}

	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * EasyPermissions runs this method again after request 1029 is fully granted, provided the
	 * result is passed to EasyPermissions with this fragment among the receivers.
	 */
	@AfterPermissionGranted(1029)
	private void checkPermRefresh() {
		// Reading the media folders needs storage access
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(getActivity(), perms)) {
			// We already have the permission, do the task
			new LoadFoldersTask().execute();
		} else {
			// No rationale text is given, and the request is made through the host activity.
			EasyPermissions.requestPermissions(getActivity(), null, 1029, perms);
		}
	}

	/**
	 * Flips the stored layout between 1 and 0; any value other than 1 becomes 1.
	 */
	private void toggleLayout() {
		if (appContext.preferences.getLayoutType() == 1) {
			appContext.preferences.setLayoutType(0);
		} else {
			appContext.preferences.setLayoutType(1);
		}

		// Dropping the adapter and the grid makes the next load build them for the new layout.
		adapter = null;
		recyclerView.setAdapter(null);
		recyclerView.setLayoutManager(null);
		new LoadFoldersTask().execute();
	}

	/**
	 * Picks the grid width from the screen width in dp. At 411 dp there is 1 column, giving 3
	 * spans for the list or 2 for cards. At 800 dp there are 2 columns (6 or 4 spans), and at 1000
	 * dp there are 3 columns (9 or 6 spans). Each folder takes one span, so the span count is the
	 * number of folders per row.
	 */
	private void setupLayoutManager() {
		// Calculate Screen width
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		float dpWidth = outMetrics.widthPixels / density;

		// Setup layout
		int columns = 0;
		FragmentActivity hostActivity = getActivity();
		if (hostActivity != null) {
			// With widthPadding at 0, the thresholds are 660 dp for 2 columns and 980 dp for 3
			// columns.
			if (dpWidth >= 640 + (2 * widthPadding) + 20) {
				columns = 2;
			}
			if (dpWidth >= 960 + (2 * widthPadding) + 20) {
				columns = 3;

			}

			if (columns == 0) {
				columns = 1;
			}
		} else {
			columns = 1;
		}

		// The whole setup runs only when no layout manager is set; callers clear it to force a
		// rebuild with new spans.
		if (recyclerView.getLayoutManager() == null) {
			int spanCount = (appContext.preferences.getLayoutType() == 1) ? (2 * columns) : (3 * columns);
			layoutManager = new GridLayoutManager(appContext, spanCount);
			recyclerView.setLayoutManager(layoutManager);

			// Setup layout manager
			final int columnCount = columns;
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Rows of itemType 0 fill the whole row; folder entries (itemType 1) take one
					// span. items must hold the same list as the adapter for the positions to
					// match.
					if (items != null && items.get(position).itemType == 0) {
						return (appContext.preferences.getLayoutType() == 1) ? (2 * columnCount) : (3 * columnCount);
					}
					return 1;
				}
			});

			// The padding values are in dp and are larger when the activity shows a tab bar. They
			// are converted to pixels below.
			int paddingTop = activity.hasTabBar() ? 106 : 56;
			int paddingBottom = activity.hasTabBar() ? 98 : 48;

			// Fix padding and grid
			int paddingGrid = 10;

			paddingTop = DisplayUtils.dpToPx(appContext, paddingTop);
			paddingBottom = DisplayUtils.dpToPx(appContext, paddingBottom);
			paddingGrid = DisplayUtils.dpToPx(appContext, paddingGrid);

			// Removing the old decorations first stops spacing from stacking each time the grid is
			// rebuilt.
			while (recyclerView.getItemDecorationCount() > 0) {
				recyclerView.removeItemDecorationAt(0);
			}
			if (appContext.preferences.getLayoutType() == 1) {
				recyclerView.addItemDecoration(new GridEqualSpacingDecoration(paddingGrid, paddingTop, paddingBottom));
			} else {
				recyclerView.addItemDecoration(new ListSpacingDecoration(0, paddingTop, paddingBottom));
			}

			// Restore list view state
			if (listState != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
				recyclerView.getLayoutManager().onRestoreInstanceState(listState);
			}
		}

		// Taps go through onItemClick to notifyFolderSelected; long presses go to handleLongPress.
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> onItemClick(recyclerView, position, v));
		ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((recyclerView, position, v) -> onItemLongClick(recyclerView, position, v));
	}

	/**
	 * Looks up the folder at the adapter position and passes it to the parent. Nothing happens
	 * without a listener or adapter.
	 */
	public void notifyFolderSelected(int position) {
		if (listener != null && adapter != null) {
			MediaStoreItem item = adapter.getItem(position);
			listener.onFolderSelected(item);
		}

	}

	public void handleLongPress(int position) {

	}

	private void onItemClick(RecyclerView parent, int position, View v) {
		notifyFolderSelected(position);
	}

	private boolean onItemLongClick(RecyclerView parent, int position, View v) {
		handleLongPress(position);
		return true;
	}

	/**
	 * module is set by LoadFoldersTask, so before the first load completes the title is left
	 * unchanged. Exceptions are logged only when they carry a message.
	 */
	public void updateTitle() {
		try {
			if (this.module != null) {
				String title = ModuleNames.getLocalizedName(appContext, this.module.getName());
				activity.setToolbarTitle(title);
			}
		} catch (Exception ex) {
			if (ex.getMessage() != null) {
				Logger.log(ex);
			}
		}
	}

	/**
	 * Callback listener for the Fragment to notify of a folder selection.
	 */
	public interface FolderSelectListener {
		/**
		 * Called when a folder is selected by the user.
		 */
		void onFolderSelected(MediaStoreItem folder);
	}
}
