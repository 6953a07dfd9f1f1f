/*
 * Callbacks for a lyric download's start, error message, saved file path and status text.
 */
package bys.customviews.lyricview;

public interface LyricDownloadViewListeners {
	public void onDownloadStarted();

	public void onError(String strErrorMessage);

	public void onDownloadDone(String strDownloadedFilePath);
	
	public void onUpdateStatus(String strStatus);
	
}
