/*
 * Shows a courier booking confirmation screen, fetches the trip price from the server and posts
 * the booking. The trip text (source, destination, distance, duration, weight) comes from the
 * launching intent. Coordinates, booking type, weight id and an optional image come from static
 * fields on HomeFragment, which must be set before this screen opens. onCreate wires the views and
 * listeners, then fires a Volley price request whose reply fills vtotal_amount and both amount
 * labels. Pressing send checks the sender and recipient fields and runs an AsyncTask that posts a
 * multipart request with all entered data, the chosen payment code and the price, then shows a
 * success dialog or the server's message.
 */
package com.ps.speedo_driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidquery.AQuery;
import com.ps.speedo_driver.fragment.HomeFragment;
import com.ps.speedo_driver.services.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

/**
 * The click listeners, the price callback and the booking task all read and write the form state
 * kept in these fields of one instance.
 */
public class ConfirmActivity extends AppCompatActivity {

    /*      0 - cash
            1 - paytm
            2 - google pay*/

    private TextView sender_name, sender_mobile, sender_alternate_number, reciever_alternate_number;
    private TextView sender_address, recipient_name, recipient_mobile, recipient_address;
    private TextView  remark;
    /**
     * Payment code sent as payment_type. It starts as cash and changes only in the checkbox and
     * row handlers set up in initializeView.
     */
    private String vPayment_Type = "0";
    private CheckBox cash_check, paytm_check, gpay_check;
    private LinearLayout cash_view, paytm_view, gpay_view;

    private TextView source_location;
    private TextView destination_location;
    private TextView distance_text;
    private TextView duration_text;
    private TextView amount;
    private TextView total_amount;
    private Button send_request;
    private SessionManager sessionManager;
    /**
     * Created fresh by each booking task and dismissed when that task's reply arrives.
     */
    private ProgressDialog pDialog;

    private String vSource = "";
    private String vDestination = "";
    private String vDistance = "";
    private String vDuration = "";
    /**
     * Fallback price, shown and sent when the price reply is missing or not a success. It is
     * replaced by result.total_amount on success.
     */
    private String vtotal_amount = "40";
    private String vWeight = "";
    private TextView weight_text;
    private AQuery aq;

