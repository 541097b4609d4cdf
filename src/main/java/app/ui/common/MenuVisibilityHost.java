package app.ui.common;

import androidx.fragment.app.Fragment;

/**
 * The activity that builds the options menu of the fragments registered with it; each call
 * returns whether the registration changed.
 */
public interface MenuVisibilityHost {
    /**
     * Registering a fragment already registered returns false and leaves the menu as it is.
     */
    boolean registerFragment(Fragment fragment);

    boolean unregisterFragment(Fragment fragment);
}
