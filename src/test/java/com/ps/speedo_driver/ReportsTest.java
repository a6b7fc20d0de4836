package com.ps.speedo_driver;

import static com.ps.speedo_driver.TestSupport.assertEachGivesUpOnTimeout;
import static com.ps.speedo_driver.TestSupport.post;
import static com.ps.speedo_driver.TestSupport.pullToRefresh;
import static com.ps.speedo_driver.TestSupport.recordRequests;
import static com.ps.speedo_driver.TestSupport.signIn;
import static com.ps.speedo_driver.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ReportsTest {

    @Test
    public void addedReportAppearsWhenTheListResumes() throws Exception {
        List<Request<?>> requests = recordRequests();
        String riderId = signIn("9876500002", "sunil@123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.menu_reports);
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        SwipeRefreshLayout refresh = root.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_order).getVisibility());

        root.findViewById(R.id.add_report).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        String[] values = {"12", "7", "5", "1200", "1260", "840", ""};
        int[] ids = {R.id.total_deliveries, R.id.cash_deliveries, R.id.other_deliveries,
                R.id.meter_start_point, R.id.meter_end_point, R.id.cash_collection, R.id.remark};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) report.findViewById(ids[i])).setText(values[i]);
        }
        ((EditText) report.findViewById(R.id.meter_end_point)).setText("");
        report.findViewById(R.id.add_report_action).performClick();
        assertEquals("Enter Meter End Point.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) report.findViewById(R.id.meter_end_point)).setText("1260");
        report.findViewById(R.id.add_report_action).performClick();
        waitFor(report::isFinishing);
        assertEquals("Report Added.", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        waitFor(() -> !refresh.isRefreshing());
        ListView list = root.findViewById(R.id.list_my_order);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Meter End: 1260", ((TextView) row.findViewById(R.id.meter_end_point)).getText().toString());
        assertEquals("Cash Collection: ₹ 840", ((TextView) row.findViewById(R.id.cash_collection)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.report_date_and_time)).getText().toString().isEmpty());

        post("module_action", "addRiderReport", "rider_id", riderId, "total_deliveries", "9", "cash_deliveries", "4",
                "other_deliveries", "5", "meter_start_point", "1260", "meter_end_point", "1301", "cash_collection", "610", "remark", "rain");
        pullToRefresh(refresh);
        assertEquals(2, list.getAdapter().getCount());
        assertEachGivesUpOnTimeout(requests);
    }
}
