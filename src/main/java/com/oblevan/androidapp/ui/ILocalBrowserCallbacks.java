/*
 * Callbacks that report a chosen local path, with separate methods for files and directories.
 */
package com.oblevan.androidapp.ui;

public interface ILocalBrowserCallbacks {
	void onLocalFileSelected(String path); 
	void onLocalDirSelected(String path);
}
