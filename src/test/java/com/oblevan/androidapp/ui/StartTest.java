/*
 * Follows app launch from StartActivity through SplashActivity to MainActivity, checking each
 * hand-off intent, and then checks the main screen's four tabs and the add controls each tab
 * shows. Each activity is built from the intent the one before it started, so the chain fails as
 * soon as a step starts some other class.
 */
package com.oblevan.androidapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The flag is static and would keep its value between tests, so it is cleared to make sure
        // the splash takes its start path every time.
        SplashActivity.sKernelStarted = false;
    }

    @Test
    public void startOpensMainActivityWithFourTabs() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent splashIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // StartActivity finishes itself right after starting the splash.
        assertTrue(start.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // The kernel runs over the app's files dir, with this device's uuid.
        assertTrue(new File(splash.getFilesDir(), "network").isDirectory());
        // 36 is the length of a UUID in its standard hyphenated text form.
        assertEquals(36, ObleVanKernel.JniGetDeviceUuid().length());
        // MainActivity is started only after the looper has idled 2 seconds, not immediately.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        String[] tags = {"syncdir", "backup", "history", "account"};
        int[] titles = {R.string.tab_title_syncdirlist, R.string.tab_title_backuplist,
                R.string.tab_title_history, R.string.tab_title_settings};
        for (int i = 0; i < tags.length; i++) {
            // The title text comes from the custom indicator view of each tab spec, looked up by
            // tag.
            TextView title = (TextView) shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getIndicatorAsView()
                    .findViewById(R.id.text_tab_title);
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("syncdir") instanceof SyncdirListFragment);
        // The action bar's custom add view starts out hidden on the default syncdir tab.
        assertEquals(View.GONE, main.getActionBar().getCustomView().getVisibility());
    }

    @Test
    public void eachTabShowsOnlyTheAddThatItHandles() {
        // This test skips the splash, so the kernel is started here directly.
        Support.startKernel();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        View barAdd = main.getActionBar().getCustomView();
        // Only the horizontal bits of the gravity are compared, so vertical settings do not affect
        // the check.
        assertEquals(Gravity.END, ((ActionBar.LayoutParams) barAdd.getLayoutParams()).gravity
                & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        String[] tags = {"syncdir", "backup", "history", "account"};
        // The menu add item shows on the syncdir and history tabs, while the action-bar add view
        // shows only on the backup tab.
        boolean[] menuAdd = {true, false, true, false};
        for (int i = 0; i < tags.length; i++) {
            tabs.setCurrentTabByTag(tags[i]);
            // Idling lets the tab switch and any menu invalidation finish before the menu is read.
            ShadowLooper.idleMainLooper();
            assertEquals(menuAdd[i], shadowOf(main).getOptionsMenu().findItem(R.id.action_add).isVisible());
            assertEquals(tags[i].equals("backup") ? View.VISIBLE : View.GONE, barAdd.getVisibility());
        }
    }
}
