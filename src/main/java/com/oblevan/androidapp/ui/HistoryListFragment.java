/*
 * Shows a list of history records loaded in the background and reloads it every three seconds
 * while the fragment is resumed. onCreateView builds the adapter and starts the loader, and
 * onResume creates the Handler and restarts the loader. Each onLoadFinished fills the adapter,
 * picks the empty or list state, and, if the Handler exists, posts mRefreshRunnalbe, which
 * restarts the loader and so repeats the cycle. onPause removes the pending runnable and nulls the
 * Handler, which ends the cycle.
 */
package com.oblevan.androidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanHistoryInfo;

public class HistoryListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<ObleVanHistoryInfo[]> {

	protected final static String TAG = HistoryListFragment.class
			.getSimpleName();
	/**
	 * One id shared by the initLoader and restartLoader calls, so they all address the same
	 * loader.
	 */
	private final static int ID_HISTORY_LOADER = 1;
	private final static int REQUEST_CODE_CHOOSE_LOCAL_FOLDER = 4;

	/**
	 * Delay in milliseconds from a finished load to the next restart; a load that finishes at time
	 * t is restarted at t + 3000.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL = 3000;

	private ListView mViewHistoryList = null;
	private View mViewEmpty = null;
	private View mViewLoading = null;

	private View mViewTimeline = null;

	private OblevanArrayAdapter<ObleVanHistoryInfo> mListAdapter = null;
	/**
	 * Non-null only between onResume and onPause, and onLoadFinished checks it before scheduling
	 * the next refresh.
	 */
	private Handler mHandler = null;
	/**
	 * Restarts the history loader; because onLoadFinished posts it, each finished load leads to
	 * the next one.
	 */
	private Runnable mRefreshRunnalbe = new Runnable() {
		@Override
		public void run() {
			getLoaderManager().restartLoader(ID_HISTORY_LOADER, null,
					HistoryListFragment.this);

		}
	};

	public HistoryListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_history_list, container,
				false);

		mViewHistoryList = (ListView) view.findViewById(R.id.history_list);
		mViewEmpty = view.findViewById(R.id.history_empty);
		mViewLoading = view.findViewById(R.id.history_loading);

		mViewTimeline = view.findViewById(R.id.history_timeline);

		// The adapter starts with no array; onLoadFinished supplies the contents.
		mListAdapter = new OblevanArrayAdapter<ObleVanHistoryInfo>(getActivity(),
				null) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = inflater.inflate(R.layout.history_list_item,
						parent, false);

				// fill data
				ObleVanHistoryInfo historyInfo = getItem(position);

				// file name && tip
				String[] details = historyInfo
						.getDetailString(HistoryListFragment.this.getActivity());

				// details[0] fills the file line and details[1] the operation line, so
				// getDetailString must return at least two entries.
				TextView viewHistoryDetailFile = (TextView) rowView
						.findViewById(R.id.history_item_detail_file);
				viewHistoryDetailFile.setText(details[0]);

				TextView viewHistoryDetailOp = (TextView) rowView
						.findViewById(R.id.history_item_detail_operation);
				viewHistoryDetailOp.setText(details[1]);

				// getOpTime must also return at least two entries, one for each of the two time
				// views.
				String[] time = historyInfo
						.getOpTime(HistoryListFragment.this.getActivity());
				TextView viewTime1 = (TextView) rowView
						.findViewById(R.id.history_item_time_1);
				TextView viewTime2 = (TextView) rowView
						.findViewById(R.id.history_item_time_2);
				viewTime1.setText(time[0]);
				viewTime2.setText(time[1]);

				ImageView viewIndicator = (ImageView) rowView
						.findViewById(R.id.history_item_indicator);
				// The indicator image is the drawable resource id that the record gives for its
				// operation type.
				viewIndicator.setImageResource(historyInfo.getOpTypeRes());

				return rowView;
			}

		};
		mViewHistoryList.setAdapter(mListAdapter);

		mViewHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// show loading view
		showLoadingView();
		// initLoader reuses an existing loader with this id or creates one through onCreateLoader,
		// and the loading view stays up until onLoadFinished replaces it.
		getLoaderManager().initLoader(ID_HISTORY_LOADER, null, this);
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

		// The Handler is created here because onPause sets it to null.
		if (mHandler == null) {
			mHandler = new Handler();
		}

		getActivity().getActionBar().setIcon(R.drawable.ic_ab_sync);

		// Forces a fresh load on every resume, and that load's onLoadFinished restarts the refresh
		// cycle.
		getLoaderManager().restartLoader(ID_HISTORY_LOADER, null, this);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mHandler != null) {
			// Removing the pending runnable stops a queued refresh, and setting the Handler to
			// null stops onLoadFinished from posting another.
			mHandler.removeCallbacks(mRefreshRunnalbe);
			mHandler = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		// The add action opens AddSyncAcitvity; any other item is passed to the superclass.
		switch (item.getItemId()) {
		// add sync dir
		case R.id.action_add:
			Intent intent = new Intent(getActivity(), AddSyncAcitvity.class);
			startActivity(intent);

			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	@Override
	public Loader<ObleVanHistoryInfo[]> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "Create local syncdir loader");
		// A new loader is built each time the loader manager asks for one with this id.
		return new SyncHistoryLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ObleVanHistoryInfo[]> loader,
			ObleVanHistoryInfo[] data) {
		// Null data and an empty array both lead to the empty view.
		mListAdapter.setArray(data);
		if (data == null || data.length == 0) {
			showEmptyView();
		} else {
			showListView();
		}
		// Schedules the next refresh only while resumed.
		if (mHandler != null) {
			mHandler.postDelayed(mRefreshRunnalbe, DEFAULT_REFRESH_INTERVAL);
		}
	}

	@Override
	public void onLoaderReset(Loader<ObleVanHistoryInfo[]> loader) {
		// Drops the loader's data from the adapter and returns to the loading state.
		mListAdapter.setArray(null);
		showLoadingView();
	}

	/**
	 * Each show method sets all four views, so only one state is visible at a time, and the
	 * timeline is shown only together with the list.
	 */
	private void showEmptyView() {
		mViewEmpty.setVisibility(View.VISIBLE);
		mViewLoading.setVisibility(View.GONE);
		mViewHistoryList.setVisibility(View.GONE);
		mViewTimeline.setVisibility(View.GONE);
	}

	private void showLoadingView() {
		mViewEmpty.setVisibility(View.GONE);
		mViewLoading.setVisibility(View.VISIBLE);
		mViewHistoryList.setVisibility(View.GONE);
		mViewTimeline.setVisibility(View.GONE);
	}

	private void showListView() {
		mViewEmpty.setVisibility(View.GONE);
		mViewLoading.setVisibility(View.GONE);
		mViewHistoryList.setVisibility(View.VISIBLE);
		mViewTimeline.setVisibility(View.VISIBLE);
	}
}
