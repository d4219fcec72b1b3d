/*
 * Shows the device's sync folders in a list that is reloaded from the native kernel through a
 * loader and lets the user browse, disconnect, attach locally or inspect the peers of each one.
 * onCreateView builds the views and row adapter and starts the loader; onResume creates the
 * Handler and restarts it, and each finished load posts the refresh runnable again, so a reload
 * runs about every three seconds from onResume until onPause removes the callback and drops the
 * Handler. The mItemPopupOn flag is shared by rows, loader callbacks and the runnable: while a
 * row's quick-action popup is open, results are not applied and reloads are put off. Quick actions
 * lead to the delete dialog, the peer list dialog, or a folder chooser whose result creates a
 * local tree and, for syncs that are not shares, opens the permission dialog.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanDeviceInfo;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanShareSyncInfo;
import com.oblevan.kernel.ObleVanSyncInfo;
import com.oblevan.kernel.ObleVanTreeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

public class SyncdirListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ObleVanSyncInfo[]>{
	
	/**
	 * Static so that the static loader class can log with the same tag.
	 */
	protected static final String TAG = SyncdirListFragment.class.getSimpleName();
	/**
	 * initLoader and restartLoader both use this id, so each restart replaces the one loader
	 * instead of adding another.
	 */
	private static final int ID_LOCAL_SYNCDIR_LOADER = 0x01;
	
	/**
	 * Delay in milliseconds between the end of one load and the start of the next.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL = 3000; /* 3s */
	
	/**
	 * Matched in onActivityResult to recognise the folder chooser's result.
	 */
	private static final int REQUEST_CODE_CHOOSE_LOCAL_FOLDER = 4;
	
	/**
	 * UI permission values are also positions in syncPermArray and rows of the permission dialog,
	 * so they must stay 0 and 1.
	 */
	private static final int SYNC_PERM_READWRITE = 0;
	private static final int SYNC_PERM_READONLY = 1;
	
	/**
	 * Keys inside the caller-data bundle sent to the folder chooser; onActivityResult reads them
	 * back from the bundle returned under the same extra name.
	 */
	private static final String BUNDLE_KEY_SYNCTOLOCAL_SRC_SYNCID = "syncdirlistfragment.bundle_key_change_folder_src_syncid";
	private static final String BUNDLE_KEY_SYNCTOLOCAL_SRC_ISSHARE = "syncdirlistfragment.bundle_key_change_folder_src_isshare";
	
	/**
	 * Groups one row's views; getView builds a new holder per call, and the quick-action dismiss
	 * listener captures it to uncheck that row's checkbox.
	 */
	class SyncdirHolder{
		ImageView syncdirIcon;
		ImageView syncdirIconOverlay;
		TextView  syncdirName;
		CheckBox  syncdirQuickAction;
		TextView  syncdirDigest;
	}

	private ListView		mViewSyncdirList		= null;
	private View			mViewEmpty				= null;
	private TextView		mTxPart2				= null;
	private View			mViewShowUrl			= null;
	private TextView		mTxUrl					= null;
	private TextView		mViewLoading			= null;
	private Handler			mHandler				= null;
	/**
	 * Built in the constructor so it can post itself again by reference.
	 */
	private Runnable		mRefreshRunnalbe;
	private OblevanArrayAdapter<ObleVanSyncInfo> mListAdapter = null;
	/**
	 * True from a quick-action click until that popup is dismissed; blocks adapter updates so rows
	 * are not replaced under an open popup.
	 */
	private boolean			mItemPopupOn			= false;
	private ImageView		mImgHintArrow			= null;
	private Animation		mAnimSwing				= null;
	private boolean			mIsUrlShowing			= false;
	/**
	 * Filled in onCreateView; index 0 is read-write and index 1 read-only, matching the SYNC_PERM
	 * constants.
	 */
	private String[]		syncPermArray			= null;
	
	public SyncdirListFragment(){
		mRefreshRunnalbe = new Runnable() {
			
			@Override
			public void run() {
				// While a popup is open no reload starts; the runnable reposts itself and checks
				// again every interval until the popup closes.
				if(!mItemPopupOn){
					refreshList();
				}else{
					mHandler.postDelayed(mRefreshRunnalbe, DEFAULT_REFRESH_INTERVAL);
				}
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Needed for onOptionsItemSelected to be called for the add action.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_syncdir_list, container, false);
		
		// Slots are set by SYNC_PERM value, so the permission dialog's row position equals the UI
		// permission.
		syncPermArray = new String[2];
		syncPermArray[1] = getString(R.string.text_perm_readonly);
		syncPermArray[0] = getString(R.string.text_perm_readwrite);
		
		mViewSyncdirList = (ListView)view.findViewById(R.id.syncdir_list);
		mViewEmpty = view.findViewById(R.id.syncdir_empty);
		mViewLoading = (TextView)view.findViewById(R.id.syncdir_loading);
		mImgHintArrow = (ImageView)view.findViewById(R.id.img_site_hint_arrow);
		mAnimSwing = AnimationUtils.loadAnimation(getActivity(), R.anim.swing_vertical);
		mImgHintArrow.startAnimation(mAnimSwing);
		
		mTxPart2 = (TextView)view.findViewById(R.id.tx_part2);
		mTxUrl = (TextView)view.findViewById(R.id.tx_website_url);
		mViewShowUrl = view.findViewById(R.id.view_click_show_url);
		// Toggles between the URL shown with a down arrow and hidden with an up arrow; INVISIBLE
		// keeps the space the URL takes.
		mViewShowUrl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsUrlShowing){
					mTxUrl.setVisibility(View.INVISIBLE);
					mImgHintArrow.setImageResource(R.drawable.img_arrow_up);
					mIsUrlShowing = false;
				}else{
					mTxUrl.setVisibility(View.VISIBLE);
					mImgHintArrow.setImageResource(R.drawable.img_arrow_down);
					mIsUrlShowing = true;
				}
			}
		});
		
		// Every getView call inflates a fresh row and ignores convertView, so no view state
		// carries over between rows.
		mListAdapter = new OblevanArrayAdapter<ObleVanSyncInfo>(getActivity(), null){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ObleVanSyncInfo syncinfo = getItem(position);
				final SyncdirHolder holder = new SyncdirHolder();
				View rowView = ((Activity)context).getLayoutInflater().inflate(R.layout.syncdir_list_item, parent, false);
				holder.syncdirIcon			= (ImageView)rowView.findViewById(R.id.syncdir_icon);
				holder.syncdirIconOverlay	= (ImageView)rowView.findViewById(R.id.syncdir_status);
				holder.syncdirName			= (TextView)rowView.findViewById(R.id.syncdir_name);
				holder.syncdirQuickAction	= (CheckBox)rowView.findViewById(R.id.syncdir_quick_operation);
				holder.syncdirDigest		= (TextView)rowView.findViewById(R.id.syncdir_digest);
				
				// The overlay marks syncs that have a tree on this device, as set by the loader.
				if(syncinfo.hasLocalTree()){
					holder.syncdirIconOverlay.setVisibility(View.VISIBLE);
				}else{
					holder.syncdirIconOverlay.setVisibility(View.GONE);
				}
				
				if(syncinfo.isShare()){
					holder.syncdirIcon.setImageResource(R.drawable.ic_folder_share);
				}else{
					holder.syncdirIcon.setImageResource(R.drawable.ic_folder);
				}
				
				// A disconnected sync shows a red hint instead of the device count.
				if(syncinfo.isDisconnected()){
					holder.syncdirDigest.setTextColor(Color.RED);
					if(syncinfo.isDisconnectRecoverable()){
						holder.syncdirDigest.setText(R.string.hint_sync_disconnect_recoverable);
					}
					else{
						holder.syncdirDigest.setText(R.string.hint_sync_disconnect_unrecoverable);
					}
				}
				else{
					// Counts other devices: all trees minus the local one, e.g. 3 trees with one
					// local gives 2.
					int peerNum = syncinfo.getTrees().length;
					if(syncinfo.hasLocalTree()){
						peerNum --;
					}
					
					holder.syncdirDigest.setText(
							String.format( 
									getString(R.string.hint_syncdir_item_device_count), peerNum  ));
				}
					

				holder.syncdirName.setText(syncinfo.getSyncName());
				
				holder.syncdirQuickAction.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View pwView = layoutInflater.inflate(R.layout.quickaction_bar, null);
						
						// Set before the popup opens; only the dismiss listener clears it, so
						// every action below dismisses the bar to end the pause on refreshes.
						mItemPopupOn = true;
						final QuickActionBar qaBar = new QuickActionBar(getActivity(), pwView);
						qaBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								holder.syncdirQuickAction.setChecked(false);
								mItemPopupOn = false;
							}
						});
						
						Button qaDelete = (Button) pwView.findViewById(R.id.quickaction_button_delete);
						Button qaPeerlist = (Button) pwView.findViewById(R.id.quickaction_button_peerlist);
						Button qaSyncToLocal = (Button) pwView.findViewById(R.id.quickaction_button_sync_to_local);
						
						OnClickListener deleteListener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								deleteSyncdirAlertDialog(syncinfo);
								qaBar.dismiss();
							}
						};
						
						OnClickListener peerlistListener = new OnClickListener(){
							
							@Override
							public void onClick(View v) {
								Log.i(TAG, "Start peer list");
								
								// Checks the total tree count, local tree included, so a sync
								// whose only tree is local still opens the dialog.
								if(syncinfo.getTrees().length <= 0){
									Toast.makeText(getActivity(), getString(R.string.toast_no_other_device), 
											Toast.LENGTH_SHORT).show();
								}
								else{
									showPeerlistDialog(syncinfo);
								}
								
								qaBar.dismiss();
							}
								
						};
						
						OnClickListener syncToLocalListener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The caller-data bundle carries the sync id and share flag
								// through the chooser so onActivityResult knows which sync to
								// attach.
								Intent i = new Intent(getActivity(), LocalFolderChooserActivity.class);
								i.putExtra("localfolderchooseractivity.bundle_key_support_mkdir", true);
								i.putExtra("localfolderchooseractivity.bundle_key_confirm_btn_text", getString(R.string.button_select_current_dir));
								i.putExtra("localfolderchooseractivity.bundle_key_status_text", getString(R.string.hint_choose_sync_dir_hint));
								
								Bundle callerData = new Bundle();
								callerData.putInt(BUNDLE_KEY_SYNCTOLOCAL_SRC_SYNCID, syncinfo.getSyncId());
								callerData.putBoolean(BUNDLE_KEY_SYNCTOLOCAL_SRC_ISSHARE, syncinfo.isShare());
								i.putExtra("localfolderchooseractivity.bundle_key_caller_data", callerData);
								
								startActivityForResult(i, REQUEST_CODE_CHOOSE_LOCAL_FOLDER);
								qaBar.dismiss();
							}
						};
						
						// Connected syncs always get the peer list; sync-to-local only when there
						// is no local tree; disconnect only when there is a local tree, this
						// device created it, or it is a share. Disconnected syncs keep just the
						// delete button as the layout defines it.
						if( !syncinfo.isDisconnected() ){
							qaPeerlist.setOnClickListener(peerlistListener);
							
							if(syncinfo.hasLocalTree()){
								qaSyncToLocal.setVisibility(View.GONE);
							}
							else{
								qaSyncToLocal.setOnClickListener(syncToLocalListener);
							}
							
							if(syncinfo.hasLocalTree() || syncinfo.isCreator() || syncinfo.isShare()){
								qaDelete.setVisibility(View.VISIBLE);
								qaDelete.setOnClickListener(deleteListener);
								// Puts the disconnect icon above the button text.
								qaDelete.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_qa_disconnect, 0, 0);
								qaDelete.setText(R.string.button_quickaction_disconnect);
							}
							else{
								qaDelete.setVisibility(View.GONE);
							}
						}
						else{
							qaPeerlist.setVisibility(View.GONE);
							qaSyncToLocal.setVisibility(View.GONE);
							qaDelete.setOnClickListener(deleteListener);
						}
						
						qaBar.show(v);
					}
				});
				
				return rowView;
			}
			
		};
		mViewSyncdirList.setAdapter(mListAdapter);
		mViewSyncdirList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ObleVanSyncInfo syncinfo = (ObleVanSyncInfo) parent.getAdapter().getItem(position);
				Log.i(TAG, "will browse sync:" + syncinfo.getSyncUuid());
				
				// A disconnected sync cannot be browsed, so a click only explains its state.
				if(syncinfo.isDisconnected()){
					if(syncinfo.isDisconnectRecoverable()){
						Toast.makeText(getActivity(), R.string.hint_sync_disconnect_recoverable, Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(getActivity(), R.string.hint_sync_disconnect_unrecoverable, Toast.LENGTH_SHORT).show();
					}
				}else{
					Intent intent;
					// A sync with a local tree opens the local browser at that tree's root;
					// otherwise the remote browser starts at "/" and allows upload unless the
					// permission is read-only.
					if(syncinfo.hasLocalTree()){
						/* browse local directly */
						Log.e(TAG, "DEBUG: will browse local");
						intent = new Intent(getActivity(), LocalFolderBrowseActivity.class);
						intent.putExtra("localfolderbrowseactivity.bundle_key_support_mkdir", false);
						intent.putExtra("localfolderbrowseactivity.bundle_key_support_upload", true);
						intent.putExtra("com.oblevan.localfolderbrowseractivity.bundle_args_local_root", 
								syncinfo.getLocalTree().getTreeRoot());
						startActivity(intent);
					}else{
						Log.e(TAG, "DEBUG: will browse remote");
						Bundle syncbrowserBundle = new Bundle();
						
						syncbrowserBundle.putString("com.oblevan.remotebrowserfragment.bundle_args_local_root", "/");
						syncbrowserBundle.putString("com.oblevan.remotebrowserfragment.bundle_args_sync_name", 
								syncinfo.getSyncName());
						syncbrowserBundle.putInt("com.oblevan.remotebrowserfragment.bundle_args_sync_id", 
								syncinfo.getSyncId());
						//local tree is guaranteed null
						syncbrowserBundle.putBoolean("com.oblevan.syncbrowseractivity.bundle_key_support_upload", 
								syncinfo.getPermission() != ObleVanKernel.KERNEL_SYNC_PERM_RDONLY);
						intent = new Intent(getActivity(), SyncBrowserActivity.class);
						intent.putExtras(syncbrowserBundle);
						startActivity(intent);
					}
				}
			}
			
		});
		// The loading view stays until the first load result picks the empty or list view.
		showLoadingView();
		// initLoader keeps an existing loader with this id, so recreating the view does not start
		// a second one.
		getLoaderManager().initLoader(ID_LOCAL_SYNCDIR_LOADER, null, this);
		
		return view;
	}
	
	/**
	 * restartLoader starts a fresh query; it is called by the timer, onResume, and after creating
	 * trees, deleting, or closing the permission dialog.
	 */
	void refreshList(){
		getLoaderManager().restartLoader(ID_LOCAL_SYNCDIR_LOADER, null, this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// onPause sets the Handler to null, so each resume makes a new one; its presence is what
		// lets onLoadFinished schedule the next refresh.
		if(mHandler == null)
			mHandler = new Handler();
		getActivity().getActionBar().setIcon(R.drawable.ic_ab_sync);
		// Reloads on every resume, including right after the first initLoader.
		refreshList();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(mHandler != null){
			// Removing the pending callback and dropping the Handler together stop the loop: a
			// load still running when paused updates the list but schedules nothing.
			mHandler.removeCallbacks(mRefreshRunnalbe);
			mHandler = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean ret = false;
		switch(item.getItemId()){
		case R.id.action_add:
			startActivity(new Intent(getActivity(), AddSyncAcitvity.class));
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	@Override
	public Loader<ObleVanSyncInfo[]> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "Create local syncdir loader");
		return new LocalSyncdirLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ObleVanSyncInfo[]> loader,
			ObleVanSyncInfo[] data) {
		// Results that arrive while a popup is open are dropped, but the next refresh is still
		// scheduled below.
		if(!mItemPopupOn){
			mListAdapter.setArray(data);
			// A null or empty result shows the empty view.
			if(data == null || data.length == 0){
				showEmptyView();
			}else{
				showListView();
			}
		}
		
		// Each completed load schedules exactly one next refresh, which keeps the periodic loop
		// running.
		if(mHandler != null)
			mHandler.postDelayed(mRefreshRunnalbe, DEFAULT_REFRESH_INTERVAL);
	}

	@Override
	public void onLoaderReset(Loader<ObleVanSyncInfo[]> loader) {
		// Clears rows and shows the loading view when the loader's data is no longer valid.
		mListAdapter.setArray(null);
		showLoadingView();
	}
	
	/**
	 * Static so the background load holds no reference to the fragment.
	 */
	static class LocalSyncdirLoader extends AsyncTaskLoader<ObleVanSyncInfo[]>{

		public LocalSyncdirLoader(Context context) {
			super(context);
		}

		@Override
		public ObleVanSyncInfo[] loadInBackground() {
			Log.d(TAG, "Start loading syncdirs");
			ArrayList<ObleVanSyncInfo> syncinfoArray = new ArrayList<ObleVanSyncInfo>();
			// The kernel call fills the list passed in.
			ObleVanKernel.JniQuerySyncInfo(syncinfoArray);
			ObleVanSyncInfo[] syncinfos = 
					syncinfoArray.toArray(new ObleVanSyncInfo[syncinfoArray.size()]);
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
			// letters have lower code points.
			Arrays.sort(syncinfos, new Comparator<ObleVanSyncInfo>() {
				@Override
				public int compare(ObleVanSyncInfo lhs, ObleVanSyncInfo rhs) {
					return lhs.getSyncName().compareTo(rhs.getSyncName());
				}
			});
			
			// The first tree marked local becomes the sync's local tree; hasLocalTree and
			// getLocalTree elsewhere depend on this step.
			for(ObleVanSyncInfo syncinfo : syncinfos){
				for(ObleVanTreeInfo treeinfo : syncinfo.getTrees()){
					if(treeinfo.isLocal()){
						syncinfo.setLocalTree(treeinfo);
						break;
					}
				}
			}
			
			return syncinfos;
		}

		@Override
		protected void onStartLoading() {
			// Every start runs a fresh query; no cached result is delivered first.
			forceLoad();
		}
	}

	/**
	 * Each of these three helpers leaves exactly one of the empty, loading and list views visible.
	 */
	private void showEmptyView(){
		mViewEmpty.setVisibility(View.VISIBLE);
		mViewLoading.setVisibility(View.GONE);
		mViewSyncdirList.setVisibility(View.GONE);
	}
	
	private void showLoadingView(){
		mViewEmpty.setVisibility(View.GONE);
		mViewLoading.setVisibility(View.VISIBLE);
		mViewSyncdirList.setVisibility(View.GONE);
	}
	
	private void showListView(){
		mViewEmpty.setVisibility(View.GONE);
		mViewLoading.setVisibility(View.GONE);
		mViewSyncdirList.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_CODE_CHOOSE_LOCAL_FOLDER:
			// A result other than RESULT_OK falls through to the default branch and is passed to
			// the superclass.
			if(resultCode == Activity.RESULT_OK){
				Bundle callerData = data.getExtras().getBundle("localfolderchooseractivity.bundle_key_caller_data");
				String newPath = data.getExtras().getString("com.oblevan.androidapp.localfolderchooseractivity.result_key_chosen_folder");
				int syncid = callerData.getInt(BUNDLE_KEY_SYNCTOLOCAL_SRC_SYNCID);
				boolean isshare = callerData.getBoolean(BUNDLE_KEY_SYNCTOLOCAL_SRC_ISSHARE);
				// The local tree is created first, so the permission dialog that may follow
				// applies to a sync that already has a tree here.
				createLocalTree(syncid, newPath);
				// Only syncs that are not shares get the permission dialog, opened with read-write
				// marked as current.
				if(!isshare)
					showOwnSyncSetPermDialog(syncid, SYNC_PERM_READWRITE);
				break;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	void createLocalTree(int syncid, String path){
		// Refreshes so the row picks up its new local tree and overlay.
		createTree(syncid, path);
		refreshList();
	}
	
	/** Makes path the sync's tree on this device, with its root a favorite, and syncs it once. */
	static void createTree(int syncid, String path){
		ObleVanTreeInfo newTreeInfo = new ObleVanTreeInfo();
		// JniCreateTree fills newTreeInfo, and its tree id is needed by JniAddFavorite, so these
		// calls must stay in this order.
		ObleVanKernel.JniCreateTree(syncid, path, newTreeInfo);
		ObleVanKernel.JniAddFavorite(newTreeInfo.getTreeId(), "/");
		ObleVanKernel.JniSyncOnce(syncid);
	}
	
	/**
	 * Only the kernel read-write value maps to READWRITE; every other value, creator and
	 * write-only included, maps to READONLY.
	 */
	int ConvertPermKernel2Ui(int kperm){
		int perm = SYNC_PERM_READONLY;
		if(kperm == ObleVanKernel.KERNEL_SYNC_PERM_RDWR){
			perm = SYNC_PERM_READWRITE;
		}
		
		return perm;
	}
	
	/**
	 * A row of the peer dialog: title rows use only type, TYPE_OWN rows use tree, and TYPE_SHARE
	 * rows use device and perm.
	 */
	class PeerItem{
		public static final int TYPE_TITLE_OWN = 1;
		public static final int TYPE_OWN = 2;
		public static final int TYPE_TITLE_SHARE = 3;
		public static final int TYPE_SHARE = 4;
		
		ObleVanTreeInfo tree;
		ObleVanDeviceInfo device;
		int type;
		int perm;
		boolean isCreator;
	}
	
	/**
	 * The dialog is shown before its list is filled; the header and rows are set on the inflated
	 * view afterwards.
	 */
	void showPeerlistDialog(final ObleVanSyncInfo syncinfo){
		AlertDialog.Builder peerDlgBuilder = new AlertDialog.Builder(getActivity());
		peerDlgBuilder.setTitle(R.string.title_dialog_peerlist);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_syncdir_peerlist, null);
		peerDlgBuilder.setView(view);
        peerDlgBuilder.setNegativeButton(R.string.std_off, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog peerDlg = peerDlgBuilder.create();
        peerDlg.show();
        
        ListView listPeer = (ListView)view.findViewById(R.id.list_peerlist);
        View header = getActivity().getLayoutInflater().inflate(R.layout.peer_list_header, null);
        TextView syncName = (TextView) header.findViewById(R.id.syncdir_item_name);
        TextView syncCreator = (TextView) header.findViewById(R.id.syncdir_item_creator);
        TextView syncRoot = (TextView) header.findViewById(R.id.syncdir_item_localroot);
        TextView syncPermission = (TextView) header.findViewById(R.id.syncdir_item_permission);
        ImageView syncIcon = (ImageView)header.findViewById(R.id.syncdir_item_icon);
        if(syncinfo.isShare()){
        	syncIcon.setImageResource(R.drawable.ic_folder_share);
        }else{
        	syncIcon.setImageResource(R.drawable.ic_folder);
        	// Only syncs that are not shares get a clickable header, which closes this dialog and
        	// opens the permission dialog with the current permission marked.
        	header.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showOwnSyncSetPermDialog(syncinfo.getSyncId(), ConvertPermKernel2Ui(syncinfo.getPermission()) );
					peerDlg.dismiss();
				}
			});
        }
        
        syncName.setText(syncinfo.getSyncName());
        // Shows the local root if this device has a tree, otherwise a not-local hint.
        if(syncinfo.hasLocalTree()){
        	syncRoot.setText(syncinfo.getLocalTree().getTreeRoot());
        }
        else{
        	syncRoot.setText(R.string.hint_syncdir_not_local);
        }
        
        if(!syncinfo.isShare() && !syncinfo.isCreator()){
        	syncPermission.setText(getPermissionText(syncinfo.getPermission()));
        }else{
        	syncPermission.setText(getPermissionText(syncinfo.getPermission()));
        }
        syncCreator.setText(String.format(getString(R.string.hint_syncdir_creator), 
        		syncinfo.getCreator().getDeviceName()));
        listPeer.addHeaderView(header);
        
        OblevanArrayAdapter<PeerItem> peerAdapter = new OblevanArrayAdapter<PeerItem>(getActivity(), null){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				PeerItem peer = getItem(position);
				View rowView = null;
				// An unknown type falls to default and returns a null row.
				switch(peer.type){
				case PeerItem.TYPE_OWN:
				case PeerItem.TYPE_SHARE:{
					rowView = inflater.inflate(R.layout.peer_list_item, null);
					TextView name = (TextView)rowView.findViewById(R.id.peer_name);
					ImageView icon = (ImageView)rowView.findViewById(R.id.peer_icon);
					TextView footer = (TextView)rowView.findViewById(R.id.peer_tree_root);
					TextView permission = (TextView)rowView.findViewById(R.id.peer_permission);
					
					if(peer.type == PeerItem.TYPE_OWN){
						name.setText(peer.tree.getDeviceName());
						// The mobile icon replaces the layout's default only for mobile devices.
						if(peer.tree.isMobileDevice()){
							icon.setImageResource(R.drawable.ic_peer_online_mobile_large);
						}
						footer.setText(peer.tree.getTreeRoot());
						// Only the own tree on the creator's device shows a permission label, the
						// creator one; the rest hide it.
						if(peer.tree.getDeviceId() == syncinfo.getCreator().getDeviceId()){
							permission.setText(getPermissionText(ObleVanKernel.KERNEL_SYNC_PERM_CREATOR));
						}else{
							permission.setVisibility(View.GONE);
						}
					}else{
						name.setText(peer.device.getDeviceName());
						if(peer.device.isMobileDevice()){
							icon.setImageResource(R.drawable.ic_peer_online_mobile);
						}
						// Share rows show their permission only when this device created the sync.
						if(!syncinfo.isCreator()){
							permission.setVisibility(View.GONE);
						}else{
							permission.setText(getPermissionText(peer.perm));
						}
						footer.setVisibility(View.GONE);
					}
				}
					break;
				case PeerItem.TYPE_TITLE_OWN:
					rowView = inflater.inflate(R.layout.peer_list_seperator, null);
					((TextView)rowView.findViewById(R.id.seperator_title)).setText(R.string.title_seporator_own_device);
					break;
				case PeerItem.TYPE_TITLE_SHARE:
					rowView = inflater.inflate(R.layout.peer_list_seperator, null);
					((TextView)rowView.findViewById(R.id.seperator_title)).setText(R.string.title_seporator_share_device);
					break;
				default:
					break;
				}
				
				return rowView;
			}
			
		};
		ArrayList<PeerItem> items = new ArrayList<PeerItem>();
		ArrayList<PeerItem> otherItems = new ArrayList<PeerItem>();
		// Trees not on this device are split: the user's own devices go to items, other devices to
		// otherItems.
		for(ObleVanTreeInfo tree : syncinfo.getTrees()){
			if(!tree.isLocal()){
				PeerItem item = new PeerItem();
				item.isCreator = syncinfo.getCreator().getDeviceId() == tree.getDeviceId();
				if(tree.isMine()){
					item.type = PeerItem.TYPE_OWN;
					item.tree = tree;
					items.add(item);
				}else{
					item.type = PeerItem.TYPE_SHARE;
					item.device = tree.getDevice();
					otherItems.add(item);
				}
			}
		}
		// The own-device title goes first only when at least one own device exists.
		if(!items.isEmpty()){
			//if we have other device, insert title for them.
			PeerItem item = new PeerItem();
			item.type = PeerItem.TYPE_TITLE_OWN;
			items.add(0, item);
		}
		
		// A creator lists shares from getShareSyncs with their permissions and ignores otherItems;
		// a non-creator lists the other trees' devices, whose perm stays 0 but is hidden. Example:
		// non-creator, one own tree, two others gives own title, own, share title, share, share.
		if(syncinfo.isCreator()){
			if(syncinfo.getShareSyncs() != null && syncinfo.getShareSyncs().length > 0){
				PeerItem titleItem = new PeerItem();
				titleItem.type = PeerItem.TYPE_TITLE_SHARE;
				items.add(titleItem);
				for(ObleVanShareSyncInfo sharesync : syncinfo.getShareSyncs()){
					PeerItem item = new PeerItem();
					item.type = PeerItem.TYPE_SHARE;
					item.device = sharesync.getDevice();
					item.perm = sharesync.getPermission();
					items.add(item);
				}
			}
		}else{
			if(!otherItems.isEmpty()){
				PeerItem titleItem = new PeerItem();
				titleItem.type = PeerItem.TYPE_TITLE_SHARE;
				items.add(titleItem);
				items.addAll(otherItems);
			}
		}
		
		
		
		peerAdapter.setArray(items.toArray(new PeerItem[items.size()]));
		listPeer.setAdapter(peerAdapter);
	}
	
	/**
	 * Maps a kernel permission to a string resource; any unknown value gets the disconnect text.
	 */
	int getPermissionText(int perm){
		int res;
		switch(perm){
		case ObleVanKernel.KERNEL_SYNC_PERM_CREATOR:
			res = R.string.text_perm_creator;
			break;
		case ObleVanKernel.KERNEL_SYNC_PERM_RDONLY:
			res = R.string.text_perm_readonly;
			break;
		case ObleVanKernel.KERNEL_SYNC_PERM_RDWR:
			res = R.string.text_perm_readwrite;
			break;
		case ObleVanKernel.KERNEL_SYNC_PERM_WRONLY:
			res = R.string.text_perm_writeonly;
			break;
		default:
			res = R.string.text_perm_disconnect;
		}
		
		return res;
	}

	void DeleteRecursive(File fileOrDirectory) {
	    FileUtils.deleteQuietly(fileOrDirectory);
	}
	
	void deleteSyncdirAlertDialog(final ObleVanSyncInfo syncinfo){
		// A disconnected sync is destroyed at once, without a confirmation dialog.
		if(syncinfo.isDisconnected()){
			ObleVanKernel.JniDestroySync(syncinfo.getSyncId());
			refreshList();
		}
		else{
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
			adBuilder.setTitle(R.string.title_dialog_remove_syncdir);
			String msg = String.format(getString(R.string.message_remove_syncdir), syncinfo.getSyncName());
			adBuilder.setMessage(msg);
			adBuilder.setPositiveButton(R.string.std_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Creators and shares destroy the whole sync; otherwise only this device's
					// tree is removed, and with neither, nothing is destroyed but the list still
					// refreshes.
					if(syncinfo.isCreator() || syncinfo.isShare() || syncinfo.isDisconnected()){
						Log.d(TAG, "DEBUG: destroy sync:" + syncinfo.getSyncName());
						ObleVanKernel.JniDestroySync(syncinfo.getSyncId());
					}else if(syncinfo.hasLocalTree()){
						Log.d(TAG, "DEBUG: destroy tree:" + syncinfo.getSyncName());
						ObleVanKernel.JniDestroyTree(syncinfo.getLocalTree().getTreeId());
					}
					
					refreshList();
					dialog.dismiss();
				}
			});
			adBuilder.setNegativeButton(R.string.std_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = adBuilder.create();
			dialog.show();
			// The message view is looked up after show, because the dialog builds its views only
			// then.
			TextView text = (TextView)dialog.findViewById(android.R.id.message);
			text.setTextSize(16);
		}
		
	}
	
	private void showOwnSyncSetPermDialog(final int syncid, final int currentPerm){
		AlertDialog.Builder permDlgBuilder 	= new AlertDialog.Builder(getActivity());
        permDlgBuilder.setTitle(R.string.title_dialog_set_own_syncperm);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_own_syncperm, null);
		permDlgBuilder.setView(view);
        permDlgBuilder.setNegativeButton(getString(R.string.std_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog permDialog 	= permDlgBuilder.create();
		permDialog.show();
		// Set after show, but any later dismissal, cancel or a choice, refreshes the list.
		permDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshList();
			}
		});
		ListView listPerm					= (ListView)permDialog.findViewById(R.id.list_syncperm);
		OblevanArrayAdapter<String> permAdapter = 
			new OblevanArrayAdapter<String>(getActivity(), null) {
		    @Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
				View rowView 	= inflater.inflate(R.layout.own_syncperm_list_item, parent, false);
				TextView permName 	= (TextView)rowView.findViewById(R.id.own_syncperm_name);
				CheckBox permSelected = (CheckBox)rowView.findViewById(R.id.own_syncperm_selected);
				permName.setText(syncPermArray[position]);
				
				// Only the current row shows a checked, non-clickable checkbox; other rows hide
				// theirs, so clicks reach the list's item listener.
				if(position == currentPerm){
					permSelected.setChecked(true);
					permSelected.setClickable(false);
				}
				else{
					permSelected.setChecked(false);
					permSelected.setVisibility(View.INVISIBLE);
				}
				
				return rowView;
		    }
		};
		listPerm.setAdapter(permAdapter);
		
		permAdapter.setArray(syncPermArray);
		listPerm.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Row 1 maps to kernel read-only and any other row to read-write; dismissing
				// afterwards triggers the refresh.
				int perm = ObleVanKernel.KERNEL_SYNC_PERM_RDWR;
				if(position == SYNC_PERM_READONLY)
					perm = ObleVanKernel.KERNEL_SYNC_PERM_RDONLY;
					
				ObleVanKernel.JniSetSyncPerm(syncid, perm);
				permDialog.dismiss();
			}
		});
	}
	

}