    private Button add_recipient_info, add_sender_info;
    /**
     * Visibility toggles for the recipient and sender detail panels. Both start false, so the
     * first tap on each button shows its panel.
     */
    private boolean isClick, isSenderClick;
    private LinearLayout info_view, recipient_info_view;
    /**
     * Numeric duration from the DURATION_VALUE extra, defaulting to 0.0. The price request sends
     * this value as calculated_distance.
     */
    private double vDuration_value = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        initializeView();

    }

    /**
     * Binds every view, reads the trip extras and attaches listeners, and only then requests the
     * price, so the reply callback always finds amount and total_amount bound.
     */
    private void initializeView() {
        sessionManager = new SessionManager(ConfirmActivity.this);
        sender_name = findViewById(R.id.sender_name);
        sender_mobile = findViewById(R.id.sender_mobile);
        sender_alternate_number = findViewById(R.id.sender_alternate_number);
        reciever_alternate_number = findViewById(R.id.reciever_alternate_number);
        remark = findViewById(R.id.remark);
        sender_address = findViewById(R.id.sender_address);
        recipient_name = findViewById(R.id.recipient_name);
        recipient_mobile = findViewById(R.id.recipient_mobile);
        recipient_address = findViewById(R.id.recipient_address);
        cash_view = findViewById(R.id.cash_view);
        paytm_view = findViewById(R.id.paytm_view);
        gpay_view = findViewById(R.id.gpay_view);
        cash_check = findViewById(R.id.cash_check);
        paytm_check = findViewById(R.id.paytm_check);
        gpay_check = findViewById(R.id.gpay_check);
        vPayment_Type = "0";

        // Shows the up arrow, which onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        add_recipient_info = findViewById(R.id.add_recipient_info);
        add_sender_info = findViewById(R.id.add_sender_info);
        send_request = findViewById(R.id.send_request);
        info_view = findViewById(R.id.info_view);
        recipient_info_view = findViewById(R.id.recipient_info_view);


        source_location = findViewById(R.id.source_location);
        distance_text = findViewById(R.id.distance_text);
        duration_text = findViewById(R.id.duration_text);
        amount = findViewById(R.id.amount);
        total_amount = findViewById(R.id.total_amount);
        weight_text = findViewById(R.id.weight_text);
        destination_location = findViewById(R.id.destination_location);

        send_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to sign in instead, and nothing is checked
                // or sent.
                if (sessionManager.isLogin()) {

                    // Name, mobile and address are required for both parties, while the alternate
                    // numbers and remark may be blank. Because of the trim, a field holding only
                    // spaces counts as empty.
                    if (sender_name.getText().toString().trim().length() == 0
                            || sender_mobile.getText().toString().trim().length() == 0
                            || sender_address.getText().toString().trim().length() == 0
                            || recipient_name.getText().toString().trim().length() == 0
                            || recipient_mobile.getText().toString().trim().length() == 0
                            || recipient_address.getText().toString().trim().length() == 0) {
                        new SweetAlertDialog(ConfirmActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Validation.")
                                .setContentText("please fill all the field,")
                                .setConfirmButton("Okay", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                }).show();
                    } else {
                        // A new task instance is made on each tap, since an AsyncTask can be
                        // executed only once.
                        new sendBookingRequestApi().execute();
                    }
                } else {
                    startActivity(new Intent(ConfirmActivity.this, SignInActivity.class));
                }

            }
        });

        // Any extra may be absent, in which case getStringExtra yields null; the checks below turn
        // that into an empty string.
        try {
            vSource = getIntent().getStringExtra("SOURCE_LOCATION");
            vDestination = getIntent().getStringExtra("DESTINATION_LOCATION");
            vDistance = getIntent().getStringExtra("DISTANCE");
            vDuration = getIntent().getStringExtra("DURATION");
            vDuration_value = getIntent().getDoubleExtra("DURATION_VALUE", 0.0);
            vWeight = getIntent().getStringExtra("WEIGHT");

        } catch (Exception e) {
        }

        // Each label is overwritten only when its extra has non-blank text; otherwise it keeps the
        // layout's text. The booking task still sends the emptied string.
        if (vSource == null)
            vSource = "";
        if (vSource.trim().length() > 0) {

            source_location.setText(vSource);
        }
        if (vDestination == null)
            vDestination = "";
        if (vDestination.trim().length() > 0) {

            destination_location.setText(vDestination);
        }
        if (vDistance == null)
            vDistance = "";
        if (vDistance.trim().length() > 0) {

            distance_text.setText(vDistance);
        }
        if (vDuration == null)
            vDuration = "";
        if (vDuration.trim().length() > 0) {

            duration_text.setText(vDuration);
        }

        if (vWeight == null)
            vWeight = "";
        if (vWeight.trim().length() > 0) {
            weight_text.setText(vWeight);
        }

        // The three boxes act as a single-choice group. Checking one records its code and unchecks
        // the other two, whose listeners then fire with false and do nothing. Setting the box's
        // own state to true again does not fire the listener, because the state does not change.
        // Unchecking a box directly leaves vPayment_Type at its last code.
        cash_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    vPayment_Type = "0";
                    cash_check.setChecked(true);
                    paytm_check.setChecked(false);
                    gpay_check.setChecked(false);
                }
            }
        });

        // Same single-choice rule, for code 1.
        paytm_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    vPayment_Type = "1";
                    cash_check.setChecked(false);
                    paytm_check.setChecked(true);
                    gpay_check.setChecked(false);
                }
            }
        });

        // Same single-choice rule, for code 2.
        gpay_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    vPayment_Type = "2";
                    cash_check.setChecked(false);
                    paytm_check.setChecked(false);
                    gpay_check.setChecked(true);
                }
            }
        });
        // Tapping the whole row selects cash as if its box had been checked. The box change also
        // fires the cash listener, which repeats the same assignments.
        cash_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vPayment_Type = "0";
                cash_check.setChecked(true);
                paytm_check.setChecked(false);
                gpay_check.setChecked(false);

            }
        });

        // Row tap selects code 1, with the same effect as checking its box.
        paytm_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vPayment_Type = "1";
                cash_check.setChecked(false);
                paytm_check.setChecked(true);
                gpay_check.setChecked(false);
            }
        });

        // Row tap selects code 2, with the same effect as checking its box.
        gpay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vPayment_Type = "2";
                cash_check.setChecked(false);
                paytm_check.setChecked(false);
                gpay_check.setChecked(true);
            }
        });

        // Each tap flips isClick and shows or hides the recipient panel to match.
        add_recipient_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isClick) {
                    isClick = false;
                    recipient_info_view.setVisibility(View.GONE);
                } else {
                    isClick = true;
                    recipient_info_view.setVisibility(View.VISIBLE);
                }

            }
        });

        // Each tap flips isSenderClick and shows or hides the sender panel to match.
        add_sender_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSenderClick) {
                    isSenderClick = false;
                    info_view.setVisibility(View.GONE);
                } else {
                    isSenderClick = true;
                    info_view.setVisibility(View.VISIBLE);
                }
            }
        });


        // Runs after the extras are read, because getParams reads vDuration_value when Volley
        // builds the request body.
        getCalculatedPriceApi();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes this screen; any other item gets the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts an amountCalculate request through the app's shared Volley queue and shows the result
     * in both amount labels. Example: a reply of
     * {"message":"success","result":{"total_amount":"120"}} sets vtotal_amount to 120 and both
     * labels to ₹ 120. Any other message, or a parse failure, leaves both labels at ₹ 40.
     */
    private void getCalculatedPriceApi() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://courier.example/sm_admin/json/driver_apis.php", response -> {

            try {
                // Newlines are removed from the reply text before it is parsed.
                JSONObject jsonObject = new JSONObject(response.replace("\n", ""));
                String vMsg = jsonObject.getString("message");
                if (vMsg.equals("success")) {
                    JSONObject jsonObjResult = jsonObject.getJSONObject("result");
                    vtotal_amount = jsonObjResult.getString("total_amount");


                }
            } catch (Exception e) {
            }
            // These calls sit outside the try, so the labels are filled on every HTTP reply and
            // fall back to the default price when parsing failed.
            amount.setText("₹ " + vtotal_amount);
            total_amount.setText("₹ " + vtotal_amount);
        }, error -> {
            // On an HTTP or network error the labels are never set. The error body is only decoded
            // and parsed here, and any exception is caught and ignored.
            try {
                if (error != null && error.networkResponse != null) {
                    String jsonError;
                    try {
                        jsonError = new String(error.networkResponse.data, "UTF-8");
                        JSONObject dataError = new JSONObject(jsonError);
                    } catch (UnsupportedEncodingException e) {
                        // Couldn't properly decode data to string
                    }
                }

            } catch (Exception e) {
                // returned data is not JSONObject?

            }
        }) {
            /**
             * Request body parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // booking_type and weight come from HomeFragment's static values.
                // calculated_distance carries vDuration_value as text, so 12.5 becomes "12.5".
                Map<String, String> params = new HashMap<>();
                params.put("module_action", "amountCalculate");
                params.put("calculated_distance", ""+ vDuration_value);
                params.put("booking_type", HomeFragment.vBookingType);
                params.put("weight", HomeFragment.vWeightID);
                return params;
            }
        };
        try {
            // Each attempt waits up to 50000 ms. retry rethrows the error at once, so Volley hands
            // the first failure to the error listener without trying again.
            RetryPolicy policy = new RetryPolicy() {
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
            };
            strReq.setRetryPolicy(policy);
            // The request is queued and this method returns at once; the reply lambda runs later
            // on the main thread.
            MyApplication.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
        }
    }


    /**
     * Sends the booking off the UI thread. onPreExecute shows a progress dialog, doInBackground
     * returns the first line of the reply or null, and onPostExecute closes the dialog and acts on
     * the reply.
     */
    class sendBookingRequestApi extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ConfirmActivity.this);
            pDialog.setMessage("Please Wait....");
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            // Back can close the dialog, but the request keeps running and onPostExecute still
            // runs.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();

