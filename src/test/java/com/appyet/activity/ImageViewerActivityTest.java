/*
 * Runs ImageViewerActivity under Robolectric with three image links and position 1 selected, then
 * checks that the pager opens on that link and that the position label follows the pager when it
 * moves.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.BacscMath.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    @Test
    public void pagesThroughTheLinksFromTheSelectedOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putStringArrayListExtra("IMAGE_LINKS", new ArrayList<String>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "http://localhost/c.png")))
                .putExtra("SELECTED_POSITION", 1);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.image_pager);
        TextView position = viewer.findViewById(R.id.image_position);
        assertEquals(1, pager.getCurrentItem());
        // The label shows the one-based position, the total and the link's file name, so index 1
        // of three links reads "2 / 3  b.png".
        assertEquals("2 / 3  b.png", position.getText().toString());

        pager.setCurrentItem(2);
        // Runs the work posted to the main looper so that the label has followed the page change
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 3  c.png", position.getText().toString());
    }
}
