/*
 * Runs the new-booking flow from MainActivity's form through ConfirmActivity to the server. The
 * device gets a simulated GPS fix at the pickup point, and ShadowGeocoderByName returns a fixed
 * drop address. The form turns the two points into a distance and adds a weight; ConfirmActivity
 * fetches a price and sends the booking with sender and recipient details. The test then reads the
 * booking back with post and compares its stored fields. A second test checks that the form
 * refuses a booking with no drop address.
 */
package com.ps.speedo_driver;

import static com.ps.speedo_driver.TestSupport.assertEachGivesUpOnTimeout;
import static com.ps.speedo_driver.TestSupport.post;
import static com.ps.speedo_driver.TestSupport.recordRequests;
import static com.ps.speedo_driver.TestSupport.signIn;
import static com.ps.speedo_driver.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowGeocoderByName.class)
public class NewBookingTest {
    /**
     * Set by openForm and used later to read the rider's bookings back.
     */
    private String riderId;
    private ActivityController<MainActivity> controller;

    /** The signed-in rider's booking form, on a device at Rajwada that finds Vijay Nagar, weights loaded. */
    private View openForm() throws Exception {
        riderId = signIn("9876543210", "rider@123");
        // Granted before MainActivity is built, so the permission is in place when it asks for the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.7196);
        here.setLongitude(75.8577);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turns GPS on, then delivers the fix at 22.7196, 75.8577, the pickup point later checked
        // on the server.
        shadowOf(locationManager).simulateLocation(here);
        Address drop = new Address(Locale.US);
        drop.setLatitude(22.7533);
        drop.setLongitude(75.8937);
        // Every name lookup returns this one address, the drop point.
        ShadowGeocoderByName.results = List.of(drop);

        View form = controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Waits until the weight spinner holds its three options, the sign that the form is ready.
        waitFor(() -> ((Spinner) form.findViewById(R.id.weight_spinner)).getAdapter().getCount() == 3);
        return form;
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    @Test
    public void bookingFromTheFormReachesTheServer() throws Exception {
        List<Request<?>> requests = recordRequests();
        View form = openForm();
        MainActivity main = controller.get();
        type(form, R.id.pickup_address, "Rajwada, Indore");
        type(form, R.id.drop_address, "Vijay Nagar, Indore");
        ((Spinner) form.findViewById(R.id.weight_spinner)).setSelection(1);
        form.findViewById(R.id.urgent).performClick();
        // The picker is answered below with a file Uri pointing to a five-byte temp file.
        form.findViewById(R.id.pick_image).performClick();
        File photo = File.createTempFile("parcel", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the result to MainActivity as if the picker had returned it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        form.findViewById(R.id.book_now).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), intent.getComponent().getClassName());
        float[] meters = new float[1];
        Location.distanceBetween(22.7196, 75.8577, 22.7533, 75.8937, meters);
        // The distance is the straight-line gap in km to one decimal; a 5234 m gap shows as 5.2
        // km.
        assertEquals(String.format(Locale.US, "%.1f km", meters[0] / 1000.0), intent.getStringExtra("DISTANCE"));
        assertEquals("5-10kg", intent.getStringExtra("WEIGHT"));

        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        // The expected price comes from the same amountCalculate call, with the DURATION_VALUE
        // extra as distance, so no fare is hard-coded.
        String price = post("module_action", "amountCalculate", "calculated_distance", "" + intent.getDoubleExtra("DURATION_VALUE", 0),
                "booking_type", "2", "weight", "2").getJSONObject("result").getString("total_amount");
        waitFor(() -> ((TextView) confirm.findViewById(R.id.total_amount)).getText().toString().equals("₹ " + price));

        confirm.findViewById(R.id.send_request).performClick();
        // Sending before the sender and recipient details are filled in brings up the
        // fill-all-fields alert.
        assertEquals("please fill all the field,", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        confirm.findViewById(R.id.add_sender_info).performClick();
        // add_sender_info shows info_view, which holds the sender and recipient fields.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.info_view).getVisibility());
        View screen = confirm.findViewById(android.R.id.content);
        type(screen, R.id.sender_name, "Meena");
        type(screen, R.id.sender_mobile, "9000000001");
        type(screen, R.id.sender_address, "Rajwada");
        type(screen, R.id.recipient_name, "Kiran");
        type(screen, R.id.recipient_mobile, "9000000002");
        type(screen, R.id.recipient_address, "Vijay Nagar");
        // Chooses the payment method stored as payment_type 1.
        confirm.findViewById(R.id.paytm_view).performClick();
        confirm.findViewById(R.id.send_request).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.SUCCESS_TYPE);

        // The newest booking is first in myBookings.
        JSONObject booking = post("module_action", "myBookings", "rider_id", riderId).getJSONArray("booking").getJSONObject(0);
        assertEquals("22.7196", booking.getString("source_latitude"));
        assertEquals("75.8577", booking.getString("source_longitude"));
        assertEquals("22.7533", booking.getString("destination_latitude"));
        assertEquals("75.8937", booking.getString("destination_longitude"));
        assertEquals("5-10kg", booking.getString("weight"));
        assertEquals(price, booking.getString("total_amount"));
        assertEquals("1", booking.getString("payment_type"));
        assertEachGivesUpOnTimeout(requests);
        assertEquals("2", booking.getString("booking_type"));
        // The stored image1 URL serves back exactly the five bytes that were picked.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(booking.getString("image1")).openStream().readAllBytes());

        Fragment sent = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // After a booking is sent, a pause and resume swaps in a new fragment and sets
        // MainActivity.refresh_location to 1.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(sent, main.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(1, MainActivity.refresh_location);
    }

    @Test
    public void formRefusesAnEmptyDropAddress() throws Exception {
        View form = openForm();
        type(form, R.id.pickup_address, "Rajwada, Indore");
        form.findViewById(R.id.book_now).performClick();
        // Only the pickup is typed, so the form refuses, stays shown and starts nothing.
        assertEquals("Enter Drop Address.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(form.isShown());
    }
}
