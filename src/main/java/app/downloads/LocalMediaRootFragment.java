/*
 * Hosts the local media browser as child fragments inside R.id.local_media_root_frame. On first
 * creation it places a LocalMediaFolderFragment there. When that child reports a folder, it
 * replaces it with a grid of that folder's files: AudioImageGridFragment for audio,
 * MediaGridFragment otherwise. Each grid is pushed on the child back stack, and onResume registers
 * this fragment as the activity's back handler, so Back pops the grid before the activity acts.
 * The module id from its own arguments is passed to every child.
 */
package app.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.BacscMath.R;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.google.android.material.appbar.AppBarLayout;

import app.ui.common.BackPressHandler;

public class LocalMediaRootFragment extends Fragment implements LocalMediaFolderFragment.FolderSelectListener, BackPressHandler {
	private long moduleId;
	private boolean hideTabStrip;
	private ApplicationContext appContext;
	private MainActivity activity;

	/**
	 * Both branches build the same transaction and differ only in the grid class. Adding it to the
	 * back stack lets Back return to the folder list.
	 */
	@Override
	public void onFolderSelected(MediaStoreItem folder) {
		if (activity.isOverlayOpen()) {
			activity.closeOverlay(null, false);
		}

		if (folder.mediaType.equals("Local.Audio")) {
			Fragment fragment = new AudioImageGridFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("MediaStoreItem", folder);
			bundle.putLong("ModuleId", moduleId);
			bundle.putBoolean("HideTabStrip", false);
			fragment.setArguments(bundle);

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// Using the same tag as the folder list means the tag check in onActivityCreated finds
			// whichever child fills the frame.
			ft.replace(R.id.local_media_root_frame, fragment, "LocalMediaRootFragment");
			ft.addToBackStack("LocalMediaRootFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
		} else {
			Fragment fragment = new MediaGridFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("MediaStoreItem", folder);
			bundle.putLong("ModuleId", moduleId);
			bundle.putBoolean("HideTabStrip", false);
			fragment.setArguments(bundle);

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.local_media_root_frame, fragment, "LocalMediaRootFragment");
			ft.addToBackStack("LocalMediaRootFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle parms = getArguments();
		moduleId = parms.getLong("ModuleId");
		// When HideTabStrip is absent, it defaults to true and the tab strip is hidden.
		if (parms.containsKey("HideTabStrip")) {
			hideTabStrip = parms.getBoolean("HideTabStrip");
		} else {
			hideTabStrip = true;
		}

		// Tab
		if (hideTabStrip) {
			activity.setTabStripVisibility(View.GONE);
		}

		// Check if the fragment is already initialized
		if (getChildFragmentManager().findFragmentByTag("LocalMediaRootFragment") == null) {
			// Create the folder list fragment
			LocalMediaFolderFragment firstFragment = new LocalMediaFolderFragment();

			// A retained instance keeps the folder fragment's loaded list and saved scroll state
			// across activity recreation.
			firstFragment.setRetainInstance(true);
			Bundle bundle = new Bundle();
			bundle.putLong("ModuleId", moduleId);
			bundle.putBoolean("HideTabStrip", true);
			firstFragment.setArguments(bundle);

			// Add the fragment to the root frame
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// After recreation the child manager brings back the tagged child, so the check above
			// skips adding a second folder list.
			ft.replace(R.id.local_media_root_frame, firstFragment, "LocalMediaRootFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		activity = (MainActivity) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.media_local_root_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.local_media_root, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Tab
		activity.setBackPressHandler(this);
		// Makes this fragment's options menu, including media_local_root_option_menu, show again
		// on resume.
		this.setMenuVisibility(true);
		AppBarLayout appbarLayout = getActivity().findViewById(R.id.appBarLayout);
		appbarLayout.setExpanded(true);
		activity.setFooterVisibility(View.GONE);

		if (activity.isOverlayOpen()) {
			activity.closeOverlay(null, false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Returns true when Back was used to pop a folder grid; false leaves Back to the activity.
	 * popBackStack runs asynchronously.
	 */
	@Override
	public boolean onBackPressed() {
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

}
