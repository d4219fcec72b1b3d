/*
 * Shows the device's network and power settings and keeps them in step with the native kernel.
 * Each port or name edit is checked and pushed through an ObleVanKernel setter. updateInfo then
 * reads every value back from the kernel, so the summaries and edit fields show what the kernel
 * holds rather than what was typed. The discovery token is entered in a custom dialog that checks
 * length and characters as the user types. The power save choice is a two-row list dialog whose
 * result is stored in the default SharedPreferences. updateInfo is the shared refresh point: it
 * runs on creation, on resume, after each accepted change and when the power save dialog closes.
 */
package com.oblevan.androidapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.R;
import com.oblevan.androidapp.preference.PreferenceFragment;
import com.oblevan.kernel.ObleVanKernel;

public class SettingsFragment extends PreferenceFragment {
    private Preference mPrefDevIP;
    /**
     * The text in these three port fields and the name field is overwritten from the kernel on
     * every refresh, so what they display comes from the kernel getters.
     */
    private EditTextPreference mPrefDevName, mPrefRoutePort, mPrefDataPort, mPrefDiscoverPort;
    private Preference mPrefDiscoverToken;
    private Preference mPrefClearCache;
    private Preference mPrefPowersaveMode;

    protected static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * These values index powersaveModeInfoArray and are also the row positions in the power save
     * list dialog, so row 0 means on and row 1 means off.
     */
    private static final int POWERSAVE_MODE_ON = 0;
    private static final int POWERSAVE_MODE_OFF = 1;

    private String[] powersaveModeInfoArray = null;

    private boolean mIsPowerSaveMode = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findPreference calls, because they look up preferences built
        // from this XML.
        addPreferencesFromResource(R.xml.preferences);
        
        // The casts require these keys to be declared as EditTextPreference in the XML; otherwise
        // a ClassCastException is thrown here.
        mPrefDevName = (EditTextPreference) findPreference(getString(R.string.pref_key_device_name));
        mPrefDevIP = findPreference(getString(R.string.pref_key_device_ip));
        mPrefDataPort = (EditTextPreference) findPreference(getString(R.string.pref_key_pub_port));
        mPrefRoutePort = (EditTextPreference) findPreference(getString(R.string.pref_key_route_port));
        mPrefDiscoverPort = (EditTextPreference) findPreference(getString(R.string.pref_key_discover_port));
        mPrefDiscoverToken = findPreference(getString(R.string.pref_key_discover_token));
        mPrefClearCache = findPreference(getString(R.string.pref_key_clear_cache));
        mPrefPowersaveMode = findPreference(getString(R.string.pref_key_power_save_mode));
        
        // The array is sized 2 to hold the on and off labels at their constant indices, and it
        // also serves as the row data of the power save list.
        powersaveModeInfoArray = new String[2];
        powersaveModeInfoArray[POWERSAVE_MODE_ON] = getString(R.string.button_powersave_mode_on);
        powersaveModeInfoArray[POWERSAVE_MODE_OFF] = getString(R.string.button_powersave_mode_off);
       
        // This runs before any listener is attached, so the first summaries and edit texts come
        // from the kernel getters.
        updateInfo();
        
