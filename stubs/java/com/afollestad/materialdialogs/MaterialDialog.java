/*
 * Stand-in for the material-dialogs library (its served versions need the pre-androidx support
 * library, which no registry here serves): a list dialog with the members the app calls, handed
 * on to the Material alert dialog.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * This stub wraps an AlertDialog instead of being a Dialog itself, unlike the library's
 * MaterialDialog, which extends Dialog; only dismiss is exposed here.
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    private MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private ListCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public Builder itemsCallback(ListCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog[] shown = new MaterialDialog[1];
            AlertDialog alert = new MaterialAlertDialogBuilder(context).setTitle(title)
                    .setItems(items, (d, which) -> {
                        if (callback != null) {
                            ListView list = shown[0].dialog.getListView();
                            View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
                            callback.onSelection(shown[0], itemView, which, items[which]);
                        }
                    }).create();
            shown[0] = new MaterialDialog(alert);
            alert.show();
            return shown[0];
        }
    }
}
