/*
 * Shows the cars available for the chosen time range as tabbed pages: one "tutte" page with no
 * type restriction and one page per vehicle type fetched from Metavera. setTimes must be called
 * before the view is built, because onCreateView formats both dates at once. The pager adapter
 * creates each page as a CarResultSubFragmentSection. Each page gets its own StackFilter, the
 * device's last known position and a result cache shared by all pages. Car selections in the pages
 * reach the parent BookingFragment through BookingFragmentInterface.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.fennoren.app.R;
import net.fennoren.app.custom_ui_components.SlidingTabLayout;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.EntityVehicleType;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Return;
import net.fennoren.app.metavera.StackFilter;

public class CarResultSubFragment extends Fragment{
  @Bind(R.id.tvCarResultEndReservation)
  TextView tvCarResultEndReservation;
  @Bind(R.id.tvCarResultStartReservation)
  TextView tvCarResultStartReservation;

  @Bind(R.id.tabs)
  SlidingTabLayout mTabs;
  @Bind(R.id.carResultsPager)
  ViewPager mPager;
  VehicleTypeAdapter mPagerAdapter;

  /**
   * Keyed by vehicle type id, with 0 for the unfiltered page. It outlives the pages, which
   * FragmentStatePagerAdapter may destroy and recreate.
   */
  HashMap<Integer, ArrayList<RankedStack>> mCacheResult = new HashMap<>();

  /**
   * Writes the month out in Italian, for example "05 marzo | 14:30".
   */
  SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL | HH:mm", Locale.ITALY);
  Date startDate;
  Date endDate;

  ArrayList<EntityVehicleType> mVehicleType;
  StackFilter sf;

  public void setTimes(Date startDate, Date endDate){
    this.startDate = startDate;
    this.endDate = endDate;
    this.sf = new StackFilter(startDate, endDate);
  }


  @Override
  public View onCreateView(LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState){
    View view = inflater.inflate(R.layout.fragment_fennoren_booking_carresult, container, false);
    ButterKnife.bind(this, view);

    tvCarResultStartReservation.setText(sdf.format(startDate));
    tvCarResultEndReservation.setText(sdf.format(endDate));


    // Starts empty, so until the types arrive the pager has only the all tab. The pages live in the
    // child fragment manager, so they go with this step.
    mVehicleType = new ArrayList<>();
    mPagerAdapter = new VehicleTypeAdapter(getChildFragmentManager());
    mPager.setAdapter(mPagerAdapter);

    mTabs.setCustomColorStateList(getResources().getColorStateList(R.color.selector_booking));
    mTabs.setCustomTabColorizer(
      new SlidingTabLayout.TabColorizer() {
        @Override
        public int getIndicatorColor(int position) {
          return getResources().getColor(R.color.FennoRenBrightOrange);
        }
      });

    mTabs.setDistributeEvenly(false);
    mTabs.setViewPager(mPager);
    // When the types arrive, the adapter is rebuilt and reattached, so the pager and tabs pick up
    // the new page count.
    Metavera.getInstance().allVehicleTypes(new Return<ArrayList<EntityVehicleType>>() {
      @Override
      public void onReturn(ArrayList<EntityVehicleType> object) {
        for(EntityVehicleType vht : object){
          mVehicleType.add(vht);
        }
        mPagerAdapter = new VehicleTypeAdapter(getChildFragmentManager());

        mPager.setAdapter(mPagerAdapter);
        mTabs.setViewPager(mPager);
        mTabs.setVisibility(View.VISIBLE);
      }

      @Override
      public void onError(MetaveraError error) {
      }
    });
    return view;
  }


  @Override
  public void onStart(){
    super.onStart();
  }

  @Override
  public void onStop(){
    super.onStop();
  }

  /**
   * Page 0 is the unfiltered search, and page n shows the type at mVehicleType.get(n - 1).
   */
  private class VehicleTypeAdapter extends FragmentStatePagerAdapter {


    public VehicleTypeAdapter(FragmentManager fm) {
      super(fm);

    }


    @Override
    public Fragment getItem(int position) {

      CarResultSubFragmentSection fragment = new CarResultSubFragmentSection();
      StackFilter sfsec = new StackFilter(startDate, endDate);
      // With types loaded as [typeId 3, typeId 7], position 2 filters on typeId 7 only.
      if(position != 0) {
        Integer[] vti = {mVehicleType.get(position - 1).typeId};
        sfsec.setVehicleTypeIds(vti);
      }
      // getBestProvider with false may name a provider that is not enabled, and the last fix it
      // holds can be null.
      LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
      Criteria criteria = new Criteria();

      String bestProvider = locationManager.getBestProvider(criteria, false);

      Location location = locationManager.getLastKnownLocation(bestProvider);
      try {
        Double lat = location.getLatitude();
        Double lon = location.getLongitude();
        sfsec.setCoordinates(lat, lon);
      }catch(NullPointerException e){
        e.printStackTrace();
      }

      fragment.setStackFilter(sfsec);
      // getParentFragment returns the fragment that added this one as a child, here the
      // BookingFragment, which receives the car selections.
      fragment.setParentFragment(getParentFragment());
      fragment.setCache(mCacheResult);
      return fragment;
    }

    @Override
    public int getCount() {
      // One extra page for the unfiltered tab, so the count is 1 before the types load.
      return mVehicleType.size() + 1;

    }


    @Override
    public CharSequence getPageTitle(int position) {
      return position == 0 ? "tutte" : mVehicleType.get(position - 1).desc;
    }
  }
}
