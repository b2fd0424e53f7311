/*
 * Binds the activity's list of NotificationListModel items to rows of the given layout. Each row's
 * view lookups are cached in a ViewHolder stored as the view's tag. The message is shown as given,
 * while the date is reparsed from yyyy-MM-dd and shown as abbreviated month, day and year. The
 * list is read directly, so the row count follows whatever the activity adds to it.
 */
package com.talteria.clogisticsdriver.notification.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.notification.model.NotificationListModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationListAdapter extends BaseAdapter
{
    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context pContext;
    private int resource;
    private ArrayList<NotificationListModel> notificatnarrayList;
    private String exact_weight, exact_quantity;

    public NotificationListAdapter(Context pContext, int resource, ArrayList<NotificationListModel> notification_arraylist)
    {

        this.resource = resource;
        this.pContext = pContext;
        notificatnarrayList = notification_arraylist;
    }

    @Override
    public int getCount()
    {
        // Reads the shared list each time, so the count follows its current size.
        return notificatnarrayList.size();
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
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        View v = convertView;
        // A row is inflated only when no recycled view is offered, and attachToRoot is false
        // because the ListView adds the row itself.
        if (v == null)
        {
            holder = new ViewHolder();

            LayoutInflater inflater = ((Activity) pContext).getLayoutInflater();
            v = inflater.inflate(resource, parent, false);
            holder.card_view = v.findViewById(R.id.card_view);
            holder.notificatn_msg = v.findViewById(R.id.notificatn_msg);
            holder.bookng_dt = v.findViewById(R.id.bookng_dt);

            v.setTag(holder);
        }
        else
        {
            // A recycled row reuses the lookups cached when it was inflated, avoiding repeated
            // findViewById calls.
            holder = (ViewHolder) v.getTag();
        }

        NotificationListModel item = notificatnarrayList.get(position);

        if (item != null)
        {
            // A recycled row still shows the notification it held before, so both texts are
            // emptied first.
            holder.notificatn_msg.setText("");
            holder.bookng_dt.setText("");
            if (!TextUtils.isEmpty(item.getNotificatn_msg()))
            {
                holder.notificatn_msg.setText(item.getNotificatn_msg());
            }
            if (!TextUtils.isEmpty(item.getNotifiactn_dt()))
            {
                String booking_dt = item.getNotifiactn_dt();

                // parse(String) reads from the start and ignores trailing text, so a value with a
                // time after the date still parses. The month abbreviation follows the default
                // locale.
                SimpleDateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat outputformat = new SimpleDateFormat("MMM dd, yyyy");
                try
                {
                    Date date1 = inputformat.parse(booking_dt);
                    holder.bookng_dt.setText(outputformat.format(date1));
                    System.out.println("subho_DriverBookingListAdapter_Formated_Date Ending: " + outputformat.format(date1));

                } catch (ParseException e)
                {
                    // An unparseable date leaves the date view empty.
                    e.printStackTrace();
                }
            }
        }
        return v;
    }

    class ViewHolder
    {
        /**
         * Filled once per inflated row and reused for as long as that row is recycled.
         */
        private TextView notificatn_msg, bookng_dt;

        private CardView card_view;
    }
}
