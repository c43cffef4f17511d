/*
 * Shows one page of car search results for a given StackFilter, taken from the shared cache when
 * present and otherwise fetched from Metavera. The owner must call setStackFilter, setCache and
 * setParentFragment before the fragment starts: onStart reads the cache whenever a filter is set,
 * and the result list forwards car selections to the parent. Results are cached under the filter's
 * first vehicle type id, or 0 when the filter has none, and price updates from the list overwrite
 * that entry.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.fennoren.app.AppController;
import net.fennoren.app.R;
import net.fennoren.app.adapters.ResultCarAdapter;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Return;
import net.fennoren.app.metavera.StackFilter;

public class CarResultSubFragmentSection extends Fragment{
  @Bind(R.id.rvCarResult)
  RecyclerView rvCarResult;
  @Bind(R.id.pbCarResult)
  ProgressBar pbCarResult;
  StackFilter mStackFilter;
  /**
   * The parent that receives the chosen car, set by setParentFragment.
   */
  BookingFragmentInterface comm;
  /**
   * The cache key, chosen in onStart.
   */
  int id;
  HashMap<Integer, ArrayList<RankedStack>> mCacheResult;

  public void setStackFilter(StackFilter sf){
    this.mStackFilter = sf;
  }

  public void setCache(HashMap<Integer, ArrayList<RankedStack>> cache){
    this.mCacheResult = cache;
  }

  /**
   * The fragment passed in must implement BookingFragmentInterface, or the cast throws
   * ClassCastException.
   */
  public void setParentFragment(Fragment fragment){
    this.comm = (BookingFragmentInterface) fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState){

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_fennoren_booking_carresult_filter, container, false);

    ButterKnife.bind(this, view);

    return view;
  }

  /**
   * Wires the list to the parent: both carSelected overloads forward to comm, the first one with
   * the filter's own times. updatedPrice replaces the cached list for this page.
   */
  private void populateSearchResult(ArrayList<RankedStack> result){
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
      LinearLayoutManager.VERTICAL, false);
    ResultCarAdapter resultCarAdapter = new ResultCarAdapter(result, getActivity(), AppController.getPicasso(), mStackFilter.startTime(), mStackFilter.endTime(),
    getChildFragmentManager()){
      @Override
      public void carSelected(RankedStack car){
        comm.carSelected(car, mStackFilter.startTime(), mStackFilter.endTime());
      }

      @Override
      public void carSelected(RankedStack car, Date start, Date end){
        comm.carSelected(car, start, end);
      }

      @Override
      public void updatedPrice(ArrayList<RankedStack> rs){
        mCacheResult.put(id, rs);
      }
    };
    rvCarResult.setItemAnimator(new DefaultItemAnimator());
    rvCarResult.setLayoutManager(mLayoutManager);
    rvCarResult.setAdapter(resultCarAdapter);
    rvCarResult.setHasFixedSize(true);
    rvCarResult.setClipChildren(true);
    // The progress bar is hidden once results are shown, or on an error.
    pbCarResult.setVisibility(View.GONE);
    rvCarResult.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStart(){
    super.onStart();

    if(mStackFilter != null) {
      // Only the first type id counts. The adapter sets exactly one id per typed page, so the page
      // for typeId 7 uses key 7 and the unfiltered page uses 0.
      if(mStackFilter.vehicleTypeIds != null)
        id = mStackFilter.vehicleTypeIds[0];
      else id = 0;
      // A hit skips the network request, and the stored list already includes any price updates
      // saved to it.
      if(mCacheResult.containsKey(id)){
          populateSearchResult(mCacheResult.get(id));
          Log.d("CACHE", "HIT");
        }
      else {
        Log.d("CACHE", "MISS");
        Metavera.getInstance().resultsFromStackFilter(mStackFilter, true, new Return<ArrayList<RankedStack>>() {
          @Override
          public void onReturn(ArrayList<RankedStack> object) {
            populateSearchResult(object);
            // Stored after display, so the next start of any page with the same key hits the
            // cache.
            mCacheResult.put(id, object);
          }

          @Override
          public void onError(MetaveraError error) {
            Log.d("ERROR", error.message);
            // The spinner stops and the reason shows; the next onStart asks again.
            pbCarResult.setVisibility(View.GONE);
            if (getActivity() != null)
              Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
          }
        });
      }
    }

  }

  @Override
  public void onStop(){
    super.onStop();


  }
}
