/*
 * Reads seven form fields in a fixed order and stops at the first required one that is empty.
 * Otherwise it posts the fields with the addRiderReport action and the session's rider id. A
 * progress dialog blocks the screen until the single attempt succeeds, shows the server's message,
 * or fails.
 */
package com.ps.speedo_driver;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.speedo_driver.fragment.ReportFragmet;
import com.ps.speedo_driver.services.LocaleHelper;
import com.ps.speedo_driver.services.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds a rider report; on success ReportFragmet reloads its list when it resumes.
 */
public class ReportActivity extends AppCompatActivity {
    /**
     * FIELD_IDS, FIELD_NAMES and FIELD_PROMPTS are parallel by index: the view at position i is
     * sent under the name at i and prompted with the text at i. FIELD_PROMPTS is one entry
     * shorter, so the last field, remark, has no prompt.
     */
    private static final int[] FIELD_IDS = {R.id.total_deliveries, R.id.cash_deliveries, R.id.other_deliveries,
            R.id.meter_start_point, R.id.meter_end_point, R.id.cash_collection, R.id.remark};
    private static final String[] FIELD_NAMES = {"total_deliveries", "cash_deliveries", "other_deliveries",
            "meter_start_point", "meter_end_point", "cash_collection", "remark"};
    private static final String[] FIELD_PROMPTS = {"Enter Total Deliveries.", "Enter Cash Deliveries.",
            "Enter Other Deliveries.", "Enter Meter Start Point.", "Enter Meter End Point.", "Enter Cash Collection."};

    private SessionManager sessionManager;
    /**
     * verify fills this map, and the request copies it into its parameters. A later submit
     * overwrites each key, so values from an earlier attempt do not stay behind.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sessionManager = new SessionManager(this);
        findViewById(R.id.add_report_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    private void verify() {
        for (int i = 0; i < FIELD_IDS.length; i++) {
            // Trimming means a field holding only spaces counts as empty. When several fields are
            // empty, the toast names the first in array order.
            String value = ((EditText) findViewById(FIELD_IDS[i])).getText().toString().trim();
            // Every field but the remark must be filled.
            if (i < FIELD_PROMPTS.length && value.isEmpty()) {
                Toast.makeText(this, FIELD_PROMPTS[i], Toast.LENGTH_SHORT).show();
                return;
            }
            // This line is reached only when the field passed its check, and the remark is stored
            // even when empty.
            values.put(FIELD_NAMES[i], value);
        }
        addRiderReportAPI();
    }

    private void addRiderReportAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // listeners dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://delivery.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so a malformed reply still closes
                    // it; parse errors are only printed.
                    pDialog.dismissWithAnimation();
                    // Line breaks are stripped before parsing. The reply must carry a message key,
                    // or the catch is taken.
                    JSONObject json = new JSONObject(response.replace("\n", ""));
                    String message = json.getString("message");
                    // The match ignores case. Any other message is shown to the rider, and the
                    // form stays open for another try.
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(ReportActivity.this, "Report Added.", Toast.LENGTH_SHORT).show();
                        ReportFragmet.refresh_status = 2;
                        finish();
                    } else {
                        Toast.makeText(ReportActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismissWithAnimation();
                Toast.makeText(ReportActivity.this, "Unable to add the report.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The action and rider id are added to a copy of values, so those two keys never
                // enter the field map itself.
                Map<String, String> params = new HashMap<String, String>(values);
                params.put("module_action", "addRiderReport");
                // The rider id is read when Volley builds the body, from the user SessionManager
                // holds at that moment.
                params.put("rider_id", sessionManager.getUserDTO().getRider_id());
                return params;
            }
        };
        try {
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Volley reads this value in milliseconds, so each attempt gets 50 seconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing the error ends the request after the first failure, so
                    // onErrorResponse runs without a retry.
                    throw error;
                }
            };
            sr.setRetryPolicy(policy);
            MyApplication.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
        }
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
