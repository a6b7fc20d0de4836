/*
 * Shows the logged-in rider's submitted reports in a pull-to-refresh list and opens ReportActivity
 * to add a new one. Creating the view builds an empty list and adapter, then riderReportAPI posts
 * the rider id to the server with Volley; the response callback rebuilds riderReportDTOs from the
 * rider_report array, notifies the adapter and switches between the list and an empty-state text.
 * Swipe refresh and a static refresh_status of 2 seen in onResume both reset page_count to 1 and
 * fetch again, and page_count decides whether a response replaces or appends to the list.
 */
package com.ps.speedo_driver.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.speedo_driver.DTO.RiderReportDTO;
import com.ps.speedo_driver.MyApplication;
import com.ps.speedo_driver.R;
import com.ps.speedo_driver.ReportActivity;
import com.ps.speedo_driver.services.SessionManager;
import com.ps.speedo_driver.support.ReportAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportFragmet extends Fragment {
    private ListView reportListView;
    private TextView no_order;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog pDialog;
    private ReportAdapter reportAdapter;
    /**
     * Starts at 1; a response clears the list only while it is 1, and each non-empty response
     * increments it, so a second response arriving before a reset appends to the rows already
     * shown.
     */
    private int page_count = 1;
    /**
     * Set true before each fetch and set false when a response returns no rows or a message other
     * than success.
     */
    public boolean is_no_more_data = false;
    private ArrayList<RiderReportDTO> riderReportDTOs;
    /**
     * Points at the latest instance, set in onCreateView and cleared in onDestroyView.
     */
    public static ReportFragmet reportFragmet;
    /**
     * Another screen can set this to 2 so the next onResume reloads from the first page; onResume
     * puts it back to 1 before fetching, so the reload happens once per request.
     */
    public static int refresh_status = 1;

    private RiderReportDTO riderReportDTO;
    private SessionManager sessionManager;
    private Button add_report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        reportFragmet = this;
        View v = inflater.inflate(R.layout.my_report, container, false);

        reportListView = v.findViewById(R.id.list_my_order);
        no_order = v.findViewById(R.id.no_order);
        add_report = v.findViewById(R.id.add_report);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);

        // Must run after the findViewById calls, because it wires listeners on these views and
        // starts the first fetch, whose callback touches them.
        initializeViews();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Clearing the static reference stops it from holding a fragment whose views are gone.
        reportFragmet = null;
        super.onDestroyView();
    }

    private void initializeViews() {

        // Must be set before the first fetch, because getParams reads the rider id from it when
        // Volley builds the request.
        sessionManager = new SessionManager(getActivity());

        add_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReportActivity.class));
            }
        });

        setAdapterData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when flagged, so an ordinary return to this screen keeps the list as it is
        // and does not repeat the fetch started in onCreateView.
        if (refresh_status == 2) {
            page_count = 1;
            refresh_status = 1;
            is_no_more_data = true;
            riderReportAPI();
        }
    }

    /**
     * The list given to the adapter is later cleared and refilled in place by riderReportAPI
     * rather than replaced, and the adapter is then notified of the change.
     */
    private void setAdapterData() {

        riderReportDTOs = new ArrayList<>();
        reportAdapter = new ReportAdapter(getActivity(), riderReportDTOs);
        reportListView.setAdapter(reportAdapter);

        page_count = 1;
        is_no_more_data = true;
        riderReportAPI();


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_count = 1;
                is_no_more_data = true;
                riderReportAPI();
            }
        });

        reportListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1 the check passes once the last row is visible: with 20 rows, a
                // last visible position of 19 satisfies 19 >= 20 - 1.
                int threshold = 1;
                int count = reportListView.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (reportListView.getLastVisiblePosition() >= count - threshold) {
                        if (is_no_more_data) {
                        }
                    }
                }
            }
        });
    }

    private void riderReportAPI() {

        // Shows the spinner for every fetch; both the success and the error callbacks hide it
        // again.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://delivery.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // On the first page the old rows are dropped, so a refresh replaces the list
                    // rather than adding duplicates.
                    if (riderReportDTOs != null && page_count == 1) {
                        riderReportDTOs.clear();
                    }

                    // Newlines are stripped before parsing; a parse failure is caught below, after
                    // which the list stays as it stood, possibly already cleared, and the view
                    // switch still runs.
                    JSONObject jsonObject = new JSONObject(response.replace("\n", ""));
                    // Only a message equal to success, in any letter case, leads to reading rows;
                    // a missing message key throws and lands in the catch.
                    if (jsonObject.getString("message").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("rider_report");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            riderReportDTO = new RiderReportDTO();

                            // Each key is optional: a missing one becomes an empty string,
                            // matching the DTO defaults, while a present numeric value is turned
                            // into text by getString.
                            riderReportDTO.setReport_id(jsonObject1.has("report_id") ? jsonObject1.getString("report_id") : "");
                            riderReportDTO.setRider_id(jsonObject1.has("rider_id") ? jsonObject1.getString("rider_id") : "");
                            riderReportDTO.setTotal_deliveries(jsonObject1.has("total_deliveries") ? jsonObject1.getString("total_deliveries") : "");
                            riderReportDTO.setCash_deliveries(jsonObject1.has("cash_deliveries") ? jsonObject1.getString("cash_deliveries") : "");
                            riderReportDTO.setOther_deliveries(jsonObject1.has("other_deliveries") ? jsonObject1.getString("other_deliveries") : "");
                            riderReportDTO.setMeter_start_point(jsonObject1.has("meter_start_point") ? jsonObject1.getString("meter_start_point") : "");
                            riderReportDTO.setMeter_end_point(jsonObject1.has("meter_end_point") ? jsonObject1.getString("meter_end_point") : "");
                            riderReportDTO.setCash_collection(jsonObject1.has("cash_collection") ? jsonObject1.getString("cash_collection") : "");
                            riderReportDTO.setRemark(jsonObject1.has("remark") ? jsonObject1.getString("remark") : "");
                            riderReportDTO.setReport_date_and_time(jsonObject1.has("report_date_and_time") ? jsonObject1.getString("report_date_and_time") : "");
                            riderReportDTOs.add(riderReportDTO);
                        }

                        if (riderReportDTOs != null && reportAdapter != null) {
                            reportAdapter.notifyDataSetChanged();
                        }

                        // A non-empty page advances page_count, so a later response appends
                        // instead of clearing; an empty page marks the end of the data.
                        if (jsonArray.length() > 0) {
                            page_count++;
                        } else {
                            is_no_more_data = false;
                        }
                    } else {
                        is_no_more_data = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether parsing succeeded or failed, so the spinner always stops once a
                // response arrives.
                swipeRefreshLayout.setRefreshing(false);
                if (riderReportDTOs != null) {
                    // An empty list, including one cleared just before a failed parse, shows the
                    // no_order text in place of the list.
                    if (riderReportDTOs.size() > 0) {
                        reportListView.setVisibility(View.VISIBLE);
                        no_order.setVisibility(View.GONE);
                    } else {
                        no_order.setVisibility(View.VISIBLE);
                        reportListView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    // Only errors that carry an HTTP response are reported; timeouts and
                    // connection failures arrive without networkResponse and just stop the
                    // spinner.
                    if (error != null && null != error.networkResponse) {
                        String body;
                        try {
                            body = new String(error.networkResponse.data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(body);
                            // A message key takes priority over an error key; a body that is not
                            // JSON throws and is swallowed by the outer catch.
                            if (jsonObject.has("message")) {
                                Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if (jsonObject.has("error")) {
                                Toast.makeText(getActivity(), "" + jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                            System.out.println("body..." + body);
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("module_action", "riderReport");
                // The rider id is read from the session when Volley builds the request body, and
                // both fields are sent form-encoded in the POST.
                params.put("rider_id", sessionManager.getUserDTO().getRider_id());

                return params;
            }
        };

        try {
            // This policy gives a 50-second timeout and rethrows the first error from retry, so
            // the request is attempted only once; the retry count it reports does not cause
            // retries.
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

            // MyApplication supplies the shared Volley queue, and Volley delivers the callbacks
            // above on the main thread, which lets them update views directly.
            MyApplication.getInstance().addToRequestQueue(strRequest);

        } catch (Exception e) {
        }
    }

    /**
     * Same word-capitalising logic as the helper in MyFirebaseMessagingService: each
     * space-separated word gets an upper-case first letter and empty words are skipped, so
     * "pending  order" gives "Pending Order".
     */
    public static String toTitleCase(String input) {
        String[] words = input.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < words.length; i++) {
            try {
                sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1)).append(" ");
            } catch (Exception e) {
            }
        }
        return sb.toString().trim();
    }
}
