/*
 * Maps the external storage state to an int code (0 writable, 1 not mounted, 2 read only) and
 * turns a code into a message. It creates a folder under the storage root only when the code is 0.
 */
package bys.libs.utils.storage;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
	public static String getErrorString(int intErrorIndex) {
		String lstrError=null;
		
		switch(intErrorIndex) {

		case 1:
			lstrError="SD Card is not mounted";
			break;

		case 2:
			lstrError="SD Card is read only";
			break;

		// Code 0 and any unknown code fall through, so the method returns null.
		case 0:
		}
		
		return lstrError;
	}
	
	public static int checkExternalStorage() {
		int intReturn;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			intReturn=0;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			intReturn=2;
		} else {
			// Any state other than mounted or read-only maps to 1.
			intReturn=1;
		}
		return intReturn;
	}
	public static File makeFolderInSDCard(String strFolderPath)
	{
	     File fileCreatedDir=null;
		if(checkExternalStorage()==0) { // if SD Card is mounted and writable
		     File fileSDCardRoot = Environment.getExternalStorageDirectory();
		     fileCreatedDir = new File(fileSDCardRoot, strFolderPath);
		     // The File is returned whether or not mkdirs succeeds; null means storage was not
		     // writable.
		     fileCreatedDir.mkdirs();
		}
		return fileCreatedDir;
	}
}
