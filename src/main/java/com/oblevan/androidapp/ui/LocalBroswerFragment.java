/*
 * Shows the contents of one local directory in a list and lets the user walk the tree; each step
 * into a folder pushes a fresh instance of this fragment, with the same mode arguments, onto the
 * back stack. With neither mode flag the user picks the current directory with the next button.
 * With the select flag a tapped file is reported to the host. With the browse flag files open in a
 * viewer and can be deleted, renamed, created or copied in. A LocalFileListLoader fills the
 * adapter, and while the fragment is resumed each finished load schedules another, so the list
 * follows changes on disk.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblevan.androidapp.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class LocalBroswerFragment extends Fragment implements LoaderManager.LoaderCallbacks<File[]>{

	private static final String TAG = "com.oblevan.LocalDirBrowserFragment";
	/**
	 * Delay in milliseconds between a finished load and the next automatic reload; onLoadFinished
	 * posts mRefreshRunnable with it.
	 */
	private static final long DEFAULT_REFRESH_INTERVAL = 3000;
	private static final int ID_LOADER_LOCAL = 4;
	private static final int REQUEST_CODE_CHOOSE_UPLOAD_FILE = 14;
	
	public static final String BUNDLE_KEY_LOCAL_ROOT = "com.oblevan.localdirbrowserfragment.bundle_args_local_root";
	public static final String BUNDLE_KEY_LOCAL_TOP_ROOT = "com.oblevan.localdirbrowserfragment.bundle_args_local_top_root";
	public static final String BUNDLE_KEY_BROWSE_FILE = "com.oblevan.localdirbrowserfragment.bundle_args_browse_file";
	public static final String BUNDLE_KEY_SELECT_FILE = "com.oblevan.localdirbrowserfragment.bundle_args_select_file";
	public static final String BUNDLE_KEY_BUTTON_NEXT_TEXT =
			"com.oblevan.localdirbrowserfragment.bundle_args_btn_next_text";
	public static final String BUNDLE_KEY_BUTTON_STATUS_TEXT =
			"com.oblevan.localdirbrowserfragment.bundle_args_btn_status_text";
	
	TextView mViewEmptyFolder;
	TextView mViewLoading;
	TextView mViewStatusHint;

	Button mBtnNext;
	Button mBtnCancel;
	ListView mViewFileList;
	OblevanArrayAdapter<File> mListAdapter;

	/**
	 * Absolute path of the root's parent directory; a row whose path equals it is the loader's
	 * ".." entry, e.g. root /sdcard/Music gives /sdcard.
	 */
	String mParent;
	String mRoot;
	String mTopRoot;
	/**
	 * Path of a folder just created by onLocalMkdir; the next showListView that finds it in the
	 * list scrolls to it and clears it.
	 */
	String mNewMakedDir = null;
	String mTxBtnNext = null;
	String mTxStatus = null;
	boolean mIsBrowsingFile = false;
	boolean mIsSelectingFile = false;
	/**
	 * True while a row's quick-action popup is open; onLoadFinished then leaves the adapter
	 * untouched so the rows under the popup are not rebuilt.
	 */
	boolean mItemPopupOn = false;

	DisplayImageOptions mImageOptions;
	ILocalBrowserCallbacks mCallbacks = null;
	ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Non-null only between onResume and onPause; while it is null, onLoadFinished posts nothing,
	 * so the reload cycle stops.
	 */
	Handler mHandler = null;
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);

		// The host activity must implement ILocalBrowserCallbacks; a failed cast is rethrown with
		// a message naming the activity before any view is built.
		try {
			mCallbacks = (ILocalBrowserCallbacks)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement ILocalBrowserCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = null;
		// Saved state takes priority over the arguments. onSaveInstanceState stores the same keys.
		if (savedInstanceState != null) {
			args = savedInstanceState; 
		} else {
		    args = getArguments();
		}

		mRoot = args.getString(BUNDLE_KEY_LOCAL_ROOT);
		// The parent is derived from the root rather than passed in, so it matches the entry the
		// loader prepends and getView can recognise it.
		mParent = ObleVanUtil.dirname(mRoot);
		mTopRoot = args.getString(BUNDLE_KEY_LOCAL_TOP_ROOT);
		mIsBrowsingFile = args.getBoolean(BUNDLE_KEY_BROWSE_FILE, false);
		mIsSelectingFile = args.getBoolean(BUNDLE_KEY_SELECT_FILE, false);
		mTxBtnNext = args.getString(BUNDLE_KEY_BUTTON_NEXT_TEXT);
		mTxStatus = args.getString(BUNDLE_KEY_BUTTON_STATUS_TEXT);
		final View v = inflater.inflate(R.layout.fragment_file_browser, container, false);
		mViewFileList = (ListView) v.findViewById(R.id.list_files);
		mViewEmptyFolder = (TextView) v.findViewById(R.id.text_empty_folder);
		mViewLoading = (TextView) v.findViewById(R.id.text_loading);
		mViewStatusHint = (TextView) v.findViewById(R.id.text_status_hint);
		mBtnNext = (Button) v.findViewById(R.id.button_file_browser_select);
		mBtnCancel = (Button) v.findViewById(R.id.button_cancel);
		// A null button text keeps the layout's label, and a null status text hides the hint
		// entirely.
		if (mTxBtnNext != null) {
			mBtnNext.setText(mTxBtnNext);
		}
		if (mTxStatus != null) {
			mViewStatusHint.setText(mTxStatus);
		} else {
			mViewStatusHint.setVisibility(View.GONE);
		}

		mViewFileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_file_picture)
			.showImageForEmptyUri(R.drawable.ic_file_picture)
			.showImageOnFail(R.drawable.ic_file_picture)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		// Rows are inflated fresh on every call instead of reusing convertView, so the listeners
		// and visibility set below never carry over between rows.
		mListAdapter = new OblevanArrayAdapter<File>(getActivity(), null){
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View rowView = inflater.inflate(R.layout.file_browser_list_item, parent, false);
				TextView textFileName = (TextView) rowView.findViewById(R.id.file_name);
				ImageView imgFileIcon = (ImageView) rowView.findViewById(R.id.file_icon);
				final CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.local_browser_quick_operation);
				final File file = getItem(position); 

				// The quick-action checkbox and the status area appear only when browsing without
				// selecting.
				if (mIsBrowsingFile && !mIsSelectingFile) {
					rowView.findViewById(R.id.file_status).setVisibility(View.VISIBLE);
					checkbox.setVisibility(View.VISIBLE);
				} else {
					checkbox.setVisibility(View.GONE);
				}

				// The parent entry is matched by path, not by position, and gets the up icon with
				// no status.
				if (file.getAbsolutePath().equals(mParent)) {
					textFileName.setText("..");
					imgFileIcon.setImageResource(R.drawable.ic_folder_up);
					rowView.findViewById(R.id.file_status).setVisibility(View.GONE);
				} else {
					String fileName = ObleVanUtil.basename(file.getAbsolutePath());
					textFileName.setText(fileName);
					if (!file.isDirectory()) {
						SyncFileType type = SyncFileType.getType(file.getAbsolutePath());
						// Images get a thumbnail loaded asynchronously by the image loader, with
						// the picture icon shown while loading and on failure; other files get an
						// icon for their type.
						if (type.isImageType()) {
							mImageLoader.displayImage(
									Uri.fromFile(file).toString(),
									imgFileIcon,
									mImageOptions);
						} else {
							int iconId = SyncFileType.getImageID(file.getAbsolutePath());
							imgFileIcon.setImageResource(iconId);
						}

						TextView txDetail = (TextView) rowView.findViewById(R.id.file_info_detail);
						txDetail.setText(ObleVanUtil.getFileDetail(file));
						txDetail.setVisibility(View.VISIBLE);
						
						// In directory-choosing mode plain files are listed but their item view is
						// disabled.
						if (!mIsBrowsingFile) {
							rowView.findViewById(R.id.file_item).setEnabled(false);
						}
						
						/*
						 * If touch checkbox quick button, pop up quickaction bar
						 */
						checkbox.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								LayoutInflater inflater = (LayoutInflater)getActivity().
			                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View pwView = inflater.inflate(R.layout.local_browser_quickaction_bar, null);
								
								// Set before the popup shows so that loads finishing meanwhile are
								// ignored; the dismiss listener clears it and restarts the loader
								// to bring the list up to date.
								mItemPopupOn = true;
								final QuickActionBar qaBar = new QuickActionBar(getActivity(), pwView);
								
								qaBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
									
									@Override
									public void onDismiss() {
										checkbox.setChecked(false);
										mItemPopupOn = false;
										refreshListView();

									}
								});
								
								Button btn = (Button) pwView.findViewById(R.id.quickaction_button_delete);
								View.OnClickListener deleteListener = new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Deletion happens at once without confirmation;
										// dismissing the bar afterwards triggers the refresh.
										deleteLocalFile(file);
										qaBar.dismiss();

									}
								};
								btn.setOnClickListener(deleteListener);
								
								qaBar.show(v);
							}
						});
					} else {
						imgFileIcon.setImageResource(R.drawable.ic_folder);
					}
				}
				return rowView;
			}
		};
		mViewFileList.setAdapter(mListAdapter);

		mViewFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Directories, including the ".." entry, fall through to the navigation below;
				// plain files are handled here and never change the root.
				File f = (File) parent.getAdapter().getItem(position);
                if (!f.isDirectory()) {
                	if (mIsSelectingFile) {
                		mCallbacks.onLocalFileSelected(f.getAbsolutePath()); 
                	} else if (mIsBrowsingFile) {
                		// open the file with a viewer app
                		MimeTypeMap map = MimeTypeMap.getSingleton();
                		String filename = f.getName();
                		String extention = FilenameUtils.getExtension(filename);
                		String mimetype = map.getMimeTypeFromExtension(extention);
                		if (mimetype == null) {
                			mimetype = "*/*";
                		}
                		Intent intent = new Intent();
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		intent.setAction(android.content.Intent.ACTION_VIEW);
                		intent.setDataAndType(Uri.fromFile(f), mimetype);
                		startActivity(intent);
                	}
                	return;
                }
                // Every mode argument is copied into the new fragment, so the whole chain keeps
                // the same mode, top root and texts; only the root changes.
                String newRoot = f.getAbsolutePath();
                Log.d(TAG, "new root: " + newRoot); 
                Bundle args = new Bundle();
                args.putString(BUNDLE_KEY_LOCAL_ROOT, newRoot);
                args.putString(BUNDLE_KEY_LOCAL_TOP_ROOT, mTopRoot);
                args.putBoolean(BUNDLE_KEY_BROWSE_FILE, mIsBrowsingFile);
                args.putBoolean(BUNDLE_KEY_SELECT_FILE, mIsSelectingFile);
                args.putString(BUNDLE_KEY_BUTTON_NEXT_TEXT, mTxBtnNext);
                args.putString(BUNDLE_KEY_BUTTON_STATUS_TEXT, mTxStatus);
                Fragment frag = new LocalBroswerFragment();
                frag.setArguments(args);

                // The new fragment replaces the activity's content and goes on the back stack, so
                // Back returns to this listing; choosing ".." pushes the parent as a new entry
                // rather than popping.
                getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(
							R.anim.push_left_in,
							R.anim.push_left_out,
							R.anim.push_right_in,
							R.anim.push_right_out)
					.replace(android.R.id.content, frag)
					.addToBackStack(null)
					.commit();

			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Disabled before the callback so a second tap cannot report the directory again;
				// nothing in this fragment enables it afterwards.
				mBtnNext.setEnabled(false);
				mCallbacks.onLocalDirSelected(mRoot);

			}

		});

		mBtnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cancel finishes the host activity, which closes every stacked browser level at
				// once.
				getActivity().finish();

			}

		});
		
		// Selecting mode hides only the next button; browsing mode hides both buttons and the hint
		// and turns on the long-press context menu.
		if (mIsSelectingFile) {
			mBtnNext.setVisibility(View.GONE);
		} else if (mIsBrowsingFile) {
			mBtnCancel.setVisibility(View.GONE);
			mBtnNext.setVisibility(View.GONE);
			v.findViewById(R.id.text_status_hint).setVisibility(View.GONE);
			registerForContextMenu(mViewFileList);
		}
		
		// The loading view stays until the first onLoadFinished swaps in the list or the empty
		// view.
		showLoadingView();
		getLoaderManager().initLoader(ID_LOADER_LOCAL, null, this);

		setHasOptionsMenu(true);
		
		// The title is the app name at the top root and the last path component below it, e.g.
		// /sdcard/DCIM/Camera gives "Camera".
		String title = getString(R.string.app_name);
		if (!TextUtils.equals(mRoot, mTopRoot)) {
			title = FilenameUtils.getName(mRoot);
		}
        getActivity().getActionBar().setTitle(title);
        
		return v;
	}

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
		
		// If the new folder is not in this load, the path stays pending for a later one.
		if (mNewMakedDir != null) {
			for (int i=0; i<mListAdapter.getCount(); i++) {
				File f = mListAdapter.getItem(i);
				if (f.getAbsolutePath().equals(mNewMakedDir)) {
					mNewMakedDir = null;
					mViewFileList.setSelection(i);
				}
			}
		}
	}
	
	void deleteLocalFile(File f) {
		// Commons IO deletes directories recursively and swallows failures, so a failed delete
		// only shows as the file still listed after the refresh.
		FileUtils.deleteQuietly(f);
	}

	//------------ loader callbacks -----------------//

	@Override
	public Loader<File[]> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "create dir loader: " + mRoot);
		// Hidden entries are never shown, and only directories are listed unless browsing mode is
		// on.
		return new LocalFileListLoader(getActivity(), mRoot, mTopRoot, false, !mIsBrowsingFile);
	}

	@Override
	public void onLoadFinished(Loader<File[]> loader, File[] data) {
		Log.d(TAG, "dir load finished ");

		// Results that arrive while a popup is open are dropped, but the refresh below is still
		// scheduled.
		if (!mItemPopupOn) {
			mListAdapter.setArray(data);
			if (data != null && data.length > 0) {
				showListView();
			} else {
				showEmptyView();
			}
		}
		
		// Each finished load posts the next reload, which restarts the loader and lands here
		// again, giving a reload about every three seconds while resumed.
		if (mHandler != null) {
			mHandler.postDelayed(mRefreshRunnable, DEFAULT_REFRESH_INTERVAL);
		}
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
    	switch (item.getItemId()) {
    	case R.id.button_actionbar_add_folder:
    		onLocalMkdir();
    		break;
    	case R.id.button_actionbar_upload:
    		// Opens the chooser in file-select mode without mkdir; its result comes back to
    		// onActivityResult under REQUEST_CODE_CHOOSE_UPLOAD_FILE.
    		Intent intent = new Intent(getActivity(), LocalFolderChooserActivity.class);
    		intent.putExtra("localfolderchooseractivity.bundle_key_support_mkdir", false);
    		intent.putExtra("localfolderchooseractivity.bundle_key_select_file", true);
    		intent.putExtra("localfolderchooseractivity.bundle_key_status_text",
    				getString(R.string.hint_choose_upload_file_hint));
    		startActivityForResult(intent, REQUEST_CODE_CHOOSE_UPLOAD_FILE);
    		break;
    	default:
    		ret = super.onOptionsItemSelected(item);
    		break;
    	}
        return ret;
    }

	
	void onLocalMkdir() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.title_dialog_mkdir));
		final EditText inputName = new EditText(getActivity());
		inputName.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(inputName);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.std_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String newName = inputName.getText().toString();
				// Only a name accepted by isValidFilename creates the folder; otherwise a toast
				// shows the rejected input. The new path is remembered so the next list scrolls to
				// it.
				if (ObleVanUtil.isValidFilename(newName)) {
					dialog.dismiss();
					File d = new File(mRoot + File.separator + newName);
					d.mkdir();
					mNewMakedDir = d.getAbsolutePath();
				} else {
					String msg = getString(R.string.hint_invalid_filename, newName);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.std_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		// Shows the soft keyboard together with the dialog so the name can be typed at once.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
		
		// However the dialog closes, by confirm or by cancel, the loader is restarted.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshListView();
				
			}
        	
        });
	}

	@Override
	public void onLoaderReset(Loader<File[]> loader) {
		// Clears the rows so the adapter holds no files from the discarded loader.
		mListAdapter.setArray(null);
		showLoadingView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (v.getId() == R.id.list_files) {
			getActivity().getMenuInflater().inflate(R.menu.local_browser_context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The long-pressed row's position maps straight to the adapter item.
        File file = mListAdapter.getItem(info.position);
		switch (item.getItemId()) {
		case R.id.menu_delete:
			// File.delete removes only files and empty directories; the loader is restarted at
			// once to show the result.
			file.delete();
			getLoaderManager().restartLoader(ID_LOADER_LOCAL, null, LocalBroswerFragment.this);
			break;
		case R.id.menu_rename:
			renameFileAlertDialog(file);
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	void renameFileAlertDialog(final File srcFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.title_dialog_rename));
		final EditText inputName = new EditText(getActivity());
		inputName.setInputType(InputType.TYPE_CLASS_TEXT);
		inputName.setText(srcFile.getName());
		builder.setView(inputName);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.std_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String newName = inputName.getText().toString();
				if (ObleVanUtil.isValidFilename(newName)) {
					dialog.dismiss();
					// The renamed file stays in the current directory; only its name changes.
					File destFile = new File(mRoot + File.separator + newName);
					srcFile.renameTo(destFile);
				} else {
					String msg = getString(R.string.hint_invalid_filename, newName);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.std_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
		
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshListView();
				
			}
        	
        });
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	    // Same keys as the arguments, so onCreateView can read this bundle in their place.
	    savedInstanceState.putString(BUNDLE_KEY_LOCAL_ROOT, mRoot);
	    savedInstanceState.putString(BUNDLE_KEY_LOCAL_TOP_ROOT, mTopRoot);
	    savedInstanceState.putBoolean(BUNDLE_KEY_BROWSE_FILE, mIsBrowsingFile);
	    savedInstanceState.putBoolean(BUNDLE_KEY_SELECT_FILE, mIsSelectingFile);
	    savedInstanceState.putString(BUNDLE_KEY_BUTTON_NEXT_TEXT, mTxBtnNext);
	    savedInstanceState.putString(BUNDLE_KEY_BUTTON_STATUS_TEXT, mTxStatus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_CODE_CHOOSE_UPLOAD_FILE:
			if(resultCode == Activity.RESULT_OK) {
				// The chosen path comes back under the chooser's result key and is copied into the
				// current directory under its own name; a copy error only shows a toast.
				String chosenFile = data.getExtras().getString(
						"com.oblevan.androidapp.localfolderchooseractivity.result_key_chosen_file");
				try {
					FileUtils.copyFileToDirectory(new File(chosenFile), new File(mRoot));
				} catch (IOException e) {
					Toast.makeText(getActivity(), getString(R.string.toast_copy_file_fail), Toast.LENGTH_SHORT)
					.show();
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new handler on resume lets the next finished load restart the reload cycle.
		if(mHandler == null) {
			mHandler = new Handler();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(mHandler != null) {
			// Removing pending callbacks and dropping the handler stops the cycle until the
			// fragment resumes.
			mHandler.removeCallbacks(mRefreshRunnable);
			mHandler = null;
		}
	}
	
	Runnable mRefreshRunnable = new Runnable(){

		@Override
		public void run() {
			Log.i(TAG, "Restart remote sync browser loader");
			refreshListView();
		}
		
	};
	
	void refreshListView() {
		// Restarting discards the current load and starts a new one on mRoot, whose result is
		// delivered to onLoadFinished.
		getLoaderManager().restartLoader(ID_LOADER_LOCAL, null, LocalBroswerFragment.this);
	}
}
