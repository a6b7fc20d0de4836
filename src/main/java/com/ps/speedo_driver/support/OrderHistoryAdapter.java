/*
 * Builds the booking-history rows from a list of RequestDTOs, filling each new or reused row with
 * the booking's date, id, addresses, price and a status label. The cancel, receive-payment and
 * accept buttons call the static MyOrderFragmet.myOrderFragmet instance with the row's position.
 * The accept button chooses between two calls from the booking's status at click time. Tapping the
 * row opens DetailsActivity with only the position, so the booking is passed on as an index into
 * the list and never as the object.
 */
package com.ps.speedo_driver.support;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ps.speedo_driver.DTO.RequestDTO;
import com.ps.speedo_driver.DetailsActivity;
import com.ps.speedo_driver.R;
import com.ps.speedo_driver.fragment.MyOrderFragmet;

import java.util.ArrayList;

/**
 * The rider's bookings, one my_requests_row each with its summary only. The row's actions go to
 * MyOrderFragmet with the row's position; a tap on the row opens DetailsActivity.
 */
public class OrderHistoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied, so changes the owner makes to the list show on the next bind.
     */
    private final ArrayList<RequestDTO> requestDTOs;

    public OrderHistoryAdapter(Context context, ArrayList<RequestDTO> requestDTOs) {
        this.context = context;
        this.requestDTOs = requestDTOs;
    }

    @Override
    public int getCount() {
        return requestDTOs.size();
    }

    @Override
    public Object getItem(int position) {
        return requestDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when bookings are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // details_view is hidden only when a row is inflated; a reused row was inflated here too,
        // so it is already hidden.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_requests_row, parent, false);
            convertView.findViewById(R.id.details_view).setVisibility(View.GONE);
        }
        // Ids get a #SPD prefix and prices a rupee sign. The status code is trimmed before it is
        // mapped, so " 1 " reads as On the Way.
        RequestDTO requestDTO = requestDTOs.get(position);
        ((TextView) convertView.findViewById(R.id.date)).setText(requestDTO.getBooking_date());
        ((TextView) convertView.findViewById(R.id.order_id)).setText("#SPD" + requestDTO.getBooking_id());
        ((TextView) convertView.findViewById(R.id.from_location)).setText(requestDTO.getSource_address());
        ((TextView) convertView.findViewById(R.id.to_location)).setText(requestDTO.getDestination_address());
        ((TextView) convertView.findViewById(R.id.price)).setText("₹ " + requestDTO.getTotal_amount());
        ((TextView) convertView.findViewById(R.id.btn_status)).setText(statusLabel(requestDTO.getBooking_status().trim()));

        // As on the details screen: only a cash booking whose payment is pending can be marked paid.
        boolean cashPending = requestDTO.getPayment_type().trim().equals("0")
                && requestDTO.getPayment_status().trim().equals("0");
        // Set on every bind, not only on inflate, because a reused row may still show the last
        // booking's button. Example: payment_type 0 with payment_status 0 shows it; payment_type 1
        // hides it.
        convertView.findViewById(R.id.receive_payment).setVisibility(cashPending ? View.VISIBLE : View.GONE);

        // Listeners are replaced on every bind so the position they capture matches the booking
        // now in the row.
        convertView.findViewById(R.id.receive_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter keeps no fragment of its own; it calls the static instance held by
                // MyOrderFragmet.
                MyOrderFragmet.myOrderFragmet.receivePayment(position);
            }
        });
        convertView.findViewById(R.id.cancel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderFragmet.myOrderFragmet.cancelRequest(position);
            }
        });
        convertView.findViewById(R.id.accept_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the status from the list at click time, not from the bound DTO, so a
                // status changed since the row was drawn is used. 0 (Pending) asks to accept, 1
                // (On the Way) asks to deliver, and any other status does nothing.
                String status = requestDTOs.get(position).getBooking_status().trim();
                if (status.equals("0")) {
                    MyOrderFragmet.myOrderFragmet.updateBookingStatus(position);
                } else if (status.equals("1")) {
                    MyOrderFragmet.myOrderFragmet.updateBookingDeliveryStatus(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries only the index, under the extra key position.
                context.startActivity(new Intent(context, DetailsActivity.class).putExtra("position", position));
            }
        });
        return convertView;
    }

    /**
     * Maps the server's status codes to labels; an unknown code gives an empty label, not an
     * error.
     */
    private static String statusLabel(String status) {
        switch (status) {
            case "0":
                return "Pending";
            case "1":
                return "On the Way";
            case "2":
                return "Delivered";
            case "3":
                return "Cancelled";
            case "4":
                return "Refunded";
            default:
                return "";
        }
    }
}
