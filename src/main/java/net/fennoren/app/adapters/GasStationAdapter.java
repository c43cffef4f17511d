/*
 * Shows one RecyclerView row per GasStation in the list given to the constructor, which is kept by
 * reference, so the row count follows its size. onCreateViewHolder inflates item_gasstation and
 * binds its views into a GasStationViewHolder. onBindViewHolder fills in the address and title and
 * loads the image through the shared Picasso. It also sets a click that opens GasStationActivity
 * with that station parcelled in the extras.
 */
package net.fennoren.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.fennoren.app.GasStationActivity;
import net.fennoren.app.R;
import net.fennoren.app.models.GasStation;

public class GasStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Picasso mPicasso;
    private ArrayList<GasStation> gasStations;
    Context mCtx;


    /**
     * gasStations must be non-null; ctx is the context that starts GasStationActivity.
     */
    public GasStationAdapter(ArrayList<GasStation> gasStations, Picasso picasso, Context ctx) {
        this.gasStations = gasStations;
        mPicasso = picasso;
        mCtx = ctx;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the row's XML layout params while
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gasstation, parent, false);
        RecyclerView.ViewHolder vhItem = new GasStationViewHolder(v);

        return vhItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only one view type exists here, so the cast always holds.
        GasStationViewHolder stationHolder = (GasStationViewHolder) holder;

        // Each station's address must be non-null.
        stationHolder.tvGasStationLocation.setText(gasStations.get(position).address.safe_value);
        stationHolder.tvGasStationName.setText(gasStations.get(position).title);
        mPicasso.load(gasStations.get(position).image).into(stationHolder.ivGasStation);

        // Set on every bind, replacing the listener left from the holder's previous row; it reads
        // the station at the position captured here.
        stationHolder.llGasStationWrapper.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent mainIntent = new Intent(mCtx, GasStationActivity.class);
                                                                Bundle bundle = new Bundle();
                                                                // The station travels as a Parcelable under the key
                                                                // "gasstation".
                                                                bundle.putParcelable("gasstation", gasStations.get(position));
                                                                mainIntent.putExtras(bundle);
                                                                mCtx.startActivity(mainIntent);
                                                            }
                                                        }
        );

    }

    @Override
    public int getItemCount() {
        return gasStations.size();
    }

    /**
     * Fields are package-private so the matching ViewBinder in this package can assign them during
     * ButterKnife.bind.
     */
    public static class GasStationViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ivGasStation) ImageView ivGasStation;
        @Bind(R.id.tvGasStationName) TextView tvGasStationName;
        @Bind(R.id.tvGasStationLocation) TextView tvGasStationLocation;
        @Bind(R.id.llGasStationWrapper) LinearLayout llGasStationWrapper;


        public GasStationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
