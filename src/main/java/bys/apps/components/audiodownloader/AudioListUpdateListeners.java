/*
 * Callbacks for audio list updates, failed searches and network errors.
 */
package bys.apps.components.audiodownloader;

public interface AudioListUpdateListeners 
{
	void onUpdateAvailable();
	void onSearchFailed();
	void onNeworkError(String strError);
}
