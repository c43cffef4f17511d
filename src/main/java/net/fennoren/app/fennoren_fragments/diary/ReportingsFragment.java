/*
 * Lists the diary entries or damages recorded for the current reservation's vehicle. setModeAndAPI
 * stores the endpoint and mode in the arguments, and onCreateView reads them back. onCreateView
 * then fetches the current reservation from MetaCache, appends the vehicle plate to the endpoint
 * and sends a GET through the shared Volley queue. The JSON reply is parsed into DiaryEntry
 * objects and shown in the RecyclerView through ReportingAdapter; when it is empty or unreadable,
 * a no-result message appears instead. The mode decides whether an empty list is still shown and
 * whether tvCheckReportings appears.
 */
package net.fennoren.app.fennoren_fragments.diary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import net.fennoren.app.AppController;
import net.fennoren.app.MetaCache;
import net.fennoren.app.R;
import net.fennoren.app.Utils;
import net.fennoren.app.adapters.ReportingAdapter;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Return;
import net.fennoren.app.models.DiaryEntry;

public class ReportingsFragment extends Fragment
{
	@Bind(R.id.rvReporting)
	RecyclerView rvReporting;
	@Bind(R.id.llWrapper)
	LinearLayout llWrapper;
	@Bind(R.id.rlProgress)
	RelativeLayout rlProgress;
	@Bind(R.id.progressBar)
	ProgressBar progressBar;
	@Bind(R.id.tvNoResult)
	TextView tvNoResult;
	@Bind(R.id.tvCheckReportings)
	TextView tvCheckReportings;
	private String mApi;
	private int mMode;
	/**
	 * Only MODE_DAMAGES is tested in this class; any other value behaves as reportings mode.
	 */
	public static final int MODE_REPORTINGS = 0;
	public static final int MODE_DAMAGES = 1;

	/**
	 * Must be called before the fragment is added. Both go in its arguments too, and onCreateView
	 * reads them from there, so a page that the framework re-creates keeps them.
	 */
	public void setModeAndAPI(String api, int mode)
	{
		mApi = api;
		mMode = mode;
		Bundle args = new Bundle();
		args.putString("api", api);
		args.putInt("mode", mode);
		setArguments(args);
	}

	/**
	 * An empty public constructor lets the framework re-create the page, which then gets its mode
	 * and API back from its saved arguments.
	 */
	public ReportingsFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_fennoren_diary_reportings, container, false);
		ButterKnife.bind(this, view);
		// Needs setModeAndAPI to have run first; with no arguments getArguments() returns null and
		// this line throws.
		mApi = getArguments().getString("api");
		mMode = getArguments().getInt("mode");
		if (mMode == MODE_DAMAGES)
			tvCheckReportings.setVisibility(View.VISIBLE);
		MetaCache.getInstance().currentReservation(new Return<EntityReservation>()
		{
			@Override
			public void onReturn(EntityReservation object)
			{
				// The plate is appended directly, so an API string of X/ and a plate of AB123CD
				// give the URL X/AB123CD.
				final String url = mApi + object.entityStack.vehicle.plate;
				StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							// Each string is HTML-unescaped after JSON parsing, so entity-encoded
							// characters become literal ones.
							Gson gson = Utils.htmlUnescapingGson();
							DiaryEntry[] reportings = gson.fromJson(response, DiaryEntry[].class);
							// in damages mode the list is shown even when empty
							if (reportings.length > 0 || (mMode == MODE_DAMAGES && reportings.length == 0))
							{
								rlProgress.setVisibility(View.GONE);
								llWrapper.setVisibility(View.VISIBLE);
								// Arrays.asList gives a fixed-size view of the array, so it is
								// copied into an ArrayList for the adapter.
								ArrayList<DiaryEntry> reportingsAL = new ArrayList<>(Arrays.asList(reportings));
								LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
								ReportingAdapter reportingAdapter = new ReportingAdapter(reportingsAL, AppController.getPicasso(), "http", getActivity(), mMode);
								rvReporting.setItemAnimator(new DefaultItemAnimator());
								rvReporting.setLayoutManager(mLayoutManager);
								rvReporting.setAdapter(reportingAdapter);
								rvReporting.setHasFixedSize(true);
								rvReporting.setClipChildren(true);
							}
							else
							{
								// Reached only in reportings mode with zero entries.
								progressBar.setVisibility(View.GONE);
								tvNoResult.setVisibility(View.VISIBLE);
							}
						} catch (Exception e)
						{
							progressBar.setVisibility(View.GONE);
							tvNoResult.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// A failed request ends in the same no-result state as an unreadable reply.
						progressBar.setVisibility(View.GONE);
						tvNoResult.setVisibility(View.VISIBLE);
					}
				});
				// Volley delivers the reply or the error on the main thread, so both listeners can
				// update views directly.
				AppController.addToRequestQueue(stringRequest);
			}

			@Override
			public void onError(MetaveraError error)
			{

			}
		});


		return view;
	}

}
