package com.appyet.context;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the views the user opens, in order.
 */
public class AnalyticsBll {
    private final List<String> views = new ArrayList<String>();

    public void trackView(String view) {
        views.add(view);
    }

    public List<String> getViews() {
        // Returns the live list, not a copy, so callers see later additions.
        return views;
    }
}
