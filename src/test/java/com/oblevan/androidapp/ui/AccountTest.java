/*
 * Exercises the account tab of MainActivity against the kernel started by Support.startKernel.
 * Each test finds the AccountFragment by its tab tag, clicks its items or feeds it activity
 * results, then checks the started activity or the latest toast. Outcomes that arrive later, from
 * the update check and the unbind, are awaited with waitUntil on the toast text. Feedback and
 * About are tested as their own activities; feedback is observed through the file it leaves in the
 * app's files folder.
 */
package com.oblevan.androidapp.ui;

import static com.oblevan.androidapp.ui.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxingclient.ScanQRCodeActivity;
import com.oblevan.androidapp.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    MainActivity main;
    AccountFragment account;

    @Before
    public void setUp() {
        startKernel();
        main = Robolectric.setupActivity(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("account");
        // Switching tabs commits the fragment asynchronously. Running the pending transactions
        // here lets findFragmentByTag find it.
        main.getSupportFragmentManager().executePendingTransactions();
        account = (AccountFragment) main.getSupportFragmentManager().findFragmentByTag("account");
    }

    /**
     * Clicks an account item and returns the class name of the activity it started.
     * getNextStartedActivity pops that intent from the queue, so each call sees only its own
     * click.
     */
    private String started(int item) {
        account.getView().findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs a Wi-Fi NetworkInfo that is available in both cases but connected only when
        // asked.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void itemsOpenSettingsFeedbackAndAbout() {
        assertEquals(SettingActivity.class.getName(), started(R.id.account_item_setting));
        assertEquals(ReportFeedbackActivity.class.getName(), started(R.id.account_item_feedback));
        assertEquals(AboutActivity.class.getName(), started(R.id.account_item_aboutus));
    }

    @Test
    public void updateCheckAnswersNoWifiOrLatest() {
        setWifi(false);
        account.getView().findViewById(R.id.account_item_update).performClick();
        // The answer shows up after the click, so the test polls the latest toast instead of
        // checking it at once.
        waitUntil(() -> main.getString(R.string.hint_error_no_wifi).equals(ShadowToast.getTextOfLatestToast()));
        setWifi(true);
        account.getView().findViewById(R.id.account_item_update).performClick();
        waitUntil(() -> main.getString(R.string.hint_error_already_newest).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void licenceServerRefusesAScannedKeyAndTheUnbind() {
        // The scanned key arrives with surrounding spaces, and the bind is expected to fail as an
        // invalid key.
        account.onActivityResult(AccountFragment.REQUEST_CODE_SCAN_FOR_KEY, Activity.RESULT_OK,
                new Intent().putExtra(ScanQRCodeActivity.RESULT_KEY_QRCODE, " KEY-1234 "));
        assertEquals(main.getString(R.string.toast_bind_key_fail_invalid_key), ShadowToast.getTextOfLatestToast());

        account.showUnbindAlertDialog();
        // The unbind only proceeds once the dialog is confirmed, and its failure appears later as
        // a toast.
        confirm();
        waitUntil(() -> main.getString(R.string.toast_unbind_key_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackHandsMessageAndEmailToTheKernelAndAnEmptyOneOnlyCloses() throws Exception {
        // Feedback handed to the kernel shows up in this file, so whether it exists shows whether
        // anything was sent.
        File sent = new File(main.getFilesDir(), "feedback.txt");
        ReportFeedbackActivity feedback = Robolectric.setupActivity(ReportFeedbackActivity.class);
        feedback.findViewById(R.id.btn_report_send).performClick();
        assertTrue(feedback.isFinishing());
        // An empty report closes the screen but hands nothing over.
        assertFalse(sent.exists());

        feedback = Robolectric.setupActivity(ReportFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_report_body)).setText("Sync stops");
        ((EditText) feedback.findViewById(R.id.edit_report_userEmail)).setText("me@example.com");
        feedback.findViewById(R.id.btn_report_send).performClick();
        assertTrue(feedback.isFinishing());
        // One tab-separated line: 1.0, an empty field, the email, then the body, ending with a
        // newline.
        assertEquals("1.0\t\tme@example.com\tSync stops\n", FileUtils.readFileToString(sent, StandardCharsets.UTF_8));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The version text is the format string filled in with 1.0.
        assertEquals(about.getString(R.string.text_about_version, "1.0"),
                ((TextView) about.findViewById(R.id.tx_vers)).getText().toString());
    }
}
