/*
 * Shows the signed-in rider's bookings in a list with pull-to-refresh, and lets the rider move a
 * booking's status forward, confirm payment or cancel it. Each server call is a Volley form POST
 * that carries a module_action naming the operation, and each parses a JSON reply whose "message"
 * field reads "success" when it worked. The public methods updateBookingStatus,
 * updateBookingDeliveryStatus, receivePayment and cancelRequest first store a row index in
 * selected_position, then show a confirmation or OTP dialog. Only after the rider confirms do they
 * send the request, and on success they patch the shared static requestDTOs list in place.
 * onCreateView must run first, because it creates the views, the adapter and the session that
 * every later call reads.
 */
package com.ps.speedo_driver.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.speedo_driver.DTO.RequestDTO;
import com.ps.speedo_driver.MyApplication;
import com.ps.speedo_driver.R;
import com.ps.speedo_driver.services.SessionManager;
import com.ps.speedo_driver.support.OrderHistoryAdapter;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderFragmet extends Fragment {
    /**
     * Static handle to the instance whose view was most recently created, so code holding no
     * reference to the fragment can reach it.
     */
    public static MyOrderFragmet myOrderFragmet;
    private SessionManager sessionManager;
    private OrderHistoryAdapter orderAdapter;
    /**
     * Static list of bookings. The adapter is built over this same object, so any add, remove or
     * field change here shows on screen once notifyDataSetChanged runs. setAdapterData replaces
     * the object, and the adapter is rebuilt with it.
     */
    public static ArrayList<RequestDTO> requestDTOs;
    /**
     * Scratch slot that the parse loop reassigns for each booking, so after a load it holds the
     * last parsed row.
     */
    public static RequestDTO requestDTO;
    private ProgressDialog pDialog;
    /**
     * Load-page counter. When it is 1, the next response clears the list before adding rows. Each
     * load that returns a non-empty array increments it. Both the first load and a pull-to-refresh
     * reset it to 1.
     */
    private int page_count = 1;
    /**
     * Set to true before every load. The response handler sets it to false when the server returns
     * an empty booking array or a non-success message.
     */
    public boolean is_no_more_data = false;
    private ListView orderListView;
    /**
     * When this equals 2, the next onResume resets it to 1 and redraws the list. It lets other
     * screens that changed a shared RequestDTO ask for a repaint without reloading.
     */
    public static int refresh_status = 1;
    private TextView no_order;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment to take part in its activity's options menu.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Set on every view creation, so the static handle always names the fragment whose views
        // are live.
        myOrderFragmet = this;
        final View rootView = inflater.inflate(R.layout.my_order,
                container, false);
        orderListView = rootView.findViewById(R.id.list_my_order);
        no_order = rootView.findViewById(R.id.no_order);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Must come after the three findViewById calls, because setAdapterData uses orderListView
        // and swipeRefreshLayout straight away.
        initializeViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the value 2 triggers a redraw. On an ordinary resume the list is left as it is,
        // with no network call.
        if(refresh_status == 2){
            refresh_status = 1;
            // Any exception thrown while notifying the adapter is swallowed, so a failed redraw
            // never stops the resume.
            try{
                orderAdapter.notifyDataSetChanged();
            }catch (Exception e){

            }
        }
    }

    private void initializeViews() {
        // The session must exist before the first request is sent, because every getParams below
        // reads the rider id from sessionManager.getUserDTO().
        sessionManager = new SessionManager(getActivity());
        setAdapterData();
    }

    private void setAdapterData() {
        // A fresh list object replaces the static one, so rows from an earlier view instance are
        // dropped before the first load.
        requestDTOs = new ArrayList<>();
        orderAdapter = new OrderHistoryAdapter(getActivity(), requestDTOs);
        orderListView.setAdapter(orderAdapter);
        // Page 1 makes the upcoming response clear the new list before filling it.
        page_count = 1;
        is_no_more_data = true;
        myBookingRequestAPI();
        // Pull-to-refresh reruns the same load with page_count back at 1, so the response replaces
        // the current rows rather than appending to them.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_count = 1;
                is_no_more_data = true;
                myBookingRequestAPI();
            }
        });
        orderListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        int count = orderListView.getCount();
                        --count;
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (orderListView.getLastVisiblePosition() >= count) {
                                if (is_no_more_data) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }

                });

    }

    private void myBookingRequestAPI() {
        // Shows the refresh spinner for the first load too. Both the success path and the error
        // path below turn it off again.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The list is cleared before the reply is parsed. If parsing then fails, the
                    // list stays empty and the "no order" text is shown below.
                    if (requestDTOs != null && page_count == 1) {
                        requestDTOs.clear();
                    }
                    // Newlines are removed before parsing. getString("message") throws when the
                    // key is absent, and that exception lands in the catch at the bottom.
                    JSONObject obj = new JSONObject(response.replace("\n", ""));
                    String message = obj.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = obj.getJSONArray("booking");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            requestDTO = new RequestDTO();
                            // Every field is optional. A missing key becomes an empty string
                            // rather than an exception, so one incomplete booking doesn't stop the
                            // rest from loading.
                            requestDTO.setBooking_id(object.has("booking_id") ? object.getString("booking_id") : "");
                            requestDTO.setUser_id(object.has("user_id") ? object.getString("user_id") : "");
                            requestDTO.setSource_longitude(object.has("source_longitude") ? object.getString("source_longitude") : "");
                            requestDTO.setSource_latitude(object.has("source_latitude") ? object.getString("source_latitude") : "");
                            requestDTO.setSource_longitude(object.has("source_longitude") ? object.getString("source_longitude") : "");
                            requestDTO.setDestination_latitude(object.has("destination_latitude") ? object.getString("destination_latitude") : "");
                            requestDTO.setDestination_longitude(object.has("destination_longitude") ? object.getString("destination_longitude") : "");
                            requestDTO.setSource_address(object.has("source_address") ? object.getString("source_address") : "");
                            requestDTO.setDestination_address(object.has("destination_address") ? object.getString("destination_address") : "");
                            requestDTO.setBooking_type(object.has("booking_type") ? object.getString("booking_type") : "");
                            // Only the unit text is stripped: "12.5 km" becomes "12.5 " with its
                            // trailing space kept, and a value without "km" or "Km" passes through
                            // unchanged.
                            String distance = object.has("calculated_distance") ? object.getString("calculated_distance") : "";
                            requestDTO.setCalculated_distance(distance.replace("km", "").replace("Km", ""));
                            requestDTO.setDistance_duration(object.has("distance_duration") ? object.getString("distance_duration") : "");
                            requestDTO.setWeight(object.has("weight") ? object.getString("weight") : "");
                            requestDTO.setImage1(object.has("image1") ? object.getString("image1") : "");
                            requestDTO.setImage2(object.has("image2") ? object.getString("image2") : "");
                            requestDTO.setImage3(object.has("image3") ? object.getString("image3") : "");
                            requestDTO.setBooking_status(object.has("booking_status") ? object.getString("booking_status") : "");
                            requestDTO.setTotal_amount(object.has("total_amount") ? object.getString("total_amount") : "");
                            requestDTO.setPayment_type(object.has("payment_type") ? object.getString("payment_type") : "");
                            requestDTO.setPayment_status(object.has("payment_status") ? object.getString("payment_status") : "");
                            requestDTO.setSender_name(object.has("sender_name") ? object.getString("sender_name") : "");
                            requestDTO.setSender_number(object.has("sender_number") ? object.getString("sender_number") : "");
                            requestDTO.setSender_alternate_number(object.has("sender_alternate_number") ? object.getString("sender_alternate_number") : "");
                            requestDTO.setSender_address(object.has("sender_address") ? object.getString("sender_address") : "");
                            requestDTO.setPickup_day(object.has("pickup_day") ? object.getString("pickup_day") : "");
                            // The timestamp is reformatted by deliveredTime from day-month-year
                            // with 24-hour time into day, short month and 12-hour time. A missing
                            // or unparseable value ends up as an empty string.
                            requestDTO.setDelivered_date_time(deliveredTime(object.has("delivered_date_time") ? object.getString("delivered_date_time") : ""));
                            requestDTO.setBooking_update_date(deliveredTime(object.has("booking_update_date") ? object.getString("booking_update_date") : ""));
                            requestDTO.setReciever_name(object.has("reciever_name") ? object.getString("reciever_name") : "");
                            requestDTO.setReciever_number(object.has("reciever_number") ? object.getString("reciever_number") : "");
                            requestDTO.setReciever_alternate_number(object.has("reciever_alternate_number") ? object.getString("reciever_alternate_number") : "");
                            requestDTO.setReciever_address(object.has("reciever_address") ? object.getString("reciever_address") : "");
                            // Uses the date-only conversion in currentDeviceTime, so booking_date
                            // must arrive as dd-MM-yyyy, or it is stored as an empty string.
                            requestDTO.setBooking_date(currentDeviceTime(object.has("booking_date") ? object.getString("booking_date") : ""));
                            requestDTO.setAssigned_work_to(object.has("assigned_work_to") ? object.getString("assigned_work_to") : "");
                            // A rating that isn't a whole number falls back to 0. For example,
                            // "4.5" or "" makes Integer.parseInt throw, the catch leaves
                            // rider_rating at 0, and setRating receives 0.
                            String rating = object.has("rider_rating") ? object.getString("rider_rating") : "";
                            int rider_rating = 0;
                            try {
                                rider_rating = Integer.parseInt(rating);
                            } catch (Exception e) {

                            }
                            requestDTO.setRating(rider_rating);
                            requestDTO.setVehicle_number(object.has("vehicle_number") ? object.getString("vehicle_number") : "");
                            requestDTO.setRemark(object.has("remark") ? object.getString("remark") : "");
                            // Each pass adds a new RequestDTO object, so rows never share state
                            // even though the static requestDTO field is reused.
                            requestDTOs.add(requestDTO);
                        }

                        if (requestDTOs != null) {
                            if (orderAdapter != null) {
                                orderAdapter.notifyDataSetChanged();
                            }
                        }
                        // A non-empty page advances the counter. An empty one marks that nothing
                        // more came back, and the page count stays put.
                        if(jsonArray.length() > 0){
                            page_count = page_count + 1;
                        }else{
                            is_no_more_data = false;
                        }
                    } else {
                        // Any message other than "success" (compared ignoring case) adds no rows,
                        // and the list stays as cleared above.
                        is_no_more_data = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both a successful parse and a caught exception, so the spinner never
                // stays on after a reply.
                swipeRefreshLayout.setRefreshing(false);
                // Shows the list when it has at least one row and the "no order" text when it has
                // none. The two views are always toggled together.
                if(requestDTOs != null){
                    if(requestDTOs.size() > 0){
                        orderListView.setVisibility(View.VISIBLE);
                        no_order.setVisibility(View.GONE);
                    }else{
                        no_order.setVisibility(View.VISIBLE);
                        orderListView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // On a network or HTTP error, only the spinner is reset. The list and its
                    // visibility keep whatever state the last successful load left.
                    swipeRefreshLayout.setRefreshing(false);
                    if (error != null) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                // The error body is decoded as UTF-8 and parsed as JSON. A toast
                                // shows its "message" field, or failing that its "error" field. A
                                // body that isn't JSON throws, and the outer catch ignores it with
                                // no toast.
                                String body = new String(response.data, "UTF-8");
                                JSONObject obj = new JSONObject(body);
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), ""+obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else if (obj.has("error")) {
                                    Toast.makeText(getActivity(), ""+obj.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                                System.out
                                        .println("body..." + body);
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields for the POST. module_action selects the server operation, and
                // rider_id comes from the stored session user.
                Map<String, String> param = new HashMap<String, String>();
                param.put("module_action","myBookings");
                param.put("rider_id", sessionManager.getUserDTO().getRider_id());

                return param;
            }
        };

        try {
            // Each call waits up to 50000 ms. retry() rethrows the error it is given, so Volley
            // never resends, and the first timeout or failure goes straight to the error listener.
            strRequest.setRetryPolicy(new RetryPolicy() {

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
            // The request is queued on the application-wide Volley queue. The listeners above run
            // later, and the method returns at once.
            MyApplication.getInstance().addToRequestQueue(strRequest);
        } catch (Exception e) {
        }
    }
    private void addRiderReportRequestAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(
                Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismissWithAnimation();
                try {
                    JSONObject obj = new JSONObject(response.replace("\n", ""));
                    String message = obj.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "Booking Cancelled.", Toast.LENGTH_SHORT).show();
                        requestDTOs.remove(selected_position);
                        orderAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                String body = new String(response.data, "UTF-8");
                                JSONObject obj = new JSONObject(body);
                                System.out
                                        .println("body..." + body);
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("module_action", "addRiderReport");
                param.put("rider_id", requestDTOs.get(selected_position).getBooking_id());
                param.put("total_deliveries", "");
                param.put("cash_deliveries", "");
                param.put("other_deliveries", "");
                param.put("meter_start_point", "");
                param.put("end_start_point", "");
                param.put("cash_collection", "");
                param.put("remark", "");
                System.out.println("params..." + param.toString());
                return param;
            }
        };

        try {
            strRequest.setRetryPolicy(new RetryPolicy() {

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
            MyApplication.getInstance().addToRequestQueue(strRequest);
        } catch (Exception e) {
        }
    }
    /**
     * Entry point for the OTP-checked status change. The index must stay valid in requestDTOs
     * until the reply arrives, because getParams and onResponse both read the row through it.
     */
    public void updateBookingDeliveryStatus(final int selected_position) {
        this.selected_position = selected_position;
        updateBookingDeliveryStatusDialog();
    }
    /**
     * Holds the OTP the rider last entered. It starts at "0" and is overwritten each time the
     * dialog is confirmed with a non-blank value.
     */
    private String vServiceOTP = "0";
    private void updateBookingDeliveryStatusDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // A plain Dialog with a custom layout. Its window background is made transparent so only
        // the layout's own drawing shows.
        dialog.setContentView(getLayoutInflater().inflate(R.layout.send_enquiry_detail, null));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText amount = dialog.findViewById(R.id.amount);
        TextView ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only entry shows a toast and leaves the dialog open, so no
                // request is sent without an OTP.
                if(amount.getText().toString().trim().length()==0){
                    Toast.makeText(getActivity(), "Enter Service OTP.", Toast.LENGTH_SHORT).show();
                }else{
                    dialog.dismiss();
                    // The OTP is stored before the call, because getParams reads vServiceOTP when
                    // the request is built, not when the dialog closes.
                    vServiceOTP = amount.getText().toString().trim();
                    updateBookingDeliveryStatusAPI();
                }
            }
        });
        dialog.show();
    }
    private void updateBookingDeliveryStatusAPI() {
        // The progress dialog can't be cancelled by the rider. Both the success and error
        // listeners dismiss it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(
                Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismissWithAnimation();
                try {
                    JSONObject obj = new JSONObject(response.replace("\n", ""));
                    String message = obj.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "Status Updated.", Toast.LENGTH_SHORT).show();
                        // Applies the same step the request sent: status "0" becomes "1" and "1"
                        // becomes "2". Any other status is left unchanged. The row hasn't been
                        // touched since getParams ran, so both places compute the same next value.
                        if(requestDTOs.get(selected_position).getBooking_status().trim().equals("0")){
                            requestDTOs.get(selected_position).setBooking_status("1");
                        }else if(requestDTOs.get(selected_position).getBooking_status().trim().equals("1")){
                            requestDTOs.get(selected_position).setBooking_status("2");
                        }
                        orderAdapter.notifyDataSetChanged();
                    }else{
                        // Unlike the other actions, a non-success reply here is shown to the rider
                        // in an error dialog that contains the server's message.
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.app_name))
                                .setContentText(message)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                String body = new String(response.data, "UTF-8");
                                JSONObject obj = new JSONObject(body);
                                System.out
                                        .println("body..." + body);
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("module_action", "updateBookingStatusWithOTP");
                // The booking id and the current status are read from the selected row when Volley
                // builds the body, after the dialog has closed.
                param.put("booking_id", requestDTOs.get(selected_position).getBooking_id());
                param.put("rider_id", sessionManager.getUserDTO().getRider_id());
                param.put("service_otp", vServiceOTP);
                // Only statuses "0" and "1" produce a booking_status field. For any other status,
                // the request is sent without one.
                if(requestDTOs.get(selected_position).getBooking_status().trim().equals("0")){
                    param.put("booking_status", "1");
                }else if(requestDTOs.get(selected_position).getBooking_status().trim().equals("1")){
                    param.put("booking_status", "2");
                }
                return param;
            }
        };

        try {
            strRequest.setRetryPolicy(new RetryPolicy() {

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
            MyApplication.getInstance().addToRequestQueue(strRequest);
        } catch (Exception e) {
        }
    }
    /**
     * Entry point for the status change without an OTP. It stores the row index and then asks for
     * confirmation.
     */
    public void updateBookingStatus(final int selected_position) {
        this.selected_position = selected_position;
        updateBookingStatusDialog();
    }
    private void updateBookingStatusDialog() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Booking Confirmation")
                .setContentText("Want to Update Status of\nBooking #SPD"+requestDTOs.get(selected_position).getBooking_id()+" ?")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmButton("Update", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // The confirmation dialog is dismissed before the request starts, so the
                        // progress dialog from updateBookingStatusAPI isn't shown under it.
                        updateBookingStatusAPI();
                    }
                })
                .show();
    }
    private void updateBookingStatusAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(
                Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismissWithAnimation();
                try {
                    JSONObject obj = new JSONObject(response.replace("\n", ""));
                    String message = obj.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "Status Updated.", Toast.LENGTH_SHORT).show();
                        // The same "0"→"1", "1"→"2" step as the OTP flow. A non-success message
                        // here adds no dialog or toast: the row is simply left unchanged.
                        if(requestDTOs.get(selected_position).getBooking_status().trim().equals("0")){
                            requestDTOs.get(selected_position).setBooking_status("1");
                        }else if(requestDTOs.get(selected_position).getBooking_status().trim().equals("1")){
                            requestDTOs.get(selected_position).setBooking_status("2");
                        }
                        orderAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                String body = new String(response.data, "UTF-8");
                                JSONObject obj = new JSONObject(body);
                                System.out
                                        .println("body..." + body);
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("module_action", "updateBookingStatus");
                param.put("booking_id", requestDTOs.get(selected_position).getBooking_id());
                param.put("rider_id", sessionManager.getUserDTO().getRider_id());
                // The same status step as the OTP request, without the service_otp field.
                if(requestDTOs.get(selected_position).getBooking_status().trim().equals("0")){
                    param.put("booking_status", "1");
                }else if(requestDTOs.get(selected_position).getBooking_status().trim().equals("1")){
                    param.put("booking_status", "2");
                }
                System.out.println("params..."+param.toString());
                return param;
            }
        };

        try {
            strRequest.setRetryPolicy(new RetryPolicy() {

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
            MyApplication.getInstance().addToRequestQueue(strRequest);
        } catch (Exception e) {
        }
    }
    /**
     * Entry point for marking a booking as paid. It stores the row index and then asks for
     * confirmation.
     */
    public void receivePayment(final int selected_position) {
        this.selected_position = selected_position;
        receivePaymentDialog();
    }
    private void receivePaymentDialog() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Payment Confirmation")
                .setContentText("Have Received Payment ?")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmButton("Confirm", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        receivePaymentAPI();
                    }
                })
                .show();
    }
    private void receivePaymentAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(
                Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismissWithAnimation();
                try {
                    JSONObject obj = new JSONObject(response.replace("\n", ""));
                    String message = obj.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "Payment Received.", Toast.LENGTH_SHORT).show();
                        // On success only the local row is marked with payment_status "1". The
                        // list isn't reloaded, so the adapter redraws from this in-place change.
                        requestDTOs.get(selected_position).setPayment_status("1");
                        orderAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                String body = new String(response.data, "UTF-8");
                                JSONObject obj = new JSONObject(body);
                                // Like the list load, this error handler shows the server's
                                // "message" or "error" field when the error body parses as JSON.
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), ""+obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else if (obj.has("error")) {
                                    Toast.makeText(getActivity(), ""+obj.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                                System.out
                                        .println("body..." + body);
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                // Sends only the booking id and the session rider id. The new payment state isn't
                // sent, because the local row is only set to "1" after success.
                param.put("module_action", "updatePaymentStatus");
                param.put("booking_id", requestDTOs.get(selected_position).getBooking_id());
                param.put("rider_id", sessionManager.getUserDTO().getRider_id());
                System.out.println("params..."+param.toString());
                return param;
            }
        };

        try {
            strRequest.setRetryPolicy(new RetryPolicy() {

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
            MyApplication.getInstance().addToRequestQueue(strRequest);
        } catch (Exception e) {
        }
    }
    /**
     * Entry point for cancelling a booking. It stores the row index and then asks for
     * confirmation.
     */
    public void cancelRequest(final int selected_position) {
        this.selected_position = selected_position;
        cancelRequestDialog();
    }
    private void cancelRequestDialog() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Request Confirmation")
                .setContentText("Are you sure you want to Cancel this Request ?")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmButton("Confirm", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        cancelRequestAPI();
                    }
                })
                .show();
    }
    private void cancelRequestAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(
                Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismissWithAnimation();
                try {
                    JSONObject obj = new JSONObject(response.replace("\n", ""));
                    String message = obj.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "Booking Cancelled.", Toast.LENGTH_SHORT).show();
                        // Removes by index, so every later row shifts down by one, and
                        // selected_position then points at the next booking or past the end.
                        requestDTOs.remove(selected_position);
                        orderAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            try {
                                String body = new String(response.data, "UTF-8");
                                JSONObject obj = new JSONObject(body);
                                System.out
                                        .println("body..." + body);
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("module_action", "cancelBooking");
                param.put("booking_id", requestDTOs.get(selected_position).getBooking_id());
                // The session rider id is sent under the user_id key for this operation, alongside
                // the booking id of the selected row.
                param.put("user_id", sessionManager.getUserDTO().getRider_id());
                System.out.println("params..."+param.toString());
                return param;
            }
        };

        try {
            strRequest.setRetryPolicy(new RetryPolicy() {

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
            MyApplication.getInstance().addToRequestQueue(strRequest);
        } catch (Exception e) {
        }
    }
    /**
     * The row index shared by all four action flows. It is read both when the request body is
     * built and when the reply arrives, so it must still name the same row in between.
     */
    private int selected_position = 0;
    /**
     * Converts a dd-MM-yyyy date into "dd MMM yyyy" with English month names, because Locale.US is
     * used on both sides. An empty or unparseable input leaves date as "", and toTitleCase("")
     * returns "".
     */
    private String currentDeviceTime(String time){
        SimpleDateFormat dateFormat;
        String date = "";
        Date dateStr;
        try{
            // The fixed US locale keeps parsing and month abbreviations the same whatever the
            // device language is.
            dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            dateStr = dateFormat.parse(time);
            dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            date = dateFormat.format(dateStr);
        }catch (Exception e){

        }
        return toTitleCase(date);
    }
    /**
     * Converts "dd-MM-yyyy HH:mm:ss" into "dd MMM hh:mm a", for example turning the hour 14 into
     * 02 with "PM". A parse failure returns an empty string instead of throwing.
     */
    private String deliveredTime(String time){
        SimpleDateFormat dateFormat;
        String date = "";
        Date dateStr;
        try{
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            dateStr = dateFormat.parse(time);
            dateFormat = new SimpleDateFormat("dd MMM hh:mm a", Locale.US);
            date = dateFormat.format(dateStr);
        }catch (Exception e){

        }
        return toTitleCase(date);
    }
    /**
     * Upper-cases the first character of each space-separated word and leaves the rest of the word
     * as it is. Empty pieces, from leading or doubled spaces, throw on charAt(0); they are
     * skipped, so "a  b" becomes "A B".
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            try{
                sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
            }catch (Exception e){

            }
        }
        // Trims the trailing space left after the last word, and any space left where every piece
        // was skipped.
        return sb.toString().trim();
    }
}
