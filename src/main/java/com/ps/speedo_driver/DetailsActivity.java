/*
 * Shows one booking from the static MyOrderFragmet.requestDTOs list, at the index passed as the
 * "position" intent extra, and lets the rider act on it. onCreate inflates the layout,
 * initializeView binds the views, and setDataOnViews fills them and wires the click handlers. Each
 * action (collect payment, cancel, advance the status, deliver with an OTP) follows the same path:
 * a confirm dialog, a Volley POST to one endpoint with a different module_action, then a response
 * handler that edits the shared list entry in place, redraws the affected views and sets
 * MyOrderFragmet.refresh_status to 2. Every handler reaches the booking only through the
 * selected_position field, so the code relies on that index keeping this booking for as long as
 * the screen is open.
 */
package com.ps.speedo_driver;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.speedo_driver.fragment.MyOrderFragmet;
import com.ps.speedo_driver.services.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity {

    /**
     * Text views filled from the selected booking; btn_status and booking_status are always
     * written together with the same status label, and only booking_status turns red for a
     * cancelled booking.
     */
    private TextView date, order_id, from_location, to_location, price, btn_status, weight, distance, duration,
            sender_name,
            sender_address, sender_mobile, receiver_name, receiver_address, receiver_mobile, booking_status, payment_status;
    /**
     * receive_payment and payment_status_view are shown or hidden from the payment type and
     * status; accept_action, cancel_view and track_view start the status-advance, cancel and track
     * flows.
     */
    private LinearLayout receive_payment, payment_status_view, accept_action, cancel_view, track_view;
    private TextView rider_name, rider_mobile;
    private TextView payment_type;
    /**
     * Supplies the logged-in rider's DTO, read for the rider name and mobile shown here and for
     * the rider id posted with every request.
     */
    private SessionManager sessionManager;
    /**
     * Index of the shown booking in MyOrderFragmet.requestDTOs. It comes from the intent and is -1
     * when that extra is absent. The public action methods rewrite it, but their callers pass this
     * same value back.
     */
    private int selected_position = 0;
    private ImageView image1, image2, image3;
    private TextView booking_type;
    private TextView sender_alternate_number;
    private TextView receiver_alternate_number;
    private TextView remark;
    private TextView vehicle_number;
    private TextView pickup_day;
    private TextView delivered_date_time;
    private TextView booking_updated_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity reuses the my_requests_row layout, so every id looked up in initializeView
        // is resolved against that layout.
        setContentView(R.layout.my_requests_row);

        // Views must be bound before any data is written; initializeView binds them and then calls
        // setDataOnViews itself.
        initializeView();
    }

    private void initializeView() {
        sessionManager = new SessionManager(this);

        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected turns into
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        date = findViewById(R.id.date);
        order_id = findViewById(R.id.order_id);
        from_location = findViewById(R.id.from_location);
        to_location = findViewById(R.id.to_location);
        price = findViewById(R.id.price);
        btn_status = findViewById(R.id.btn_status);

        weight = findViewById(R.id.weight);
        distance = findViewById(R.id.distance);
        duration = findViewById(R.id.duration);
        sender_name = findViewById(R.id.sender_name);
        sender_address = findViewById(R.id.sender_address);
        sender_mobile = findViewById(R.id.sender_mobile);
        receiver_name = findViewById(R.id.receiver_name);
        receiver_address = findViewById(R.id.receiver_address);
        receiver_mobile = findViewById(R.id.receiver_mobile);

        receive_payment = findViewById(R.id.receive_payment);
        booking_status = findViewById(R.id.booking_status);

        payment_status = findViewById(R.id.payment_status);
        payment_status_view = findViewById(R.id.payment_status_view);

        accept_action = findViewById(R.id.accept_action);
        cancel_view = findViewById(R.id.cancel_view);
        track_view = findViewById(R.id.track_view);

        rider_name = findViewById(R.id.rider_name);
        rider_mobile = findViewById(R.id.rider_mobile);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        payment_type = findViewById(R.id.payment_type);

        booking_type = findViewById(R.id.booking_type);

        sender_alternate_number = findViewById(R.id.sender_alternate_number);
        receiver_alternate_number = findViewById(R.id.receiver_alternate_number);

        remark = findViewById(R.id.remark);

        vehicle_number = findViewById(R.id.vehicle_number);

        pickup_day = findViewById(R.id.pickup_day);
        delivered_date_time = findViewById(R.id.delivered_date_time);
        booking_updated_date = findViewById(R.id.booking_updated_date);

        // Called only after every field above is bound, because it writes into all of them and
        // attaches listeners to the clickable rows.
        setDataOnViews();
    }

    private void setDataOnViews() {
        // getIntExtra returns the default -1 when no "position" extra was sent.
        try {
            selected_position = getIntent().getIntExtra("position", -1);
        } catch (Exception e) {
        }
        try {
            // The result is discarded. The lookup only throws for an index outside the list, which
            // jumps to the empty catch below before any view is written or any listener is
            // attached.
            MyOrderFragmet.requestDTOs.get(selected_position);

            date.setText(MyOrderFragmet.requestDTOs.get(selected_position).getBooking_date());
            // The booking id is shown with the fixed prefix "#SPD", so id 120 reads "#SPD120"; the
            // status-update dialog uses the same form.
            order_id.setText("#SPD" + MyOrderFragmet.requestDTOs.get(selected_position).getBooking_id());
            from_location.setText(MyOrderFragmet.requestDTOs.get(selected_position).getSource_address());
            to_location.setText(MyOrderFragmet.requestDTOs.get(selected_position).getDestination_address());
            // The amount is shown as plain text after the currency sign, with no formatting, so
            // "250" reads "₹ 250".
            price.setText("₹ " + MyOrderFragmet.requestDTOs.get(selected_position).getTotal_amount());
            weight.setText(MyOrderFragmet.requestDTOs.get(selected_position).getWeight());
            // Distance gets a " km" suffix, so a calculated distance of "12.5" reads "12.5 km".
            distance.setText(MyOrderFragmet.requestDTOs.get(selected_position).getCalculated_distance() + " km");
            duration.setText(MyOrderFragmet.requestDTOs.get(selected_position).getDistance_duration());
            sender_name.setText(MyOrderFragmet.requestDTOs.get(selected_position).getSender_name());
            sender_address.setText(MyOrderFragmet.requestDTOs.get(selected_position).getSender_address());
            // Phone numbers are shown with the fixed "+91" prefix by string joining only. An empty
            // number therefore shows the prefix alone.
            sender_mobile.setText("+91" + MyOrderFragmet.requestDTOs.get(selected_position).getSender_number());
            sender_alternate_number.setText("+91" + MyOrderFragmet.requestDTOs.get(selected_position).getSender_alternate_number());

            receiver_name.setText(MyOrderFragmet.requestDTOs.get(selected_position).getReciever_name());
            receiver_address.setText(MyOrderFragmet.requestDTOs.get(selected_position).getReciever_address());
            receiver_mobile.setText("+91" + MyOrderFragmet.requestDTOs.get(selected_position).getReciever_number());
            receiver_alternate_number.setText("+91" + MyOrderFragmet.requestDTOs.get(selected_position).getReciever_alternate_number());

            // Payment views depend on both codes. For payment type "0" with status "0", the
            // receive-payment button is shown and the status row is hidden. Status "1" or "2"
            // hides the button and shows the row with "Paid" or "Not Paid". A status outside
            // "0".."2" leaves the views as the layout set them.
            if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_type().trim().equals("0")){
                if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("0")) {
                    receive_payment.setVisibility(View.VISIBLE);
                    payment_status_view.setVisibility(View.GONE);
                    payment_status.setText("Pending");
                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("1")) {
                    receive_payment.setVisibility(View.GONE);
                    payment_status_view.setVisibility(View.VISIBLE);
                    payment_status.setText("Paid");
                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("2")) {
                    receive_payment.setVisibility(View.GONE);
                    payment_status_view.setVisibility(View.VISIBLE);
                    payment_status.setText("Not Paid");
                }
            } else {
                // For any payment type other than "0" the button is never shown. A pending status
                // hides both the button and the status row, and "1" or "2" shows the row as above.
                if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("0")) {
                    receive_payment.setVisibility(View.GONE);
                    payment_status_view.setVisibility(View.GONE);
                    payment_status.setText("Pending");
                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("1")) {
                    receive_payment.setVisibility(View.GONE);
                    payment_status_view.setVisibility(View.VISIBLE);
                    payment_status.setText("Paid");
                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("2")) {
                    receive_payment.setVisibility(View.GONE);
                    payment_status_view.setVisibility(View.VISIBLE);
                    payment_status.setText("Not Paid");
                }
            }



            // Has its own try, so a missing session user leaves only the rider fields blank and
            // the rest of the setup continues.
            try {
                rider_name.setText(sessionManager.getUserDTO().getRider_name());
                rider_mobile.setText("+91" + sessionManager.getUserDTO().getMobile_number());
            } catch (Exception e) {
            }

            // The payment flow starts only while MyOrderFragmet.myOrderFragmet is set and the
            // booking's payment status is still "0". Otherwise the tap does nothing.
            receive_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyOrderFragmet.myOrderFragmet != null) {
                        if (MyOrderFragmet.requestDTOs.get(selected_position).
                                getPayment_status().trim().equals("0")) {
                            receivePayment(selected_position);
                        }
                    }
                }
            });

            // Maps the booking status code to one label for both status views: 0 Pending, 1 On the
            // Way, 2 Delivered, 3 Cancelled (booking_status also turns red), 4 Refunded. Any other
            // code leaves the layout's text. The same mapping is repeated in each status-update
            // response handler.
            if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                btn_status.setText("Pending");
                booking_status.setText("Pending");
            } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                btn_status.setText("On the Way");
                booking_status.setText("On the Way");
            } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("2")) {
                btn_status.setText("Delivered");
                booking_status.setText("Delivered");
            } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("3")) {
                btn_status.setText("Cancelled");
                booking_status.setText("Cancelled");
                booking_status.setTextColor(Color.RED);
            } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("4")) {
                btn_status.setText("Refunded");
                booking_status.setText("Refunded");
            }

            // Each image is loaded in its own try, so a failure on one image does not stop the
            // next. The empty_image drawable shows while loading and also when the load fails.
            try {
                Picasso.with(DetailsActivity.this).load(MyOrderFragmet.requestDTOs.get(selected_position).getImage1()).
                        placeholder(R.drawable.empty_image).error(R.drawable.empty_image).into(image1);
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read from the list at tap time, not captured when the
                        // listener is attached.
                        startActivity(new Intent(DetailsActivity.this, ImageZoomActivity.class).
                                putExtra("image_url", MyOrderFragmet.requestDTOs.get(selected_position).getImage1()));

                    }
                });
            } catch (Exception e) {
            }

            try {
                // Second image, handled the same way as the first, with its own zoom listener.
                Picasso.with(DetailsActivity.this).load(MyOrderFragmet.requestDTOs.get(selected_position).getImage2()).
                        placeholder(R.drawable.empty_image).error(R.drawable.empty_image).into(image2);
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DetailsActivity.this, ImageZoomActivity.class).
                                putExtra("image_url", MyOrderFragmet.requestDTOs.get(selected_position).getImage2()));

                    }
                });
            } catch (Exception e) {
            }

            try {
                // Third image, handled the same way as the first, with its own zoom listener.
                Picasso.with(DetailsActivity.this).load(MyOrderFragmet.requestDTOs.get(selected_position).getImage3()).
                        placeholder(R.drawable.empty_image).error(R.drawable.empty_image).into(image3);
                image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DetailsActivity.this, ImageZoomActivity.class).
                                putExtra("image_url", MyOrderFragmet.requestDTOs.get(selected_position).getImage3()));

                    }
                });
            } catch (Exception e) {
            }

            // Cancelling is refused with a toast only when the booking is already in status "3".
            // Every other status, including Delivered, goes to the confirm dialog, and nothing
            // happens while MyOrderFragmet.myOrderFragmet is null.
            cancel_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyOrderFragmet.myOrderFragmet != null) {
                        if (!MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("3")) {
                            cancelRequest(selected_position);
                        } else {
                            Toast.makeText(DetailsActivity.this, "Already Cancelled.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            track_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The booking reaches Track_Driver through the static
                    // MyOrderFragmet.requestDTO field, because the intent carries no extras. The
                    // field must be set before startActivity.
                    MyOrderFragmet.requestDTO = MyOrderFragmet.requestDTOs.get(selected_position);
                    startActivity(new Intent(DetailsActivity.this, Track_Driver.class));
                }
            });

            accept_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the current status. "0" goes to the plain status update and
                    // "1" goes to the OTP delivery flow, so a booking can only move 0→1→2. "2" and
                    // "3" only show a toast, and "4" or any other code does nothing.
                    if (MyOrderFragmet.myOrderFragmet != null) {
                        if (MyOrderFragmet.requestDTOs.get(selected_position).
                                getBooking_status().trim().equals("0")) {
                            updateBookingStatus(selected_position);
                        } else if (MyOrderFragmet.requestDTOs.get(selected_position).
                                getBooking_status().trim().equals("1")) {
                            updateBookingDeliveryStatus(selected_position);
                        } else if (MyOrderFragmet.requestDTOs.get(selected_position).
                                getBooking_status().trim().equals("2")) {
                            Toast.makeText(DetailsActivity.this, "Booking Delivered.",
                                    Toast.LENGTH_SHORT).show();
                        } else if (MyOrderFragmet.requestDTOs.get(selected_position).
                                getBooking_status().trim().equals("3")) {
                            Toast.makeText(DetailsActivity.this, "Booking Cancelled.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        // These lookups come after the try block, so its catch does not cover them. Payment type
        // codes "0", "1" and "2" map to three fixed labels, and any other code leaves the layout's
        // text.
        if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_type().trim().equals("0")) {
            payment_type.setText("Cash");
        } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_type().trim().equals("1")) {
            payment_type.setText("Paytm");
        } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_type().trim().equals("2")) {
            payment_type.setText("Google Pay");
        }

        // Only "2" is labelled Urgent. "1" and every other value fall back to Regular.
        if(MyOrderFragmet.requestDTOs.get(selected_position).getBooking_type().trim().equals("1")){
            booking_type.setText("Regular");
        } else if(MyOrderFragmet.requestDTOs.get(selected_position).getBooking_type().trim().equals("2")){
            booking_type.setText("Urgent");
        } else {
            booking_type.setText("Regular");
        }

        // Remark, vehicle number and delivered time are copied as they are, with no empty-value
        // fallback, unlike the two fields below.
        remark.setText(MyOrderFragmet.requestDTOs.get(selected_position).getRemark());
        vehicle_number.setText(MyOrderFragmet.requestDTOs.get(selected_position).getVehicle_number());
        delivered_date_time.setText(MyOrderFragmet.requestDTOs.get(selected_position).getDelivered_date_time());

        // A value that is empty after trimming shows "N/A", so "   " reads as N/A rather than
        // blank space.
        if (MyOrderFragmet.requestDTOs.get(selected_position).getPickup_day().trim().length() > 0) {
            pickup_day.setText(MyOrderFragmet.requestDTOs.get(selected_position).getPickup_day());
        } else {
            pickup_day.setText("N/A");
        }

        if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_update_date().trim().length() > 0) {
            booking_updated_date.setText(MyOrderFragmet.requestDTOs.get(selected_position).getBooking_update_date());
        } else {
            booking_updated_date.setText("N/A");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow enabled in initializeView closes this screen and returns to whichever
        // screen started it.
        if (id == android.R.id.home) {
            DetailsActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Capitalises the first letter of each space-separated word and keeps the rest unchanged. For
     * example "hello  world" splits into "hello", "" and "world"; the empty word is skipped and
     * the result is "Hello World".
     */
    public static String toTitleCase(String str) {
        String[] words = str.split(" ");
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            try {
                // An empty word, produced by two spaces in a row, makes charAt(0) throw. The catch
                // then skips that word, so no extra space is added.
                ret.append(Character.toUpperCase(words[i].charAt(0)));
                ret.append(words[i].substring(1));
                ret.append(" ");
            } catch (Exception e) {
            }
        }
        // trim drops the single space appended after the last word.
        return ret.toString().trim();
    }

    /**
     * Nothing is posted here; the request is sent only after the rider presses Confirm in the
     * dialog.
     */
    public void receivePayment(int selected_position) {
        this.selected_position = selected_position;
        receivePaymentDialog();
    }

    private void receivePaymentDialog() {

        // The Cancel button only dismisses the dialog, leaving the booking and the views
        // untouched.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Payment Confirmation")
                .setContentText("Have Received Payment ?")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmButton("Confirm", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The confirm dialog is dismissed before the request starts, so the
                        // progress dialog opened in receivePaymentAPI is the only one on screen.
                        receivePaymentAPI();
                    }
                })
                .show();

    }

    private void receivePaymentAPI() {
        // The progress dialog cannot be dismissed by the user. Each Volley listener dismisses it
        // first, so the rider is blocked until a response or an error arrives.
        final SweetAlertDialog pDialog = new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        // All four actions POST to this same endpoint, and the module_action parameter in
        // getParams selects the operation.
        StringRequest request = new StringRequest(Request.Method.POST, "https://courier.example/sm_admin/json/driver_apis.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the progress dialog closes even when the
                        // body is not valid JSON.
                        pDialog.dismissWithAnimation();
                        try {
                            // Newlines are removed before parsing. A body without a "message" key
                            // makes getString throw, and the catch then only prints the stack
                            // trace.
                            JSONObject jsonObject = new JSONObject(response.replace("\n", ""));
                            String message = jsonObject.getString("message");

                            if (message.equalsIgnoreCase("success")) {
                                Toast.makeText(DetailsActivity.this, "Payment Received.",
                                        Toast.LENGTH_SHORT).show();
                                // The shared list entry is updated in place, so this screen and
                                // the list see "Paid" without fetching the booking again.
                                MyOrderFragmet.requestDTOs.get(selected_position).setPayment_status("1");
                                MyOrderFragmet.refresh_status = 2;
                            }

                            // Re-runs the payment visibility rules from setDataOnViews on the
                            // current entry. For example, a cash booking that was pending becomes
                            // status "1" after success, which hides the button and shows "Paid".
                            // On any other message the status is unchanged and the views stay as
                            // they were.
                            if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_type().trim().equals("0")) {
                                if (MyOrderFragmet.requestDTOs.get(selected_position).
                                        getPayment_status().trim().equals("0")) {
                                    receive_payment.setVisibility(View.VISIBLE);
                                    payment_status_view.setVisibility(View.GONE);
                                    payment_status.setText("Pending");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).
                                        getPayment_status().trim().equals("1")) {
                                    receive_payment.setVisibility(View.GONE);
                                    payment_status_view.setVisibility(View.VISIBLE);
                                    payment_status.setText("Paid");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).
                                        getPayment_status().trim().equals("2")) {
                                    receive_payment.setVisibility(View.GONE);
                                    payment_status_view.setVisibility(View.VISIBLE);
                                    payment_status.setText("Not Paid");
                                }
                            } else {
                                if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("0")) {
                                    receive_payment.setVisibility(View.GONE);
                                    payment_status_view.setVisibility(View.GONE);
                                    payment_status.setText("Pending");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("1")) {
                                    receive_payment.setVisibility(View.GONE);
                                    payment_status_view.setVisibility(View.VISIBLE);
                                    payment_status.setText("Paid");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getPayment_status().trim().equals("2")) {
                                    receive_payment.setVisibility(View.GONE);
                                    payment_status_view.setVisibility(View.VISIBLE);
                                    payment_status.setText("Not Paid");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // With no network response (for example a timeout), only the progress dialog is
                // closed. A body that is not JSON makes the JSONObject constructor throw, and the
                // outer catch swallows that.
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        if (error.networkResponse == null) {
                        } else {
                            String body;
                            //get response body and parse with appropriate encoding
                            if (error.networkResponse.data != null) {
                                try {
                                    body = new String(error.networkResponse.data, "UTF-8");
                                    JSONObject jsonObject = new JSONObject(body);
                                    // A "message" field in the error body takes priority over an
                                    // "error" field. If neither is present, no toast is shown.
                                    if (jsonObject.has("message"))
                                        Toast.makeText(DetailsActivity.this, "" +
                                                jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    else if (jsonObject.has("error"))
                                        Toast.makeText(DetailsActivity.this, "" +
                                                jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                                    System.out.println("body..." + body);
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body after the request is
                // queued, so the booking id is read from the list at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("module_action", "updatePaymentStatus");
                params.put("booking_id", MyOrderFragmet.requestDTOs.get(selected_position).getBooking_id());
                // Throws if the session has no user, and that exception happens inside Volley's
                // request handling rather than in this activity.
                params.put("rider_id", sessionManager.getUserDTO().getRider_id());

                System.out.println("params..." + params.toString());
                return params;
            }

        };
        try {
            // The timeout is 50000 ms, and retry rethrows the error, so the first timeout or
            // failure goes straight to the error listener. The value returned from
            // getCurrentRetryCount does not cause any retry.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            // The request goes onto the app-wide queue held by MyApplication. A failure while
            // enqueuing is swallowed, which would leave the progress dialog open.
            MyApplication.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Called from the cancel_view listener with the current index. It only opens the confirm
     * dialog.
     */
    public void cancelRequest(int selected_position) {
        this.selected_position = selected_position;
        cancelRequestDialog();
    }

    private void cancelRequestDialog() {

        // Cancel only closes the dialog. Confirm closes it and then posts the cancel request.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Request Confirmation")
                .setContentText("Are you sure you want to Cancel this Request ?")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmButton("Confirm", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        cancelRequestAPI();
                    }
                })
                .show();

    }

    /**
     * Same request pattern as receivePaymentAPI, but success removes the booking from the shared
     * list instead of editing it.
     */
    private void cancelRequestAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://courier.example/sm_admin/json/driver_apis.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismissWithAnimation();
                        try {
                            JSONObject jsonObject = new JSONObject(response.replace("\n", ""));
                            String message = jsonObject.getString("message");

                            // Any message other than "success" is ignored without feedback, and
                            // the booking stays in the list.
                            if (message.equalsIgnoreCase("success")) {
                                Toast.makeText(DetailsActivity.this, "Booking Cancelled.",
                                        Toast.LENGTH_SHORT).show();
                                // Removing shifts every later entry down by one, so the same index
                                // no longer names this booking. The screen closes back to the list.
                                MyOrderFragmet.requestDTOs.remove(selected_position);
                                MyOrderFragmet.refresh_status = 2;
                                DetailsActivity.this.finish();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Unlike the payment error listener, this one shows no toast; the body is only
                    // parsed and printed.
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        if (error.networkResponse == null) {
                        } else {
                            String body;
                            //get response body and parse with appropriate encoding
                            if (error.networkResponse.data != null) {
                                try {
                                    body = new String(error.networkResponse.data, "UTF-8");
                                    JSONObject jsonObject = new JSONObject(body);
                                    System.out.println("body..." + body);
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("module_action", "cancelBooking");
                params.put("booking_id", MyOrderFragmet.requestDTOs.get(selected_position).getBooking_id());
                // For this action the rider id is sent under the key user_id, while the other
                // three actions send it as rider_id.
                params.put("user_id", sessionManager.getUserDTO().getRider_id());

                System.out.println("params..." + params.toString());
                return params;
            }

        };
        try {
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            MyApplication.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
        }

    }
    /**
     * Reached from accept_action only while the booking status is "0". It only opens the confirm
     * dialog.
     */
    public void updateBookingStatus(int selected_position) {
        this.selected_position = selected_position;
        updateBookingStatusDialog();
    }

    private void updateBookingStatusDialog() {

        // The message names the booking in the same "#SPD" form used on screen, and the request is
        // sent only on Update.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Booking Confirmation")
                .setContentText("Want to Update Status of\nBooking #SPD" + MyOrderFragmet.
                        requestDTOs.get(selected_position).getBooking_id() + " ?")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmButton("Update", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        updateBookingStatusAPI();
                    }
                })
                .show();

    }

    /**
     * Plain status advance with no OTP, driven from status "0".
     */
    private void updateBookingStatusAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://courier.example/sm_admin/json/driver_apis.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismissWithAnimation();
                        try {
                            JSONObject jsonObject = new JSONObject(response.replace("\n", ""));
                            String message = jsonObject.getString("message");

                            // Any message other than "success" leaves the local status and the
                            // views unchanged, with no feedback.
                            if (message.equalsIgnoreCase("success")) {
                                Toast.makeText(DetailsActivity.this, "Status Updated.",
                                        Toast.LENGTH_SHORT).show();

                                // Advances the local copy by one step, "0"→"1" or "1"→"2",
                                // matching the value getParams sent. Any other code is left
                                // unchanged.
                                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                                    MyOrderFragmet.requestDTOs.get(selected_position).setBooking_status("1");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                                    MyOrderFragmet.requestDTOs.get(selected_position).setBooking_status("2");
                                }

                                // Redraws both status views from the updated code. For example, an
                                // entry that was "0" now shows "On the Way".
                                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                                    btn_status.setText("Pending");
                                    booking_status.setText("Pending");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                                    btn_status.setText("On the Way");
                                    booking_status.setText("On the Way");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("2")) {
                                    btn_status.setText("Delivered");
                                    booking_status.setText("Delivered");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("3")) {
                                    btn_status.setText("Cancelled");
                                    booking_status.setText("Cancelled");
                                    booking_status.setTextColor(Color.RED);
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("4")) {
                                    btn_status.setText("Refunded");
                                    booking_status.setText("Refunded");
                                }
                                MyOrderFragmet.refresh_status = 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        if (error.networkResponse == null) {
                        } else {
                            String body;
                            //get response body and parse with appropriate encoding
                            if (error.networkResponse.data != null) {
                                try {
                                    body = new String(error.networkResponse.data, "UTF-8");
                                    // Parsed only to print the body; nothing is shown to the
                                    // rider.
                                    JSONObject jsonObject = new JSONObject(body);
                                    System.out.println("body..." + body);
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("module_action", "updateBookingStatus");
                // getParams reads the status before the response handler advances it, so the value
                // sent is based on the old status.
                params.put("booking_id", MyOrderFragmet.requestDTOs.get(selected_position).getBooking_id());
                params.put("rider_id", sessionManager.getUserDTO().getRider_id());

                // The requested status is one step after the current code: "0" sends "1" and "1"
                // sends "2". For any other code no booking_status key is sent.
                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                    params.put("booking_status", "1");
                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                    params.put("booking_status", "2");
                }

                System.out.println("params..." + params.toString());
                return params;
            }

        };
        try {
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            MyApplication.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Reached from accept_action while the status is "1". It asks for the service OTP before
     * anything is posted.
     */
    public void updateBookingDeliveryStatus(int selected_position) {
        this.selected_position = selected_position;
        updateBookingDeliveryStatusDialog();
    }

    private void updateBookingDeliveryStatusDialog() {
        // A plain Dialog with a transparent window background, so only the inflated layout's own
        // shape shows.
        final Dialog dialog = new Dialog(DetailsActivity.this);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.send_enquiry_detail, null));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The EditText with id amount holds the service OTP that the rider types.
        final EditText amount = dialog.findViewById(R.id.amount);

        TextView ok = dialog.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An OTP that is empty after trimming keeps the dialog open and shows a toast.
                if (amount.getText().toString().trim().length() == 0) {
                    Toast.makeText(DetailsActivity.this, "Enter Service OTP.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // Stored in the field before the call, because getParams reads vServiceOTP
                    // later when Volley builds the body.
                    vServiceOTP = amount.getText().toString().trim();

                    updateBookingDeliveryStatusAPI();
                }
            }
        });

        dialog.show();
    }

    private void updateBookingDeliveryStatusAPI() {
        // Same request pattern as updateBookingStatusAPI, but sent with the OTP and with more
        // response messages handled.
        final SweetAlertDialog pDialog = new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://courier.example/sm_admin/json/driver_apis.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismissWithAnimation();
                        try {
                            JSONObject jsonObject = new JSONObject(response.replace("\n", ""));
                            String message = jsonObject.getString("message");
                            // Four outcomes by message. "success" and the three delivered phrases
                            // (compared case-insensitively after trimming) advance the status.
                            // "Shipment successfully" only shows a success dialog. Anything else
                            // shows the server's message in an error dialog with the booking
                            // unchanged.
                            if (message.equalsIgnoreCase("success")) {
                                // Same one-step advance as updateBookingStatusAPI; from "1" this
                                // moves the booking to "2", Delivered.
                                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                                    MyOrderFragmet.requestDTOs.get(selected_position).setBooking_status("1");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                                    MyOrderFragmet.requestDTOs.get(selected_position).setBooking_status("2");
                                }
                                MyOrderFragmet.refresh_status = 2;

                                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                                    btn_status.setText("Pending");
                                    booking_status.setText("Pending");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                                    btn_status.setText("On the Way");
                                    booking_status.setText("On the Way");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("2")) {
                                    btn_status.setText("Delivered");
                                    booking_status.setText("Delivered");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("3")) {
                                    btn_status.setText("Cancelled");
                                    booking_status.setText("Cancelled");
                                    booking_status.setTextColor(Color.RED);
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("4")) {
                                    btn_status.setText("Refunded");
                                    booking_status.setText("Refunded");
                                }
                                MyOrderFragmet.refresh_status = 2;
                                // Shows the server's own message text in a success dialog titled
                                // with the app name.
                                new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.app_name))
                                        .setContentText(message)
                                        .show();
                            } else if (message.trim().equalsIgnoreCase("success delivered parcel") ||
                                    message.trim().equalsIgnoreCase("Shipment Delivered Successfully") ||
                                    message.trim().equalsIgnoreCase("Shipment Successfully Delivered")) {


                                // Same advance and redraw as the "success" branch, but the dialog
                                // shows the fixed text "Shipment Delivered" instead of the
                                // server's wording.
                                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                                    MyOrderFragmet.requestDTOs.get(selected_position).setBooking_status("1");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                                    MyOrderFragmet.requestDTOs.get(selected_position).setBooking_status("2");
                                }
                                MyOrderFragmet.refresh_status = 2;

                                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                                    btn_status.setText("Pending");
                                    booking_status.setText("Pending");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                                    btn_status.setText("On the Way");
                                    booking_status.setText("On the Way");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("2")) {
                                    btn_status.setText("Delivered");
                                    booking_status.setText("Delivered");
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("3")) {
                                    btn_status.setText("Cancelled");
                                    booking_status.setText("Cancelled");
                                    booking_status.setTextColor(Color.RED);
                                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("4")) {
                                    btn_status.setText("Refunded");
                                    booking_status.setText("Refunded");
                                }
                                MyOrderFragmet.refresh_status = 2;
                                new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.app_name))
                                        .setContentText("Shipment Delivered")
                                        .show();
                            } else if (message.trim().equalsIgnoreCase("Shipment successfully")) {
                                // No local status change and no refresh flag here; only the
                                // message is shown.
                                new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.app_name))
                                        .setContentText(message)
                                        .show();
                            } else {
                                // Any other message, including an empty one, is shown as is in an
                                // error dialog, and the booking and views stay unchanged.
                                new SweetAlertDialog(DetailsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getString(R.string.app_name))
                                        .setContentText(message)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        if (error.networkResponse == null) {
                        } else {
                            String body;
                            //get response body and parse with appropriate encoding
                            if (error.networkResponse.data != null) {
                                try {
                                    body = new String(error.networkResponse.data, "UTF-8");
                                    // Parsed only to print the body; nothing is shown to the
                                    // rider.
                                    JSONObject jsonObject = new JSONObject(body);
                                    System.out.println("body..." + body);
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Unlike updateBookingStatus, this action also sends the service OTP typed in the
                // delivery dialog.
                params.put("module_action", "updateBookingStatusWithOTP");
                params.put("booking_id", MyOrderFragmet.requestDTOs.get(selected_position).getBooking_id());
                params.put("rider_id", sessionManager.getUserDTO().getRider_id());
                // Holds the OTP typed most recently in the delivery dialog.
                params.put("service_otp", vServiceOTP);

                // Same next-status rule as updateBookingStatusAPI, read before the response
                // advances the local copy.
                if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("0")) {
                    params.put("booking_status", "1");
                } else if (MyOrderFragmet.requestDTOs.get(selected_position).getBooking_status().trim().equals("1")) {
                    params.put("booking_status", "2");
                }


                System.out.println("params..." + params.toString());
                return params;
            }

        };
        try {
            // Same single-attempt, 50000 ms policy as the other requests.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            MyApplication.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Written by the OTP dialog before each delivery request. It starts as "0" and is read only in
     * the delivery request's getParams.
     */
    private String vServiceOTP = "0";
}
