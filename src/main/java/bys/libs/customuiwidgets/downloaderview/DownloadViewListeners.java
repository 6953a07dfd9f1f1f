/*
 * Callbacks reporting a download's status, start with total size, progress, finished file name,
 * and errors.
 */
package bys.libs.customuiwidgets.downloaderview;

public interface DownloadViewListeners 
{
	void onUpdateStatus(String string);
	void onDownloadDone(String strFileName);
	void onError(String string);
	void onDownloadStarted(int totalSize);
	void OnProgressUpdate(int currentSize);
}
