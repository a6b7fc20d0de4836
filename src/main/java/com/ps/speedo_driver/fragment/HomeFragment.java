/*
 * Collects a pickup and drop address, a weight from the server's list, a Regular or Urgent choice
 * and an optional photo, then prepares a booking for ConfirmActivity. On book, the source
 * coordinates come from the device's last known location rather than the typed pickup text, while
 * the drop text is geocoded. The straight-line distance between the two goes into the extras. The
 * chosen type, weight id, both coordinates and the photo file are left in public statics, and
 * onCreateView resets the photo ones each time the form is built.
 */
package com.ps.speedo_driver.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.ps.speedo_driver.ConfirmActivity;
import com.ps.speedo_driver.DTO.WeightDTO;
import com.ps.speedo_driver.MyApplication;
import com.ps.speedo_driver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The new booking form. What ConfirmActivity needs beside its extras is left in the statics below.
 */
public class HomeFragment extends Fragment {

    /**
     * These are request codes: PICK_IMAGE matches the gallery result in onActivityResult, and
     * LOCATION_PERMISSION tags the permission request.
     */
    private static final int PICK_IMAGE = 101;
    private static final int LOCATION_PERMISSION = 102;

    /** "1" Regular, "2" Urgent. */
    public static String vBookingType = "1";
    /**
     * book sets this to the selected weight's id just before ConfirmActivity starts.
     */
    public static String vWeightID = "";
    /**
     * Both coordinate statics stay null until the first successful book, then hold the last
     * booking's points.
     */
    public static LatLng sourceLatLng;
    public static LatLng destinationLatLng;
    /**
     * The photo flag and file are reset in onCreateView and set together only after a photo has
     * been copied in full.
     */
    public static boolean is_image_seleted = false;
    public static File mFileTemp_one;

    private EditText pickup_address, drop_address;
    private Spinner weight_spinner;
    private RadioGroup booking_type;
    private Button pick_image;
    /**
     * The adapter shares this list. weightListApi refills it in place and notifies the adapter, so
     * the list is final and never replaced.
     */
    private final ArrayList<WeightDTO> weightDTOs = new ArrayList<>();
    private ArrayAdapter<WeightDTO> weightAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        pickup_address = rootView.findViewById(R.id.pickup_address);
        drop_address = rootView.findViewById(R.id.drop_address);
        weight_spinner = rootView.findViewById(R.id.weight_spinner);
        booking_type = rootView.findViewById(R.id.booking_type);
        pick_image = rootView.findViewById(R.id.pick_image);
        // Clearing here keeps a photo from an earlier form from carrying over into a new booking.
        is_image_seleted = false;
        mFileTemp_one = null;

        weightAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, weightDTOs);
        weight_spinner.setAdapter(weightAdapter);

        pick_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        rootView.findViewById(R.id.book_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });

        // Permission is asked for up front. If it is refused, lastKnownLocation returns null and
        // book stops with a toast.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        }
        // The weight list loads each time the view is created. Until it arrives the spinner is
        // empty, and book shows the weight prompt.
        weightListApi();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result with no content URI.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The same cache file is used every time, so a new pick overwrites the previous copy.
        File file = new File(getActivity().getCacheDir(), "parcel_image.jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the n bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The statics change only after the whole copy succeeds. On failure, any earlier photo
            // stays selected.
            mFileTemp_one = file;
            is_image_seleted = true;
            pick_image.setText("Parcel Photo Added");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to read the photo.", Toast.LENGTH_SHORT).show();
        }
    }

    private void book() {
        String vSource = pickup_address.getText().toString().trim();
        String vDestination = drop_address.getText().toString().trim();
        // getSelectedItem returns null while the weight list is empty.
        WeightDTO weightDTO = (WeightDTO) weight_spinner.getSelectedItem();
        // The checks run pickup, drop, weight, then location and geocoding, and the first failure
        // shows its toast and stops.
        if (vSource.isEmpty()) {
            Toast.makeText(getActivity(), "Enter Pickup Address.", Toast.LENGTH_SHORT).show();
            return;
        } else if (vDestination.isEmpty()) {
            Toast.makeText(getActivity(), "Enter Drop Address.", Toast.LENGTH_SHORT).show();
            return;
        } else if (weightDTO == null) {
            Toast.makeText(getActivity(), "Select Weight.", Toast.LENGTH_SHORT).show();
            return;
        }
        Location location = lastKnownLocation();
        if (location == null) {
            Toast.makeText(getActivity(), "Unable to get your location.", Toast.LENGTH_SHORT).show();
            return;
        }
        Address address = null;
        try {
            // Asks for at most one match to the typed drop text; a geocoder exception and no match
            // both leave address null.
            List<Address> addresses = new Geocoder(getActivity(), Locale.getDefault()).getFromLocationName(vDestination, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (Exception e) {
        }
        if (address == null) {
            Toast.makeText(getActivity(), "Drop address not found.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The source is the device's last fix, so the typed pickup text only travels on as a
        // label.
        sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        destinationLatLng = new LatLng(address.getLatitude(), address.getLongitude());
        float[] meters = new float[1];
        // distanceBetween writes the straight-line distance in meters to meters[0]; it is not a
        // road distance.
        Location.distanceBetween(sourceLatLng.latitude, sourceLatLng.longitude,
                destinationLatLng.latitude, destinationLatLng.longitude, meters);
        // For example, 2345 meters gives 2.345 km, formatted below as "2.3 km". Locale.US keeps
        // the decimal point a dot in any device language.
        double km = meters[0] / 1000.0;

        // Any state other than the urgent button checked, including no button checked, gives "1".
        vBookingType = booking_type.getCheckedRadioButtonId() == R.id.urgent ? "2" : "1";
        vWeightID = weightDTO.getWeight_id();
        // DURATION_VALUE carries the kilometre figure as a double. WEIGHT carries the chosen
        // item's toString, the same text the spinner shows.
        startActivity(new Intent(getActivity(), ConfirmActivity.class)
                .putExtra("SOURCE_LOCATION", vSource)
                .putExtra("DESTINATION_LOCATION", vDestination)
                .putExtra("DISTANCE", String.format(Locale.US, "%.1f km", km))
                .putExtra("DURATION_VALUE", km)
                .putExtra("WEIGHT", weightDTO.toString()));
    }

    private Location lastKnownLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are tried, in the order the system lists them, and the first
        // non-null fix is returned however old it is.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    private void weightListApi() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://courier.example/sm_admin/json/driver_apis.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response.replace("\n", ""));
                // Unlike the other screens, this match is case-sensitive. Any other message leaves
                // the list as it was.
                if (jsonObject.getString("message").equals("success")) {
                    JSONArray weights = jsonObject.getJSONArray("weight");
                    // The list is cleared only once a success reply arrives, so a failed load
                    // keeps the previous entries.
                    weightDTOs.clear();
                    for (int i = 0; i < weights.length(); i++) {
                        JSONObject object = weights.getJSONObject(i);
                        WeightDTO weightDTO = new WeightDTO();
                        weightDTO.setWeight_id(object.optString("weight_id"));
                        weightDTO.setWeight_from(object.optString("weight_from"));
                        weightDTO.setWeight_to(object.optString("weight_to"));
                        weightDTO.setWeight_amount(object.optString("weight_amount"));
                        weightDTOs.add(weightDTO);
                    }
                    weightAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }, error -> {
            // The application context is used so the toast can show even if the fragment is no
            // longer attached.
            Toast.makeText(MyApplication.getInstance(), "Unable to load the weights.", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("module_action", "weightList");
                return params;
            }
        };
        try {
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt gets 50000 milliseconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing ends the request after the first failure, so the error listener
                    // runs without a retry.
                    throw error;
                }
            };
            strReq.setRetryPolicy(policy);
            MyApplication.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
        }
    }
}
