/*
 * Declares callbacks for audio playback events, passing the started file's name, an error code, or
 * the position in milliseconds.
 */
package bys.customviews.audioplayer;

public interface AudioPlayerListeners 
{
	void onPlayStarted(String strFileName);

	void onPlayResumed();
	
	void onPlayDone();
	
	void onCurrentAudioPlayDone();

	void onPause();
	
	void onStop();
	
	void onError(int what);

	void onPositionChanged(int millisecond);
}
