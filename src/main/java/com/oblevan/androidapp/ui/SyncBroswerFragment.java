/*
 * Shows one folder of a remote sync tree as a list and lets the user open, delete, export and
 * upload files. The folder comes from the root path, sync id and sync name in the arguments or
 * saved state, and RemoteListSyncLoader lists it. Opening a subfolder pushes a new instance of
 * this fragment, with a longer root, onto the back stack. While the fragment is resumed, mHandler
 * posts mRefreshRunnable, which restarts the loader, and each finished load posts it again, so the
 * list reloads about every three seconds. Export and upload go through LocalFolderChooserActivity,
 * and onActivityResult then starts a DownloadFileTask or an UploadFileTask.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanFileMeta;
import com.oblevan.kernel.ObleVanKernel;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class SyncBroswerFragment extends Fragment implements LoaderManager.LoaderCallbacks<ObleVanFileMeta[]>, UploadFileTask.FileUploaderCallbacks {
	/**
	 * These three keys are written by the subfolder click and by onSaveInstanceState, and
	 * onCreateView reads them back from whichever bundle it uses.
	 */
	public static final String BUNDLE_KEY_SYNCBROWSER_SYNC_ID = "com.oblevan.remotebrowserfragment.bundle_args_sync_id";
	public static final String BUNDLE_KEY_SYNCBROWSER_SYNC_NAME = "com.oblevan.remotebrowserfragment.bundle_args_sync_name";
	public static final String BUNDLE_KEY_SYNCBROWSER_ROOT = "com.oblevan.remotebrowserfragment.bundle_args_local_root";
	private static final String TAG = SyncBroswerFragment.class.getSimpleName();
	/**
	 * Key inside the caller-data bundle that carries the remote path of the file being exported to
	 * the folder chooser and back to onActivityResult.
	 */
	public static final String BUNDLE_KEY_CHOSEN_FILE_PATH = "com.oblevan.remotebrowserfragment.bundle_args_chosen_file_path";
	/**
	 * Request codes that let onActivityResult tell an export result from an upload result.
	 */
	private static final int REQUEST_CODE_CHOOSE_EXPORT_FOLDER = 44;
	private static final int REQUEST_CODE_CHOOSE_UPLOAD_FILE = 45;
	/**
	 * Delay in milliseconds before each reload, used both by onResume and by onLoadFinished.
	 */
	protected static final long DEFAULT_REFRESH_DELAY = 3000;
	/**
	 * True while a quick action bar is showing; onLoadFinished then keeps the current rows so the
	 * row under the popup is not rebuilt.
	 */
	boolean mItemPopupOn = false;

	// ui vars
	ListView mViewFileList;
	TextView mViewEmptyFolder;
	TextView mViewLoading;
	ImageLoader mImageLoader = ImageLoader.getInstance();
	DisplayImageOptions mImageOptions;
	// data vars
	String mRoot;
	String mParent;
	/**
	 * sync id that contains this folder
	 */
	int mSyncId;
	/**
	 * sync name of this folder
	 */
	String mSyncName;
	
	private static final int ID_LOADER_REMOTESYNC = 4;

	Button mBtnCancel;
	Button mBtnNext;

	OblevanArrayAdapter<ObleVanFileMeta> mListAdapter;
	/**
	 * Created in onResume and set to null in onPause, so a non-null handler means the fragment is
	 * resumed; onLoadFinished checks it before it schedules the next reload.
	 */
	Handler mHandler = null;
	/**
	 * Restarting the loader ends in onLoadFinished, which posts this runnable again, so each run
	 * leads to the next one.
	 */
	Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "Restart remote sync browser loader");
			getLoaderManager().restartLoader(ID_LOADER_REMOTESYNC, null,
					SyncBroswerFragment.this);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init data vars

		Bundle data;
		// Saved state is read before the arguments, so a recreated fragment shows the same folder
		// it showed before.
		if (savedInstanceState != null) {
			data = savedInstanceState;
		} else {
			data = getArguments();
		}
		mRoot = data.getString(BUNDLE_KEY_SYNCBROWSER_ROOT);
		mSyncId = data.getInt(BUNDLE_KEY_SYNCBROWSER_SYNC_ID);
		mSyncName = data.getString(BUNDLE_KEY_SYNCBROWSER_SYNC_NAME);
		mParent = ObleVanUtil.dirname(mRoot);

		// init UI
		View layout = inflater.inflate(R.layout.fragment_file_browser,
				container, false);
		mViewFileList = (ListView) layout.findViewById(R.id.list_files);
		mViewEmptyFolder = (TextView) layout
				.findViewById(R.id.text_empty_folder);
		mViewLoading = (TextView) layout.findViewById(R.id.text_loading);
		mBtnNext = (Button) layout.findViewById(R.id.button_file_browser_select);
		mBtnCancel = (Button) layout.findViewById(R.id.button_cancel);
		// init imageloader
		mViewFileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Image thumbnails show the picture icon while loading, for an empty URI and on failure,
		// and are cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_file_picture)
				.showImageForEmptyUri(R.drawable.ic_file_picture)
				.showImageOnFail(R.drawable.ic_file_picture).cacheInMemory(true)
				.cacheOnDisc(true).build();

		mListAdapter = new OblevanArrayAdapter<ObleVanFileMeta>(getActivity(),
				null) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View rowView = this.inflater.inflate(
						R.layout.remote_browser_list_item, parent, false);
				TextView textFileName = (TextView) rowView
						.findViewById(R.id.file_name);
				ImageView imgFileIcon = (ImageView) rowView
						.findViewById(R.id.file_icon);
				ImageView imgFileStatus = (ImageView) rowView
						.findViewById(R.id.file_status);
				final CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.sync_browser_quick_operation);
				TextView textFileInfo = (TextView) rowView
						.findViewById(R.id.file_info_detail);

				final ObleVanFileMeta filemeta = getItem(position);

				// set file name
				textFileName.setText(filemeta.getName());
				textFileInfo.setVisibility(View.GONE);

				// set file image
				if (filemeta.getName().equals("..")) {
					// up one level
					imgFileIcon.setImageResource(R.drawable.ic_folder_up);
				} else if (!filemeta.isDir()) {
					SyncFileType fileType = SyncFileType.getType(filemeta.getName());
					// A real thumbnail is loaded from the local cache file only for image types
					// that are cached; otherwise the icon for the file type is used.
					if (fileType.isImageType() && filemeta.isCached()) {
						mImageLoader.displayImage(Uri.fromFile(
										new File(filemeta.getCachePath()))
										.toString(), imgFileIcon,
								mImageOptions);
					} else {
						int iconId = fileType.getImageID();
						imgFileIcon.setImageResource(iconId);
					}
				} else {
					// folder
					imgFileIcon.setImageResource(R.drawable.ic_folder);
				}
				// Folders hide the quick-action checkbox, and files get a listener that opens the
				// action bar anchored at the checkbox.
				if(filemeta.isDir()){
					checkbox.setVisibility(View.GONE);
				}else {
					checkbox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View pwView = inflater.inflate(R.layout.sync_browser_quickaction_bar, null);
							// The flag is set before the bar is shown, so reloads that finish
							// while it is open leave the adapter unchanged.
							mItemPopupOn = true;
							final QuickActionBar qaBar = new QuickActionBar(getActivity(), pwView);
							qaBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								// On dismiss the checkbox is unchecked, the flag is cleared and
								// the loader restarts, so the list catches up with changes made
								// meanwhile, such as a deletion.
								@Override
								public void onDismiss() {
									checkbox.setChecked(false);
									mItemPopupOn = false;
									refreshListView();
								}
							});
							Button qaDelete = (Button) pwView.findViewById(R.id.quickaction_button_delete);
							Button qaExport = (Button) pwView.findViewById(R.id.quickaction_button_export);
							View.OnClickListener deleteListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The remote path is the parent plus the name; a return of 0
									// counts as success and any other value as failure, and the
									// bar is dismissed either way.
									int ret = ObleVanKernel.JniRemoveRemoteFile(mSyncId, FilenameUtils.concat(filemeta.getParent(), filemeta.getName()));
									if(ret == 0){
										Toast.makeText(getActivity(), R.string.toast_remove_file_succeed, Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(), R.string.toast_remove_file_fail, Toast.LENGTH_SHORT).show();
									}
									qaBar.dismiss();
								}
							};
							
							View.OnClickListener exportListener = new View.OnClickListener() {

								@Override
								public void onClick(View clickedView) {
									// The export destination is chosen in
									// LocalFolderChooserActivity; the remote path goes in the
									// caller-data bundle and is read back in onActivityResult.
									Intent i = new Intent(getActivity(), LocalFolderChooserActivity.class);
									i.putExtra("localfolderchooseractivity.bundle_key_support_mkdir", true);
									i.putExtra("localfolderchooseractivity.bundle_key_confirm_btn_text", getString(R.string.button_saveto_current_dir));
									i.putExtra("localfolderchooseractivity.bundle_key_status_text", getString(R.string.hint_choose_export_path_hint));
									Bundle callerData = new Bundle();
									callerData.putString(SyncBroswerFragment.BUNDLE_KEY_CHOSEN_FILE_PATH, FilenameUtils.concat(filemeta.getParent(), filemeta.getName()));
									i.putExtra("localfolderchooseractivity.bundle_key_caller_data", callerData);
									SyncBroswerFragment.this.startActivityForResult(i, REQUEST_CODE_CHOOSE_EXPORT_FOLDER);
									
									qaBar.dismiss();
								}
								
							};
							
							qaDelete.setOnClickListener(deleteListener);
							qaExport.setOnClickListener(exportListener);
							qaBar.show(v);
						}
					});
				}
				// The cached overlay shows only for cached entries; otherwise the status image is
				// hidden.
				if (filemeta.isCached()) {
					imgFileStatus
							.setBackgroundResource(R.drawable.ic_overlay_cached);
				} else {
					imgFileStatus.setVisibility(View.GONE);
				}

				return rowView;
			}
		};

		mViewFileList.setAdapter(mListAdapter);

		mViewFileList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ObleVanFileMeta currentMeta = (ObleVanFileMeta) parent
								.getAdapter().getItem(position);

						if (currentMeta.isDir()) {

							// A subfolder opens as a new fragment whose root is the current root
							// plus the folder name, with the same sync id and name.
							String newRoot = FilenameUtils.concat(mRoot,
									currentMeta.getName());
							Log.d(TAG, "new root: " + newRoot);
							Bundle data = new Bundle();
							data.putString(BUNDLE_KEY_SYNCBROWSER_ROOT, newRoot);
							data.putInt(BUNDLE_KEY_SYNCBROWSER_SYNC_ID, mSyncId);
							data.putString(BUNDLE_KEY_SYNCBROWSER_SYNC_NAME, mSyncName);
							Fragment fragment = new SyncBroswerFragment();
							fragment.setArguments(data);
							// The replace is added to the back stack, so Back pops one level back
							// to this folder, with matching push animations both ways.
							getActivity().getSupportFragmentManager().beginTransaction()
									.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
									.replace(R.id.fragment_content, fragment).addToBackStack(null).commit();
						}else{
							// An uncached file is downloaded only if some app can open it; the
							// task gets no export path and a true flag, unlike the export in
							// onActivityResult.
							if(!currentMeta.isCached()){
								if (!ObleVanUtil.canOpenByIntent(getActivity(), currentMeta.getName())) {
									Toast.makeText(getActivity(), R.string.toast_no_app_to_open_file,
											Toast.LENGTH_SHORT).show();
								} else {
									String remotePath = FilenameUtils.concat(currentMeta.getParent(), currentMeta.getName());
									DownloadFileTask downloadTask = new DownloadFileTask(getActivity(), mSyncId, remotePath, null, true);
									downloadTask.execute(new Integer[] { null });
								}
							}else{
								//already cached
								File currentFile = new File(currentMeta.getCachePath());
								// A mismatch between the cached flag and the file on disk is
								// logged and shown as a toast, and opening the file is still
								// attempted.
								if(currentFile.exists() != currentMeta.isCached()){
									Log.e(TAG, "File existance info conflict!");
									Toast.makeText(getActivity(), R.string.toast_cache_file_not_found,
											Toast.LENGTH_SHORT).show();
								}
								
								ObleVanUtil.openFileByIntent(getActivity(), currentFile.getAbsolutePath());
							}
						}
					}

				});
		
		// init buttons
		mBtnCancel.setVisibility(View.GONE);
		// The shared browser layout has select and cancel buttons and a hint that this read-only
		// browser hides.
		mBtnNext.setVisibility(View.GONE);
		layout.findViewById(R.id.text_status_hint).setVisibility(View.GONE);

		// The loading view stays until the first load; initLoader reuses an existing loader with
		// this id instead of creating a new one.
		showLoadingView();
		// init dir loader
		getLoaderManager().initLoader(ID_LOADER_REMOTESYNC, null, this);
		setHasOptionsMenu(true);
		// The title is the last part of the root, for example "docs/photos" gives "photos"; at the
		// sync root it is empty, and the sync name is used instead.
		String title = FilenameUtils.getName(mRoot);
		if(title.equals("")){
			title = mSyncName;
		}
		getActivity().getActionBar().setTitle(title);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first reload is posted three seconds after resume, and the kernel is asked to sync
		// this tree once.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.postDelayed(mRefreshRunnable, DEFAULT_REFRESH_DELAY);
		ObleVanKernel.JniSyncOnce(mSyncId);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending runnable and nulling the handler stops the reload chain, since
		// onLoadFinished reposts only while mHandler is non-null.
		if (mHandler != null) {
			mHandler.removeCallbacks(mRefreshRunnable);
			mHandler = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; home calls onBackPressed, so inside nested folders it goes up
		// one level.
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.i(TAG, "On home pressed");
			getActivity().onBackPressed();
			break;
		case R.id.button_actionbar_upload:
			onUploadPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Opens the chooser in single-file mode without creating folders; the chosen file comes back
	 * to onActivityResult.
	 */
	private void onUploadPressed() {
		Intent i = new Intent(getActivity(), LocalFolderChooserActivity.class);
		i.putExtra("localfolderchooseractivity.bundle_key_support_mkdir", false);
		i.putExtra("localfolderchooseractivity.bundle_key_select_file", true);
		i.putExtra("localfolderchooseractivity.bundle_key_status_text", getString(R.string.hint_choose_upload_file_hint));
		startActivityForResult(i, REQUEST_CODE_CHOOSE_UPLOAD_FILE);
	}

	/**
	 * The three state views are mutually exclusive, and each helper makes exactly one of them
	 * visible.
	 */
	void showEmptyView() {
		mViewFileList.setVisibility(View.GONE);
		mViewLoading.setVisibility(View.GONE);
		mViewEmptyFolder.setVisibility(View.VISIBLE);
	}

	void showLoadingView() {
		mViewFileList.setVisibility(View.GONE);
		mViewLoading.setVisibility(View.VISIBLE);
		mViewEmptyFolder.setVisibility(View.GONE);
	}

	void showListView() {
		mViewFileList.setVisibility(View.VISIBLE);
		mViewLoading.setVisibility(View.GONE);
		mViewEmptyFolder.setVisibility(View.GONE);
	}

	@Override
	public Loader<ObleVanFileMeta[]> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "create dir loader: " + mRoot);
		// Called on the first initLoader and on every restartLoader, so each reload lists mRoot
		// again for mSyncId.
		return new RemoteListSyncLoader(getActivity(), mSyncId, mRoot);
	}

	@Override
	public void onLoadFinished(Loader<ObleVanFileMeta[]> loader,
			ObleVanFileMeta[] data) {
		Log.d(TAG, "dir load finished ");
		// While a popup is open, the data is dropped; a null or empty array shows the empty view.
		if(!mItemPopupOn){
			mListAdapter.setArray(data);
			if (data == null || data.length <= 0) {
				showEmptyView();
			} else {
				showListView();
			}
		}
		// The next reload is scheduled even when the data was dropped, but only while the fragment
		// is resumed.
		if(mHandler != null){
			mHandler.postDelayed(mRefreshRunnable, DEFAULT_REFRESH_DELAY);
		}
	}

	@Override
	public void onLoaderReset(Loader<ObleVanFileMeta[]> loader) {
		mListAdapter.setArray(null);
		showLoadingView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same keys as the arguments are saved, so onCreateView can restore the folder.
		outState.putString(BUNDLE_KEY_SYNCBROWSER_ROOT, mRoot);
		outState.putInt(BUNDLE_KEY_SYNCBROWSER_SYNC_ID, mSyncId);
		outState.putString(BUNDLE_KEY_SYNCBROWSER_SYNC_NAME, mSyncName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_CODE_CHOOSE_EXPORT_FOLDER:
			// A result other than RESULT_OK, such as a cancel, starts nothing.
			if(resultCode == Activity.RESULT_OK){
				Bundle callerData = data.getExtras().getBundle("localfolderchooseractivity.bundle_key_caller_data");
				String exportDir = data.getExtras().getString("com.oblevan.androidapp.localfolderchooseractivity.result_key_chosen_folder");
				String file = callerData.getString(BUNDLE_KEY_CHOSEN_FILE_PATH);
				// The destination is the chosen folder plus the remote file's name, for example
				// "docs/a.txt" into "/sdcard/Download" gives "/sdcard/Download/a.txt".
				String exportFilePath = FilenameUtils.concat(exportDir, FilenameUtils.getName(file));
				DownloadFileTask task = new DownloadFileTask(getActivity(), mSyncId, file, exportFilePath, false);
				task.execute(new Integer[]{null});
			}
			break;
		case REQUEST_CODE_CHOOSE_UPLOAD_FILE:
			if(resultCode == Activity.RESULT_OK){
				String localPath = data.getExtras().getString("com.oblevan.androidapp.localfolderchooseractivity.result_key_chosen_file");
				// The upload target is the current folder plus the local file name, for example
				// "/sdcard/b.png" with root "docs" gives "docs/b.png"; this fragment receives
				// onUploadFinish.
				String uploadPath = FilenameUtils.concat(mRoot, FilenameUtils.getName(localPath));
				UploadFileTask task = new UploadFileTask(getActivity(), mSyncId, uploadPath, localPath, this);
				task.execute(new Integer[]{null});
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Restarting throws away the current loader and builds a new one through onCreateLoader, so
	 * the list reloads at once.
	 */
	void refreshListView() {
		getLoaderManager().restartLoader(ID_LOADER_REMOTESYNC, null, this);
	}

	@Override
	public void onUploadFinish(int result) {
		refreshListView();
		
	}
}
