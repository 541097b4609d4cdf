/*
 * A bottom sheet that lets the user pick one of thirteen feed layout strings for a single module
 * and shows which one is current. The caller must assign module and moduleId before the view is
 * created, because onCreateView reads the module's stored layout and falls back to the default
 * layout preference when that is empty. Each layout button runs the same sequence: clear every
 * highlight, mark itself, notify the optional LayoutListener, then store the string for moduleId
 * through moduleManager. Checking the apply-to-all toggle reveals the save button, which makes the
 * current layout the default, resets module layouts, dismisses the sheet and reports
 * onSaveComplete.
 */
package app.downloads;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BacscMath.R;
import com.appyet.data.Module;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.button.MaterialButton;

/**
 * All state lives in public fields that the caller or onCreateView fills in. The button fields
 * stay null until onCreateView runs, so clearSelection, applyCheckedState and the select methods
 * may only be called after the view exists.
 */
public class FeedLayoutDialog extends BaseBottomSheetDialog {
    /**
     * One floating button per layout string, thirteen in all. Each is found by id in onCreateView
     * and paired with exactly one string in its click handler.
     */
    public FloatingActionButton listButton;
    public FloatingActionButton listRichButton;
    public FloatingActionButton cardListButton;
    public FloatingActionButton cardFlatButton;
    public FloatingActionButton cardMagazineButton;
    public FloatingActionButton cardMagazineFlatButton;
    public FloatingActionButton cardMagazineX2Button;
    public FloatingActionButton cardMagazineFlatX2Button;
    public FloatingActionButton cardMagazineX3Button;
    public FloatingActionButton cardMagazineFlatX3Button;
    public FloatingActionButton tileButton;
    public FloatingActionButton gridButton;
    public FloatingActionButton gridCompactButton;

    /**
     * Toggle button whose checked state drives both applyToAll and the save button's visibility.
     */
    public MaterialButton applyToAllButton;

    /**
     * Only visible while applyToAll is true; pressing it applies the current layout to every
     * module.
     */
    public MaterialButton saveButton;

    /**
     * Current layout string. It starts as the module's stored value or the default preference, and
     * each button click overwrites it with that button's constant.
     */
    public String layout;

    /**
     * Key passed to moduleManager.setModuleLayout on every pick. It is not derived from module
     * here, so the caller sets it separately.
     */
    public Long moduleId;

    /**
     * Source of the starting layout; it is read once in onCreateView and must be non-null by then.
     */
    public Module module;

    /**
     * Optional observer; every call to it is guarded by a null check, so leaving it unset only
     * skips the notifications.
     */
    public LayoutListener listener;

    /**
     * Mirrors the toggle's checked state and is updated each time the toggle changes.
     */
    public boolean applyToAll;

    /**
     * Callbacks to the host: onLayoutChanged fires on every button pick, onSaveComplete fires once
     * after the save button dismisses the sheet.
     */
    public interface LayoutListener {
        void onLayoutChanged(String layout);

        void onSaveComplete();
    }

    /**
     * Returns a bare instance with no arguments bundled. module, moduleId and listener must be
     * assigned on the returned object before it is shown.
     */
    public static FeedLayoutDialog newInstance() {
        return new FeedLayoutDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // This base-class flag is cleared before delegating, so it already holds false when
        // super.onCreateDialog builds the dialog.
        expanded = false;
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.feeditem_switch_layout, container, false);

        // The rounded top frame is given a dark or light background to match the active theme.
        // applyCheckedState and the save button repeat the same theme check.
        if(app.themeManager.isDarkTheme()) {
            view.findViewById(R.id.bottom_sheet_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_dark);
        } else {
            view.findViewById(R.id.bottom_sheet_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_light);
        }
        
        listButton = view.findViewById(R.id.fabList);
        listRichButton = view.findViewById(R.id.fabListRich);
        cardListButton = view.findViewById(R.id.fabCardList);
        cardFlatButton = view.findViewById(R.id.fabCardFlat);
        cardMagazineButton = view.findViewById(R.id.fabCardMag);
        cardMagazineFlatButton = view.findViewById(R.id.fabCardMagFlat);
        cardMagazineX2Button = view.findViewById(R.id.fabCardMagX2);
        cardMagazineFlatX2Button = view.findViewById(R.id.fabCardMagX2Flat);
        cardMagazineX3Button = view.findViewById(R.id.fabCardMagX3);
        cardMagazineFlatX3Button = view.findViewById(R.id.fabCardMagX3Flat);
        tileButton = view.findViewById(R.id.fabTile);
        gridButton = view.findViewById(R.id.fabGrid);
        gridCompactButton = view.findViewById(R.id.fabGridCompact);

