package com.appyet.context;

import app.core.model.Screen;

/**
 * Keeps which screen the user is on.
 */
public class ScreenTracker {
    /**
     * Null until setScreen is first called; each call replaces the last.
     */
    private Screen.Type screen;

    public void setScreen(Screen.Type screen) {
        this.screen = screen;
    }
}
