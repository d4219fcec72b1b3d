/*
 * Shows folder names, each with a checkbox, plus an edit toolbar that is visible only while at
 * least one box is checked. Each click records the box's state in mItemChecked by position. It
 * then moves mItemSelectedCount by one through onItemSelected or onItemDisselected. These toggle
 * mIsMultiSelectMode and the toolbar at the first check and at the last uncheck.
 */
package com.oblevan.androidapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.androidapp.R;

public class BackupManageFilelistFragment extends Fragment {

    private static final String [] dummyArray = {"Oblevan", "Download", "Music", "Document"};

    ListView mViewBackupFilelist;
    OblevanArrayAdapter<String> mBackupAdapter;

    View mViewEditTool;

    /**
     * Changed by one on each checkbox click; it starts at zero, matching the boxes all starting
     * unchecked.
     */
    int mItemSelectedCount;
    boolean mIsMultiSelectMode;
    /** Check state by position, so a rebuilt row shows its box as it was left. */
    SparseBooleanArray mItemChecked = new SparseBooleanArray();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup_mange_filelist, container, false);

        mViewBackupFilelist = (ListView) view.findViewById(R.id.backup_folder_list);
        mViewEditTool = view.findViewById(R.id.edit_tools_box);

        mBackupAdapter = new OblevanArrayAdapter<String>(getActivity(), null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are rebuilt on every call rather than reused, so the checkbox state must
                // come from mItemChecked.
                View rowView = this.inflater.inflate(R.layout.backup_filelist_item, parent, false);

                TextView name = (TextView) rowView.findViewById(R.id.backup_file_name);
                name.setText(getItem(position));

                CheckBox chbSelected = (CheckBox)rowView.findViewById(R.id.backup_file_selected);
                // Positions never clicked read false, so every box starts unchecked.
                chbSelected.setChecked(mItemChecked.get(position));
                chbSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox chb = (CheckBox) v;
                        // Stored before the count changes, keyed by the position this row was
                        // built for.
                        mItemChecked.put(position, chb.isChecked());
                        if (chb.isChecked()) {
                            onItemSelected();
                        } else { //chb.isChecked() == false
                            onItemDisselected();
                        }
                    }
                });
                return rowView;
            }
        };

        mViewBackupFilelist.setAdapter(mBackupAdapter);
        mBackupAdapter.setArray(dummyArray);

        return view;
    }

    void onItemSelected() {
        mItemSelectedCount++;

        // Only the first check turns the mode on and shows the toolbar; later checks just add to
        // the count.
        if (!mIsMultiSelectMode) {
            mIsMultiSelectMode = true;
            mViewEditTool.setVisibility(View.VISIBLE);
        }
    }

    void onItemDisselected() {
        mItemSelectedCount--;

        // Example: check two rows and the count is 2; uncheck one and it is 1, so the toolbar
        // stays; uncheck the other and it reaches 0, so the toolbar hides.
        if (mItemSelectedCount == 0) {
            mIsMultiSelectMode = false;
            mViewEditTool.setVisibility(View.GONE);
        }
    }
}
