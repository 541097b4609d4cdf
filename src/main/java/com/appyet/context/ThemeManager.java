package com.appyet.context;

import android.graphics.Color;

/**
 * The theme the metadata gives: dark or light, and its colours.
 */
public class ThemeManager {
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

    public int getBadgeTextColor() {
        return Color.parseColor(theme.BadgeTextColor);
    }
}
