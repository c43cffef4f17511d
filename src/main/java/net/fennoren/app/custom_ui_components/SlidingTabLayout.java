/*
 * Data flows from a ViewPager into a strip of generated tabs. setViewPager attaches mPageListener
 * and calls populateTabs to fill mTabStrip with one TextView per adapter page. Scroll callbacks
 * update mSelectedPosition and mSelectionOffset, scroll the strip and invalidate. dispatchDraw
 * then paints the indicator between the current tab and the next. selectTab runs on page selection
 * and at setup; it marks exactly one tab selected and resets the offset. The colour list and the
 * even-width setting are read while tabs are built, so set them before setViewPager, though
 * setCustomColorStateList also recolours existing tabs.
 */
package net.fennoren.app.custom_ui_components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One text tab per page of a ViewPager, titled by the adapter's getPageTitle. Tapping a tab shows
 * its page. The selected tab is in the selected state of the custom colour list and has a bar
 * underneath in the colorizer's colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked on every draw for the selected position's colour; with no colorizer set, dispatchDraw
     * draws no indicator at all.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * Converted once from dp to pixels and truncated, e.g. 3 dp at density 2 gives 6 px.
     */
    private final int mIndicatorHeight;

    private ViewPager mViewPager;
    private TabColorizer mTabColorizer;
    private ColorStateList mColorStateList;
    private boolean mDistributeEvenly;

    private int mSelectedPosition;
    /**
     * Fraction from 0 to 1 of the way from mSelectedPosition toward the next page, as reported by
     * onPageScrolled; selectTab sets it back to 0.
     */
    private float mSelectionOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe the pager reports the left page of the visible pair, so the indicator
            // always moves from this tab toward the next one.
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP, getResources().getDisplayMetrics());
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // Because of fillViewport and MATCH_PARENT the strip is at least as wide as this view,
        // which lets weighted tabs share its full width.
        addView(mTabStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Text colours of the tabs; the selected tab is in the selected state.
     */
    public void setCustomColorStateList(ColorStateList colorStateList) {
        mColorStateList = colorStateList;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(colorStateList);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * True shares the width equally among the tabs; false sizes each tab to its title. Takes
     * effect on the next setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's current adapter. Call it again after setting a new adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaches from the previous pager so it no longer drives this layout once a new one
            // is set.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        mViewPager.addOnPageChangeListener(mPageListener);
        populateTabs();
        // Must follow populateTabs, since setSelected only reaches tabs that already exist.
        selectTab(mViewPager.getCurrentItem());
    }

    private void populateTabs() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_PADDING_DP, getResources().getDisplayMetrics());
        // The pager must already have an adapter; its count and titles are read here once, so
        // later adapter changes need another setViewPager.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (mColorStateList != null) {
                tab.setTextColor(mColorStateList);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp;
            if (mDistributeEvenly) {
                // Zero width with weight 1 splits the width equally, e.g. three tabs in 360 px get
                // 120 px each.
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            mTabStrip.addView(tab, lp);
        }
    }

    private void selectTab(int position) {
        mSelectedPosition = position;
        mSelectionOffset = 0f;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    /**
     * Keeps the selected tab centred while it can be.
     */
    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Example: a tab at left 200, width 100 and offset 0.5 gives centre 200 + 50 + 50 = 300;
        // in a 360 px view that scrolls to 120.
        int center = tab.getLeft() + (int) (offset * tab.getWidth()) + tab.getWidth() / 2;
        scrollTo(center - getWidth() / 2, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Null when the position has no tab, e.g. before setViewPager or with an empty adapter.
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        if (tab == null || mTabColorizer == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabStrip.getChildAt(mSelectedPosition + 1);
        // Example: current tab 0 to 100, next tab 100 to 250, offset 0.4 gives an indicator from
        // 40 to 160.
        if (mSelectionOffset > 0f && next != null) {
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
        }
        mIndicatorPaint.setColor(mTabColorizer.getIndicatorColor(mSelectedPosition));
        // Drawn after the children, so the bar covers the bottom mIndicatorHeight pixels of the
        // tabs.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
