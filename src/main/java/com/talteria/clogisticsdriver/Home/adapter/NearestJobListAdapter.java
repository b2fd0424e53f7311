/*
 * Shows a list of nearby jobs as card rows: getView inflates the given layout once for each new
 * row, keeps its child views in a ViewHolder stored as the view's tag, and fills them from the
 * NearestJobModel at that position. Each text field is cleared and then set only when the model's
 * value is non-empty, with a "$ " prefix on the price and a " KM" suffix on the distance, and the
 * customer image is loaded through Glide. Tapping a card opens BookingDetailsActivity with the job
 * id under the "bookingid" extra. The adapter keeps a reference to the list passed in, so getCount
 * and the click handler read its contents at the time they run.
 */
package com.talteria.clogisticsdriver.Home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talteria.clogisticsdriver.Home.model.NearestJobModel;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.booking.activity.BookingDetailsActivity;

import java.util.ArrayList;

public class NearestJobListAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because getView casts it to get a LayoutInflater. It is also the
     * context Glide loads through and the one that starts the details screen.
     */
    private Context pContext;

    private ArrayList<NearestJobModel> nearestJobModelArrayList;
    /**
     * Layout resource id inflated for every new row; it must contain card_view, person_image and
     * the text views looked up in getView.
     */
    private int resource;
    private String result_weight,exact_quantity,exact_weight;

    public NearestJobListAdapter(Context context, int resource, ArrayList<NearestJobModel> items) {

        this.resource = resource;
        pContext = context;
        this.nearestJobModelArrayList = items;
    }

    @Override
    public int getCount() {
        // Throws if the list given to the constructor was null.
        return nearestJobModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated with
        // attachToRoot false and the list view attaches it itself. Otherwise the holder saved in
        // the tag spares the findViewById calls.
        if(convertView == null)
        {
            holder = new ViewHolder();
            // This cast sits outside the try block, so a context that is not an Activity makes
            // getView throw instead of being caught below.
            final LayoutInflater inflator = ((Activity)pContext).getLayoutInflater();
            convertView = inflator.inflate(resource, parent, false);
            holder.card_view = convertView.findViewById(R.id.card_view);
            holder.total_rl = convertView.findViewById(R.id.total_rl);
            holder.LL1 = convertView.findViewById(R.id.LL1);
            holder.person_image = convertView.findViewById(R.id.person_image);
            holder.total_km = convertView.findViewById(R.id.total_km);
            holder.pickup_location = convertView.findViewById(R.id.pickup_location);
            holder.drop_location = convertView.findViewById(R.id.drop_location);
            holder.total_weight = convertView.findViewById(R.id.total_weight);
            holder.name = convertView.findViewById(R.id.name);
            holder.label = convertView.findViewById(R.id.label);
            holder.price_tv = convertView.findViewById(R.id.price_tv);


            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        try {
            NearestJobModel nearestJobModel = nearestJobModelArrayList.get(position);
            if(nearestJobModel!=null){

                // A recycled row still shows the job it held before, so each field is emptied
                // first and only this job's values are set below.
                holder.name.setText("");
                // Clearing cancels any pending load into this reused image view, so an image
                // requested for an earlier row cannot land here. The view also stays empty when
                // this job has no image.
                Glide.with(pContext).clear(holder.person_image);
                holder.price_tv.setText("");
                holder.pickup_location.setText("");
                holder.drop_location.setText("");
                holder.total_weight.setText("");
                holder.total_km.setText("");

                if(!TextUtils.isEmpty(nearestJobModel.getCustomer_name())){

                    holder.name.setText(nearestJobModel.getCustomer_name());
                }

                if(!TextUtils.isEmpty(nearestJobModel.getCustomer_img())){
                    System.out.println("alex_NearestJobListAdapter "+nearestJobModel.getCustomer_img());

                    // A failed load shows the placeholder drawable, and a quarter-size thumbnail
                    // is displayed while the full image loads.
                    Glide.with(pContext)
                            .load(nearestJobModel.getCustomer_img())
                            .apply(RequestOptions.errorOf(R.drawable.placeholder))
                            .thumbnail(0.25f)
                            .into(holder.person_image);
                }

                if(!TextUtils.isEmpty(nearestJobModel.getTotal_price())){
                    holder.price_tv.setText("$ "+nearestJobModel.getTotal_price());
                }

                if(!TextUtils.isEmpty(nearestJobModel.getPickuplocation())){
                    holder.pickup_location.setText(nearestJobModel.getPickuplocation());
                }

                if(!TextUtils.isEmpty(nearestJobModel.getDroplocation())){
                    holder.drop_location.setText(nearestJobModel.getDroplocation());
                }

                if(!TextUtils.isEmpty(nearestJobModel.getCartype())){
                    // The view named total_weight receives the car type.
                    holder.total_weight.setText(nearestJobModel.getCartype());
                }

                if(!TextUtils.isEmpty(nearestJobModel.getDistance())){
                    holder.total_km.setText(nearestJobModel.getDistance()+" KM");
                }



                // Setting the listener on every bind replaces the one left by the row's previous
                // job. Only the position is captured, and the job id is read from the list when
                // the card is tapped, not when the row is bound.
                holder.card_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String booking_id = nearestJobModelArrayList.get(position).getJobid();

                            Intent gotobooking_details = new Intent(pContext, BookingDetailsActivity.class);
                            gotobooking_details.putExtra("bookingid", booking_id);
                            pContext.startActivity(gotobooking_details);

                        }
                    });

            }
        }
        catch (Exception e)
        {
           // Any failure while binding is only printed. The row is still returned with whatever
           // fields were set before the error.
           e.printStackTrace();
        }

        return convertView;

    }

    class ViewHolder
    {
        private TextView name,price_tv,total_km,pickup_location,drop_location,total_weight,label;
        private LinearLayout LL1;
        private ImageView person_image;
        private CardView card_view;
        private RelativeLayout total_rl;
    }

    // Great-circle distance in miles between two coordinates, formatted to two decimals
    private String distance(double lat1, double lon1, double lat2, double lon2) {


        double theta = lon1 - lon2;
        // Spherical law of cosines: this is the cosine of the central angle, built from both
        // latitudes and the longitude difference. acos turns it into radians and rad2deg into
        // degrees.
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Each degree of arc counts as 60 nautical miles at 1.1515 miles each, so 1 degree gives
        // 60 × 1.1515 = 69.09 miles.
        dist = dist * 60 * 1.1515;

        String result="";
        try {

            // Formats with the default locale, so the decimal separator can be a comma. If
            // formatting throws, the plain double string is returned instead.
            result =  String.format("%.2f",dist);

        }catch(Exception e) {
            e.printStackTrace();
            result = String.valueOf(dist);
        }

        return (result);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
