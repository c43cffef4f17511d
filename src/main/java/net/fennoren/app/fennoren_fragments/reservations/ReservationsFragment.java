/*
 * Shows reservations as two swipeable pages under a sliding tab strip. onCreateView inflates the
 * layout, binds the tab and pager fields, and gives the pager an adapter that builds one
 * ReservationsFragmentSection per page, using the page index as the section's mode. The tab strip
 * is styled and then linked to the pager only after the adapter is set. onStart casts the host
 * activity to FennorenActivity to set the title, so the fragment must live in that activity.
 */
package net.fennoren.app.fennoren_fragments.reservations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;
import net.fennoren.app.custom_ui_components.SlidingTabLayout;

public class ReservationsFragment extends Fragment {
    ReservationTypeAdapter mPagerAdapter;
    @Bind(R.id.tabs)
    SlidingTabLayout mTabs;
    @Bind(R.id.reservationResultPager)
    ViewPager mPager;


    public ReservationsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fennoren_reservations, container, false);
        ButterKnife.bind(this, view);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one, so their lifecycle follows this fragment.
        mPagerAdapter = new ReservationTypeAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mTabs.setCustomColorStateList(getResources().getColorStateList(R.color.selector_booking));
        // Every position returns the same colour, so all tabs share one indicator colour.
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.FennoRenBrightOrange);
            }
        });
        mTabs.setDistributeEvenly(true);
        mTabs.setViewPager(mPager);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((FennorenActivity) getActivity()).setTitleByRes(R.id.navigation_reservations);

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * FragmentStatePagerAdapter may destroy pages that are off screen, and getItem builds a fresh
     * section each time it is asked.
     */
    private class ReservationTypeAdapter extends FragmentStatePagerAdapter {
        public ReservationTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ReservationsFragmentSection section = new ReservationsFragmentSection();
            // The position doubles as the mode: page 0 maps to TYPE_FUTURE (0) and page 1 maps to
            // TYPE_PAST (1).
            section.setMode(position);
            return section;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the second title, and with getCount at 2 that can
            // only be position 1.
            return position == 0 ? "in programma" : "completati";
        }
    }


}
