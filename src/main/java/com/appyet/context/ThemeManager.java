/*
 * Wraps the metadata's theme and turns its colour strings into Android colour ints with
 * Color.parseColor, which throws IllegalArgumentException on a malformed string. applyItemStyle
 * colours a feed row from the app's own colour resources instead. Its choices depend only on
 * whether the theme is dark, whether the item is read, and whether the layout is flat.
 */
package com.appyet.context;

import android.content.res.Resources;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BacscMath.R;
import com.google.android.material.card.MaterialCardView;

/**
 * The theme the metadata gives: dark or light, and its colours.
 */
public class ThemeManager {
    /**
     * Captured once in the constructor, so a later reassignment of metadata.MetadataTheme is not
     * seen here.
     */
    private final Metadata.MetadataTheme theme;

    public ThemeManager(Metadata metadata) {
        this.theme = metadata.MetadataTheme;
    }

    public Metadata.MetadataTheme getTheme() {
        return theme;
    }

    public boolean isDarkTheme() {
        return theme.IsDark;
    }

    public int getThemeColor() {
        return Color.parseColor(theme.ActionBarBgColor);
    }

    public int getPrimaryColor() {
        return Color.parseColor(theme.PrimaryColor);
    }

    public int getAccentColor() {
        return Color.parseColor(theme.AccentColor);
    }

    public int getAccentTextColor() {
        return Color.parseColor(theme.AccentTextColor);
    }

    public int getBadgeBackgroundColor() {
        return Color.parseColor(theme.BadgeBgColor);
    }

    /**
     * Progress uses the accent colour, so the two always match.
     */
    public int progressColor() {
        return getAccentColor();
    }

    public int doneColor() {
        return Color.parseColor(theme.DoneColor);
    }

    /**
     * Colours a feed row for the theme: a read item's texts dimmed; a card's background, flat
     * (no shadow) for the FLAT layouts.
     */
    public void applyItemStyle(boolean isRead, TextView title, TextView pubDate, TextView snippet, TextView podcastText,
                               TextView subtitle, TextView extra1, TextView extra2, TextView extra3,
                               MaterialCardView cardView, RelativeLayout itemFrame, String layoutStyle) {
        // Resources come from the title view, so title must not be null; every other view passed
        // in may be null.
        Resources res = title.getResources();
        // A read item's title takes the footer colour, which dims it to the level of the secondary
        // texts; an unread title gets the title colour.
        int titleColor = res.getColor(isRead ? (theme.IsDark ? R.color.theme_dark_footer : R.color.theme_light_footer)
                : (theme.IsDark ? R.color.theme_dark_title : R.color.theme_light_title));
        int footerColor = res.getColor(theme.IsDark ? R.color.theme_dark_footer : R.color.theme_light_footer);
        title.setTextColor(titleColor);
        // The secondary texts share the footer colour whether the item is read or not, and null
        // entries are skipped for layouts without them.
        for (TextView text : new TextView[] {pubDate, snippet, podcastText, subtitle, extra1, extra2, extra3}) {
            if (text != null) {
                text.setTextColor(footerColor);
            }
        }
        if (cardView != null) {
            cardView.setCardBackgroundColor(res.getColor(theme.IsDark ? R.color.row_background_dark : R.color.card_background_light));
            // Elevation is 2dp converted to pixels by the density, e.g. 2 × 3.0 = 6 px on a
            // density-3 screen; any style containing FLAT gets 0, and a null style counts as not
            // flat.
            cardView.setCardElevation(layoutStyle != null && layoutStyle.contains("FLAT") ? 0 : res.getDisplayMetrics().density * 2);
        }
        if (itemFrame != null) {
            itemFrame.setBackgroundColor(res.getColor(theme.IsDark ? R.color.main_background_dark : R.color.main_background_light));
        }
    }

    public int getBadgeTextColor() {
        return Color.parseColor(theme.BadgeTextColor);
    }
}
