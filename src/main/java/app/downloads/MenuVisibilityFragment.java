/*
 * Decides which fragments in a nested tree contribute options menus. Each fragment is registered
 * with the host activity, which must implement MenuVisibilityHost, only while it wants a menu, is
 * user-visible and resumed, and every ancestor is too. setHasOptionsMenu, setUserVisibleHint and
 * pause/resume pass changes down the tree. A parent records the children that registered through
 * it and unregisters them when it hides, and on showing it asks each MenuVisibilityFragment child
 * to check again.
 */
package app.downloads;

import android.util.Log;

import androidx.fragment.app.Fragment;

import app.ui.common.MenuVisibilityHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuVisibilityFragment extends Fragment {
	private static final String TAG = MenuVisibilityFragment.class.getSimpleName();

	/**
	 * Whether this fragment wants a menu; only setHasOptionsMenu sets it, and super is not called
	 * there.
	 */
	private boolean menuVisible;

	/**
	 * Children that registered with the host through this parent; being a set, a child registered
	 * twice is held once.
	 */
	private final Set<MenuVisibilityFragment> childFragments = new HashSet<MenuVisibilityFragment>();

	@Override
	public void onPause() {
		super.onPause();
		// Only a fragment that wanted a menu has anything to unregister on pause.
		if (menuVisible) {
			unregisterFromParent();
		}
		hideChildren();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers only when the whole ancestor chain is visible and resumed.
		if (menuVisible && isMenuVisibleInHierarchy()) {
			registerWithParent();
		}
		showChildren();
	}

	@Override
	public void setHasOptionsMenu(boolean hasMenu) {
		menuVisible = hasMenu;
		if (hasMenu && isMenuVisibleInHierarchy()) {
			registerWithParent();
		} else {
			unregisterFromParent();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The old hint is read before super changes it, so an unchanged hint returns without
		// touching registrations.
		final boolean currentlyVisible = getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);

		if (currentlyVisible == isVisibleToUser) {
			return;
		}

		if (menuVisible) {
			if (isVisibleToUser && isMenuVisibleInHierarchy()) {
				registerWithParent();
			} else {
				unregisterFromParent();
			}
		}

		if (isVisibleToUser) {
			showChildren();
		} else {
			hideChildren();
		}
	}

	/**
	 * ANDs visible-and-resumed up the parent chain. A plain Fragment parent ends the chain and is
	 * checked only for its own hint and resumed state. For example, a resumed, visible child under
	 * a paused MenuVisibilityFragment parent gives false.
	 */
	private boolean isMenuVisibleInHierarchy() {
		boolean visible = getUserVisibleHint() && isResumed();
		Fragment parent = getParentFragment();
		if (parent != null) {
			if (parent instanceof MenuVisibilityFragment) {
				visible = visible && ((MenuVisibilityFragment) parent).isMenuVisibleInHierarchy();
			} else {
				Log.w(TAG, String.format("non-%s in the hierarchy, can't grant menu will" + " work correctly in every situation: %s", TAG, parent.getClass().getSimpleName()));

				visible = visible && parent.getUserVisibleHint() && parent.isResumed();
			}
		}

		return visible;
	}

	private void registerWithParent() {
		// The child joins the parent's set only when registerFragment returns true and the parent
		// is a MenuVisibilityFragment.
		if (((MenuVisibilityHost) getActivity()).registerFragment(this) && getParentFragment() instanceof MenuVisibilityFragment) {
			((MenuVisibilityFragment) getParentFragment()).addChildFragment(this);
		}
	}

	private void unregisterFromParent() {
		if (((MenuVisibilityHost) getActivity()).unregisterFragment(this)) {
			if (getParentFragment() instanceof MenuVisibilityFragment) {
				((MenuVisibilityFragment) getParentFragment()).removeChildFragment(this);
			}
		}
	}

	private void addChildFragment(MenuVisibilityFragment child) {
		childFragments.add(child);
	}

	private void removeChildFragment(MenuVisibilityFragment child) {
		childFragments.remove(child);
	}

	/**
	 * Asks each MenuVisibilityFragment child to register again if its chain is now visible. Plain
	 * child fragments that have a menu only get a warning, and any exception ends the pass
	 * silently.
	 */
	private void showChildren() {
		try {
			final List<Fragment> fragments = getChildFragmentManager().getFragments();
			if (fragments == null) {
				return;
			}

			if (fragments.size() == 0) {
				return;
			}
			for (Fragment fragment : fragments) {
				if (fragment == null) {
					continue;
				}

				if (fragment instanceof MenuVisibilityFragment) {
					((MenuVisibilityFragment) fragment).updateMenuVisibility();
				} else {
					if (fragment.hasOptionsMenu()) {
						Log.w(TAG, String.format("non-%s in the hierarchy, can't grant menu will" + " work correctly in every situation: %s", TAG, fragment.getClass().getSimpleName()));
					}
				}
			}
		} catch (Exception ex) {

		}

	}

	private void hideChildren() {
		if (childFragments.size() == 0) {
			return;
		}

		// Each child removes itself from this set as it unregisters, so the loop runs over a copy.
		for (MenuVisibilityFragment child : new HashSet<MenuVisibilityFragment>(childFragments)) {
			child.hideFromParent();
		}
		// Clearing afterwards drops any child whose unregisterFragment returned false and so left
		// it in the set.
		childFragments.clear();
	}

	private void updateMenuVisibility() {
		if (menuVisible && isMenuVisibleInHierarchy()) {
			registerWithParent();
		}
	}

	/**
	 * Called by a hiding parent; unregistering also removes this fragment from that parent's set.
	 */
	private void hideFromParent() {
		unregisterFromParent();
	}
}
