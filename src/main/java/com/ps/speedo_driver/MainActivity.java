/*
 * Checks the session first and hands off to SignInActivity when no rider is signed in. Otherwise a
 * single container holds one fragment at a time, swapped through showFragment on menu choices and
 * on resume. A static flag shared with another screen drives the swap on resume, and profile opens
 * a separate activity instead of a fragment.
 */
package com.ps.speedo_driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ps.speedo_driver.fragment.HomeFragment;
import com.ps.speedo_driver.fragment.MyOrderFragmet;
import com.ps.speedo_driver.fragment.ReportFragmet;
import com.ps.speedo_driver.services.LocaleHelper;
import com.ps.speedo_driver.services.SessionManager;

/**
 * The launcher: sign-in while no rider is signed in, else one fragment at a time, chosen from the
 * options menu. ConfirmActivity sets refresh_location to 2 once a booking is sent, and the next
 * resume shows a fresh booking form.
 */
public class MainActivity extends AppCompatActivity {

    public static int refresh_location = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing and returning before setContentView means a signed-out launch never inflates
        // the main layout.
        if (!new SessionManager(this).isLogin()) {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment already shown, so HomeFragment
        // is not added again.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag goes back to 1 before the form is shown, so each change to 2 triggers only one
        // reload.
        if (refresh_location == 2) {
            refresh_location = 1;
            showFragment(new HomeFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container held. With no back stack entry, Back
        // leaves the activity rather than returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_new_booking) {
            showFragment(new HomeFragment());
        } else if (id == R.id.menu_my_bookings) {
            showFragment(new MyOrderFragmet());
        } else if (id == R.id.menu_reports) {
            showFragment(new ReportFragmet());
        } else if (id == R.id.menu_profile) {
            // Profile is a separate activity, so the current fragment stays underneath it.
            startActivity(new Intent(this, AccountinfoActivity.class));
        } else {
            // Unknown items fall through to the superclass; every branch above returns true to
            // mark the item handled.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
