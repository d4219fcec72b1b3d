/*
 * Holds shared constants for the UI package: debug switches, loader ids, device online states,
 * shared-preference file names, a password length bound and event id strings. The backup
 * preference names are built from the base package-style name, and BackupManager and DaemonService
 * use them to open the same files.
 */
package com.oblevan.androidapp.ui;

/**
 * Holds constants only. Every member is a static final value.
 */
public class Constant {
	/** debug and test parameters */
	final static public boolean MODE_DEBUG = false;
	/**
	 * Because these are compile-time constant booleans, code guarded by them with false is left
	 * out when it is compiled.
	 */
	final static public boolean MODE_TEST = false;
	
	/** how long to turn device from trust to untrust */
	public final static int DEFAULT_DEVICE_TRUST_TIMEOUT = 30;
	
	/**fetch item cursor **/
	public final static int LOADER_DEVICE = 1; //device listview
	/**
	 * Loader ids within one LoaderManager must be unique. These run from 1 to 6 with no repeats,
	 * so a new loader needs a new number.
	 */
	public final static int LOADER_SYNCDIR = 2;
	public final static int LOADER_LOCAL = 3;
	public final static int LOADER_REMOTE_SYNCDIR = 4;
	public final static int LOADER_REMOTE_FILELIST = 5;
	public final static int LOADER_UNTRUST_DEVICE = 6;
	
	/**device online/offline**/
	public final static int DEVICE_OFFLINE = 0;
	/**
	 * Device states are stored as ints: 0 means offline and 1 means online.
	 */
	public final static int DEVICE_ONLINE = 1;

	/**
	 * The base preference name. The two backup file names below add a suffix to it.
	 */
	final static public String APP_SHARED_PREFERENCE = "com.oblevan.androidapp";
	/**
	 * Each entry maps a backup id string to one of the BackupManager method constants.
	 */
	final static public String APP_SHARED_PREFERENCE_BACKUPMETHOD = APP_SHARED_PREFERENCE + ".backupmethod";
	/**
	 * Each entry maps a backup id string to a time in seconds since midnight, which DaemonService
	 * checks every five minutes.
	 */
	final static public String APP_SHARED_PREFERENCE_BACKUPTIME = APP_SHARED_PREFERENCE + ".backuptime";

	/**
	 * The value is 8. It is not checked anywhere in this class.
	 */
	final static public int PASSWD_MIN_LEN = 8;

	/*****USMENG EVENT ID. DO NOT MODIFY************************/
	final static public String UMENG_EVENT_OPEN_FAVORITE_FILE = "event_open_favorite_file";
	/**
	 * Event id strings, one for each tracked user action or state. The values are all distinct, so
	 * each event can be told apart by its id.
	 */
	final static public String UMENG_EVENT_FAVORITE_FILE_NOT_READY = "event_favorite_file_not_ready";
	final static public String UMENG_EVENT_ADD_FAVORITE = "event_add_favorite";
	final static public String UMENG_EVENT_REMOVE_FAVORITE = "event_remove_favorite";
	final static public String UMENG_EVENT_BROWSE_SYNC = "event_browse_sync";
	final static public String UMENG_EVENT_BACKUP_ADD_FOLDER= "event_backup_add_folder";
	final static public String UMENG_EVENT_BACKUP_DELETE_FOLDER = "event_backup_delete_folder";
	final static public String UMENG_EVENT_BACKUP_MANUAL_BACKUP = "event_backup_manual_backup";
	final static public String UMENG_EVENT_BACKUP_SET_AUTO = "event_backup_set_auto";
	final static public String UMENG_EVENT_BACKUP_SET_ONTIME = "event_backup_set_ontime";
	final static public String UMENG_EVENT_BACKUP_SET_MANUAL = "event_backup_set_manual";
	final static public String UMENG_EVENT_BACKUP_ADD_DEVICE= "event_backup_add_device";
	final static public String UMENG_EVENT_BACKUP_DELETE_DEVICE = "event_backup_delete_device";
	final static public String UMENG_EVENT_BACKUP_ENABLE = "event_backup_enable";
	final static public String UMENG_EVENT_BACKUP_DISABLE = "event_backup_disable";
	final static public String UMENG_EVENT_BACKUP_ENABLE_ALBUM= "event_backup_enable_album";
	final static public String UMENG_EVENT_BACKUP_DISABLE_ALBUM = "event_backup_disable_album";
	final static public String UMENG_EVENT_NO_SDCARD= "event_no_sdcard";
	final static public String UMENG_EVENT_NEED_BACKUP= "event_need_backup";
	final static public String UMENG_EVENT_NOTNEED_BACKUP = "event_notneed_backup";
	final static public String UMENG_EVENT_CHANGEDEVNAME= "event_change_devname";
	final static public String UMENG_EVENT_CHANGEPORT= "event_change_port";
	/**
	 * Port, device name and token changes each have their own event id.
	 */
	final static public String UMENG_EVENT_CHANGETOKEN= "event_change_token";
}
