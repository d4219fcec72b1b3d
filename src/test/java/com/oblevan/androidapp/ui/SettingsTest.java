/*
 * Exercises the settings screen by tapping preferences in its list and confirming their dialogs,
 * then reading the value back from the kernel or the shared preferences. tap finds a preference by
 * its key string and clicks its row, and edit builds on it for text preferences, opening, filling
 * and confirming one dialog per call.
 */
package com.oblevan.androidapp.ui;

import static com.oblevan.androidapp.ui.Support.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SettingActivity activity;
    /**
     * Taken once in setUp and reused, so tap always searches the same list view.
     */
    ListView list;

    @Before
    public void setUp() {
        startKernel();
        activity = Robolectric.setupActivity(SettingActivity.class);
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    /** Taps the preference with this key in the list. */
    private Preference tap(int key) {
        // Compares the preference's key with the resource string, so the search depends on the key
        // resource matching the key in the preference XML.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (activity.getString(key).equals(preference.getKey())) {
                clickRow(list, i);
                return preference;
            }
        }
        // A missing key fails with its name instead of returning null for the caller to cast.
        throw new AssertionError("no preference " + activity.getString(key));
    }

    private void edit(int key, String value) {
        EditTextPreference preference = (EditTextPreference) tap(key);
        // The text is put into the dialog's EditText before confirming, so the value goes through
        // the preference's normal change handling.
        preference.getEditText().setText(value);
        confirm();
    }

    @Test
    public void portsOutOfRangeOrNotNumbersAreRefusedAndAGoodOneReachesTheKernel() {
        // Saved first so the test can show that a non-numeric entry leaves the kernel's port
        // unchanged.
        int port = ObleVanKernel.JniGetDataPort();
        edit(R.string.pref_key_pub_port, "1024");
        // 1024 is refused with the invalid-port toast. 20000 and 65535 are accepted below, and
        // 65536 is refused.
        assertEquals(activity.getString(R.string.hint_invalid_port), ShadowToast.getTextOfLatestToast());
        edit(R.string.pref_key_pub_port, "port");
        assertEquals(port, ObleVanKernel.JniGetDataPort());

        edit(R.string.pref_key_pub_port, "20000");
        assertEquals(20000, ObleVanKernel.JniGetDataPort());
        edit(R.string.pref_key_route_port, "65535");
        assertEquals(65535, ObleVanKernel.JniGetRoutePort());
        edit(R.string.pref_key_discover_port, "65536");
        assertNotEquals(65536, ObleVanKernel.JniGetDiscoverPort());
    }

    @Test
    public void deviceNameReachesTheKernel() {
        edit(R.string.pref_key_device_name, "Kitchen tablet");
        assertEquals("Kitchen tablet", ObleVanKernel.JniGetDeviceName());
        // Tapping the preference again returns it, and its summary has picked up the new name.
        assertEquals("Kitchen tablet", ((Preference) tap(R.string.pref_key_device_name)).getSummary());
    }

    @Test
    public void powerSaveModeIsStored() {
        tap(R.string.pref_key_power_save_mode);
        // Row 0 of the power-save dialog switches the mode on.
        clickRow((ListView) dialog().findViewById(R.id.list_powersave_mode), 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.pref_key_power_save_mode), false));
    }

    @Test
    public void tokenConfirmStaysDisabledForAShortTokenOrABadCharacter() {
        tap(R.string.pref_key_discover_token);
        // The positive button is enabled only while the text is a valid token, so each setText
        // checks one rule.
        EditText token = (EditText) dialog().findViewById(R.id.inputPassword);
        token.setText("short");
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        token.setText("with space");
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        token.setText("s3cret-token");
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        confirm();
        // The confirmed token becomes the kernel's account name.
        assertEquals("s3cret-token", ObleVanKernel.JniGetAccountName());
    }

    @Test
    public void clearCacheEmptiesTheDownloadCache() throws Exception {
        write(new File(activity.getFilesDir(), "cache/3/a.txt"), "cached");
        // The file holds the 6 bytes of "cached", so the kernel counts the cache amount in bytes.
        assertEquals(6, ObleVanKernel.JniGetDownloadCacheAmount());
        tap(R.string.pref_key_clear_cache);
        assertEquals(0, ObleVanKernel.JniGetDownloadCacheAmount());
    }
}
