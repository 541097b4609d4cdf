/*
 * Stand-in for the ad service, which is not rebuilt here: fills an ad slot with a plain placeholder
 * of the asked size.
 */
package ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.helper.FeedImageHelper;

public class AdLoader {
    private final String label;

    public AdLoader(String label) {
        this.label = label;
    }

    public void load(ViewGroup slot, FeedImageHelper.ImageSize size) {
        float density = slot.getResources().getDisplayMetrics().density;
        TextView placeholder = new TextView(slot.getContext());
        placeholder.setText(label);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.DKGRAY);
        slot.removeAllViews();
        slot.addView(placeholder, new ViewGroup.LayoutParams((int) (size.widthDp * density), (int) (size.heightDp * density)));
    }
}
