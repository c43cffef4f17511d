/*
 * Shows diary entries in a RecyclerView, optionally preceded by a header row. mMode is both a flag
 * and the number of header rows, expected 0 or 1, so the row count is entries plus mMode and row
 * position minus mMode indexes the entry. The header draws a marker over the template image for
 * each damage point of every entry, placed once layout gives the template its size. Entry rows
 * show date and title, plus either the entry id, which matches the header markers' labels, or,
 * without a header, the entry's icon.
 */
package net.fennoren.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.fennoren.app.R;
import net.fennoren.app.models.DiaryEntry;
import net.fennoren.app.models.XYCoords;

public class ReportingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Picasso mPicasso;
    private final ArrayList<DiaryEntry> reportings;
    private final String imageUrl;
    Context mCtx;
    /**
     * Must be VIEW_MODE_WITHOUT_HEADER or VIEW_MODE_WITH_HEADER, since its value is used directly
     * as a row count and an index offset.
     */
    private final int mMode;

    /**
     * Row types; kept apart from the view modes below even though their values coincide.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_REPORTING = 1;

    public static final int VIEW_MODE_WITHOUT_HEADER = 0;
    public static final int VIEW_MODE_WITH_HEADER = 1;

    public ReportingAdapter(ArrayList<DiaryEntry> reportings, Picasso picasso, String imageUrl, Context ctx, int mode) {
        this.reportings = reportings;
        mPicasso = picasso;
        this.imageUrl = imageUrl;
        mCtx = ctx;
        mMode = mode;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown type, which getItemViewType never returns.
        RecyclerView.ViewHolder vhItem = null;
        View v;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reporting_car_image, parent, false);
                vhItem = new HeaderViewHolder(v);
                break;
            case VIEW_TYPE_REPORTING:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reporting, parent, false);
                vhItem = new ReportingsViewHolder(v);
                break;
        }

        return vhItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                // The template's width and height are 0 until it is laid out, so markers are
                // placed from a global layout listener that reads its real size.
                ViewTreeObserver observer = headerHolder.ivReportingTemplate.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Markers of an earlier bind are removed first, leaving the template.
                        // Entries with no damage points are skipped. Each point gets a marker
                        // labelled with its entry's id.
                        headerHolder.ivReportingFrame.removeViews(1, headerHolder.ivReportingFrame.getChildCount() - 1);
                        for (DiaryEntry entry : reportings) {
                            // Only damages.value is checked; damages itself must be non-null.
                            if (entry.damages.value == null) continue;
                            for (XYCoords point : entry.damages.value) {
                                // Inflated without a parent, so the XML root's layout params are
                                // dropped; they are set explicitly below.
                                View child = LayoutInflater.from(mCtx).inflate(R.layout.item_reporting_circle, null);
                                TextView tvRepID = (TextView) child.findViewById(R.id.tvRepID);
                                tvRepID.setText(Integer.toString(entry.id));
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                // x and y are percentages of the template's size, and each margin
                                // is pulled back by 15 dp. Example: a template 400 px tall, y = 50
                                // and density 2 give 200 - 30 = 170 px of top margin.
                                int h = (int)(headerHolder.ivReportingTemplate.getHeight() * (point.y/100.0)) - (int)(mCtx.getResources().getDisplayMetrics().density*15);
                                int w = (int)(headerHolder.ivReportingTemplate.getWidth() * (point.x/100.0)) - (int)(mCtx.getResources().getDisplayMetrics().density*15);
                                // Offsets are margins from the frame's top-left corner.
                                layoutParams.setMargins(w, h, 0, 0);
                                child.setLayoutParams(layoutParams);
                                headerHolder.ivReportingFrame.addView(child);
                            }
                        }

                        // Ensure you call it only once :
                        headerHolder.ivReportingTemplate.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                break;
            case VIEW_TYPE_REPORTING:
                ReportingsViewHolder reportingHolder = (ReportingsViewHolder) holder;

                // The mode is fixed per adapter, so a recycled holder never switches branches; in
                // header mode the background, id and logo visibility keep their layout defaults.
                if (mMode == VIEW_MODE_WITHOUT_HEADER) {
                    reportingHolder.llBackground.setBackgroundResource(0);
                    reportingHolder.tvReportingID.setVisibility(View.GONE);
                    reportingHolder.ivReportingLogo.setVisibility(View.VISIBLE);

                    // mMode is 0 in this branch, so the index equals the position.
                    String url = reportings.get(position - mMode).icon;
                    mPicasso.load(url).into(reportingHolder.ivReportingLogo);
                }
                else {
                    // With a header, position 1 is entry 0.
                    reportingHolder.tvReportingID.setText(Integer.toString(reportings.get(position - mMode).id));
                }

                reportingHolder.tvReportingDate.setText(reportings.get(position - mMode).created);
                reportingHolder.tvReportingDesc.setText(reportings.get(position - mMode).title);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 entries give 4 rows with a header and 3 without.
        return reportings.size() + mMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only in header mode, is the header.
        if (position == 0 && mMode == VIEW_MODE_WITH_HEADER) return VIEW_TYPE_HEADER;
        else return VIEW_TYPE_REPORTING;
    }

    /**
     * ivReportingFrame holds the markers after its first child, which each rebind keeps.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ivReportingTemplate) ImageView ivReportingTemplate;
        @Bind(R.id.ivReportingFrame) RelativeLayout ivReportingFrame;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ReportingsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tvReportingID) TextView tvReportingID;
        @Bind(R.id.tvReportingDate) TextView tvReportingDate;
        @Bind(R.id.tvReportingDesc) TextView tvReportingDesc;
        @Bind(R.id.ivReportingLogo) ImageView ivReportingLogo;
        @Bind(R.id.llBackground) LinearLayout llBackground;
        public ReportingsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
