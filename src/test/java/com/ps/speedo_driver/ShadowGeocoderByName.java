package com.ps.speedo_driver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Collections;
import java.util.List;

/** The host's geocoder in tests: answers the synchronous look-up by name from a list the test sets. */
@Implements(Geocoder.class)
public class ShadowGeocoderByName {
    public static List<Address> results = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return results.subList(0, Math.min(max, results.size()));
    }

    @Resetter
    public static void reset() {
        results = Collections.emptyList();
    }
}