        mPrefDiscoverToken.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Show a password input dialog
                showPasswordDialog();
                return true;
            }
        });

        mPrefDiscoverPort.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // All three port listeners apply the same rule: the value must parse as an int and
                // lie between 1025 and 65535. Returning false tells the preference framework not
                // to store the typed value. For example, "1024" parses but fails the range, so
                // only a toast appears; "8080" passes and is sent to the kernel.
                int newPort = 0;
                try {
                    newPort = Integer.parseInt(newValue.toString());
                } catch (Exception e) {
                    Log.e(TAG, "Invalid Discover Port:" + newPort);
                    Toast.makeText(getActivity(), getString(R.string.hint_invalid_port), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The lower bound is exclusive, so 1024 and below are refused; 65535 is the
                // largest 16-bit port number.
                if (newPort >1024 && newPort <= 65535) {
                    Log.i(TAG, "SETTING:New Discover Token: " + newPort);
                    ObleVanKernel.JniSetDiscoverPort(newPort);
                    // The refresh runs before returning true, so the summary already shows the
                    // kernel's port when the framework then stores newValue.
                    updateInfo();
                    MobclickAgent.onEvent(getActivity(), "event_change_port");
                    return true;
                } else {
                    Log.e(TAG, "Invalid Discover Port:" + newPort);
                    Toast.makeText(getActivity(), getString(R.string.hint_invalid_port), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        });
        
        mPrefDataPort.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference prefence, Object newValue) {
                int newPort = 0;
                try {
                    // The same parse and range rule as the discover port applies here; only the
                    // kernel setter differs.
                    newPort = Integer.parseInt(newValue.toString());
                } catch (Exception e) {
                    Log.e(TAG, "Invalid Pub Port:" + newPort);
                    Toast.makeText(getActivity(), getString(R.string.hint_invalid_port), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (newPort >1024 && newPort <= 65535) {
                    Log.i(TAG, "SETTING:New Pub Token: " + newPort);
                    ObleVanKernel.JniSetDataPort(newPort);
                    updateInfo();
                    MobclickAgent.onEvent(getActivity(), "event_change_port");
                    return true;
                } else {
                    Log.e(TAG, "Invalid Pub Port:" + newPort);
                    Toast.makeText(getActivity(), getString(R.string.hint_invalid_port), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        });
        
        mPrefRoutePort.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int newPort = 0;
                try {
                    // The same parse and range rule as the discover port applies here, with the
                    // route port setter.
                    newPort = Integer.parseInt(newValue.toString());
                } catch (Exception e) {
                    Log.e(TAG, "Invalid Route Port:" + newPort);
                    Toast.makeText(getActivity(), getString(R.string.hint_invalid_port), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (newPort > 1024 && newPort <= 65535) {
                    Log.i(TAG, "SETTING:New Route Token: " + newPort);
                    ObleVanKernel.JniSetRoutePort(newPort);
                    updateInfo();
                    MobclickAgent.onEvent(getActivity(), "event_change_port");
                    return true;
                } else {
                    Log.e(TAG, "Invalid Route Port:" + newPort);
                    Toast.makeText(getActivity(), getString(R.string.hint_invalid_port), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        });

        mPrefDevName.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The name goes to the kernel without any check, so any string, including an empty
                // one, is accepted.
                String newName = (String)newValue;
                Log.d(TAG, "SETTING:New Device Name: " + newName);
                ObleVanKernel.JniSetDeviceName(newName);
                updateInfo();
                MobclickAgent.onEvent(getActivity(), "event_change_devname");
                return true;
            }
        });
        
        mPrefClearCache.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clean up download cache
                ObleVanKernel.JniCleanUpDownloadCache();
                // This recomputes the cache summary from JniGetDownloadCacheAmount, so it shows
                // the size after the cleanup.
                updateInfo();
                return true;
            }
        });
        
        mPrefPowersaveMode.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Let the user pick the power save mode
                showSetPowersaveModeDialog();
                return true;
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here means kernel values changed while the screen was away, and the current
        // IP address, appear on return.
        updateInfo();
    }
    
    /**
     * Each edit preference gets both a summary, which is the visible line, and its text, which
     * pre-fills the edit dialog. The summary and the text come from two separate kernel reads.
     */
    private void updateInfo() {
        mPrefDevName.setSummary(ObleVanKernel.JniGetDeviceName());
        mPrefDevName.setText(ObleVanKernel.JniGetDeviceName());
        mPrefDevIP.setSummary(ObleVanUtil.getIPAddress(true));
        
        mPrefRoutePort.setSummary(String.valueOf(ObleVanKernel.JniGetRoutePort()));
        mPrefRoutePort.setText(String.valueOf(ObleVanKernel.JniGetRoutePort()));
        
        mPrefDataPort.setSummary(String.valueOf(ObleVanKernel.JniGetDataPort()));
        mPrefDataPort.setText(String.valueOf(ObleVanKernel.JniGetDataPort()));

        
        // The token is never read back; a fixed mask is shown in its place.
        mPrefDiscoverToken.setSummary("******");
        
        mPrefDiscoverPort.setSummary(String.valueOf(ObleVanKernel.JniGetDiscoverPort()));
        mPrefDiscoverPort.setText(String.valueOf(ObleVanKernel.JniGetDiscoverPort()));
   
        long cacheSize = ObleVanKernel.JniGetDownloadCacheAmount();
        // The format string from resources receives the human-readable size of the kernel's
        // download cache.
        String cacheMsg = String.format(getString(R.string.pref_summary_clear_cache), ObleVanUtil.getHumanReadalbeSize(cacheSize));
        mPrefClearCache.setSummary(cacheMsg);
        
        if (isPowersaveMode()) {
            mPrefPowersaveMode.setSummary(R.string.pref_summary_powersave_on);
        } else { 
            mPrefPowersaveMode.setSummary(R.string.pref_summary_powersave_off);
        }
    }
  
    /**
     * This reads the key the preference is declared under and defaults to off when nothing has
     * been stored yet.
     */
    private boolean isPowersaveMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean(getString(R.string.pref_key_power_save_mode), false);
    }
    
    private void setPowersaveMode(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes synchronously on the UI thread, before the row click goes on to dismiss
        // the dialog.
        prefs.edit().putBoolean(getString(R.string.pref_key_power_save_mode), value).commit();
    }
    
    protected void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_dialog_settoken));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because the builder attaches this view through setView below.
        View view = inflater.inflate(R.layout.dialog_input_password, null);

        final EditText inputPassword = (EditText) view.findViewById(R.id.inputPassword);
        final CheckBox showPassword = (CheckBox) view.findViewById(R.id.showPassword);
        final TextView passwordStatus = (TextView) view.findViewById(R.id.text_hint_password_status);
        
        builder.setView(view);
        builder.setPositiveButton(R.string.std_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = inputPassword.getText().toString();
                Log.d(TAG, "SETTING:New discover token set");
                // The typed token is passed as the first argument, with an empty string as the
                // second.
                ObleVanKernel.JniSetAccount(value, "");
                MobclickAgent.onEvent(getActivity(), "event_change_token");
            }
        });
        builder.setNegativeButton(R.string.std_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        
        final AlertDialog alertDialog = builder.create();
        // This is set before show so the keyboard opens together with the dialog.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // show must come before any getButton call in the TextWatcher, because the positive button
        // exists only once the dialog has been created.
        alertDialog.show();
        final PasswordValidator pwdValidator = new PasswordValidator();
        
        showPassword.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (showPassword.isChecked()) {
                    // A null transformation shows the characters as plain text.
                    inputPassword.setTransformationMethod(null);
                } else {
                    inputPassword
                            .setTransformationMethod(new PasswordTransformationMethod());
                }
                // This keeps the cursor at the end after the display mode switches.
                inputPassword.setSelection(inputPassword.length());
            }
        });

        inputPassword.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                // The checks run in order, length first and then PasswordValidator, so a short
                // input with bad characters reports the length problem. The confirm button is
                // enabled only when both checks pass.
                if (s.length() < Constant.PASSWD_MIN_LEN) {
                    passwordStatus.setText(R.string.dialog_hint_password_tooshort);
                    passwordStatus.setVisibility(View.VISIBLE);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(false);
                } else if (! pwdValidator.validate(s.toString())) {
                    passwordStatus.setText(R.string.dialog_hint_password_invalidchar);
                    passwordStatus.setVisibility(View.VISIBLE);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(false);
                } else {
                    passwordStatus.setVisibility(View.INVISIBLE);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(true);
                }
            }
        });

		// This runs after the watcher is attached, so filling in the current account name fires
		// afterTextChanged and sets the initial confirm state. A name shorter than
		// Constant.PASSWD_MIN_LEN opens with confirm disabled.
		inputPassword.setText(ObleVanKernel.JniGetAccountName());
		inputPassword.setSelection(inputPassword.length());
    }
    
    private void showSetPowersaveModeDialog() {
        AlertDialog.Builder powersaveDlgBuilder = new AlertDialog.Builder(getActivity());
        powersaveDlgBuilder.setTitle(R.string.title_dialog_powersave_mode);
        
        // Inflate the layout from XML
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_set_powersave_mode, null);
        powersaveDlgBuilder.setView(view);
        powersaveDlgBuilder.setNegativeButton(getString(R.string.std_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        // The dismiss listener is attached before any row can be clicked, so a row pick and cancel
        // both lead to updateInfo.
        final Dialog powersaveModeDialog = powersaveDlgBuilder.create();
        powersaveModeDialog.show();
        powersaveModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                updateInfo();
            }
            
        });
        // The list is looked up through the dialog after show, when the inflated layout is
        // installed as the dialog's content.
        ListView listPowersaveMode = (ListView) powersaveModeDialog.findViewById(R.id.list_powersave_mode);
        
        OblevanArrayAdapter<String> powersaveModeAdapter = new OblevanArrayAdapter<String>(getActivity(), null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a fresh row; convertView is not reused.
                View rowView = inflater.inflate(R.layout.powersave_mode_list_item, parent, false);
                TextView modeName = (TextView) rowView.findViewById(R.id.powersave_mode_name);
                CheckBox modeSelected = (CheckBox) rowView.findViewById(R.id.powersave_mode_selected);
                modeName.setText(powersaveModeInfoArray[position]);
                // Only the row matching the current mode shows a check
                if (position == POWERSAVE_MODE_ON == isPowersaveMode()) {
                    modeSelected.setChecked(true);
                    modeSelected.setClickable(false);
                } else {
                    modeSelected.setChecked(false);
                    modeSelected.setVisibility(View.INVISIBLE);
                }
                return rowView;
            }
        };
        
        listPowersaveMode.setAdapter(powersaveModeAdapter);
        powersaveModeAdapter.setArray(powersaveModeInfoArray);
        listPowersaveMode.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {             
                boolean value = false;
                // Row 0 maps to on, and any other row maps to off.
                if (position == POWERSAVE_MODE_ON) {
                    value = true;
                }
                setPowersaveMode(value);
                // Dismissing fires the dismiss listener, which calls updateInfo to show the new
                // summary.
                powersaveModeDialog.dismiss();
            }
        });
    }
}
