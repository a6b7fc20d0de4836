/*
 * Shows the order label and both addresses. A tap builds a directions address from the stored
 * coordinates and hands it to whatever app handles ACTION_VIEW. The booking is read from the
 * static once, at creation, so the static must be set before this activity starts.
 */
package com.ps.speedo_driver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ps.speedo_driver.DTO.RequestDTO;
import com.ps.speedo_driver.fragment.MyOrderFragmet;
import com.ps.speedo_driver.services.LocaleHelper;

/**
 * The booking that DetailsActivity put in MyOrderFragmet.requestDTO; its route is shown by the
 * device's map app.
 */
public class Track_Driver extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_driver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The booking is captured once into a final local, so the click listener uses the one seen
        // at creation even if the static changes later. It must not be null here, because its
        // getters are called right away.
        final RequestDTO requestDTO = MyOrderFragmet.requestDTO;
        ((TextView) findViewById(R.id.order_id)).setText("#SPD" + requestDTO.getBooking_id());
        ((TextView) findViewById(R.id.from_location)).setText(requestDTO.getSource_address());
        ((TextView) findViewById(R.id.to_location)).setText(requestDTO.getDestination_address());
        findViewById(R.id.open_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Origin and destination are each a latitude and a longitude joined by a comma,
                // for example origin 12.97,77.59. The text is inserted without encoding.
                Uri route = Uri.parse("https://www.google.com/maps/dir/?api=1&origin="
                        + requestDTO.getSource_latitude() + "," + requestDTO.getSource_longitude()
                        + "&destination=" + requestDTO.getDestination_latitude() + "," + requestDTO.getDestination_longitude());
                // The system chooses the app that opens the route, and this activity stays
                // underneath it.
                startActivity(new Intent(Intent.ACTION_VIEW, route));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
