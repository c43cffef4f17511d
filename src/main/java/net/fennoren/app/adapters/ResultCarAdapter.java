/*
 * Lists ranked car stacks as RecyclerView rows, groups them under lot headers and hands the user's
 * choice to a subclass. Each row's rank string sets its colour, whether a price is fetched and
 * what a tap does: "good" rows are selected directly, while "maybe" and "bad" rows open a
 * QuickBookingDialog whose picked times come back through the three-argument carSelected.
 * Estimates for good rows are fetched through MetaCache, written back into the RankedStack and
 * reported through updatedPrice. The constructor runs checkStackLocations, so headers follow the
 * list as it was first given.
 */
package net.fennoren.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import net.fennoren.app.MetaCache;
import net.fennoren.app.R;
import net.fennoren.app.dialogs.QuickBookingDialog;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Return;

public abstract class ResultCarAdapter extends RecyclerView.Adapter<ResultCarAdapter.ViewHolder> {
    /**
     * Read and written in place: binds store fetched estimates into these items, and the subclass
     * gets the same list from updatedPrice.
     */
    private ArrayList<RankedStack> stack;
    private Picasso mPicasso;
    private Context ctx;
    private Date startDate,endDate;
    private FragmentManager fm;
    /**
     * Positions whose row shows a lot header, filled by checkStackLocations.
     */
    private ArrayList<Integer> stackLocations = new ArrayList<>();
    /**
     * Index of the first item of the current lot during the scan, against which each later item's
     * lot is compared.
     */
    private int mLastStackLocation = -1;

    /**
     * Finds its views by id once per inflated row, so later binds reuse the references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCarName, tvCarlocation, tvCarpriceEstimate,tvStackPositionLocation,tvCarAvviability,tvFlexMessage;
        ImageView ivCarPhoto;
        ProgressBar pbEstimate;
        LinearLayout llCarSelectionForBooking,llPriceWrapper;
        public ViewHolder(View itemView) {
            super(itemView);
            tvCarName = (TextView) itemView.findViewById(R.id.tvCarName);
            tvCarlocation = (TextView) itemView.findViewById(R.id.tvCarlocation);
            tvCarpriceEstimate = (TextView) itemView.findViewById(R.id.tvCarpriceEstimate);
            tvStackPositionLocation = (TextView) itemView.findViewById(R.id.tvStackPositionLocation);
            tvCarAvviability = (TextView) itemView.findViewById(R.id.tvCarAvviability);
            tvFlexMessage = (TextView) itemView.findViewById(R.id.tvFlexMessage);
            ivCarPhoto = (ImageView) itemView.findViewById(R.id.ivCarPhoto);
            pbEstimate = (ProgressBar) itemView.findViewById(R.id.pbEstimate);
            llCarSelectionForBooking = (LinearLayout) itemView.findViewById(R.id.llCarSelectionForBooking);
            llPriceWrapper = (LinearLayout) itemView.findViewById(R.id.llPriceWrapper);
        }
    }

    /**
     * Subclass hooks: the three-argument form receives a stack with times picked in the dialog,
     * the one-argument form a good row tapped directly, and updatedPrice the whole list after an
     * estimate arrives.
     */
    public abstract void carSelected(RankedStack selectedStack,Date start, Date end);
    public abstract void carSelected(RankedStack selectedStack);
    public abstract void updatedPrice(ArrayList<RankedStack> stack);

    /**
     * startDate and endDate are the period sent with every estimate request; fm hosts the booking
     * dialogs.
     */
    public ResultCarAdapter(ArrayList<RankedStack> stack, Context ctx, Picasso picasso, Date startDate, Date endDate, FragmentManager fm) {
        this.stack = stack;
        this.ctx = ctx;
        this.mPicasso = picasso;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fm = fm;
        checkStackLocations();
    }

