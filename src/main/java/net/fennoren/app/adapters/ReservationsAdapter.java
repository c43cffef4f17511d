/*
 * Shows reservations as RecyclerView rows, filling each row's text and photo from one
 * EntityReservation and opening ReservationActivity with the reservation's type and id when the
 * row is tapped. The type given to the constructor also sets the order: for type 1, adapter
 * positions map to the list from its end backwards. The list is stored as passed, not copied, so
 * changes made through it elsewhere appear once the adapter is notified.
 */
package net.fennoren.app.adapters;

import android.content.Context;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.fennoren.app.R;
import net.fennoren.app.ReservationActivity;
import net.fennoren.app.metavera.Responses.EntityReservation;

public class ReservationsAdapter extends RecyclerView.Adapter<ReservationsAdapter.ReservationViewHolder> {

	private ArrayList<EntityReservation> mReservations;
	private Picasso mPicasso;
	private final int mReservationsType;
	Context mCtx;
	/**
	 * Day, stand-alone full month name, two-digit year and 24-hour time in Italian; one instance
	 * serves every bind.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL yy HH:mm", Locale.ITALY);

	public static class ReservationViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.llReservation)
		LinearLayout llReservation;
		@Bind(R.id.tvReservationTimes)
		TextView tvReservationTimes;
		@Bind(R.id.tvReservationName)
		TextView tvReservationName;
		@Bind(R.id.tvCarlocation)
		TextView tvCarlocation;
		@Bind(R.id.tvCarpriceEstimate)
		TextView tvCarpriceEstimate;
		@Bind(R.id.tvCarName)
		TextView tvCarName;
		@Bind(R.id.ivCarPhoto)
		ImageView ivCarPhoto;
		public ReservationViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * reservationsType is used both for the display order and as the extra handed to
	 * ReservationActivity.
	 */
	public ReservationsAdapter(ArrayList<EntityReservation> reservations, Picasso picasso, Context ctx, int reservationsType) {
		mReservations = reservations;
		mPicasso = picasso;
		mCtx = ctx;
		mReservationsType = reservationsType;
	}

	@Override
	public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_reservation, parent, false);
		ReservationViewHolder vhItem = new ReservationViewHolder(v);
		return vhItem;
	}

	@Override
	public void onBindViewHolder(ReservationViewHolder holder, final int tmpPosition) {
		int rPosition = tmpPosition;
		// reservations of type 1 are shown in reverse order
		if(mReservationsType == 1) {
			// With 5 items, adapter position 0 reads item 4 and position 4 reads item 0.
			rPosition = getItemCount() -1 - tmpPosition;
		}
		// Final copy so the click listener below captures the list index rather than the adapter
		// position.
		final int position = rPosition;

		holder.tvCarName.setText(mReservations.get(position).entityStack.vehicle.remark);
		holder.tvReservationName.setText(mReservations.get(position).memo);
		holder.tvCarpriceEstimate.setText(mReservations.get(position).estimate);
		holder.tvCarlocation.setText(mReservations.get(position).entityStack.vehicle.plate + " - " + mReservations.get(position).entityStack.lotDescription);
		holder.tvReservationTimes.setText(sdf.format(mReservations.get(position).startTime)+ " > " + sdf.format(mReservations.get(position).endTime));

		// Picasso cancels an earlier request into the same ImageView, so a recycled holder does
		// not end up with the previous row's photo.
		mPicasso.load(mReservations.get(position).entityStack.vehicleType.thumbnail.toString()).into(holder.ivCarPhoto);

		// A new listener replaces the one from the holder's previous row on each bind; it opens
		// the reservation at the index computed above.
		holder.llReservation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mainIntent = new Intent(mCtx, ReservationActivity.class);
				mainIntent.putExtra("reservationType", mReservationsType);
				mainIntent.putExtra("reservationId", mReservations.get(position).reservationId);
				mCtx.startActivity(mainIntent);
			}
		});

	}

	@Override
	public int getItemCount() {
		return mReservations.size();
	}
}
