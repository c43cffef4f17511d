/*
 * Shows the car diary as two swipeable tabs, or a not-available panel when no current reservation
 * can be fetched. onCreateView binds the views, then asks MetaCache for the current reservation.
 * On success, onReturn builds the pager adapter and ties the styled sliding tabs to the pager; on
 * failure, onError hides both and shows rlInCarNotAvviable. Each page is a ReportingsFragment
 * whose mode and backend API depend on its position. onStart and the FAB click both cast the host
 * to FennorenActivity, so the fragment must live in that activity.
 */
package net.fennoren.app.fennoren_fragments.diary;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.fennoren.app.MetaCache;
import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;
import net.fennoren.app.ServicesConfigs;
import net.fennoren.app.custom_ui_components.SlidingTabLayout;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Return;

public class DiaryFragment extends Fragment
{
	@Bind(R.id.diaryPager)
	ViewPager mPager;
	@Bind(R.id.tabs)
	SlidingTabLayout mTabs;
	@Bind(R.id.rlInCarNotAvviable)
	RelativeLayout rlInCarNotAvviable;
	@Bind(R.id.FABdiary)
	FloatingActionButton FABdiary;
	/**
	 * Assigned only in onReturn, so it stays null when the reservation lookup fails.
	 */
	DiaryPagerAdapter mPagerAdapter;

	@Override
	public void onStart()
	{
		super.onStart();
		((FennorenActivity) getActivity()).setTitleByRes(R.id.navigation_boarddiary);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_fennoren_diary, container, false);
		ButterKnife.bind(this, view);
		// Views are bound first because both callbacks touch them.
		MetaCache.getInstance().currentReservation(new Return<EntityReservation>()
		{
			@Override
			public void onReturn(EntityReservation object)
			{
				// The child fragment manager holds the pages, since they are nested inside this
				// fragment.
				mPagerAdapter = new DiaryPagerAdapter(getChildFragmentManager());
				mPager.setAdapter(mPagerAdapter);
				mTabs.setCustomColorStateList(getResources().getColorStateList(R.color.selector_booking));
				mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
				{
					@Override
					public int getIndicatorColor(int position)
					{
						return getResources().getColor(R.color.FennoRenBrightOrange);
					}
				});
				mTabs.setDistributeEvenly(true);
				mTabs.setViewPager(mPager);
			}

			@Override
			public void onError(MetaveraError error)
			{
				mTabs.setVisibility(View.GONE);
				mPager.setVisibility(View.GONE);
				rlInCarNotAvviable.setVisibility(View.VISIBLE);
			}
		});

		FABdiary.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((FennorenActivity) getActivity()).openInsertTicket();
			}
		});
		return view;
	}

	private class DiaryPagerAdapter extends FragmentStatePagerAdapter
	{
		public DiaryPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Position 0 gets the car_damages API in MODE_DAMAGES; position 1, the only other one
			// getCount allows, gets car_diary in MODE_REPORTINGS.
			ReportingsFragment fragment = new ReportingsFragment();
			if (position == 0)
				fragment.setModeAndAPI(ServicesConfigs.getBackendAPIForService("car_damages"), ReportingsFragment.MODE_DAMAGES);
			else
				fragment.setModeAndAPI(ServicesConfigs.getBackendAPIForService("car_diary"), ReportingsFragment.MODE_REPORTINGS);
			return fragment;
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles follow getItem's order: position 0 is the damages page.
			return (position == 0) ? "stato attuale" : "segnalazioni";
		}
	}
}
