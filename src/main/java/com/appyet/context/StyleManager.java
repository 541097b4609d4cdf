/*
 * Caches the row style parsed from the metadata's Style name; call refresh() after that setting
 * changes, and note that valueOf throws IllegalArgumentException on an unknown name.
 */
package com.appyet.context;

import app.core.common.Constants.ThemeStyle;

/**
 * The rows' style, from the metadata.
 */
public class StyleManager {
    private final Metadata metadata;
    private ThemeStyle style;

    public StyleManager(Metadata metadata) {
        this.metadata = metadata;
        refresh();
    }

    public void refresh() {
        style = ThemeStyle.valueOf(metadata.MetadataSetting.Style);
    }

    public ThemeStyle getStyle() {
        return style;
    }
}
