/*
 * Hosts the booking flow as a series of child fragments in one container: a date and time picker,
 * then a car result list, then a reservation confirmation. Each step is swapped in when the
 * previous one calls back through BookingFragmentInterface. Only one child is current at a time,
 * held in mCurrentFragment, and each step removes it before installing the next. The car chosen in
 * carSelected is kept in mCar because makeReservation needs its vehicle and lot details to fill
 * the confirmation dialog after the server replies. Each onStart rebuilds the flow from the
 * picker.
 */
package net.fennoren.app.fennoren_fragments.booking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;

import net.fennoren.app.MetaCache;
import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;
import net.fennoren.app.Utils;
import net.fennoren.app.dialogs.ConfirmReservationDialog;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Return;

/*
placeholder fragment for Booking View, holds 
the various fragments that make this is section
*/
public class BookingFragment extends Fragment implements BookingFragmentInterface{
  private Context mCtx;
  Fragment mCurrentFragment;
  /**
   * Created in onAttach and shown as a spinner the user cannot cancel while a reservation request
   * is pending.
   */
  private ProgressDialog pDialog;


  /**
   * Set by carSelected and read by makeReservation, so a reservation must follow a car selection.
   */
  RankedStack mCar;

  public BookingFragment(){}

  @Override
  public View onCreateView(LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState){
    View view = inflater.inflate(R.layout.fragment_fennoren_booking, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onStart(){
    super.onStart();

    ((FennorenActivity) getActivity()).setTitleByRes(R.id.navigation_booking);
    // Drops any child left over from an earlier start, so the flow always reopens at the picker.
    if (mCurrentFragment != null) {
      removeLast();
      mCurrentFragment = null;
    }

    if (mCurrentFragment == null) {
      // create new Fragment
      mCurrentFragment = new DateTimePickerSubFragment(){
        @Override
        public void dateTimeSelected(Date start, Date end) {
          BookingFragment.this.dateTimeSelected(startDate, endDate);
        }
      };
      // The default end is one hour after now with seconds and milliseconds cleared, so
      // 10:17:42.500 becomes 11:17:00.000 before both bounds go through Utils.getFirstTimeSlot.
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date());
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.add(Calendar.HOUR_OF_DAY, 1);
      mCurrentFragment = DateTimePickerSubFragment.newInstance(Utils.getFirstTimeSlot(new Date()),
      Utils.getFirstTimeSlot(cal.getTime()));
      FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
      transaction.replace(R.id.bookingFragmentContent, mCurrentFragment);
      transaction.commit();
      // Runs the replace at once instead of queuing it, so the picker is attached before onStart
      // returns.
      this.getChildFragmentManager().executePendingTransactions();
    } else {
      setFragmentFromMemory();
    }
  }

  public void setFragmentFromMemory(){
    FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.bookingFragmentContent, mCurrentFragment);
    transaction.commit();
  }

  /**
   * Removes whatever mCurrentFragment holds when it runs, so it must be called before that field
   * is reassigned.
   */
  public void removeLast(){
    FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
    transaction.remove(mCurrentFragment);
    transaction.commit();
  }
  @Override
  public void onAttach(Activity activity){
    super.onAttach(activity);
    mCtx = activity;
    pDialog = new ProgressDialog(mCtx);
  }

  @Override
  public void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
  }
  @Override
  public void onStop(){
    super.onStop();

  }

  /**
   * Moves from step one to step two: the picked range goes to a new car result list, which builds
   * its search filter from it.
   */
  @Override
  public void dateTimeSelected(Date start, Date end){
    Log.d("START: ", start.toString());
    Log.d("END: ", end.toString());

    removeLast();
    CarResultSubFragment newFragment = new CarResultSubFragment();
    newFragment.setTimes(start, end);
    mCurrentFragment = newFragment;
    setFragmentFromMemory();
  }

  /**
   * Moves from step two to step three: keeps the car and shows the confirmation screen for it and
   * the range.
   */
  @Override
  public void carSelected(RankedStack car, Date start, Date end){
    mCar = car;
    Log.d("START: ", start.toString());
    Log.d("END: ", end.toString());

    removeLast();

    ReservationConfirmationSubFragment newFragment = new ReservationConfirmationSubFragment();

    newFragment.setTimesAndStack(car, start, end);
    mCurrentFragment = newFragment;
    setFragmentFromMemory();
  }

  /**
   * Final step: shows the spinner and sends the request through MetaCache. On success it shows a
   * confirmation dialog that can lead back home or to the car's location on a map.
   */
  @Override
  public void makeReservation(int stackId, final Date start, final Date end, final String memo) {
    pDialog.setMessage("Prenoto...");
    pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
    pDialog.setCancelable(false);
    pDialog.show();

    // Spaces in the memo are sent as %20; all other characters pass unchanged.
    MetaCache.getInstance().makeReservation( stackId, start, end, memo.replace(" ", "%20"), new Return<Boolean>() {
      @Override
      public void onReturn(Boolean object) {
        if(pDialog.isShowing()){
          pDialog.dismiss();
        }
        FragmentManager fm = getChildFragmentManager();
        ConfirmReservationDialog dialog = new ConfirmReservationDialog(){

          @Override
          public void goToHome(){
            ((FennorenActivity)mCtx).openHome();
          }

          @Override
          public void openMaps(LatLng pos){
            // Opens the coordinates with a generic view intent, so any app that handles the map
            // link can take it.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps?q=loc:" + Double.toString(pos.latitude) + "," + Double.toString(pos.longitude)));
            startActivity(intent);
          }

        };
        // The dialog content comes from mCar, not from stackId.
        dialog.setData(mCtx, start, end, mCar.entityStack.vehicleType.desc, mCar.entityStack.lotDescription, new LatLng(mCar.entityStack.latitude, mCar.entityStack.longitude));
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.show(fm, null);
        // Clears the confirmation step, and the next onStart begins again at the picker.
        removeLast();
        mCurrentFragment = null;
      }

      @Override
      public void onError(MetaveraError error) {
        if(pDialog.isShowing()){
          pDialog.dismiss();
        }
        // Two fixed character sequences in the server message are replaced before it is shown. The
        // flow stays on the confirmation step, so the user can try again.
        Toast.makeText(mCtx, "FATAL: " + error.message.replace("\u00c3\u0088", "E'").replace("\u00ef\u00bf\u00bc", ""), Toast.LENGTH_LONG).show();
      }
    });
  }
}
