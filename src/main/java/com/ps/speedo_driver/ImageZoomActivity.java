/*
 * Loads the image asynchronously through Picasso. It falls back to the empty-image drawable while
 * loading, when loading fails, and when building the request throws.
 */
package com.ps.speedo_driver;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ps.speedo_driver.services.LocaleHelper;
import com.squareup.picasso.Picasso;

/**
 * A booking's photo over the whole screen, from the "image_url" extra.
 */
public class ImageZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView zoom_image = findViewById(R.id.zoom_image);
        try {
            // The placeholder shows while loading, and the error drawable replaces it if loading
            // fails; both are the same empty image.
            Picasso.with(this).load(getIntent().getStringExtra("image_url")).
                    placeholder(R.drawable.empty_image).error(R.drawable.empty_image).into(zoom_image);
        } catch (Exception e) {
            // Catches exceptions thrown while the request is being built, so the screen still
            // opens, showing the empty image.
            zoom_image.setImageResource(R.drawable.empty_image);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and only finishes, which
        // returns to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any resource lookup, makes the whole activity
        // resolve resources through the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
