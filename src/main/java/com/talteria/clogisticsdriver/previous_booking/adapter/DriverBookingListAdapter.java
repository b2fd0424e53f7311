/*
 * Lists a driver's past bookings as card rows and opens a booking's details when its card is
 * tapped. getView reuses each row's ViewHolder, clears every text, and fills in only the fields
 * this booking has. The status code becomes a label, the date is reformatted, and the shown weight
 * is the unit weight times the quantity. Tapping a card passes that booking's id to
 * PreviousBookingDetailsActivity under the "bookingid" extra.
 */
package com.talteria.clogisticsdriver.previous_booking.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.previous_booking.activity.PreviousBookingDetailsActivity;
import com.talteria.clogisticsdriver.previous_booking.model.DriverBookingListModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DriverBookingListAdapter extends BaseAdapter
{
    private Context pContext;
    private ArrayList<DriverBookingListModel> driverBookingArrayList;
    /**
     * Layout id inflated for each new row. It must contain every view id looked up in getView, or
     * the holder gets null views and the setText calls fail.
     */
    private int resource;
    /**
     * Written only when the current booking has a non-empty value, so across getView calls they
     * keep the last values seen. The product below reads them only when both of this booking's
     * values are non-empty, so it always uses this booking's numbers.
     */
    private String exact_weight,exact_quantity;

    public DriverBookingListAdapter(Context pContext, int resource, ArrayList<DriverBookingListModel> driverBookingArrayList)
    {
        this.resource=resource;
        this.pContext=pContext;
        this.driverBookingArrayList=driverBookingArrayList;
    }

    @Override
    public int getCount()
    {
        // The list is kept by reference, not copied, so the count follows changes to the caller's
        // list once the adapter is notified.
        return driverBookingArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A view comes back from the ListView for reuse. The holder is built once per inflated row
        // and stored as its tag, so each findViewById runs only once for that row.
        View v = convertView;
        final ViewHolder holder;
        if (v == null)
        {
            holder = new ViewHolder();
            // The inflater comes from the Context cast to Activity, so a Context that is not an
            // Activity throws ClassCastException here.
            LayoutInflater inflater=((Activity)pContext).getLayoutInflater();
            v=inflater.inflate(resource, parent, false);
            holder.card_view=v.findViewById(R.id.card_view);
            holder.booking_product_weight=v.findViewById(R.id.booking_product_weight);
            holder.booking_price=v.findViewById(R.id.booking_price);
            holder.address=v.findViewById(R.id.address);
            holder.total_quantity=v.findViewById(R.id.total_quantity);
            holder.booking_date=v.findViewById(R.id.booking_date);
            holder.booking_status=v.findViewById(R.id.booking_status);
            holder.total_distance=v.findViewById(R.id.total_distance);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        // A null entry skips all binding, so a recycled row keeps the text and click listener of
        // the booking it last showed.
        DriverBookingListModel item = driverBookingArrayList.get(position);
        if (item != null)
        {
            // A recycled row still shows the booking it held before, so each text is emptied
            // first and only this booking's values are set below.
            holder.booking_status.setText("");
            holder.booking_price.setText("");
            holder.address.setText("");
            holder.total_quantity.setText("");
            holder.total_distance.setText("");
            holder.booking_date.setText("");
            holder.booking_product_weight.setText("");

            if(!TextUtils.isEmpty(item.getStatus()))
            {
                String book_status=item.getStatus();
                // Only codes "1", "2" and "3" have a label; any other code leaves the status
                // empty.
                if(book_status.equals("1"))
                {
                    holder.booking_status.setText("Ordered");
                }
                else if (book_status.equals("2"))
                {
                    holder.booking_status.setText("Shipped");
                }
                else if (book_status.equals("3"))
                {
                    holder.booking_status.setText("Delivered");
                }
            }

            if(!TextUtils.isEmpty(item.getTotalprice()))
            {
                // The price string is shown as given after a "$ " prefix, with no number
                // formatting; "12.5" shows as "$ 12.5".
                holder.booking_price.setText("$ "+item.getTotalprice());
            }

            if(!TextUtils.isEmpty(item.getDroplocation()))
            {
                holder.address.setText(item.getDroplocation());
            }

            if(!TextUtils.isEmpty(item.getQuantity()))
            {
                holder.total_quantity.setText(item.getQuantity());
            }

            if(!TextUtils.isEmpty(item.getLocationdistance()))
            {
                // The distance string is used as is, with " Km" appended.
                holder.total_distance.setText(item.getLocationdistance()+" Km");
            }

            if(!TextUtils.isEmpty(item.getBookingdate()))
            {
                String booking_dt=item.getBookingdate();
                // Month names in the output follow the device's default locale. A string that
                // fails to parse leaves the date empty.
                SimpleDateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat outputformat = new SimpleDateFormat("MMM dd, yyyy");
                try
                {
                    Date date1 = inputformat.parse(booking_dt);
                    holder.booking_date.setText(outputformat.format(date1));
                    System.out.println("devlog_DriverBookingListAdapter_Formated_Date Ending: "+outputformat.format(date1));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            if(!TextUtils.isEmpty(item.getWeight()))
            {
                exact_weight=item.getWeight();
            }

            if(!TextUtils.isEmpty(item.getQuantity()))
            {
                exact_quantity=item.getQuantity();
            }

            // Example: weight "2.5" and quantity "3" give 7.5, and ".##" prints "7.5 Kg". The
            // pattern has no required integer digit, so 0.5 prints as ".5". A non-numeric string
            // makes Double.valueOf throw NumberFormatException, and nothing here catches it.
            if(!TextUtils.isEmpty(item.getWeight()) && !TextUtils.isEmpty(item.getQuantity()))
            {
                DecimalFormat df=new DecimalFormat(".##");
                double weight_data = Double.valueOf(exact_weight)*Double.valueOf(exact_quantity);
                holder.booking_product_weight.setText(df.format(weight_data)+" Kg");
            }

            // The listener is replaced on every bind, so a recycled card opens its current
            // booking. The id is read from the list when the tap happens.
            holder.card_view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String booking_id=driverBookingArrayList.get(position).getId();
                    Intent gotobooking_details=new Intent(pContext, PreviousBookingDetailsActivity.class);
                    gotobooking_details.putExtra("bookingid", booking_id);
                    pContext.startActivity(gotobooking_details);
                }
            });
        }
        return v;
    }

    /**
     * Holds one row's views so that getView can fill a reused row without looking the views up
     * again.
     */
    class ViewHolder
    {
        private TextView booking_product_weight,booking_price,address,total_quantity,booking_date,booking_status,total_distance;
        private CardView card_view;
    }
}
