/*
 * Builds the backup options screen: tapping the file-backup item opens
 * BackupManageFilelistActivity, and on the first resume a dialog lists fixed device names.
 * onResume and showDevicelistDialog share the shouldShowDialog field, which is cleared on first
 * use, so the dialog appears once per fragment instance. A recreated fragment starts with the
 * field true again. Both dialog buttons only cancel, so no choice is kept.
 */
package com.oblevan.androidapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.androidapp.R;

public class BackupItemInfo extends Fragment {

    //show devicelist dialog once
    boolean shouldShowDialog = true;
    private String backupDevicename = "Lenovo Laptop";
    /**
     * Static, so every instance lists the same three names in this order.
     */
    private static final String [] dummyArray = {"Lenovo Laptop", "Work PC", "ZiMac"};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_backup_show, container, false);

        //backup options
        SettingItemView albumBackup = (SettingItemView) view.findViewById(R.id.item_album_backup);
		SettingItemView fileBackup = (SettingItemView) view
				.findViewById(R.id.item_file_backup);

        // One listener object; only the file-backup item gets it, and each tap starts a new
        // activity from the hosting one.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        getActivity(),
                        BackupManageFilelistActivity.class));
            }
        };
        fileBackup.setOnClickListener(listener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the foreground, so the flag check inside
        // showDevicelistDialog is what keeps the dialog from coming back.
        showDevicelistDialog();
    }

    void showDevicelistDialog() {
        if (shouldShowDialog) {
            // Cleared before the dialog is built, so later resumes skip it.
            shouldShowDialog = false;
            AlertDialog.Builder peerDlgBuilder = new AlertDialog.Builder(getActivity());

            peerDlgBuilder.setTitle("选择备份到的电脑");
            // Inflated with no parent; the builder's setView places it in the dialog.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_syncdir_peerlist, null);
            peerDlgBuilder.setView(view);
            final ListView listPeer = (ListView) view.findViewById(R.id.list_peerlist);
            OblevanArrayAdapter<String> peerAdapter = new OblevanArrayAdapter<String>(getActivity(), null) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    String name = getItem(position);

                    // A fresh row is inflated on each call and convertView is ignored; this
                    // inflater is the adapter's own field, since the method sits outside
                    // onCreateView.
                    View rowView = inflater.inflate(R.layout.peer_list_item, parent, false);
                    // The marker is shown on every row, so all names look selected.
                    rowView.findViewById(R.id.peer_selected).setVisibility(View.VISIBLE);

                    TextView textPeerName = (TextView) rowView.findViewById(R.id.peer_name);
                    TextView textTreeRoot = (TextView) rowView.findViewById(R.id.peer_tree_root);
                    textPeerName.setText(name);
                    textTreeRoot.setText("10.88.1.133");

                    return rowView;
                }
            };

            peerAdapter.setArray(dummyArray);
            listPeer.setAdapter(peerAdapter);

            peerDlgBuilder.setNegativeButton(R.string.std_off, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Confirm does the same as the negative button: it cancels, and nothing is read from
            // the list.
            peerDlgBuilder.setPositiveButton(R.string.std_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            peerDlgBuilder.create().show();
        }
    }
}
