/*
 * Shows each rider report as a report_row, writing its date, delivery counts, meter readings, cash
 * collected and remark into text fields with labels. Rows are reused when the list offers one, and
 * every field is written again on each bind, so no value from a previous report remains.
 */
package com.ps.speedo_driver.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ps.speedo_driver.DTO.RiderReportDTO;
import com.ps.speedo_driver.R;

import java.util.ArrayList;

/**
 * The rider's reports, one report_row each.
 */
public class ReportAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so the owner's later changes appear once the list is told the data
     * changed.
     */
    private final ArrayList<RiderReportDTO> riderReportDTOs;

    public ReportAdapter(Context context, ArrayList<RiderReportDTO> riderReportDTOs) {
        this.context = context;
        this.riderReportDTOs = riderReportDTOs;
    }

    @Override
    public int getCount() {
        return riderReportDTOs.size();
    }

    @Override
    public Object getItem(int position) {
        return riderReportDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so they shift when reports are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, because the list
            // attaches rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.report_row, parent, false);
        }
        // Values are joined to their labels as given; a cash collection of 450 shows as "Cash
        // Collection: ₹ 450", and the remark is shown without a label.
        RiderReportDTO report = riderReportDTOs.get(position);
        ((TextView) convertView.findViewById(R.id.report_date_and_time)).setText(report.getReport_date_and_time());
        ((TextView) convertView.findViewById(R.id.total_deliveries)).setText("Total Deliveries: " + report.getTotal_deliveries());
        ((TextView) convertView.findViewById(R.id.cash_deliveries)).setText("Cash Deliveries: " + report.getCash_deliveries());
        ((TextView) convertView.findViewById(R.id.other_deliveries)).setText("Other Deliveries: " + report.getOther_deliveries());
        ((TextView) convertView.findViewById(R.id.meter_start_point)).setText("Meter Start: " + report.getMeter_start_point());
        ((TextView) convertView.findViewById(R.id.meter_end_point)).setText("Meter End: " + report.getMeter_end_point());
        ((TextView) convertView.findViewById(R.id.cash_collection)).setText("Cash Collection: ₹ " + report.getCash_collection());
        ((TextView) convertView.findViewById(R.id.remark)).setText(report.getRemark());
        return convertView;
    }
}
