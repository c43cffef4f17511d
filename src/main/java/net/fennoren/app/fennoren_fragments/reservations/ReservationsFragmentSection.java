/*
 * Shows one page of reservations in a vertical list, either future or past as chosen by mMode.
 * onStart hides the list, shows the progress bar and asks MetaCache for the matching list through
 * a Return callback. A non-empty result builds a new adapter and shows the list, an empty one
 * shows the no-result text, and an error hides the spinner and shows the message as a toast.
 * setMode has to be called before the fragment starts, because onStart reads mMode, and onResume
 * calls onStart again, so every resume sends a new request.
 */
package net.fennoren.app.fennoren_fragments.reservations;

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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.fennoren.app.AppController;
import net.fennoren.app.MetaCache;
import net.fennoren.app.R;
import net.fennoren.app.adapters.ReservationsAdapter;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Return;

public class ReservationsFragmentSection extends Fragment {
    public static final int TYPE_FUTURE = 0;
    public static final int TYPE_PAST = 1;
    /**
     * Expected to be TYPE_FUTURE or TYPE_PAST; any other value matches no case in onStart, so the
     * spinner stays visible and no request is sent.
     */
    int mMode;
    @Bind(R.id.rvFutureReservations)
    RecyclerView rvReservations;
    @Bind(R.id.pbReservations)
    ProgressBar pbReservations;
    @Bind(R.id.tvNoResult)
    TextView tvNoResult;

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fennoren_reservations_section, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Builds a new layout manager and adapter on each call, so each successful load replaces the
     * list instead of adding to it. The mode goes to the adapter. Visibility is set on
     * rvReservations, not on view, and the callers pass rvReservations, so both refer to the same
     * widget.
     */
    private void populateRecyclerView(RecyclerView view, ArrayList<EntityReservation> reservations) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ReservationsAdapter reservationsAdapter = new ReservationsAdapter(reservations, AppController.getPicasso(), getActivity(), mMode);
        view.setItemAnimator(new DefaultItemAnimator());
        view.setLayoutManager(mLayoutManager);
        view.setAdapter(reservationsAdapter);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changes to the items need not resize it.
        view.setHasFixedSize(true);
        view.setClipChildren(true);
        rvReservations.setVisibility(View.VISIBLE);
        pbReservations.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();



        // tvNoResult is not reset here, so an empty-state message from an earlier load stays
        // visible until the new reply arrives.
        rvReservations.setVisibility(View.GONE);
        pbReservations.setVisibility(View.VISIBLE);
        switch (mMode) {
            case TYPE_FUTURE:
                MetaCache.getInstance().futureReservations(new Return<ArrayList<EntityReservation>>() {
                    @Override
                    public void onReturn(ArrayList<EntityReservation> futureReservations) {
                        // A size of 0 counts as no results; a null list would throw here.
                        if (futureReservations.size() > 0) {
                            populateRecyclerView(rvReservations, futureReservations);
                        } else {
                            showNoResFound();
                        }


                    }

                    @Override
                    public void onError(MetaveraError error) {
                        // The list stays hidden, as onStart left it.
                        Log.d("ERR->", error.message);
                        // The spinner stops and the reason shows; the next onStart asks again.
                        pbReservations.setVisibility(View.GONE);
                        // getActivity returns null once the fragment is detached, so the toast is
                        // skipped if the reply arrives after that.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case TYPE_PAST:
                // Same handling as the future branch, but for the past list.
                MetaCache.getInstance().pastReservations(new Return<ArrayList<EntityReservation>>() {
                    @Override
                    public void onReturn(ArrayList<EntityReservation> pastReservations) {
                        if (pastReservations.size() > 0) {
                            populateRecyclerView(rvReservations, pastReservations);
                        } else {
                            showNoResFound();

                        }


                    }

                    @Override
                    public void onError(MetaveraError error) {
                        Log.d("ERR->", error.message);
                        // The spinner stops and the reason shows; the next onStart asks again.
                        pbReservations.setVisibility(View.GONE);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }

    }
    /**
     * Called for an empty result: only the no-result text is visible afterwards.
     */
    private void showNoResFound(){
        rvReservations.setVisibility(View.GONE);
        pbReservations.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        


    }

    @Override
    public void onResume() {
        // The framework has already called onStart before onResume, so a fresh start sends two
        // requests.
        onStart();
        // If the callback ran synchronously inside onStart, this is the new adapter; otherwise it
        // is the adapter from an earlier load, or null if nothing has loaded yet.
        if (rvReservations != null && rvReservations.getAdapter() != null) {
            rvReservations.getAdapter().notifyDataSetChanged();
        }
        super.onResume();
    }
}
