/*
 * Lets a driver set a new password by typing it twice and posting it to the server. initView wires
 * the button and resolves the rider id from the "USER_ID" intent extra, replaced by the session's
 * rider id when a session is logged in. verify requires both fields to be non-empty and equal
 * before changePasswordAPI sends the value as a Volley form POST behind a modal progress dialog.
 * Where the screen goes next depends on the reply and on whether a session is logged in.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.speedo_driver.services.LocaleHelper;
import com.ps.speedo_driver.services.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    private EditText edt_old_password;
    private EditText edt_new_password;
    private Button change_password_action;
    /**
     * Holds the trimmed second field's text as of the last tap; getParams sends it, so verify must
     * set it before the request is queued.
     */
    private String strNewPassword = "";
    /**
     * Starts empty and is never null afterwards: a missing extra becomes "", and a logged-in
     * session overrides any extra.
     */
    private String vUserId = "";
    private SessionManager sessionManager;
    /**
     * Set in onCreate and cleared in onDestroy, so the static reference is null whenever no
     * instance is alive.
     */
    public static ChangePassword resetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resetPassword = this;
        // Created before initView because initView asks it for the login state and rider id.
        sessionManager = new SessionManager(this);
        initView();
    }

    private void initView() {
        edt_old_password = findViewById(R.id.edt_old_password);
        edt_new_password = findViewById(R.id.edt_new_password);
        change_password_action = findViewById(R.id.change_password_action);
        change_password_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();

            }
        });
        try {
            vUserId = getIntent().getStringExtra("USER_ID");
        } catch (Exception ex) {
        }
        // getStringExtra returns null when the extra is absent, so this keeps vUserId non-null for
        // getParams.
        if (vUserId == null) {
            vUserId = "";
        }
        // The session wins: with a logged-in session, any USER_ID extra is ignored.
        if (sessionManager.isLogin()) {
            vUserId = sessionManager.getUserDTO().getRider_id();
        }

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
        resetPassword = null;
        super.onDestroy();
    }

    /**
     * The two fields act as an entry and its confirmation: both must be non-empty after trimming
     * and identical, so "abc1" and " abc1 " pass because of the trim.
     */
    private void verify() {
        strNewPassword = edt_new_password.getText().toString().trim();
        if (edt_old_password.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please enter new password", Toast.LENGTH_SHORT).show();
        } else if (edt_new_password.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please enter confirm password", Toast.LENGTH_SHORT).show();
        } else if (!edt_old_password.getText().toString().trim().equals(edt_new_password.getText().toString().trim())) {
            Toast.makeText(this, "Password does not match.", Toast.LENGTH_SHORT).show();
        } else {
            changePasswordAPI();
        }

    }

    private void changePasswordAPI() {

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
                    // Newlines are removed before parsing; malformed JSON or a missing "message"
                    // is only printed, leaving the screen open with the dialog already gone.
                    JSONObject json = new JSONObject(response1.replace("\n", ""));
                    String message = json.getString("message");
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(ChangePassword.this, "Password Changed.", Toast.LENGTH_SHORT).show();
                        // With a logged-in session this returns to the previous screen; otherwise
                        // it opens SignInActivity and finishAffinity closes this activity and
                        // those below it in the task, so Back does not return here.
                        if (sessionManager.isLogin()) {
                            finish();
                        } else {
                            startActivity(new Intent(ChangePassword.this, SignInActivity.class));
                            finishAffinity();
                        }
                    } else {
                        // A non-success message is shown as the server sent it, and the screen
                        // closes as well.
                        Toast.makeText(ChangePassword.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Dismissed first so the modal dialog does not outlive a failed request.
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
                // Built when Volley writes the body, so it carries the vUserId resolved in
                // initView and the strNewPassword stored by verify.
                Map<String, String> params = new HashMap<String, String>();
                params.put("module_action", "changePassword");
                params.put("rider_id", vUserId);
                params.put("new_password", strNewPassword);
                return params;
            }
        };
        try {
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Timeout in milliseconds, so each attempt waits up to 50 seconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Throwing here stops Volley from retrying, so one failed attempt goes
                    // straight to the error listener.
                    throw error;
                }
            };
            sr.setRetryPolicy(policy);
            // Queued on the queue obtained from MyApplication; exceptions here are caught and
            // dropped.
            MyApplication.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context via LocaleHelper.onAttach before attaching it, so this screen's
        // resources come from the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
