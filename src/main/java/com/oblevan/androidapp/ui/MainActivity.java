package com.oblevan.androidapp.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.R;

/**
 * The four tabs: syncs, backups, history and account. The action bar's add button belongs to the
 * backup tab and shows with it; the menu's add item is handled by the sync and history tabs and
 * shows with them.
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	private static final String TAB_SYNCDIR = "syncdir";
	private static final String TAB_BACKUP = "backup";
	private static final String TAB_HISTORY = "history";

	private FragmentTabHost mTabHost;
	private View mActionbarAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The custom view must be in place before BackupListFragment looks up its button.
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.main_actionbar_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		mActionbarAdd = actionBar.getCustomView();

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab(TAB_SYNCDIR, R.string.tab_title_syncdirlist, R.drawable.tab_syncidrlist_selector, SyncdirListFragment.class);
		addTab(TAB_BACKUP, R.string.tab_title_backuplist, R.drawable.tab_backuplist_selector, BackupListFragment.class);
		addTab(TAB_HISTORY, R.string.tab_title_history, R.drawable.tab_history_selector, HistoryListFragment.class);
		addTab("account", R.string.tab_title_settings, R.drawable.tab_settings_selector, AccountFragment.class);
		mTabHost.setOnTabChangedListener(this);
	}

	private void addTab(String tag, int titleRes, int iconRes, Class<?> fragmentClass) {
		View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.img_tab_icon)).setImageResource(iconRes);
		((TextView) indicator.findViewById(R.id.text_tab_title)).setText(titleRes);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), fragmentClass, null);
	}

	@Override
	public void onTabChanged(String tabId) {
		mActionbarAdd.setVisibility(TAB_BACKUP.equals(tabId) ? View.VISIBLE : View.GONE);
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String tab = mTabHost.getCurrentTabTag();
		menu.findItem(R.id.action_add).setVisible(TAB_SYNCDIR.equals(tab) || TAB_HISTORY.equals(tab));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DaemonService.oblevanActivityOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		DaemonService.oblevanActivityOnPause(this);
	}
}