// Create Local Execution Context.
                BasicHttpContext localContext = new BasicHttpContext();

                HttpPost httpPost = new HttpPost("https://courier.example/sm_admin/json/driver_apis.php");

                // BROWSER_COMPATIBLE mode builds a multipart/form-data body, so the text fields
                // and the optional file go in one request.
                MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                String params1 = "calculated_distance=>" + vDistance;
                String params2 = "total_amount=>" +  vtotal_amount;
                System.out.println("params..." + "module_action" + "sendBooking" + params1 + params2);
                mpEntity.addPart("module_action", new StringBody("sendBooking"));
                // Needs a logged-in session, which the send button checks before starting this
                // task. The coordinates below come from HomeFragment's static LatLng values.
                mpEntity.addPart("user_id", new StringBody(sessionManager.getUserDTO().getRider_id()));
                mpEntity.addPart("source_longitude", new StringBody("" + HomeFragment.sourceLatLng.longitude));
                mpEntity.addPart("source_latitude", new StringBody("" + HomeFragment.sourceLatLng.latitude));
                mpEntity.addPart("destination_longitude", new StringBody("" + HomeFragment.destinationLatLng.longitude));
                mpEntity.addPart("destination_latitude", new StringBody("" + HomeFragment.destinationLatLng.latitude));
                mpEntity.addPart("source_address", new StringBody(vSource));
                mpEntity.addPart("destination_address", new StringBody(vDestination));
                mpEntity.addPart("calculated_distance", new StringBody(vDistance));
                mpEntity.addPart("distance_duration", new StringBody("" + vDuration));
                mpEntity.addPart("weight", new StringBody(HomeFragment.vWeightID));
                // image1 is always present. It is a file part when an image was picked and its
                // file exists with data; otherwise it is an empty text part, also when reading the
                // file throws.
                if (HomeFragment.is_image_seleted == false) {
                    mpEntity.addPart("image1", new StringBody(""));
                } else {
                    try {
                        if (HomeFragment.mFileTemp_one != null && HomeFragment.mFileTemp_one.isFile() && HomeFragment.mFileTemp_one.length() != 0 && HomeFragment.mFileTemp_one.exists()) {
                            mpEntity.addPart("image1", new FileBody(HomeFragment.mFileTemp_one));
                        } else {
                            mpEntity.addPart("image1", new StringBody(""));
                        }
                    } catch (Exception e) {

                        mpEntity.addPart("image1", new StringBody(""));

                    }
                }
                // image2 and image3 are always sent empty.
                mpEntity.addPart("image2", new StringBody(""));
                mpEntity.addPart("image3", new StringBody(""));
                // The price fetched earlier, or the default 40 if the price reply never succeeded.
                mpEntity.addPart("total_amount", new StringBody(vtotal_amount));
                mpEntity.addPart("sender_name", new StringBody(sender_name.getText().toString().trim()));
                mpEntity.addPart("sender_number", new StringBody(sender_mobile.getText().toString().trim()));
                mpEntity.addPart("sender_address", new StringBody(sender_address.getText().toString().trim()));
                mpEntity.addPart("sender_alternate_number", new StringBody(sender_alternate_number.getText().toString().trim()));
                mpEntity.addPart("reciever_name", new StringBody(recipient_name.getText().toString().trim()));
                mpEntity.addPart("reciever_number", new StringBody(recipient_mobile.getText().toString().trim()));
                mpEntity.addPart("reciever_address", new StringBody(recipient_address.getText().toString().trim()));
                mpEntity.addPart("reciever_alternate_number", new StringBody(reciever_alternate_number.getText().toString().trim()));
                mpEntity.addPart("booking_type", new StringBody(HomeFragment.vBookingType));
                // Code 0, 1 or 2 from the payment selection. payment_status and booking_status are
                // always sent as 0.
                mpEntity.addPart("payment_type", new StringBody(vPayment_Type));
                mpEntity.addPart("payment_status", new StringBody("0"));
                mpEntity.addPart("booking_status", new StringBody("0"));
                mpEntity.addPart("remark", new StringBody(remark.getText().toString().trim()));

                httpPost.setEntity(mpEntity);
                // Blocks this background thread until the server replies.
                HttpResponse response = httpClient.execute(httpPost, localContext);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

                // Only the first line is read, so a reply spread over several lines reaches
                // onPostExecute cut off after its first line.
                String sResponse = reader.readLine();
                httpClient.getConnectionManager().shutdown();
                return sResponse;
            } catch (Exception e) {
                // something went wrong. connection with the server error
                Log.e(e.getClass().getName(), e.getMessage(), e);
                // A null return marks a failure. onPostExecute then throws on trim() and shows the
                // parsing error toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissed first, so the dialog closes whatever the reply holds.
                pDialog.dismiss();
                JSONObject jsonObject = new JSONObject(result.trim().replaceAll("\n", ""));
                String vMsg = jsonObject.getString("message");
                if (vMsg.equals("success")) {
                    // Sets MainActivity's shared refresh_location flag to 2 before the success
                    // dialog shows.
                    MainActivity.refresh_location = 2;
                    new SweetAlertDialog(ConfirmActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Send Request")
                            .setContentText("Your booking sent successfully!")
                            .setConfirmButton("Okay", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // This screen closes only after the user confirms the success
                                    // dialog.
                                    finish();

                                }
                            })
                            .show();

                } else {

                    // Any other message is shown to the user as it is, and the screen stays open
                    // so the form can be sent again.
                    Toast.makeText(ConfirmActivity.this, "" + vMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                // Reached on malformed JSON, on a missing message key, or on a null reply from a
                // failed connection.
                Toast.makeText(ConfirmActivity.this, "Parsing Error.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
