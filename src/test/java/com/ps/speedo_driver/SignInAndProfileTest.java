package com.ps.speedo_driver;

import static com.ps.speedo_driver.TestSupport.assertEachGivesUpOnTimeout;
import static com.ps.speedo_driver.TestSupport.post;
import static com.ps.speedo_driver.TestSupport.recordRequests;
import static com.ps.speedo_driver.TestSupport.signIn;
import static com.ps.speedo_driver.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.Request;
import com.ps.speedo_driver.DTO.UserDTO;
import com.ps.speedo_driver.fragment.HomeFragment;
import com.ps.speedo_driver.services.SessionManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SignInAndProfileTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void launcherSignsTheRiderInWithTheServersAnswer() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        SignInActivity signIn = next(launcher, SignInActivity.class);
        SessionManager session = new SessionManager(signIn);

        signIn.findViewById(R.id.sign_in_action).performClick();
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(signIn, R.id.edt_mobile_number, "9876500003");
        type(signIn, R.id.edt_password, "wrong");
        signIn.findViewById(R.id.sign_in_action).performClick();
        waitFor(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLogin());

        type(signIn, R.id.edt_password, "amit@123");
        signIn.findViewById(R.id.sign_in_action).performClick();
        waitFor(session::isLogin);
        assertEquals("3", session.getUserDTO().getRider_id());
        assertEquals("9876500003", session.getUserDTO().getMobile_number());
        MainActivity main = next(signIn, MainActivity.class);
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void profileUpdateFromTheMenuReachesTheServerAndTheSession() throws Exception {
        List<Request<?>> requests = recordRequests();
        signIn("9876500003", "amit@123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        AccountinfoActivity profile = next(main, AccountinfoActivity.class);
        assertEquals("9876500003", ((EditText) profile.findViewById(R.id.edt_mobile_number)).getText().toString());

        type(profile, R.id.edt_email, "amit.shah.example.com");
        profile.findViewById(R.id.update_profile_action).performClick();
        assertEquals("Enter a valid id.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(profile, R.id.edt_full_name, "Amit K Shah");
        type(profile, R.id.edt_email, "amit.shah@example.com");
        type(profile, R.id.father_name, "Vijay Shah");
        type(profile, R.id.address, "8 Lake Road");
        type(profile, R.id.city, "Indore");
        profile.findViewById(R.id.update_profile_action).performClick();
        waitFor(() -> "Profile Updated.".equals(ShadowToast.getTextOfLatestToast()));
        UserDTO stored = new SessionManager(profile).getUserDTO();
        assertEquals("amit.shah@example.com", stored.getEmail());
        assertEquals("8 Lake Road", stored.getAddress());
        JSONObject rider = post("module_action", "login", "mobile_number", "9876500003", "password", "amit@123").getJSONObject("result");
        assertEquals("Amit K Shah", rider.getString("rider_name"));
        assertEquals("amit.shah@example.com", rider.getString("email"));
        assertEquals("8 Lake Road", rider.getString("address"));
        assertEquals("Indore", rider.getString("city"));
        assertEachGivesUpOnTimeout(requests);
    }

    @Test
    public void changedPasswordIsTheOneTheNextSignInTakes() throws Exception {
        List<Request<?>> requests = recordRequests();
        signIn("9876500004", "neha@123");
        AccountinfoActivity profile = Robolectric.buildActivity(AccountinfoActivity.class).setup().get();
        profile.findViewById(R.id.reset_password).performClick();
        ChangePassword change = next(profile, ChangePassword.class);

        type(change, R.id.edt_old_password, "neha@456");
        type(change, R.id.edt_new_password, "neha@789");
        change.findViewById(R.id.change_password_action).performClick();
        assertEquals("Password does not match.", ShadowToast.getTextOfLatestToast());

        type(change, R.id.edt_new_password, "neha@456");
        change.findViewById(R.id.change_password_action).performClick();
        waitFor(change::isFinishing);
        assertEquals("Password Changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Invalid mobile number or password",
                post("module_action", "login", "mobile_number", "9876500004", "password", "neha@123").getString("message"));
        assertEquals("success",
                post("module_action", "login", "mobile_number", "9876500004", "password", "neha@456").getString("message"));
        assertEachGivesUpOnTimeout(requests);
    }
}
