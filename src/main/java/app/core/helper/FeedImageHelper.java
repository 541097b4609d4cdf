package app.core.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.BacscMath.R;

public final class FeedImageHelper {
    private FeedImageHelper() {
    }

    /** The sizes of an ad slot, in dp. */
    public enum ImageSize {
        LARGE_BANNER(320, 100), RECTANGLE(300, 250);

        public final int widthDp;
        public final int heightDp;

        ImageSize(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }
    }

    /** A row that holds an ad slot. */
    public static View createAdView(Context context) {
        // With a null root, the root element's layout_width and layout_height are not applied; the
        // caller sets them when adding the view.
        return LayoutInflater.from(context).inflate(R.layout.ad_view, null);
    }
}
