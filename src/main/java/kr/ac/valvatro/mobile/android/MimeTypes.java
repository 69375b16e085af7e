package kr.ac.valvatro.mobile.android;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides supplementary MIME Type information. It is used if the standard 
 * Android extension fails.
 */
public class MimeTypes {

	/**
	 * Map of MIME Types.
	 */
  private Map<String,String> mMimeTypes;

	/**
	 * Constructor.
	 */
  public MimeTypes() {
    mMimeTypes = new HashMap<String,String>();
  }
  
	/**
	 * Adds the extension and its associated MIME Type to the map.
	 */
  public void put(String extension, String mimeType) {
	// Types are stored lowercase but extensions as given. Lookup lowercases and keeps the dot, so
	// keys must be registered like ".txt".
	String type = mimeType.toLowerCase(); 
    mMimeTypes.put(extension, type);
  }
    
	/**
	 * Returns the MIME Type associated with the extension of the filename.
	 */
  public String getMimeType(String filename) {
	// The platform map is tried first without the dot. Example: "a.PDF" asks the platform for
	// "PDF", then falls back to ".pdf" here.
	int dot = filename.lastIndexOf('.');
	// A filename without a dot has no extension
	String extension = dot >= 0 ? filename.substring(dot) : "";
	if (extension.length() > 0) {
	  MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	  String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension.substring(1));
	  if (mimeType != null) {
		return mimeType;
	  }
	}
	String ext = extension.toLowerCase();
	Log.d("YJC Ext","Extension >>>"+ext);
	Log.d("YJC Mimetypes","MimeTypes>>"+mMimeTypes);
    // Null when neither map knows the extension.
    return mMimeTypes.get(ext);
  }
}
