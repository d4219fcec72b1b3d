/*
 * Maps file names to a category by their lowercased extension, and each category to a drawable
 * icon. A static block fills one shared map from every constant's extension list, so getType is a
 * single map lookup. Extensions missing from every list fall back to Unknown.
 */
package com.oblevan.androidapp.ui;

import com.oblevan.androidapp.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public enum SyncFileType{
	Unknown(),
	Word("doc", "docx", "dot", "dotx"),
	Excel("xls", "xlsx"),
	PowerPoint("ppt", "pptx"),
	MPEG("mpeg", "mpg"),
	JPG("jpg", "jpeg"),
	DOCUMENT("csv", "ods", "ots", "gsheet", "gdoc", "md", "odt", "ott", "rtf", "wpd"),
	PICTURE("ai", "gdraw", "ps", "psd", "psb", "tif", "tiff", "raw"),
	AUDIO("aac", "aiff", "amr", "m3u", "m4a", "mid", "ra", "ram", "wpl"),
	VIDEO("3gpp", "3gp", "flv", "m4v", "ogg", "qt"),
	SOURCECODE("js", "scala", "h", "jsp", "asp", "c", "cc", "cpp", "css", "htm", "html", "xhtml", "xml", "java", "php", "webba"),
	/**
	 * "bin" and "tar" each appear twice in this list; the second put stores the same constant, so
	 * the map ends up the same.
	 */
	OTHER("7z", "bin", "dmg", "gzip", "jar", "bin", "rar", "tar", "tar", "gz", "tgz", "zip", "cdr", "dwf", "eps", "fla", "svg", "vsd", "fnt", "fon", "otf", "ttf", "odp", "gslide", "key", "opt", "otp", "optx", "indd", "link", "boxnote", "pdd"),
	//安卓包
	APK("apk"),
	PDF("pdf"),
	BMP("bmp"),
	TXT("txt"),
	GIF("gif"),
	PNG("png"),
	MIDI("midi"),
	MP3("mp3"), 
	WAV("wav"), 
	WMA("wma"),
	AVI("avi"),
	MOV("mov"),
	MP4("mp4"),
	WMV("wmv")
	;
	
	private static final String TAG = SyncFileType.class.getSimpleName();
	private final String[] extensions;
	private static Map<String, SyncFileType> extTypeMap = new HashMap<String, SyncFileType>();
	static{
		// values() follows declaration order, so if an extension were listed under two constants,
		// the later constant would win in the map.
		for(SyncFileType thisType: values()){
			for(String ext: thisType.extensions){
				extTypeMap.put(ext, thisType);
			}
		}
	}

	SyncFileType(String... extensions)
	{
		this.extensions = extensions;
	}

	
	public static int getImageID(String filename){
		return getType(filename).getImageID();
	}
	
	public static SyncFileType getType(String filename){
		// FilenameUtils.getExtension takes the text after the last dot. So "Report.DOCX" gives
		// "docx" and maps to Word, and "archive.tar.gz" gives "gz" and maps to OTHER. A name with
		// no extension matches no list and yields Unknown.
		String extension = FilenameUtils.getExtension(filename).toLowerCase();
		SyncFileType ret = SyncFileType.Unknown;
		if(extTypeMap.containsKey(extension))
			ret = extTypeMap.get(extension);
		
		return ret;
	}
	
	/**
	 * Only these four constants count as images; GIF and all other types return false.
	 */
	public boolean isImageType(){
		return this == BMP || this == JPG ||
				this == PNG || this == PICTURE;
	}
	
	public int getImageID()
	{
		// Unknown and OTHER have no case below, so both keep this unknown-file icon.
		int ret = R.drawable.ic_file_unkown;
		
			
		switch (this) {
		case Word:
			ret = R.drawable.ic_file_word;
			break;
		case Excel:
			ret = R.drawable.ic_file_excel;
			break;
		case PowerPoint:
			ret = R.drawable.ic_file_ppt;
			break;
		case DOCUMENT:
			ret = R.drawable.ic_file_document;
			break;
		case MPEG:
			ret = R.drawable.ic_file_mpeg;
			break;
		case JPG:
			ret = R.drawable.ic_file_jpg;
			break;
		case AUDIO:
			ret = R.drawable.ic_file_audio;
			break;
		case VIDEO:
			ret = R.drawable.ic_file_video;
			break;
		case SOURCECODE:
			ret = R.drawable.ic_file_src;
			break;
		case APK:
			ret = R.drawable.ic_file_apk;
			break;
		case PDF:
			ret = R.drawable.ic_file_pdf;
			break;
		case BMP:
			ret = R.drawable.ic_file_bmp;
			break;
		case TXT:
			ret = R.drawable.ic_file_txt;
			break;
		case GIF:
			ret = R.drawable.ic_file_gif;
			break;
		case PNG:
			ret = R.drawable.ic_file_png;
			break;
		case MIDI:
			ret = R.drawable.ic_file_midi;
			break;
		case MP3:
			ret = R.drawable.ic_file_mp3;
			break;
		case WAV:
			ret = R.drawable.ic_file_wav;
			break;
		case WMA:
			ret = R.drawable.ic_file_wma;
			break;
		case AVI:
			ret = R.drawable.ic_file_avi;
			break;
		case MOV:
			ret = R.drawable.ic_file_mov;
			break;
		case MP4:
			ret = R.drawable.ic_file_mp4;
			break;
		case WMV:
			ret = R.drawable.ic_file_wmv;
			break;
		case PICTURE:
			ret = R.drawable.ic_file_picture;
			break;
		default:
			break;
		}
		
		
		return ret;
	}
}
