/*
 * Runs the app's home screen, which shows driver messages, a panel for the active reservation with
 * a countdown seek bar, and up to four cards of future or past reservations with a quick rebooking
 * of the listed stack. onStart starts three MetaCache loads: messages, the current reservation,
 * and future reservations, falling back to past ones. The current-reservation and list loads each
 * set their own completion flag and call loadingPageMonitor; only when both are set does it hide
 * the page spinner, show the content and start timerCheck. The current-reservation callback writes
 * startTime, nowTime and endTime, and timerCheck reads them. Pull-to-refresh flushes the
 * reservation cache keys and reruns onStart, and onStop stops the seek bar timer.
 */
package net.fennoren.app.fennoren_fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.fennoren.app.AppController;
import net.fennoren.app.MetaCache;
import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;
import net.fennoren.app.ReservationActivity;
import net.fennoren.app.Utils;
import net.fennoren.app.custom_ui_components.CircularSeekBar;
import net.fennoren.app.dialogs.ConfirmQuickBookingDialog;
import net.fennoren.app.dialogs.ConfirmReservationDialog;
import net.fennoren.app.dialogs.QuickBookingDialog;
import net.fennoren.app.dialogs.SelectExtendedTripDialog;
import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.EntityMessage;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Responses.EntityTrip;
import net.fennoren.app.metavera.Responses.StatusWithCode;
import net.fennoren.app.metavera.Return;
import net.fennoren.app.models.ReturnAction;

public class HomeFragment extends Fragment {

