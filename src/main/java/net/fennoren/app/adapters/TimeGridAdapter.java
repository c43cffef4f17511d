/*
 * Shows a grid of time slots and tracks a start-then-end range selection over them. A start is
 * chosen with selectPosition; switchEnd stores that slot's time and clears the selection, after
 * which a selected position is the end, and cells from the stored start time to the end's time
 * draw as selected. Past slots are marked unavailable whenever data is set, and canSelect and
 * hasAllAvviableAfterSelected check that no unavailable slot lies inside a range. Times show as
 * HH:mm in the device's time zone.
 */
package net.fennoren.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.fennoren.app.R;
import net.fennoren.app.Utils;
import net.fennoren.app.metavera.Responses.TimeSlot;

public class TimeGridAdapter extends ArrayAdapter {
	private Context context;
	private int layoutResourceId;
	private ArrayList<TimeSlot> data = new ArrayList<>();
	/**
	 * Selected index, -1 for none; it is the start before switchEnd and the end after it.
	 */
	private int startPosition = -1;
	/**
	 * First available index after checkTimeSlotsConsistency, -1 when none.
	 */
	private int firstPosition = -1;
	private SimpleDateFormat sdf;
	/**
	 * Start time in milliseconds, compared by value so it still matches after updateData replaces
	 * the list.
	 */
	private long startDateStamp;
	/**
	 * True once switchEnd has run, meaning the grid is choosing an end.
	 */
	private boolean rangeFromStart = false;

	public int getFirstPosition() {
		return firstPosition;
	}

	public void selectPosition(int position) {
		startPosition = position;
		notifyDataSetChanged();
	}

	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * startDateStamp is left as is but is ignored everywhere while rangeFromStart is false.
	 */
	public void switchStart() {
		rangeFromStart = false;
		selectPosition(-1);
		notifyDataSetChanged();
	}

	public void switchEnd() {
		// Requires a selected start; with startPosition at -1 this get throws.
		startDateStamp = data.get(startPosition).time.getTime();
		rangeFromStart = true;
		selectPosition(-1);
		notifyDataSetChanged();
	}

	/**
	 * Returns the index of the first slot whose available flag is true, or -1.
	 */
	public int firstAvviablePosition() {
		for(int i = 0; i<data.size(); i++) {
			if(data.get(i).available) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Checks every slot from the start, or the first available slot when none is selected, up to
	 * but excluding index. Example: start 3, index 6 checks 3, 4 and 5; an index at or before the
	 * start passes with no check.
	 */
	public Boolean canSelect(int index) {
		boolean canSelect = true;
		int startSearch = startPosition;
		if(startSearch == -1) {
			startSearch = firstPosition;
		}
		// With no slot available there is no range to select.
		if(startSearch == -1) {
			return false;
		}
		for(int i = startSearch; i<index ; i++) {
			if(!data.get(i).available) {
				canSelect = false;
				break;
			}
		}
		return canSelect;
	}

	/**
	 * True when no start is selected, or when every slot from the start to the end of the list is
	 * available.
	 */
	public Boolean hasAllAvviableAfterSelected() {
		boolean canSelect = true;
		if(startPosition != -1) {
			int startSearch = startPosition;
			for(int i = startSearch; i<data.size() ; i++) {
				if(!data.get(i).available) {
					canSelect = false;
					break;
				}
			}
		}
		return canSelect;
	}

	public Boolean isAvviable(int index) {
		return data.get(index).available;
	}

	public Date getDate(int index) {
		return data.get(index).time;
	}

	// The list given to ArrayAdapter is only the first one; updateData swaps in lists of other
	// sizes, such as the 46 or 50 slots of a day the clocks change.
	@Override
	public int getCount() {
		return data.size();
	}

	public TimeGridAdapter(Context context, int layoutResourceId, ArrayList<TimeSlot> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		checkTimeSlotsConsistency();
		String format = "HH:mm";
		sdf = new SimpleDateFormat(format, Locale.ITALY);
		sdf.setTimeZone(Calendar.getInstance().getTimeZone());
	}

	public void updateData(ArrayList<TimeSlot> data) {
		selectPosition(-1);
		this.data = data;
		checkTimeSlotsConsistency();
		notifyDataSetChanged();
	}

	// marks past slots unavailable and finds the first available one
	private void checkTimeSlotsConsistency() {
		firstPosition = -1;
		Date now = new Date();
		for(int i = 0; i< data.size(); i++) {
			// Slots before Utils.getFirstTimeSlot(now) become unavailable in the TimeSlot objects
			// themselves, so the caller's list sees the change too.
			if(data.get(i).time.getTime() < Utils.getFirstTimeSlot(now).getTime()) {
				data.get(i).available = false;
			}
			if(firstPosition == -1 && data.get(i).available) {
				firstPosition = i;
			}
		}
	}

	public class ViewHolder {
		TextView tvTimeReadble;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		// Inflates only when no recycled row is given; context must be an Activity for this cast.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.tvTimeReadble = (TextView) row.findViewById(R.id.tvTimeReadble);

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.tvTimeReadble.setText(sdf.format(data.get(position).time));

		// In end mode the stored start slot is exempt and draws as selected even when unavailable.
		if(!data.get(position).available && !(data.get(position).time.getTime() == startDateStamp && rangeFromStart)) {
			colorCell(holder.tvTimeReadble,"unavaiable");
		} else {
			if(position == startPosition) {
				colorCell(holder.tvTimeReadble,"selected");
			} else if(data.get(position).time.getTime() == startDateStamp && rangeFromStart) {
				colorCell(holder.tvTimeReadble,"selected");
			} else if(rangeFromStart && startPosition != -1 && data.get(position).time.getTime() >= startDateStamp && data.get(position).time.getTime() <= data.get(startPosition).time.getTime()) {
				colorCell(holder.tvTimeReadble,"selected");
			}  else {
				colorCell(holder.tvTimeReadble,"available");
			}
		}
		return row;
	}

	/**
	 * Styles match by exact string, including "unavaiable"; any other string leaves the cell's
	 * previous colours.
	 */
	private void colorCell(TextView cell, String style) {
		switch (style) {
			case "available":
				cell.setTextColor(context.getResources().getColor(R.color.FennoRenBlack));
				cell.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_custom_available));
				break;
			case "unavaiable":
				cell.setTextColor(context.getResources().getColor(R.color.FennoRenLightGray));
				cell.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_custom_unavailable));
				break;
			case "selected":
				cell.setTextColor(context.getResources().getColor(R.color.FennoRenWhite));
				cell.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_custom_selected));
				break;
		}
	}
}