    @Override
    public ResultCarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_car, parent, false);
        ResultCarAdapter.ViewHolder vhItem = new ResultCarAdapter.ViewHolder(v);
        return vhItem;
    }

    @Override
    public void onBindViewHolder(final ResultCarAdapter.ViewHolder holder, final int position) {
        // Holders are recycled, so visibility is reset on every bind. A holder last used for a
        // "maybe" or "bad" row would otherwise keep its price area hidden, and one last used for a
        // "maybe" row its flex message shown.
        holder.tvCarpriceEstimate.setVisibility(View.GONE);
        holder.pbEstimate.setVisibility(View.VISIBLE);
        holder.llPriceWrapper.setVisibility(View.VISIBLE);
        holder.tvFlexMessage.setVisibility(View.GONE);
        // The rank is read when the tap happens, not at bind time; the list index is the position
        // captured at this bind.
        holder.llCarSelectionForBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rank other than these three strings makes the tap do nothing.
                switch (stack.get(position).rank) {
                    case "good":
                        carSelected(stack.get(position));
                        break;
                    case "maybe":
                        // The dialog gets the stack id as a string argument; its onEnd forwards
                        // the picked start and end, with this row's stack, to the subclass.
                        QuickBookingDialog dialog = new QuickBookingDialog() {
                            @Override
                            public void onEnd(int stackId, Date start, Date end) {
                                carSelected(stack.get(position),start, end);
                            }
                        };
                        Bundle args = new Bundle();
                        args.putString("stackId", Integer.toString(stack.get(position).stackId));
                        dialog.setArguments(args);
                        dialog.show(fm,null);
                        break;
                    case "bad":
                        // Same flow as the maybe case.
                        QuickBookingDialog dialog2 = new QuickBookingDialog() {
                            @Override
                            public void onEnd(int stackId, Date start, Date end) {
                                carSelected(stack.get(position),start, end);
                            }
                        };
                        Bundle args2 = new Bundle();
                        args2.putString("stackId", Integer.toString(stack.get(position).stackId));
                        dialog2.setArguments(args2);
                        dialog2.show(fm,null);
                        break;
                }
            }
        });

        // A rank outside the three keeps the state set above: price area shown with the spinner
        // running.
        switch (stack.get(position).rank) {
            case "good":
                holder.tvCarAvviability.setTextColor(ctx.getResources().getColor(R.color.RankGood));
                // Empty means no estimate yet or the last request failed.
                if(stack.get(position).estimate.equals("")) {
                    holder.tvCarpriceEstimate.setVisibility(View.GONE);
                    holder.pbEstimate.setVisibility(View.VISIBLE);
                    // Storing "-" before the request marks it in flight: a rebind of this row
                    // while waiting takes the else branch and shows "-" instead of starting a
                    // second request.
                    stack.get(position).estimate = "-";
                    // The callback runs later, possibly after this holder has been recycled for
                    // another row.
                    MetaCache.getInstance().tripEstimate(stack.get(position).stackId, startDate, endDate, new Return<String>() {
                        @Override
                        public void onReturn(String object) {
                            // repair a mis-decoded euro sign
                            stack.get(position).estimate = object.replace("\u00e2\u0082\u00ac", "\u20AC");
                            // A holder recycled for another row meanwhile is left alone; this row
                            // shows the stored estimate when it is bound again.
                            if (holder.getAdapterPosition() == position) {
                                holder.tvCarpriceEstimate.setText(object.replace("\u00e2\u0082\u00ac", "\u20AC"));
                                holder.tvCarpriceEstimate.setVisibility(View.VISIBLE);
                                holder.pbEstimate.setVisibility(View.GONE);
                            }
                            // Called whether or not the holder still shows this row, since the
                            // list item itself changed.
                            updatedPrice(stack);
                        }
                        @Override
                        public void onError(MetaveraError error) {
                            // Back to empty so the next bind of this row retries; the spinner
                            // stays on screen until then.
                            stack.get(position).estimate = "";
                        }
                    });
                } else {
                    holder.tvCarpriceEstimate.setText(stack.get(position).estimate);
                    holder.tvCarpriceEstimate.setVisibility(View.VISIBLE);
                    holder.pbEstimate.setVisibility(View.GONE);
                }
                break;
            case "maybe":
                // Maybe rows show the flex message in place of a price.
                holder.llPriceWrapper.setVisibility(View.GONE);
                holder.pbEstimate.setVisibility(View.GONE);
                holder.tvCarAvviability.setTextColor(ctx.getResources().getColor(R.color.RankMaybe));
                holder.tvFlexMessage.setText(stack.get(position).flexMessage);
                holder.tvFlexMessage.setVisibility(View.VISIBLE);
                break;
            case "bad":
                holder.tvCarAvviability.setTextColor(ctx.getResources().getColor(R.color.RankBad));
                holder.llPriceWrapper.setVisibility(View.GONE);
                holder.pbEstimate.setVisibility(View.GONE);
                break;
        }

        holder.tvCarName.setText(stack.get(position).entityStack.vehicleType.desc);
        holder.tvCarlocation.setText(stack.get(position).entityStack.vehicle.plate + " - " + stack.get(position).entityStack.lotDescription);

        // Only the first row of each lot carries the lot name as a header.
        if(stackLocations.contains(position)) {
            holder.tvStackPositionLocation.setText(stack.get(position).entityStack.lotDescription);
            holder.tvStackPositionLocation.setVisibility(View.VISIBLE);
        }  else {
            holder.tvStackPositionLocation.setVisibility(View.GONE);
        }

        mPicasso.load(stack.get(position).entityStack.vehicleType.thumbnail.toString()).into(holder.ivCarPhoto);
    }

    @Override
    public int getItemCount() {
        return stack.size();
    }

    // marks the positions where a new lot starts
    public void checkStackLocations() {
        for(int i= 0;i<stack.size();i++) {
            // i == 0 is tested first, so stack.get(-1) is never reached. Items of one lot must be
            // adjacent to get one header per lot: with lots A, A, B, A the headers go at 0, 2 and
            // 3. An empty list adds nothing.
            if(i ==0 || !stack.get(i).entityStack.lotDescription.equals(stack.get(mLastStackLocation).entityStack.lotDescription)) {
                stackLocations.add(i);
                mLastStackLocation = i;
            }
        }
    }
}
