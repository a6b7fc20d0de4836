package com.ps.speedo_driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ps.speedo_driver.DTO.UserDTO;
import com.ps.speedo_driver.services.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in server as a test sees it, and waits on the app's main looper. */
final class TestSupport {
    static final String API = "https://driver.example/sm_admin/json/driver_apis.php";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds: Volley and Picasso answer on it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for the app");
    }

    /** What a pull on the list does: the SwipeRefreshLayout calls the listener the screen gave it. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        waitFor(() -> !layout.isRefreshing());
    }

    /** Posts form fields (name, value, ...) to the stand-in. */
    static JSONObject post(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send("application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject send(String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        boolean ok = connection.getResponseCode() < 400;
        return new JSONObject(new String((ok ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs the rider in through the stand-in's login and the app's SessionManager; gives the rider_id. */
    static String signIn(String mobile, String password) throws Exception {
        JSONObject result = post("module_action", "login", "mobile_number", mobile, "password", password).getJSONObject("result");
        UserDTO userDTO = new UserDTO();
        userDTO.setRider_id(result.getString("rider_id"));
        userDTO.setRider_name(result.getString("rider_name"));
        userDTO.setMobile_number(result.getString("mobile_number"));
        userDTO.setEmail(result.getString("email"));
        new SessionManager(RuntimeEnvironment.getApplication()).setUserDTO(userDTO);
        return userDTO.getRider_id();
    }

    /** A booking for the rider as ConfirmActivity sends it (multipart), with an optional photo; gives its id. */
    static String sendBooking(String riderId, String paymentType, byte[] photo) throws Exception {
        MultipartEntity entity = new MultipartEntity();
        String[] fields = {"module_action", "sendBooking", "user_id", riderId, "source_latitude", "22.7196",
                "source_longitude", "75.8577", "destination_latitude", "22.7533", "destination_longitude", "75.8937",
                "source_address", "Rajwada, Indore", "destination_address", "Vijay Nagar, Indore", "weight", "1",
                "calculated_distance", "5.4 km", "total_amount", "94", "sender_name", "Meena", "sender_number", "9000000001",
                "sender_address", "Rajwada", "reciever_name", "Kiran", "reciever_number", "9000000002",
                "reciever_address", "Vijay Nagar", "booking_type", "1", "payment_type", paymentType, "payment_status", "0"};
        for (int i = 0; i < fields.length; i += 2) {
            entity.addPart(fields[i], new StringBody(fields[i + 1]));
        }
        if (photo != null) {
            entity.addPart("image1", new ByteArrayBody(photo, "parcel.png"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);
        return send(entity.getContentType().getValue(), body.toByteArray()).getString("booking_id");
    }

    /** The booking as the stand-in lists it for its rider. */
    static JSONObject bookingOnServer(String riderId, String bookingId) throws Exception {
        JSONArray bookings = post("module_action", "myBookings", "rider_id", riderId).getJSONArray("booking");
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).getString("booking_id").equals(bookingId)) {
                return bookings.getJSONObject(i);
            }
        }
        throw new AssertionError("no booking " + bookingId);
    }

    /** The service OTP the stand-in sent for the booking (its SMS log). */
    static String otpOf(String bookingId) throws Exception {
        List<String> lines = Files.readAllLines(Path.of("stubs/server/sms.log"));
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("booking_id=" + bookingId + " ")) {
                return lines.get(i).replaceAll(".*service_otp=", "");
            }
        }
        throw new AssertionError("no OTP for booking " + bookingId);
    }

    /** Presses the confirm button of the latest SweetAlertDialog. */
    static void confirmLatestDialog() {
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }

    /** The requests that the app queues from now on: MyApplication gets its queue here, with a listener that keeps them. */
    static List<Request<?>> recordRequests() throws Exception {
        List<Request<?>> queued = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        });
        Field field = MyApplication.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        field.set(MyApplication.getInstance(), queue);
        return queued;
    }

    /** Volley hands each timeout to the request's retry policy: each request must then give up and reach its error listener. */
    static void assertEachGivesUpOnTimeout(List<Request<?>> requests) {
        assertFalse(requests.isEmpty());
        for (Request<?> request : requests) {
            TimeoutError timeout = new TimeoutError();
            try {
                request.getRetryPolicy().retry(timeout);
                fail("retries for ever: " + request.getUrl());
            } catch (VolleyError error) {
                assertSame(timeout, error);
            }
        }
    }
}
