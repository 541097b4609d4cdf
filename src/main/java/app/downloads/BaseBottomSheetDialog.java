/*
 * Base for bottom sheets that keeps the application object in app and opens the sheet fully
 * expanded unless expanded is cleared.
 */
package app.downloads;

import android.app.Dialog;
import android.os.Bundle;

import com.appyet.context.ApplicationContext;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet of the app: app is the application; expanded opens the sheet at full height.
 */
public class BaseBottomSheetDialog extends BottomSheetDialogFragment {
    public ApplicationContext app;
    public boolean expanded = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the application object is an
        // ApplicationContext.
        app = (ApplicationContext) requireActivity().getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // expanded is read only when the dialog is built, so it must be set before the sheet is
        // shown.
        if (expanded) {
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }
}
