/*
 * Drives the rider's My Bookings screen from end to end. Each test signs in, creates bookings with
 * sendBooking, opens the list from MainActivity's menu, then acts on rows or on DetailsActivity.
 * Every action is checked twice: in the UI, and by reading the booking back with bookingOnServer.
 * assertEachGivesUpOnTimeout runs over the requests recorded during a test. The static list and
 * refresh flag in MyOrderFragmet connect the list, the details screen and the adapter's callbacks,
 * so the list is reopened after each sign-in.
 */
package com.ps.speedo_driver;

import static com.ps.speedo_driver.TestSupport.assertEachGivesUpOnTimeout;
import static com.ps.speedo_driver.TestSupport.bookingOnServer;
import static com.ps.speedo_driver.TestSupport.confirmLatestDialog;
import static com.ps.speedo_driver.TestSupport.otpOf;
import static com.ps.speedo_driver.TestSupport.pullToRefresh;
import static com.ps.speedo_driver.TestSupport.recordRequests;
import static com.ps.speedo_driver.TestSupport.sendBooking;
import static com.ps.speedo_driver.TestSupport.signIn;
import static com.ps.speedo_driver.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.ps.speedo_driver.DTO.UserDTO;
import com.ps.speedo_driver.fragment.MyOrderFragmet;
import com.ps.speedo_driver.services.SessionManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MyBookingsTest {
    /**
     * The rider most tests sign in as; bookings sent for this rider appear newest first, at row 0.
     */
    private static final String RAVI = "9876543210", RAVI_PASSWORD = "rider@123";

    /**
     * Kept so that openDetails can read the intent MainActivity started.
     */
    private MainActivity main;

    /** MainActivity with My Bookings chosen from its menu, once the list has loaded. */
    private ListView openMyBookings() throws Exception {
        // A fresh activity on each call, so the list shows whoever is signed in at that moment.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_my_bookings);
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The list loads asynchronously; it is ready once the swipe layout stops refreshing.
        waitFor(() -> !((SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        return root.findViewById(R.id.list_my_order);
    }

    private static View row(ListView list, int position) {
        // Builds a new row from the adapter instead of reading the child on screen, so it needs no
        // layout pass and always shows the current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types the OTP into the delivery dialog that is showing and presses its OK. */
    private static void enterOtp(String otp) {
        // The delivery dialog takes the OTP in its field with id amount.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amount)).setText(otp);
        dialog.findViewById(R.id.ok).performClick();
    }

    private static String wrong(String otp) {
        // Gives a four-digit OTP that always differs from the real one: 0420 becomes 0421, and
        // 9999 wraps to 0000.
        return String.format("%04d", (Integer.parseInt(otp) + 1) % 10000);
    }

    @Test
    public void listShowsTheRidersBookingsAndNoOrderWithoutAny() throws Exception {
        // Recording starts before the first sign-in, so the list loads for both riders are
        // covered.
        List<Request<?>> requests = recordRequests();
        // A rider with no bookings, so the no_order view shows instead of rows.
        signIn("9876500002", "sunil@123");
        ListView list = openMyBookings();
        // The no_order view is found from the list's grandparent.
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.no_order).getVisibility());

        String riderId = signIn(RAVI, RAVI_PASSWORD);
        // A cash booking, so its row offers receive_payment until it is paid.
        String bookingId = sendBooking(riderId, "0", null);
        list = openMyBookings();
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = row(list, 0);
        assertEquals("#SPD" + bookingId, text(row, R.id.order_id));
        assertEquals("₹ 94", text(row, R.id.price));
        assertEquals("Pending", text(row, R.id.btn_status));
        assertEquals("Rajwada, Indore", text(row, R.id.from_location));
        // Summary rows keep details_view hidden.
        assertEquals(View.GONE, row.findViewById(R.id.details_view).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.receive_payment).getVisibility());

        // A non-cash booking, which becomes row 0 after the refresh and so has no receive_payment
        // button.
        String newer = sendBooking(riderId, "1", null);
        // The list's parent is the SwipeRefreshLayout.
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        assertEquals("#SPD" + newer, text(row(list, 0), R.id.order_id));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.receive_payment).getVisibility());
        assertEachGivesUpOnTimeout(requests);
    }

    @Test
    public void serverErrorBodyIsShownAsAToast() throws Exception {
        // A session for rider id 99, which the server rejects; its error body is shown as a toast.
        UserDTO unknown = new UserDTO();
        unknown.setRider_id("99");
        // setUserDTO also sets the login flag, so this counts as a signed-in session.
        new SessionManager(RuntimeEnvironment.getApplication()).setUserDTO(unknown);
        openMyBookings();
        assertEquals("Rider not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowActionsMoveTheBookingOnAtTheServer() throws Exception {
        String riderId = signIn(RAVI, RAVI_PASSWORD);
        // Two pending cash bookings; the later one is row 0, so cancelling it leaves the earlier
        // one on top.
        String kept = sendBooking(riderId, "0", null);
        String cancelled = sendBooking(riderId, "0", null);
        ListView list = openMyBookings();
        // Recording starts after the list has loaded, so only the requests from the row actions
        // are checked.
        List<Request<?>> requests = recordRequests();

        row(list, 0).findViewById(R.id.cancel_view).performClick();
        // Every row action asks for confirmation first.
        confirmLatestDialog();
        waitFor(() -> "Booking Cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", bookingOnServer(riderId, cancelled).getString("booking_status"));
        // The cancelled booking leaves the list, and the kept booking moves up to row 0.
        assertEquals("#SPD" + kept, text(row(list, 0), R.id.order_id));

        row(list, 0).findViewById(R.id.receive_payment).performClick();
        confirmLatestDialog();
        waitFor(() -> "Payment Received.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", bookingOnServer(riderId, kept).getString("payment_status"));
        // Once paid, the booking is no longer cash pending, so the row hides the button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.receive_payment).getVisibility());

        // On a Pending booking, accept moves it to On the Way (status 1).
        row(list, 0).findViewById(R.id.accept_action).performClick();
        confirmLatestDialog();
        waitFor(() -> text(row(list, 0), R.id.btn_status).equals("On the Way"));
        assertEquals("1", bookingOnServer(riderId, kept).getString("booking_status"));

        // Once a booking is On the Way, accept opens the OTP dialog instead of a confirmation.
        row(list, 0).findViewById(R.id.accept_action).performClick();
        // An empty OTP is refused on the device with a toast.
        enterOtp("");
        assertEquals("Enter Service OTP.", ShadowToast.getTextOfLatestToast());
        // A wrong OTP brings an Invalid OTP alert, and the status on the server stays at 1.
        enterOtp(wrong(otpOf(kept)));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "Invalid OTP".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        assertEquals("1", bookingOnServer(riderId, kept).getString("booking_status"));

        row(list, 0).findViewById(R.id.accept_action).performClick();
        enterOtp(otpOf(kept));
        waitFor(() -> text(row(list, 0), R.id.btn_status).equals("Delivered"));
        assertEquals("2", bookingOnServer(riderId, kept).getString("booking_status"));
        // Delivery also sets delivered_date_time on the server.
        assertFalse(bookingOnServer(riderId, kept).getString("delivered_date_time").isEmpty());
        assertEachGivesUpOnTimeout(requests);
    }

    /** DetailsActivity as a tap on the newest booking's row opens it. */
    private DetailsActivity openDetails(ListView list) {
        // The click runs the adapter's row listener, which starts DetailsActivity from main.
        row(list, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 is the newest booking, so it is passed as position 0.
        assertEquals(0, intent.getIntExtra("position", -1));
        // The recorded intent is used to build the activity, because the shadow only records the
        // start.
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsShowTheBookingAndItsActionsMoveItOn() throws Exception {
        String riderId = signIn(RAVI, RAVI_PASSWORD);
        // A non-cash booking, so the details screen hides receive_payment.
        String bookingId = sendBooking(riderId, "1", null);
        DetailsActivity details = openDetails(openMyBookings());
        List<Request<?>> requests = recordRequests();
        View screen = details.findViewById(android.R.id.content);
        assertEquals("#SPD" + bookingId, text(screen, R.id.order_id));
        assertEquals("Paytm", text(screen, R.id.payment_type));
        assertEquals("0-5kg", text(screen, R.id.weight));
        assertEquals("Pending", text(screen, R.id.booking_status));
        assertEquals(View.GONE, screen.findViewById(R.id.receive_payment).getVisibility());

        screen.findViewById(R.id.accept_action).performClick();
        confirmLatestDialog();
        waitFor(() -> text(screen, R.id.booking_status).equals("On the Way"));
        assertEquals("1", bookingOnServer(riderId, bookingId).getString("booking_status"));
        // A status change made on the details screen sets MyOrderFragmet.refresh_status to 2.
        assertEquals(2, MyOrderFragmet.refresh_status);

        screen.findViewById(R.id.accept_action).performClick();
        enterOtp(otpOf(bookingId));
        waitFor(() -> text(screen, R.id.booking_status).equals("Delivered"));
        assertEquals("2", bookingOnServer(riderId, bookingId).getString("booking_status"));
        assertEachGivesUpOnTimeout(requests);
    }

    @Test
    public void cancellingTheLastBookingInDetailsClosesBackToTheList() throws Exception {
        String riderId = signIn(RAVI, RAVI_PASSWORD);
        sendBooking(riderId, "0", null);
        ListView list = openMyBookings();
        // The oldest booking is last in the list; cancelling it from details should close the
        // screen and shrink the shared list by one.
        int last = list.getCount() - 1;
        String bookingId = MyOrderFragmet.requestDTOs.get(last).getBooking_id();
        row(list, last).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        List<Request<?>> requests = recordRequests();

        details.findViewById(R.id.cancel_view).performClick();
        confirmLatestDialog();
        // DetailsActivity finishes itself after a cancel succeeds.
        waitFor(details::isFinishing);
        assertEquals("3", bookingOnServer(riderId, bookingId).getString("booking_status"));
        // The shared list lost only the cancelled entry.
        assertEquals(last, MyOrderFragmet.requestDTOs.size());
        assertEachGivesUpOnTimeout(requests);
    }

    @Test
    public void bookingPhotoOpensFullScreen() throws Exception {
        // A 3 by 2 image, so its size can be checked after it is uploaded and downloaded again.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String riderId = signIn(RAVI, RAVI_PASSWORD);
        // The PNG bytes are sent with the booking as its photo.
        String bookingId = sendBooking(riderId, "0", png.toByteArray());
        DetailsActivity details = openDetails(openMyBookings());

        details.findViewById(R.id.image1).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The zoom screen receives the server's image1 URL.
        assertEquals(bookingOnServer(riderId, bookingId).getString("image1"), intent.getStringExtra("image_url"));
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup().get();
        ImageView picture = zoom.findViewById(R.id.zoom_image);
        waitFor(() -> {
            // Moves the main looper forward 250 ms on each check so that delayed work posted by
            // the zoom screen can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 3;
        });
        // A width of 3 and a height of 2 show that the uploaded image is the one decoded.
        assertEquals(2, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void trackHandsTheRouteToTheMapApp() throws Exception {
        String riderId = signIn(RAVI, RAVI_PASSWORD);
        String bookingId = sendBooking(riderId, "0", null);
        DetailsActivity details = openDetails(openMyBookings());

        details.findViewById(R.id.track_view).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // Built from the intent the details screen started.
        Track_Driver track = Robolectric.buildActivity(Track_Driver.class, intent).setup().get();
        assertEquals("#SPD" + bookingId, ((TextView) track.findViewById(R.id.order_id)).getText().toString());
        track.findViewById(R.id.open_map).performClick();
        Intent map = shadowOf(track).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        String route = map.getData().toString();
        // The route must carry the booking's pickup point as origin and its drop point as
        // destination.
        assertTrue(route, route.contains("origin=22.7196,75.8577") && route.contains("destination=22.7533,75.8937"));
    }
}
