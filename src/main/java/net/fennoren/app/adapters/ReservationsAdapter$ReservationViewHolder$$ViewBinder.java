/*
 * Looks up each of the seven views the reservation row holder needs in the row's view tree by id,
 * casts each to its field's declared type and stores it on the holder; unbind clears the same
 * seven fields.
 */
package net.fennoren.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennoren.app.R;

public class ReservationsAdapter$ReservationViewHolder$$ViewBinder<T extends ReservationsAdapter.ReservationViewHolder>
		implements ButterKnife.ViewBinder<T> {
	/**
	 * findRequiredView throws when the id is absent from source, so a row layout missing any of
	 * these ids fails here instead of leaving a null field; the description string names the field
	 * in that error.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.llReservation, "field 'llReservation'");
		target.llReservation = finder.castView(view, R.id.llReservation, "field 'llReservation'");
		view = finder.findRequiredView(source, R.id.tvReservationTimes, "field 'tvReservationTimes'");
		target.tvReservationTimes = finder.castView(view, R.id.tvReservationTimes, "field 'tvReservationTimes'");
		view = finder.findRequiredView(source, R.id.tvReservationName, "field 'tvReservationName'");
		target.tvReservationName = finder.castView(view, R.id.tvReservationName, "field 'tvReservationName'");
		view = finder.findRequiredView(source, R.id.tvCarlocation, "field 'tvCarlocation'");
		target.tvCarlocation = finder.castView(view, R.id.tvCarlocation, "field 'tvCarlocation'");
		view = finder.findRequiredView(source, R.id.tvCarpriceEstimate, "field 'tvCarpriceEstimate'");
		target.tvCarpriceEstimate = finder.castView(view, R.id.tvCarpriceEstimate, "field 'tvCarpriceEstimate'");
		view = finder.findRequiredView(source, R.id.tvCarName, "field 'tvCarName'");
		target.tvCarName = finder.castView(view, R.id.tvCarName, "field 'tvCarName'");
		view = finder.findRequiredView(source, R.id.ivCarPhoto, "field 'ivCarPhoto'");
		target.ivCarPhoto = finder.castView(view, R.id.ivCarPhoto, "field 'ivCarPhoto'");
	}

	/**
	 * Nulls every bound field so the holder stops referencing the row's views; bind must run again
	 * before these fields are read.
	 */
	@Override public void unbind(T target) {
		target.llReservation = null;
		target.tvReservationTimes = null;
		target.tvReservationName = null;
		target.tvCarlocation = null;
		target.tvCarpriceEstimate = null;
		target.tvCarName = null;
		target.ivCarPhoto = null;
	}
}