    /**
     * Made visible, with its refresh indicator stopped, only in loadingPageMonitor after both
     * loads have reported.
     */
    @Bind(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    /**
     * Drives the countdown shown in tvTime once timerCheck starts its timer. onStop stops that
     * timer.
     */
    @Bind(R.id.circularSeekBar)
    CircularSeekBar seekbar;
    @Bind(R.id.tvTime)
    TextView tvTime;
    @Bind(R.id.tvTimeRange)
    TextView tvTimeRange;
    @Bind(R.id.etTripName)
    EditText etTripName;
    /**
     * The quick-booking panel and llActiveReservation are swapped as a pair: one is shown and the
     * other hidden by the current-reservation callbacks and by the timer's end.
     */
    @Bind(R.id.llQuickBooking)
    LinearLayout llQuickBooking;
    @Bind(R.id.llActiveReservation)
    LinearLayout llActiveReservation;
    @Bind(R.id.llReservations)
    LinearLayout llReservations;
    @Bind(R.id.tvReservations)
    TextView tvReservations;
    @Bind(R.id.pbReservations)
    ProgressBar pbReservations;
    /**
     * Page-wide spinner, hidden only by loadingPageMonitor.
     */
    @Bind(R.id.pbLoading)
    ProgressBar pbLoading;
    @Bind(R.id.svHome)
    ScrollView svReservations;
    @Bind(R.id.llCarBooking)
    LinearLayout llCarBooking;

    /**
     * Shown only when the future list, the past list and the second current-reservation lookup all
     * come back empty or failed.
     */
    @Bind(R.id.llNewUser)
    RelativeLayout llNewUser;

    @Bind(R.id.llMessages)
    LinearLayout llMessages;

    @Bind(R.id.ivCarBooking)
    ImageView ivCarBooking;
    @Bind(R.id.tvCarNameBooking)
    TextView tvCarNameBooking;
    @Bind(R.id.tvCarLocationBooking)
    TextView tvCarLocationBooking;
    @Bind(R.id.tvBookNow)
    TextView tvBookNow;
    @Bind(R.id.tvOtherAutos)
    TextView tvOtherAutos;

    @Bind(R.id.tvSearchVeichlesNewuser)
    TextView tvSearchVeichlesNewuser;

    @Bind(R.id.ivCarPhoto)
    ImageView ivCarPhoto;
    @Bind(R.id.tvCarName)
    TextView tvCarName;
    @Bind(R.id.tvCarlocation)
    TextView tvCarlocation;
    @Bind(R.id.tvEndActiveReservation)
    TextView tvEndActiveReservation;
    @Bind(R.id.tvExtendActiveReservation)
    TextView tvExtendActiveReservation;

    /**
     * These three hold Unix time in seconds. They are set by the current-reservation onReturn and
     * passed to the seek bar timer in timerCheck.
     */
    int startTime;
    int nowTime;
    int endTime;

    /**
     * Stays -1 until populateReservations copies the stack id of the last reservation in the list.
     * It is passed as the "stackId" argument to QuickBookingDialog.
     */
    int mQuickBookingStackID = -1;

    /**
     * One dialog is shared by the extend and early-end flows. It is created in onCreateView
     * because it needs the activity.
     */
    private ProgressDialog pDialog;
    /**
     * Picasso target for the quick-booking car image. It is kept in a field because Picasso holds
     * targets only weakly, and a local target could be collected before the image arrives.
     */
    Target target = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
            ivCarBooking.setImageBitmap(b);
            // Aspect ratio of the loaded bitmap; for example, 800x400 gives 2.0.
            final double ratio = (double) b.getWidth() / (double) b.getHeight();

            // The container's width is only known after layout, so the resize waits for a global
            // layout pass.
            ViewTreeObserver vto = llCarBooking.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final int width = llCarBooking.getMeasuredWidth();
                    // A width of 0 means layout has not happened yet, so the listener stays
                    // registered and tries again on the next pass.
                    if(width > 0){
                        // Height follows the bitmap's ratio at the container's width; for example,
                        // 1080 / 2.0 = 540 px.
                        int newh = (int)(width / ratio);
                        ivCarBooking.setLayoutParams(new LinearLayout.LayoutParams(width, newh));
                        // Removing the listener after the first sized pass makes the resize run
                        // once for each loaded bitmap.
                        llCarBooking.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });
        }

        // A failed load leaves ivCarBooking showing whatever it already had.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Inflates the home layout and binds the annotated fields to it. The fields are null until
     * ButterKnife.bind runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fennoren_home, container, false);
        ButterKnife.bind(this, view);

        pDialog = new ProgressDialog(getActivity());

        //Swipe to refresh
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Flushing these three keys makes the next loads fetch fresh reservations instead
                // of cached ones. Driver messages are not flushed, so they may still come from the
                // cache.
                MetaCache.getInstance().flush("futureReservations");
                MetaCache.getInstance().flush("pastReservations");
                MetaCache.getInstance().flush("currentReservation");
                // Reruns every load in onStart; loadingPageMonitor then stops the refresh
                // indicator.
                onStart();
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return view;
    }

    /**
     * reservationsType is 0 for the future list and 1 for the past list, as passed from onStart.
     * Callers pass only non-empty lists. Past trips are fetched first so that each card can show
     * the distance driven on its reservation.
     */
    void populateReservations(final ArrayList<EntityReservation> reservations, final int reservationsType){
        MetaCache.getInstance().pastTripsD(new Return<HashMap<Integer, EntityTrip>>() {
            @Override
            public void onReturn(HashMap<Integer, EntityTrip> pastTrips) {
                pbReservations.setVisibility(View.GONE);
                tvReservations.setVisibility(View.VISIBLE);
                llNewUser.setVisibility(View.GONE);
                // The list half reports done before the cards are built; the cards do not affect
                // the page spinner.
                reservationsLoaded = true;
                loadingPageMonitor();
                // Clearing first keeps a rerun of onStart from stacking duplicate cards.
                llReservations.removeAllViews();

                // At most four cards are shown, whatever the list size.
                for(int i = 0; i < reservations.size() && i < 4; ++i) {
                    final int selector;

                    if (reservationsType == 1) {
                        // Past lists are read from the end. With 6 items, the selectors for i =
                        // 0..3 are 5, 4, 3 and 2.
                        selector = reservations.size() - i - 1;
                    } else {
                        selector = i;
                    }
                    final EntityReservation ent = reservations.get(selector);

                    final View child = getActivity().getLayoutInflater().inflate(R.layout.item_reservation_card, null);
                    // An empty memo shows the placeholder title. A null memo would throw here.
                    if (!ent.memo.equals("")) {
                        ((TextView) child.findViewById(R.id.tvSubject)).setText(ent.memo);
                    } else {
                        ((TextView) child.findViewById(R.id.tvSubject)).setText(R.string.no_reservation_title_placeholder);
                    }

                    String format = "EEE dd-MM-yyyy HH:mm";

                    // Italian locale for day names in the "EEE" pattern, shown in the device's
                    // time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ITALY);
                    sdf.setTimeZone(Calendar.getInstance().getTimeZone());

                    String date = sdf.format(ent.startTime);

                    ((TextView) child.findViewById(R.id.tvDate)).setText(date);
                    ((TextView) child.findViewById(R.id.tvLocation)).setText(ent.entityStack.lotDescription);
                    ((TextView) child.findViewById(R.id.tvPrice)).setText(ent.estimate);

                    // Distance is the end odometer minus the start odometer; for example, 12345 -
                    // 12300 gives "45km". The field is blank when no past trip matches the
                    // reservation id.
                    if (pastTrips.containsKey(ent.reservationId)) {
                        ((TextView) child.findViewById(R.id.tvDistance)).setText(Integer.toString(pastTrips.get(ent.reservationId).endOdo.intValue() - pastTrips.get(ent.reservationId).startOdo.intValue()) + "km");
                    } else {
                        ((TextView) child.findViewById(R.id.tvDistance)).setText("");
                    }
                    // Milliseconds to hours; for example, 5,400,000 / 3,600,000 = 1.5, shown as
                    // "1.5h".
                    float hDuration = (ent.endTime.getTime() - ent.startTime.getTime()) / 3600000f;
                    ((TextView) child.findViewById(R.id.tvDuration)).setText(Float.toString(hDuration) + "h");

                    child.findViewById(R.id.couponCV).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the reservation detail, passing the list type and the id so
                            // the detail screen can find it.
                            Intent mainIntent = new Intent(getActivity(), ReservationActivity.class);
                            mainIntent.putExtra("reservationType", reservationsType);
                            mainIntent.putExtra("reservationId", ent.reservationId);
                            getActivity().startActivity(mainIntent);
                        }
                    });

                    llReservations.addView(child);
                }

                // Quick booking always uses the list's last element. For past lists that is the
                // first card shown; for future lists it is the last element, which may be beyond
                // the four cards.
                tvCarLocationBooking.setText(reservations.get(reservations.size() - 1).entityStack.lotDescription);
                tvCarNameBooking.setText(reservations.get(reservations.size() - 1).entityStack.vehicleType.desc);

                // Goes through the field target so that onBitmapLoaded can resize ivCarBooking to
                // the image's ratio.
                AppController.getPicasso().load(reservations.get(reservations.size() - 1).entityStack.vehicleType.image.toString()).into(target);

                mQuickBookingStackID = reservations.get(reservations.size() - 1).entityStack.stackID;
                tvBookNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fm = getChildFragmentManager();
                        // Three dialogs are chained on the child FragmentManager: choosing a time
                        // opens the quick-booking confirmation, and a successful confirmation
                        // opens the reservation summary.
                        QuickBookingDialog dialog = new QuickBookingDialog() {
                            @Override
                            public void onEnd(int stackId, Date start, Date end) {
                                ConfirmQuickBookingDialog dialog = new ConfirmQuickBookingDialog() {
                                    @Override
                                    public void onEnd(boolean success) {
                                        if (success) {

                                            // The trip name was already read into the confirmation
                                            // dialog when it was built, so clearing it here only
                                            // resets the field for the next booking.
                                            etTripName.setText("");

                                            ConfirmReservationDialog dialogConfirm = new ConfirmReservationDialog() {
                                                @Override
                                                public void goToHome() {
                                                    ((FennorenActivity) getActivity()).openHome();
                                                }

                                                @Override
                                                public void openMaps(LatLng pos) {
                                                    // Opens a map view intent with a query built from
                                                    // the stack's latitude and longitude.
                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=loc:" + Double.toString(pos.latitude) + "," + Double.toString(pos.longitude)));
                                                    startActivity(intent);
                                                }
                                            };


                                            dialogConfirm.setData(HomeFragment.this.getActivity(), start, end, reservations.get(reservations.size() - 1).entityStack.vehicleType.desc, reservations.get(reservations.size() - 1).entityStack.lotDescription, new LatLng(reservations.get(reservations.size() - 1).entityStack.latitude, reservations.get(reservations.size() - 1).entityStack.longitude));
                                            dialogConfirm.show(fm, null);

                                        }
                                    }
                                };
                                // The trip name is read from etTripName when the time is chosen,
                                // not when booking succeeds.
                                dialog.setData(stackId, start, end, reservations.get(reservations.size() - 1).entityStack, etTripName.getText().toString());
                                dialog.show(fm, null);
                            }
                        };
                        Bundle args = new Bundle();
                        // The dialog receives the stack id as a string argument.
                        args.putString("stackId", Integer.toString(mQuickBookingStackID));

                        dialog.setArguments(args);
                        dialog.show(fm, null);
                    }
                });

                tvOtherAutos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FennorenActivity) getActivity()).openBooking();
                    }
                });
            }

            @Override
            public void onError(MetaveraError error) {
                // The pastTripsD lookup failed.
                Log.d("ERR->", error.message);
                // No cards are built, but the list half still reports.
                pbReservations.setVisibility(View.GONE);
                reservationsLoaded = true;
                loadingPageMonitor();
            }
        });

    }

    /**
     * Completion flags for the two parallel loads started in onStart: the current reservation and
     * the reservation list.
     */
    Boolean currentReservationLoaded = false;
    Boolean reservationsLoaded = false;

    /**
     * Called by both halves of the page load. It acts only when both flags are true, then resets
     * them so that the next onStart or refresh waits for both halves again. For example, if the
     * current reservation reports first, nothing happens until the list reports.
     */
    private void loadingPageMonitor() {
        if (currentReservationLoaded && reservationsLoaded) {
            currentReservationLoaded = false;
            reservationsLoaded = false;
            pbLoading.setVisibility(View.GONE);
            // The first currentReservation error may come after the new-user panel, and nothing
            // fills quick booking then.
            if (llNewUser.getVisibility() == View.VISIBLE)
                llQuickBooking.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            swipeContainer.setRefreshing(false);
            // Runs after the panels are settled, so the timer starts only when llActiveReservation
            // is visible.
            timerCheck();
        }
    }

    /**
     * Starts the countdown only for a visible active-reservation panel. It uses the times stored
     * by the current-reservation callback, so nowTime is the moment the reservation loaded, not
     * the moment the timer starts.
     */
    void timerCheck() {
        if (llActiveReservation.getVisibility() == View.VISIBLE) {
            seekbar.smoothSlide(getActivity());
            seekbar.timer(getActivity(), nowTime, endTime, startTime,  new ReturnAction() {
                @Override
                public void onTimeChanged(final String string) {
                    // Timer callbacks can arrive after the fragment has lost its activity. The
                    // null check skips them then, and the work is posted to the UI thread because
                    // views must be changed there.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTime.setText(string);
                            }
                        });
                    }
                }

                @Override
                public void onTimerEnd() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the reservation's time runs out, the page falls back to the
                                // quick-booking panel without reloading.
                                llActiveReservation.setVisibility(View.GONE);
                                llQuickBooking.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs both on the normal lifecycle and when the user pulls to refresh.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((FennorenActivity) getActivity()).setTitleByRes(R.id.navigation_home);

        // Hidden first, and shown again only if at least one message arrives; an empty list or an
        // error leaves it hidden.
        llMessages.setVisibility(View.GONE);
        MetaCache.getInstance().getDriverMessages(new Return<ArrayList<EntityMessage>>() {
            @Override
            public void onReturn(ArrayList<EntityMessage> object) {
                if (object.size() > 0) {
                    // Old cards are removed so that repeated onStart calls don't duplicate
                    // messages.
                    llMessages.removeAllViews();
                    for(final EntityMessage msg : object) {
                        final View child = getActivity().getLayoutInflater().inflate(R.layout.item_message_card, null);
                        ((TextView)child.findViewById(R.id.tvMessageTitle)).setText(msg.descr);
                        ((TextView)child.findViewById(R.id.tvMessageContent)).setText(Html.fromHtml(msg.text));

                        // Each card's toggle collapses or expands its own wrapper and swaps the
                        // arrow icon to match.
                        child.findViewById(R.id.ivOpenClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LinearLayout holder = (LinearLayout)child.findViewById(R.id.llMessageWrapper);
                                if (holder.getVisibility() == View.VISIBLE) {
                                    ((ImageView)child.findViewById(R.id.ivOpenClose)).setImageResource(R.drawable.ic_expand_more_black_24dp);
                                    holder.setVisibility(View.GONE);
                                } else {
                                    ((ImageView)child.findViewById(R.id.ivOpenClose)).setImageResource(R.drawable.ic_expand_less_black_24dp);
                                    holder.setVisibility(View.VISIBLE);
                                }
                            }
                        });


                        llMessages.addView(child);
                    }
                    llMessages.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(MetaveraError error) {

            }
        });

        MetaCache.getInstance().currentReservation(new Return<EntityReservation>() {
            @Override
            public void onReturn(final EntityReservation object) {

                // Start and end are converted from milliseconds to seconds to match
                // Utils.getUnixEpoch.
                startTime = (int) (object.startTime.getTime()/1000);
                nowTime = Utils.getUnixEpoch();
                endTime = (int) (object.endTime.getTime() / 1000);

                // The car photo goes straight into ivCarPhoto with no resizing, unlike the
                // quick-booking image.
                AppController.getPicasso().load(object.entityStack.vehicleType.image.toString()).into(ivCarPhoto);

                tvCarName.setText(object.entityStack.vehicleType.desc);
                tvCarlocation.setText(object.entityStack.vehicle.plate + " - " + object.entityStack.lotDescription);

                String format = "dd/MM/yy HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ITALY);
                sdf.setTimeZone(Calendar.getInstance().getTimeZone());
                // Cleared here; the timer started by timerCheck fills it in.
                tvTime.setText("");

                tvTimeRange.setText(getActivity().getString(R.string.ends_at) + "\n"  + sdf.format(object.endTime));

                // Extending opens a date picker that is given the stack id and the current end
                // time. On success the fragment is reloaded, without flushing the cache here.
                tvExtendActiveReservation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Dialog Select Time LOGIC
                        FragmentManager fm = getChildFragmentManager();

                        SelectExtendedTripDialog dialog = new SelectExtendedTripDialog() {

                            @Override
                            public void onEndDateSelected(Date end) {

                                // The progress dialog can't be cancelled while the extend request
                                // is running. Both outcomes dismiss it.
                                pDialog.setMessage("Estendo...");
                                pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
                                pDialog.setCancelable(false);
                                pDialog.show();

                                Metavera.getInstance().extendReservationWithId(object.reservationId, end, new Return<Boolean>() {
                                    @Override
                                    public void onReturn(Boolean object) {
                                        if (pDialog.isShowing()) pDialog.dismiss();
                                        Toast.makeText(HomeFragment.this.getActivity(), "Prenotazione estesa", Toast.LENGTH_SHORT).show();
                                        ((FennorenActivity)HomeFragment.this.getActivity()).reloadFragment();

                                    }

                                    @Override
                                    public void onError(MetaveraError error) {
                                        if (pDialog.isShowing()) pDialog.dismiss();
                                        Toast.makeText(HomeFragment.this.getActivity(), "Prenotazione NON estesa", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        };
                        Bundle args = new Bundle();
                        args.putString("stackId", Integer.toString(object.entityStack.stackID));
                        args.putSerializable("actualEnd", object.endTime);

                        dialog.setArguments(args);
                        dialog.show(fm, null);

                    }
                });

                tvEndActiveReservation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ending early is refused when 30 minutes or less remain. For example,
                        // 1500 s left (≤ 1800) shows the toast, while 2400 s left opens the
                        // confirmation dialog.
                        if(((object.endTime.getTime() / 1000) - Utils.getUnixEpoch()) <= 30*60){
                            Toast.makeText(getActivity(), R.string.you_cant_terminate_res_30m, Toast.LENGTH_SHORT).show();
                        }else{
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getActivity().getString(R.string.quick_end_reservation))
                                    .setMessage(getActivity().getString(R.string.whould_you_end_early_reservation))
                                    .setPositiveButton("Si, terminala", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            pDialog.setMessage("Termino...");
                                            pDialog.setCancelable(false);
                                            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
                                            pDialog.show();

                                            // The early end goes through MetaCache. A true status
                                            // flushes the reservation keys before reloading, so
                                            // the reloaded page does not show the ended
                                            // reservation from the cache.
                                            MetaCache.getInstance().endNowReturnForReservationWithId(object.reservationId, new Return<StatusWithCode>() {
                                                @Override
                                                public void onReturn(StatusWithCode object) {
                                                    if (pDialog.isShowing())
                                                        pDialog.dismiss();

                                                    if(object.status){
                                                        Toast.makeText(getActivity(), R.string.reservation_terminated, Toast.LENGTH_SHORT).show();
                                                        MetaCache.getInstance().flush("futureReservations");
                                                        MetaCache.getInstance().flush("pastReservations");
                                                        MetaCache.getInstance().flush("currentReservation");
                                                        ((FennorenActivity)getActivity()).reloadFragment();
                                                    }else{
                                                        Toast.makeText(getActivity(), R.string.there_is_a_problem, Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void onError(MetaveraError error) {
                                                    if (pDialog.isShowing())
                                                        pDialog.dismiss();

                                                    Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(getActivity().getString(R.string.undo_quick_delete_res), null).show();
                        }
                    }
                });

                // Shows the active panel in place of quick booking; timerCheck will start the
                // countdown once the list half also reports.
                llActiveReservation.setVisibility(View.VISIBLE);
                llQuickBooking.setVisibility(View.GONE);

                currentReservationLoaded = true;
                loadingPageMonitor();
            }

            @Override
            public void onError(MetaveraError error) {
                // With no current reservation, quick booking is shown. The error still counts as
                // loaded, so the page is not held behind the spinner.
                llActiveReservation.setVisibility(View.GONE);
                llQuickBooking.setVisibility(View.VISIBLE);

                currentReservationLoaded = true;
                loadingPageMonitor();
            }
        });

        // The list half tries future reservations first, then past ones. When both are empty, it
        // runs a second current-reservation lookup to decide whether to show the new-user panel.
        MetaCache.getInstance().futureReservations(new Return<ArrayList<EntityReservation>>() {
            @Override
            public void onReturn(final ArrayList<EntityReservation> futureReservations) {

                if (futureReservations.size() > 0) {
                    tvReservations.setText(getResources().getString(R.string.future_reservations));

                    // Type 0 keeps the future list in its given order.
                    populateReservations(futureReservations, 0);
                } else {

                    MetaCache.getInstance().pastReservations(new Return<ArrayList<EntityReservation>>() {
                        @Override
                        public void onReturn(final ArrayList<EntityReservation> pastReservations) {
                            if (pastReservations.size() > 0) {
                                tvReservations.setText(getResources().getString(R.string.past_reservations));

                                // Type 1 makes populateReservations read the past list from its
                                // end.
                                populateReservations(pastReservations, 1);
                            } else {


                                //CHeck Account NUOVO UTENTE
                                MetaCache.getInstance().currentReservation(new Return<EntityReservation>() {
                                    @Override
                                    public void onReturn(EntityReservation object) {
                                        // A current reservation exists, so only the list spinner
                                        // is hidden and quick booking is left to the first lookup.
                                        pbReservations.setVisibility(View.GONE);
                                    }

                                    // This second currentReservation lookup shows the new-user
                                    // panel only when there is no future, past or current
                                    // reservation, in place of the empty quick-booking panel.
                                    @Override
                                    public void onError(MetaveraError error) {
                                        pbReservations.setVisibility(View.GONE);
                                        llQuickBooking.setVisibility(View.GONE);
                                        llNewUser.setVisibility(View.VISIBLE);

                                        tvSearchVeichlesNewuser.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((FennorenActivity) getActivity()).openBooking();
                                            }
                                        });
                                    }
                                });

                                // The list half reports right away, without waiting for the nested
                                // lookup above.
                                reservationsLoaded = true;
                                loadingPageMonitor();
                            }
                        }

                        @Override
                        public void onError(MetaveraError error) {
                            Log.d("ERR->", error.message);
                            // The past-reservations lookup failed; the list half still reports, so
                            // the page is not left behind the spinner.
                            pbReservations.setVisibility(View.GONE);
                            reservationsLoaded = true;
                            loadingPageMonitor();
                        }
                    });
                }

            }

            @Override
            public void onError(MetaveraError error) {
                Log.d("ERR->", error.message);
                // The list half still reports, so the page is not left behind the spinner.
                pbReservations.setVisibility(View.GONE);
                reservationsLoaded = true;
                loadingPageMonitor();
            }
        });


    }

    /**
     * Stops the seek bar timer before the fragment leaves the screen, so no countdown callbacks
     * keep running while it is stopped.
     */
    @Override
    public void onStop() {
        seekbar.stopTimer();
        super.onStop();
    }
}
