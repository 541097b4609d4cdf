/*
 * Shows a swipeable pager of the images in the IMAGE_LINKS intent list, opening at
 * SELECTED_POSITION without animation, and keeps a label of the form position / total plus file
 * name in step with the page shown. Each page is built on demand as its own image view and removed
 * again when the pager drops it.
 */
package com.appyet.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.BacscMath.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the images of IMAGE_LINKS (paths or URLs), starting at SELECTED_POSITION.
 */
public class ImageViewerActivity extends AppCompatActivity {
    private ArrayList<String> links;
    private TextView positionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        links = getIntent().getStringArrayListExtra("IMAGE_LINKS");
        positionView = findViewById(R.id.image_position);

        ViewPager pager = findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return links.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(ImageViewerActivity.this);
                String link = links.get(position);
                // A link with a scheme separator is parsed as a URI; anything else is taken as a
                // local path, so /x/cat.png becomes a file URI.
                image.setImageURI(link.contains("://") ? Uri.parse(link) : Uri.fromFile(new File(link)));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // Defaults to the first image when the extra is absent; the label is set directly because
        // opening on page 0 is no page change and fires no listener.
        int selected = getIntent().getIntExtra("SELECTED_POSITION", 0);
        pager.setCurrentItem(selected, false);
        showPosition(selected);
    }

    private void showPosition(int position) {
        // For the third of five links ending in cat.png this shows "3 / 5  cat.png"; the name is
        // the part after the last slash, for paths and URLs alike.
        positionView.setText((position + 1) + " / " + links.size() + "  " + new File(links.get(position)).getName());
    }
}
