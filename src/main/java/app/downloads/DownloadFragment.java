/*
 * Lists the files that appContext.fileManager returns in a grid of rows and lets the user refresh,
 * re-sort, share, delete, open or cancel them. LoadFilesTask reads the saved sort order, fetches
 * the files in the background, and then calls setupLayout(true, result) to build a new adapter,
 * and a layout manager if none is set, before attaching the adapter. If the result is null or
 * empty, the empty view is shown instead. A tap on a row opens a preview, and a long press or the
 * adapter's own item click opens showFileMenu. isDownloading writes downloadId and cancelDownload
 * reads it, so a cancel only works after a menu has been built for that row. onCreate must run
 * before onActivityCreated and the menu callbacks, because it sets appContext, which they use.
 */
package app.downloads;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.BacscMath.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.ListSpacingDecoration;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.data.FileManager;
import app.feed.adapter.FileListAdapter;
import app.core.util.ColorUtils;
import app.core.util.DisplayUtils;
import app.core.util.Logger;
import app.core.util.BackgroundTask;
import app.core.util.IconTinter;
import app.core.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Is its own swipe-to-refresh listener and the scroll-callback target of its list, so onRefresh
 * and the motion callbacks below are called by those views.
 */
public class DownloadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
    public MultiSwipeRefreshLayout swipeRefresh;
    public ObservableRecyclerView recyclerView;
    public TextView emptyView;
    public FileListAdapter adapter;
    public ApplicationContext appContext;
    public MainActivity mainActivity;
    /**
     * Layout manager state saved when the orientation changes; setupLayout restores it once into
     * the next manager it creates and then clears it.
     */
    public Parcelable listState;
    /**
     * Stays -1 until onConfigurationChanged first runs, so until then getSpacing takes its
     * portrait branch.
     */
    public int lastOrientation = -1;
    /**
     * Id of the running download whose title matched the file last checked by isDownloading, or -1
     * when that check found none.
     */
    public int downloadId = -1;
    /**
     * Opens a preview of the file at the clicked position and does nothing when the adapter has no
     * file there.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = adapter.getItem(position);
            if (file != null) {
                openPreview(file);
            }
        }
    };

    /**
     * Reached through setupListeners; only the position is used.
     */
    private void onRowClick(RecyclerView parent, int position, View view) {
        openItem(position);
    }

    /**
     * Returns true, reporting the long press as handled once the row menu has been shown.
     */
    private boolean onRowLongClick(RecyclerView parent, int position, View view) {
        onRowMenu(position);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing a null parent means the layout-parameter attributes on the root of recycler_list
        // are not applied against container.
        return inflater.inflate(R.layout.recycler_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        this.swipeRefresh = getView().findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setOnRefreshListener(this);
        this.emptyView = getView().findViewById(R.id.empty);
        this.recyclerView = getView().findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setScrollViewCallbacks(this);

        // The list background colour follows the theme; appContext must already be set by onCreate
        // at this point.
        if (appContext.themeManager.isDarkTheme()) {
            view.findViewById(R.id.recycler_layout).setBackgroundColor((getResources().getColor(R.color.main_background_dark)));
        } else {
            view.findViewById(R.id.recycler_layout).setBackgroundColor((getResources().getColor(R.color.main_background_light)));
        }

        // First load of the list; onResume then calls checkPermRefresh, which can start a second
        // load.
        new LoadFilesTask().execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The layout manager is dropped only when the orientation changes, so the setupLayout
            // call below builds a new one with a column count for the new width and restores the
            // saved scroll state into it.
            int currentOrientation = newConfig.orientation;
            if (currentOrientation != lastOrientation) {
                lastOrientation = currentOrientation;
                if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                    listState = recyclerView.getLayoutManager().onSaveInstanceState();
                }
                recyclerView.setLayoutManager(null);
            }
            // With isRecreated false the existing adapter is kept and only its click listener is
            // set again; any exception here, including one from a missing adapter, is logged.
            setupLayout(false, null);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext and mainActivity are used by almost every later callback, so they are cast
        // once here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) this.getActivity();

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_option_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_refresh);
        // On a white action bar the refresh icon is tinted grey600, and on any other colour it is
        // tinted white. The drawable is the same in both branches.
        if (ColorUtils.parseColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
            item.setIcon(R.drawable.refresh);
            IconTinter.tintMenuItem(appContext, item, R.color.grey600);
        } else {
            item.setIcon(R.drawable.refresh);
            IconTinter.tintMenuItem(appContext, item, R.color.white);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each action starts its own work and then falls through to the superclass call, whose
        // result is returned.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                new LoadFilesTask().execute();
                break;

            case R.id.menu_sortby:
                showSortDialog();
                break;

            case R.id.menu_cancel_all:
                cancelAllDownloads();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermRefresh();
    }

    /**
     * Ties this method to request code 1029, the same code used in the permission request below.
     */
    @AfterPermissionGranted(1029)
    private void checkPermRefresh() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            new LoadFilesTask().execute();
        } else {
            // A null rationale is passed, so no explanation string is supplied with the request.
            EasyPermissions.requestPermissions(getActivity(), null, 1029, perms);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden after a fixed 1000 ms, whether or not the load started below has
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);

        new LoadFilesTask().execute();
    }

    /**
     * Queries DownloadManager for downloads in the running state and removes each by its id; the
     * cursor is closed after the loop.
     */
    public final void cancelAllDownloads() {
        DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cur = dm.query(query);

        while (cur.moveToNext()) {
            int id = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_ID));
            dm.remove(id);
        }
        cur.close();
    }

    /**
     * position is not read; the id comes from the isDownloading call made when showFileMenu built
     * the menu. Errors are logged rather than thrown.
     */
    public final void cancelDownload(int position) {
        try {
            if (downloadId != -1) {
                DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.remove(downloadId);
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Removes from index 0 until none are left, so building a new layout manager does not stack a
     * second spacing decoration.
     */
    public final void clearItemDecorations() {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    public final void setupLayout(boolean isRecreated, List<File> fileList) {
        int gridColumnCount = 1;

        // pick the column count from the screen width in dp
        if (this.getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            // Width in dp sets the columns, for example 1080 px at density 2.625 is about 411 dp
            // and gives 1 column, 1920 px is about 731 dp and gives 2, and 900 dp or more gives 3.
            float dpWidth = outMetrics.widthPixels / density;

            if (dpWidth >= 600) {
                gridColumnCount = 2;
            }
            if (dpWidth >= 900) {
                gridColumnCount = 3;
            }
        }

        // Only LoadFilesTask passes true with a list; the configuration-change path passes false
        // and reuses the adapter from the last load.
        if (isRecreated) {
            if (this.appContext.themeManager.isDarkTheme()) {
                adapter = new FileListAdapter(appContext, fileList, R.layout.download_row_dark);
            } else {
                adapter = new FileListAdapter(appContext, fileList, R.layout.download_row_light);
            }
        }

        // An item click reported by the adapter opens the same menu as a long press.
        adapter.setItemClickListener(new FileListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                showFileMenu(position);
            }
        });

        // A manager is built only on the first load or after onConfigurationChanged cleared it;
        // later loads keep the current manager, decorations and listeners.
        if (this.recyclerView.getLayoutManager() == null) {
            GridLayoutManager manager = new GridLayoutManager(appContext, gridColumnCount);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // every item takes a single column
                    if (adapter == null) {
                        return 1;
                    }
                    // The view type is read but not used; every position takes one column.
                    adapter.getItemViewType(position);
                    return 1;
                }
            });
            // Restores the scroll position saved in onConfigurationChanged and clears it so it is
            // applied only once.
            if (listState != null) {
                manager.onRestoreInstanceState(listState);
                listState = null;
            }
            this.recyclerView.setLayoutManager(manager);

            // remove item decorations
            clearItemDecorations();

            // add list spacing
            int spacing = getSpacing();
            // The first spacing argument is 0 dp and the other two are the value from getSpacing.
            this.recyclerView.addItemDecoration(new ListSpacingDecoration(DisplayUtils.dpToPx(appContext, 0f), spacing, spacing));

            // Listeners are attached only together with a new manager.
            setupListeners();
        }
    }

    /**
     * Returns the spacing in pixels: 48 dp in landscape or 56 dp otherwise, plus 50 dp more (98 or
     * 106) when the fragment sits inside a parent fragment.
     */
    public int getSpacing() {
        if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getParentFragment() != null) {
                return DisplayUtils.dpToPx(appContext, 98f);
            } else {
                return DisplayUtils.dpToPx(appContext, 48f);
            }
        } else {
            if (getParentFragment() != null) {
                return DisplayUtils.dpToPx(appContext, 106f);
            } else {
                return DisplayUtils.dpToPx(appContext, 56f);
            }
        }
    }

    /**
     * Loads the file list off the main thread and shows it, or shows the empty view, once the load
     * is done.
     */
    public class LoadFilesTask extends BackgroundTask<Void, Void, List<File>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<File> doInBackground(Void... params) {
            try {
                // Sort order 0, 1 and 2 map to name, date and size; any other value, or an
                // exception, falls through to null, which shows the empty view.
                if (appContext.preferences.getFileSortOrder() == 0) {
                    return appContext.fileManager.getFiles(FileManager.SortField.Name);
                } else if (appContext.preferences.getFileSortOrder() == 1) {
                    return appContext.fileManager.getFiles(FileManager.SortField.Date);
                } else if (appContext.preferences.getFileSortOrder() == 2) {
                    return appContext.fileManager.getFiles(FileManager.SortField.Size);
                }
            } catch (Exception ex) {
                Logger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(List<File> result) {
            super.onPostExecute(result);

            // A null result and an empty list are handled the same way: the list is hidden and the
            // empty view is shown.
            if (result == null || result.size() <= 0) {
                getRecyclerView().setVisibility(View.GONE);
                getEmptyView().setVisibility(View.VISIBLE);
            } else {
                // Every load builds the adapter on its result, so a sort change or a refresh shows.
                setupLayout(true, result);
                // setupLayout has just replaced the adapter field, so the view gets the new list.
                getRecyclerView().setAdapter(getAdapter());
                getRecyclerView().setVisibility(View.VISIBLE);
                getEmptyView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a menu with three entries: share, then cancel or delete depending on whether a
     * download is running, then open as. tags runs in parallel with options so a selected index
     * maps to its action.
     */
    public void showFileMenu(int position) {
        List<String> options = new ArrayList<String>();
        final List<String> tags = new ArrayList<String>();

        options.add(getResources().getString(R.string.share));
        tags.add("SHARE");

        // Also sets downloadId, which the cancel choice below depends on.
        if (isDownloading(position)) {
            options.add(getResources().getString(R.string.cancel_download));
            tags.add("CANCEL_DOWNLOAD");
        } else {
            options.add(getResources().getString(R.string.delete));
            tags.add("DELETE");
        }

        options.add(getResources().getString(R.string.open_as));
        tags.add("OPEN_AS");

        String[] optionArray = new String[options.size()];
        options.toArray(optionArray);

        MaterialDialog.Builder dlg = new MaterialDialog.Builder(getActivity());
        dlg.items(optionArray);
        dlg.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // which is the index of the chosen entry, so it selects the matching tag.
                String tag = tags.get(which);
                if (tag.equals("SHARE")) {
                    shareFileAt(position);
                } else if (tag.equals("DELETE")) {
                    confirmDelete(position);
                } else if (tag.equals("CANCEL_DOWNLOAD")) {
                    cancelDownload(position);
                } else  if (tag.equals("OPEN_AS")) {
                    // Open-as needs the file, so a position with no file does nothing.
                    File file = adapter.getItem(position);
                    if (file != null) {
                        openAsDialog(file);
                    }
                }
                // The dialog is dismissed after every choice, including one that opens another
                // dialog.
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Compares the file's name with the title of each running download. The first match stores its
     * id in downloadId and returns true. For example, a.pdf with a running download titled a.pdf
     * and id 42 sets downloadId to 42. Without a match, downloadId is reset to -1.
     */
    public final boolean isDownloading(int position) {
        File file = adapter.getItem(position);
        if (file == null) {
            return false;
        }

        DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cur = dm.query(query);

        while (cur.moveToNext()) {
            String title = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_TITLE));
            int id = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_ID));
            if (file.getName().equals(title)) {
                downloadId = id;
                cur.close();
                return true;
            }
        }
        cur.close();
        downloadId = -1;
        return false;
    }

    public final void openItem(int position) {
        // Row taps skip the menu and go straight to openPreview.
        File file = adapter.getItem(position);
        openPreview(file);
    }

    public final void onRowMenu(int position) {
        showFileMenu(position);
    }

    private FileListAdapter getAdapter() {
        return adapter;
    }

    private ObservableRecyclerView getRecyclerView() {
        return recyclerView;
    }

    private TextView getEmptyView() {
        return emptyView;
    }

    public final void shareFileAt(int position) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            File file = adapter.getItem(position);
            if (file == null) {
                return;
            }
            // Any file type may be shared; the authority must match a FileProvider declared for
            // the package name plus ".provider", or getUriForFile throws.
            sharingIntent.setType("*/*");
            Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            // The receiving app gets read access only through this content URI grant.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public final void openPreview(File file) {
        try {
            // Picks the handler by a substring of the MIME type. Video and audio go to the app's
            // media player, images open the image viewer, and any other known type opens an
            // ACTION_VIEW chooser. A null or empty type opens openAsDialog.
            String mimeType = MimeTypes.getMimeType(file.getPath());
            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.contains("video")) {
                   appContext.mediaPlayer.playFile(file);
                } else if (mimeType.contains("audio")) {
                   appContext.mediaPlayer.playFile(file);
                } else if (mimeType.contains("image")) {
                    // position counts images only, so selectedPosition is an index into imageLinks
                    // and not into the adapter. For example, with rows a.txt, b.jpg and c.png,
                    // tapping c.png gives imageLinks [b.jpg, c.png] and selectedPosition 1.
                    ArrayList<String> imageLinks = new ArrayList<String>();
                    int position = 0;
                    int selectedPosition = 0;
                    for (int i = 0; i < getAdapter().getItemCount(); i++) {
                        File item = getAdapter().getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String path = item.getPath();
                        String mime = MimeTypes.getMimeType(path);
                        // A row of unknown type is no image.
                        if (mime != null && mime.contains("image")) {
                            imageLinks.add(path);
                            if (path.equals(file.getPath())) {
                                selectedPosition = position;
                            }
                            position++;
                        }
                    }
                    // The viewer receives the image paths, the tapped index and empty share
                    // extras.
                    Intent intent = new Intent(appContext, ImageViewerActivity.class);
                    intent.putExtra("SHARE_TITLE", "");
                    intent.putExtra("SHARE_URL", "");
                    intent.putExtra("SHOW_GALLERY_BUTTON", true);
                    intent.putExtra("SELECTED_POSITION", selectedPosition);
                    intent.putExtra("SHOW_DOWNLOAD", false);
                    intent.putStringArrayListExtra("IMAGE_LINKS", imageLinks);
                    startActivityForResult(intent, 10013);
                } else {
                    // Types other than video, audio and image are handed to other apps through a
                    // content URI with read permission.
                    Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                    viewFileIntent.setDataAndType(photoURI, mimeType);
                    viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(viewFileIntent, ""));
                }
            } else {
                openAsDialog(file);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public final void openAsDialog(File file) {
        try {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.open_as)
                    .items(R.array.open_as)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                default: {
                                    launchViewIntent(file, "*/*");
                                    break;
                                }
                                case 0: {
                                    launchViewIntent(file, "text/*");
                                    break;
                                }
                                case 1: {
                                    launchViewIntent(file, "audio/*");
                                    break;
                                }
                                case 2: {
                                    launchViewIntent(file, "video/*");
                                    break;
                                }
                                case 3: {
                                    launchViewIntent(file, "image/*");
                                    break;
                                }
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * setDataAndType below sets both the URI and the type, so it fixes the type the chooser
     * receives.
     */
    public final void launchViewIntent(File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);

        Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(photoURI, mimeType);
        startActivity(Intent.createChooser(intent, getString(R.string.open_as)));
    }

    /**
     * Asks before deleting. Only the positive button acts: it removes the file from the adapter,
     * deletes it from storage, and refreshes the list. position is the one captured when the menu
     * was opened.
     */
    public final void confirmDelete(final int position) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        File file = adapter.getItem(position);
                        if (file != null) {
                            adapter.removeFile(file);
                            file.delete();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.confirm_message).setPositiveButton(getString(R.string.ok), dialogClickListener)
                    .setNegativeButton(getString(R.string.cancel), dialogClickListener).show();

        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The checked item is the stored sort index, and the chosen index is stored as-is, so the
     * entries of sort_file_entries must be in the order name, date, size that LoadFilesTask
     * expects.
     */
    public final void showSortDialog() {
        try {
            CharSequence[] items = getResources().getTextArray(R.array.sort_file_entries);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            int currentValue = appContext.preferences.getFileSortOrder();

            builder.setSingleChoiceItems(items, currentValue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    appContext.preferences.setFileSortOrder(item);
                    // The list is reloaded right away so the new order shows.
                    new LoadFilesTask().execute();
                    dialog.dismiss();
                }
            }).show();

        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * A tap goes to onRowClick and then to the preview, and a long press goes to onRowLongClick
     * and then to the file menu.
     */
    public final void setupListeners() {
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(( (parent, position, view) -> onRowClick(parent, position, view)));
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(((parent, position, view) -> onRowLongClick(parent, position, view)));
    }

    /**
     * Required by the scroll callback interface; down events need no action here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Scrolling up hides the toolbar and the player view, and scrolling down shows both. Each
     * happens only when the toolbar is in the other state, so the player view follows the toolbar.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (mainActivity.isToolbarShown()) {
                mainActivity.hideToolbar(null);
                appContext.mediaPlayer.hidePlayerView();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarShown()) {
                mainActivity.showToolbar(null);
                appContext.mediaPlayer.showPlayerView();
            }
        }
    }

    /**
     * Required by the scroll callback interface; only the up or cancel event is used.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }
}