        // This dereferences module directly, so a sheet shown without module set fails here. An
        // empty or null stored layout falls through to the app-wide default.
        this.layout = this.module.getLayout();
        if (TextUtils.isEmpty(this.layout)) {
            this.layout = app.preferences.getDefaultLayout();
        }

        // Highlights the button whose string matches the starting layout, using only its colour
        // and not setSelected. For example, a stored layout of "" with a default of "GRID" colours
        // gridButton. A string that matches none of the thirteen leaves every button in its normal
        // colour.
        if (this.layout.equals("LIST")) {
            listButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("LIST_RICH")) {
            listRichButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_LIST")) {
            cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_FLAT")) {
            cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_MAGAZINE")) {
            cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_MAGAZINE_FLAT")) {
            cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_MAGAZINE_X2")) {
            cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_MAGAZINE_FLAT_X2")) {
            cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_MAGAZINE_X3")) {
            cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("CARD_MAGAZINE_FLAT_X3")) {
            cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("TILE")) {
            tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("GRID")) {
            gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (this.layout.equals("GRID_COMPACT")) {
            gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        }

        // Most buttons delegate to a private select method. listRichButton and cardListButton run
        // the same steps inline instead.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectList(v);

            }
        });

        // Same order as the select methods: clearing first makes sure the old highlight is reset
        // before this button is coloured, so only one button ever shows the pressed colour.
        listRichButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                listRichButton.setSelected(true);
                layout = "LIST_RICH";
                listRichButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
                if (listener != null) {
                    listener.onLayoutChanged(layout);
                }
                // The pick is saved for this module right away, with no confirm step, so closing
                // the sheet afterwards keeps the change.
                app.moduleManager.setModuleLayout(moduleId, layout);
            }
        });

        cardListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                cardListButton.setSelected(true);
                layout = "CARD_LIST";
                cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
                if (listener != null) {
                    listener.onLayoutChanged(layout);
                }
                app.moduleManager.setModuleLayout(moduleId, layout);
            }
        });

        cardFlatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCardFlat(v);

            }
        });

        cardMagazineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCardMagazine(v);
            }
        });

        cardMagazineFlatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCardMagazineFlat(v);
            }
        });

        cardMagazineX2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCardMagazineX2(v);
            }
        });

        cardMagazineFlatX2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCardMagazineFlatX2(v);
            }
        });

        cardMagazineX3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCardMagazineX3(v);
            }
        });

        cardMagazineFlatX3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCardMagazineFlatX3(v);
            }
        });

        tileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTile(v);

            }
        });

        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGrid(v);
            }
        });

        gridCompactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGridCompact(v);
            }
        });

        applyToAllButton = view.findViewById(R.id.bottom_sheet_apply_to_all);
        // Registered before saveButton is looked up, but it only runs on a checked change, after
        // onCreateView has assigned saveButton.
        applyToAllButton.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                // Restyles the toggle for the new state before the flag and the save button's
                // visibility follow it.
                applyCheckedState(isChecked);
                applyToAll = isChecked;
                // The save button is only shown while "apply to all" is checked
                saveButton.setVisibility(applyToAll ? View.VISIBLE : View.GONE);
            }
        });

        // Tinted per theme to match the toggle's styling.
        saveButton = view.findViewById(R.id.bottom_sheet_save);
        if(app.themeManager.isDarkTheme()) {
                saveButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_dark));
        } else {
                saveButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_light));
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Apply to all happens in three steps: store the current layout as the default,
                // then reset the per-module layouts. After the reset, modules without their own
                // value resolve to the new default, the same fallback onCreateView uses.
                app.preferences.setDefaultLayout(layout);

                app.moduleManager.resetModuleLayouts();

                // The sheet is dismissed before the listener runs, so onSaveComplete sees the
                // dialog already closing.
                dismiss();
                
                if (listener != null) {
                    listener.onSaveComplete();
                }
            }
        });

        //update state
        applyCheckedState(false);

        return view;
    }

    /**
     * Sets the icon and background tint from both the checked state and the theme, while the text
     * and icon colour depend only on the theme. setChecked comes last. When this runs from the
     * toggle's own listener it passes the value the button already has; the initial call passes
     * false.
     */
    public void applyCheckedState(boolean isChecked) {
        if (isChecked) {
            applyToAllButton.setIconResource(R.drawable.check_circle_outline);
            if (app.themeManager.isDarkTheme()) {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_dark));
            } else {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_light));
            }
        } else {
            applyToAllButton.setIconResource(R.drawable.label_variant_outline);
            if (app.themeManager.isDarkTheme()) {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_dark));
            } else {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_light));
            }
        }
        if (app.themeManager.isDarkTheme()) {
            applyToAllButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_dark));
            applyToAllButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_dark));
        } else {
            applyToAllButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_light));
            applyToAllButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_light));
        }
        applyToAllButton.setChecked(isChecked);
    }

    /**
     * Pattern shared by every select method: clear all thirteen buttons, mark this one selected
     * and pressed-coloured, set layout, notify the listener, then save the layout for moduleId.
     * The view argument is not read.
     */
    private void selectList(View view) {
        clearSelection();
        listButton.setSelected(true);
        layout = "LIST";
        listButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence for "GRID"; the listener sees the new string before moduleManager stores it.
     */
    private void selectGrid(View view) {
        clearSelection();
        gridButton.setSelected(true);
        layout = "GRID";
        gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "GRID_COMPACT" for moduleId.
     */
    private void selectGridCompact(View view) {
        clearSelection();
        gridCompactButton.setSelected(true);
        layout = "GRID_COMPACT";
        gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "TILE" for moduleId.
     */
    private void selectTile(View view) {
        clearSelection();
        tileButton.setSelected(true);
        layout = "TILE";
        tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "CARD_FLAT" for moduleId.
     */
    private void selectCardFlat(View view) {
        clearSelection();
        cardFlatButton.setSelected(true);
        layout = "CARD_FLAT";
        cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "CARD_MAGAZINE" for moduleId.
     */
    private void selectCardMagazine(View view) {
        clearSelection();
        cardMagazineButton.setSelected(true);
        layout = "CARD_MAGAZINE";
        cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "CARD_MAGAZINE_FLAT" for moduleId.
     */
    private void selectCardMagazineFlat(View view) {
        clearSelection();
        cardMagazineFlatButton.setSelected(true);
        layout = "CARD_MAGAZINE_FLAT";
        cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "CARD_MAGAZINE_X2" for moduleId.
     */
    private void selectCardMagazineX2(View view) {
        clearSelection();
        cardMagazineX2Button.setSelected(true);
        layout = "CARD_MAGAZINE_X2";
        cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "CARD_MAGAZINE_FLAT_X2" for moduleId.
     */
    private void selectCardMagazineFlatX2(View view) {
        clearSelection();
        cardMagazineFlatX2Button.setSelected(true);
        layout = "CARD_MAGAZINE_FLAT_X2";
        cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "CARD_MAGAZINE_X3" for moduleId.
     */
    private void selectCardMagazineX3(View view) {
        clearSelection();
        cardMagazineX3Button.setSelected(true);
        layout = "CARD_MAGAZINE_X3";
        cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Same sequence, storing "CARD_MAGAZINE_FLAT_X3" for moduleId.
     */
    private void selectCardMagazineFlatX3(View view) {
        clearSelection();
        cardMagazineFlatX3Button.setSelected(true);
        layout = "CARD_MAGAZINE_FLAT_X3";
        cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        if (listener != null) {
            listener.onLayoutChanged(layout);
        }
        app.moduleManager.setModuleLayout(moduleId, layout);
    }

    /**
     * Resets every one of the thirteen buttons to unselected and the normal colour, whichever one
     * was highlighted before, including the colour-only highlight set in onCreateView. A new
     * layout button must be added here too, or its highlight would remain after another pick.
     */
    public final void clearSelection() {
        listButton.setSelected(false);
        listButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        listRichButton.setSelected(false);
        listRichButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardListButton.setSelected(false);
        cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardFlatButton.setSelected(false);
        cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardMagazineButton.setSelected(false);
        cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardMagazineFlatButton.setSelected(false);
        cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardMagazineX2Button.setSelected(false);
        cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardMagazineFlatX2Button.setSelected(false);
        cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardMagazineX3Button.setSelected(false);
        cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        cardMagazineFlatX3Button.setSelected(false);
        cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        tileButton.setSelected(false);
        tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        gridButton.setSelected(false);
        gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));

        gridCompactButton.setSelected(false);
        gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
    }

}
