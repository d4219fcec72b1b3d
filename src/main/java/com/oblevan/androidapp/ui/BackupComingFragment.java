/*
 * Shows a placeholder for a backup feature that asks the user once whether they want it,
 * remembering the answer in the hosting activity's private preferences. When the view is built, a
 * stored flag picks between two states. If the flag is set, the "feedback sent" text is shown and
 * the question block is hidden. Otherwise both buttons get listeners that set the flag, switch to
 * the same sent state and log separate analytics events.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.R;

public class BackupComingFragment extends Fragment {
    /**
     * Flag meaning either button has been pressed; it does not record which answer was given.
     */
    private static final String PREF_KEY_BACKUP_FB_SENT = "com.oblevan.backupfragment.feedbacksent";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_backup_list, container, false);

        // Activity.getPreferences uses a file named after the hosting activity's class, so the
        // flag is shared only with code in that same activity; a missing key defaults to false and
        // the question is shown.
        if (getActivity().getPreferences(Activity.MODE_PRIVATE)
                            .getBoolean(PREF_KEY_BACKUP_FB_SENT, false)) {
            TextView textFeedbackSent = (TextView) view.findViewById(R.id.temp_text_backup_fb_sent);
            textFeedbackSent.setVisibility(View.VISIBLE);
            view.findViewById(R.id.temp_backup_function_commingsoon).setVisibility(View.GONE);

        } else {
            Button btnNeedBackup = (Button) view.findViewById(R.id.temp_need_backupfunc);
            Button btnNotNeedBackup = (Button) view.findViewById(R.id.temp_not_need_backupfunc);

            View.OnClickListener btnNeedClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences pref = getActivity().getPreferences(Activity.MODE_PRIVATE);
                    // commit writes synchronously, so the flag is stored before the view switches;
                    // without it the question would come back the next time the view is created.
                    pref.edit().putBoolean(PREF_KEY_BACKUP_FB_SENT, true).commit();
                    TextView textFeedbackSent = (TextView) view.findViewById(R.id.temp_text_backup_fb_sent);
                    textFeedbackSent.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.temp_backup_function_commingsoon).setVisibility(View.GONE);
                    // The event name is the only record of the user's choice.
                    MobclickAgent.onEvent(getActivity(), "event_need_backup");
                }
            };

            View.OnClickListener btnNotNeedClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences pref = getActivity().getPreferences(Activity.MODE_PRIVATE);
                    pref.edit().putBoolean(PREF_KEY_BACKUP_FB_SENT, true).commit();
                    TextView textFeedbackSent = (TextView) view.findViewById(R.id.temp_text_backup_fb_sent);
                    textFeedbackSent.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.temp_backup_function_commingsoon).setVisibility(View.GONE);
                    MobclickAgent.onEvent(getActivity(), "event_notneed_backup");
                }
            };

            // Listeners are attached only in the unanswered branch; in the sent state the buttons
            // are inside the hidden block.
            btnNeedBackup.setOnClickListener(btnNeedClickListener);
            btnNotNeedBackup.setOnClickListener(btnNotNeedClickListener);
        }

        return view;
    }

}
