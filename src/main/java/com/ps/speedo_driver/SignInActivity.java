/*
 * Signs a rider in with a mobile number and password. verify trims both inputs into fields, and
 * signInAPI posts them with the login action. On a success message the result object becomes a
 * UserDTO saved through SessionManager, and MainActivity starts as the only screen. Any other
 * message is shown as a toast, and a network failure shows a fixed one.
 */
package com.ps.speedo_driver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.ps.speedo_driver.DTO.UserDTO;
import com.ps.speedo_driver.services.LocaleHelper;
import com.ps.speedo_driver.services.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {
    private EditText edt_mobile_number;
    private EditText edt_password;
    private Button sign_in_action;
    /**
     * These are fields because getParams reads them later, when Volley builds the request body.
     */
    private String strMobile = "", strPassword = "";
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        sessionManager = new SessionManager(this);
        edt_mobile_number = findViewById(R.id.edt_mobile_number);
        edt_password = findViewById(R.id.edt_password);
        sign_in_action = findViewById(R.id.sign_in_action);
        sign_in_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    private void verify() {
        strMobile = edt_mobile_number.getText().toString().trim();
        strPassword = edt_password.getText().toString().trim();
        // The checks run in order, so with both inputs empty only the mobile prompt shows. A value
        // of only spaces counts as empty after trimming.
        if (strMobile.length() == 0) {
            Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
        } else if (strPassword.length() == 0) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
        } else {
            signInAPI();
        }
    }

    private void signInAPI() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // listeners dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://driver.example/sm_admin/json/driver_apis.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                try {
                    // The dialog is dismissed before parsing, so a malformed reply still closes
                    // it; parse errors are only printed.
                    pDialog.dismissWithAnimation();
                    JSONObject json = new JSONObject(response1.replace("\n", ""));
                    String message = json.getString("message");
                    // Case is ignored in the comparison, and for any other value the server's own
                    // message is shown.
                    if (message.equalsIgnoreCase("success")) {
                        JSONObject result = json.getJSONObject("result");
                        UserDTO userDTO = new UserDTO();
                        // optString returns empty text for a missing key instead of throwing, so a
                        // result without city still signs in, with an empty city.
                        userDTO.setRider_id(result.optString("rider_id"));
                        userDTO.setRider_name(result.optString("rider_name"));
                        userDTO.setEmail(result.optString("email"));
                        userDTO.setMobile_number(result.optString("mobile_number"));
                        userDTO.setFather_name(result.optString("father_name"));
                        userDTO.setAddress(result.optString("address"));
                        userDTO.setCity(result.optString("city"));
                        // The user is saved before MainActivity starts, because MainActivity's
                        // onCreate checks SessionManager.isLogin.
                        sessionManager.setUserDTO(userDTO);
                        startActivity(new Intent(SignInActivity.this, MainActivity.class));
                        // finishAffinity closes this screen and any beneath it in the task, so
                        // Back from MainActivity does not return to sign-in.
                        finishAffinity();
                    } else {
                        Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismissWithAnimation();
                Toast.makeText(SignInActivity.this, "Unable to sign in.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("module_action", "login");
                params.put("mobile_number", strMobile);
                params.put("password", strPassword);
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
                    // Rethrowing stops Volley after the first failure, so the error listener runs
                    // at once.
                    throw error;
                }
            };
            sr.setRetryPolicy(policy);
            MyApplication.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
