package com.oblevan.androidapp.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblevan.androidapp.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows a PreferenceScreen in a ListView. The PreferenceManager
 * members it needs are hidden from apps, so they are reached by reflection.
 */
public abstract class PreferenceFragment extends Fragment {
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			mPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.preference_list_fragment, container, false);
		mList = (ListView) view.findViewById(android.R.id.list);
		mList.setScrollBarStyle(getResources().getInteger(R.integer.preference_fragment_scrollbarStyle));
		bindPreferences();
		return view;
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
		callManager("dispatchActivityStop", new Class<?>[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		callManager("dispatchActivityDestroy", new Class<?>[0]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callManager("dispatchActivityResult", new Class<?>[] {int.class, int.class, Intent.class},
				requestCode, resultCode, data);
	}

	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceScreen screen = (PreferenceScreen) callManager("inflateFromResource",
				new Class<?>[] {Context.class, int.class, PreferenceScreen.class},
				getActivity(), preferencesResId, mPreferenceScreen);
		if ((Boolean) callManager("setPreferences", new Class<?>[] {PreferenceScreen.class}, screen)) {
			mPreferenceScreen = screen;
			bindPreferences();
		}
	}

	public Preference findPreference(CharSequence key) {
		return mPreferenceManager.findPreference(key);
	}

	/**
	 * The screen takes the list's item clicks, so clicks and dialogs reach the preferences and
	 * their listeners.
	 */
	private void bindPreferences() {
		if (mPreferenceScreen != null && mList != null) {
			mPreferenceScreen.bind(mList);
		}
	}

	private Object callManager(String name, Class<?>[] types, Object... args) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(mPreferenceManager, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
