/*
 * Shows the signed-in driver's profile for editing and posts the changes to a server. onCreate
 * sets the layout and calls initView, which prefills name, mobile and email from the
 * SessionManager's UserDTO and wires the two buttons. The update button runs checkVailidations,
 * which copies every field into the instance strings and calls profileUpdateAPI only when all
 * checks pass. That method sends those same strings as a Volley form POST behind a modal progress
 * dialog. On a "success" reply the session's UserDTO is rewritten with the submitted values.
 */
package com.ps.speedo_driver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.speedo_driver.DTO.UserDTO;
import com.ps.speedo_driver.services.LocaleHelper;
import com.ps.speedo_driver.services.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountinfoActivity extends AppCompatActivity {

    /**
     * Set to the live instance in onCreate and reset to null in onDestroy, so anything holding
     * this static reference sees null once the activity is gone.
     */
    public static AccountinfoActivity accountinfoActivity;
    private Button update_profile_action;
    private TextView reset_password;
    private EditText edt_full_name;
    private EditText edt_mobile_number;
    private EditText edt_email;
    private EditText father_name;
    private EditText address;
    private EditText city;
    private SessionManager sessionManager;

    /**
     * Filled from the session in initView, then overwritten with the trimmed form text on each
     * update attempt; getParams and the success handler both read them, so they must be set before
     * the request is queued.
     */
    private String str_name = "", str_email = "", str_mob = "";
    /**
     * Start empty and are never prefilled, so father name, address and city must be typed on every
     * visit before validation passes.
     */
    private String vFatherName = "", vAddress = "", vCity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountinfoActivity = this;
        setContentView(R.layout.activity_update_profile);
        // Shows the Up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home and
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    private void initView() {
        update_profile_action = findViewById(R.id.update_profile_action);
        reset_password = findViewById(R.id.reset_password);
        edt_full_name = findViewById(R.id.edt_full_name);
        edt_mobile_number = findViewById(R.id.edt_mobile_number);
        father_name = findViewById(R.id.father_name);
        address = findViewById(R.id.address);
        edt_email = findViewById(R.id.edt_email);
        city = findViewById(R.id.city);

        sessionManager = new SessionManager(this);
        // Any exception from the session lookups is only printed; fields assigned before the
        // failure keep their values and the rest stay empty, so the form still opens.
        try {
            str_name = sessionManager.getUserDTO().getRider_name();
            str_email = sessionManager.getUserDTO().getEmail();
            str_mob = sessionManager.getUserDTO().getMobile_number();
        } catch (Exception e) {
            e.printStackTrace();
        }

        edt_full_name.setText(str_name);
        edt_mobile_number.setText(str_mob);
        edt_email.setText(str_email);

        update_profile_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVailidations();
            }
        });

        reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountinfoActivity.this, ChangePassword.class));
            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a short toast, so only one
     * problem is reported per tap.
     */
    private void checkVailidations() {
        str_name = edt_full_name.getText().toString().trim();
        str_email = edt_email.getText().toString().trim();
        str_mob = edt_mobile_number.getText().toString().trim();
        vFatherName = father_name.getText().toString().trim();
        vAddress = address.getText().toString().trim();
        vCity = city.getText().toString().trim();
        if (str_name.isEmpty()) {
            Toast.makeText(this, "Enter Full Name.", Toast.LENGTH_SHORT).show();
        } else if (str_email.isEmpty()) {
            Toast.makeText(this, "Enter Email.", Toast.LENGTH_SHORT).show();
        } else if (!str_email.matches("[a-zA-Z0-9._&-]+@[a-zA-Z]+(\\.[a-zA-Z]+)+")) {
            Toast.makeText(this, "Enter a valid id.", Toast.LENGTH_SHORT).show();
        } else if (vFatherName.isEmpty()) {
            Toast.makeText(this, "Enter Father Name.", Toast.LENGTH_SHORT).show();
        } else if (vAddress.isEmpty()) {
            Toast.makeText(this, "Enter Address.", Toast.LENGTH_SHORT).show();
        } else if (vCity.isEmpty()) {
            Toast.makeText(this, "Enter City.", Toast.LENGTH_SHORT).show();
        } else {
            profileUpdateAPI();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {

        // Wraps the incoming context with LocaleHelper.onAttach before the framework attaches it,
        // so resources this activity loads come from the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(context));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        accountinfoActivity = null;
        super.onDestroy();
    }

    private void profileUpdateAPI() {

        // Not cancelable, so only the listeners' dismiss calls take it down.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://driver.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                try {
                    pDialog.dismissWithAnimation();
                    // Newlines are stripped before parsing; a body that still isn't JSON or lacks
                    // "message" throws and is only printed, leaving the stored profile unchanged.
                    JSONObject json = new JSONObject(response1.replace("\n", ""));
                    String message = json.getString("message");
                    // Compared case-insensitively, so "SUCCESS" also counts; any other message
                    // leads to no action.
                    if (message.equalsIgnoreCase("success")) {
                      Toast.makeText(AccountinfoActivity.this, "Profile Updated.", Toast.LENGTH_SHORT).show();
                        // Reads the stored UserDTO, updates the five submitted fields and writes
                        // it back; the mobile number is not among them.
                        UserDTO userDTO = sessionManager.getUserDTO();
                        userDTO.setEmail(str_email);
                        userDTO.setRider_name(str_name);
                        userDTO.setFather_name(vFatherName);
                        userDTO.setAddress(vAddress);
                        userDTO.setCity(vCity);
                        sessionManager.setUserDTO(userDTO);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Dismissed first so an error reply does not leave the screen blocked by the
                    // modal dialog.
                    pDialog.dismissWithAnimation();
                    if (error != null) {
                        if (error.networkResponse != null) {
                            String body = "";
                            try {
                                body = new String(error.networkResponse.data, "UTF-8");
                                JSONObject jsonObject = new JSONObject(body);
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
                // Volley calls this when it builds the body, after checkVailidations has stored
                // the values, so the form body carries what was validated; rider_id is read from
                // the session at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("module_action", "updateProfile");
                params.put("rider_id", sessionManager.getUserDTO().getRider_id());
                params.put("email", str_email);
                params.put("rider_name", str_name);
                params.put("father_name", vFatherName);
                params.put("address", vAddress);
                params.put("city", vCity);
                return params;
            }
        };
        try {
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Volley reads this as the timeout in milliseconds, so each attempt waits up
                    // to 50 seconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing tells Volley not to retry, so the first timeout or error goes
                    // straight to the error listener whatever the count above says.
                    throw error;
                }
            };
            sr.setRetryPolicy(policy);
            // Queued on the queue held by MyApplication; exceptions from building the policy or
            // queueing are caught and dropped.
            MyApplication.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
        }
    }
}
