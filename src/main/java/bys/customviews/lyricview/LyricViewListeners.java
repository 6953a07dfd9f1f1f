/*
 * Callback interface whose implementers receive a presented-lyric position or an integer error
 * code.
 */
package bys.customviews.lyricview;

public interface LyricViewListeners {
	public void onLyricPresented(int iPosition);
	public void onError(int iErrorCode);
}
