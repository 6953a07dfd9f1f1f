/*
 * Fetches a list of audio entries from a server in two steps. First it gets router JSON, which is
 * cached under Key_ServerInfo in shared preferences and gives the server base URL under "url1".
 * Then it fetches an XML table of audio-info rows for a folder and an optional keyword.
 * CheckForUpdates, SearchWithKyeword and SearchInFolder all run the same task on a new thread, and
 * the last two first store their search value. The table arrives through the
 * XMLTableReceiveListener, which keeps it for getAudioInfoList and tells the registered listener
 * whether rows came back or the request failed.
 */
package bys.apps.components.audiodownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import bys.libs.utils.xmldownloader.XMLTableAdaptor;
import bys.libs.utils.xmldownloader.XMLTableReceiveListener;
import bys.widgets.lordvenkateshwara.R;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioListManager 
{
	static final String strTag = "AudioListManager";
	/**
	 * Raw router JSON text, loaded from preferences at construction; the router is queried only
	 * while this is empty.
	 */
	private String mstrRouterInfo = "";
	private JSONObject jsonRouterInfo = null;
	JSONObject mFoldersInfo = null;
	List<String[]> listAudioInfo = null;
	XMLTableAdaptor xmlTableAdaptor = null;
	AudioListUpdateListeners	mInfcAudioListUpdateListeners = null;
	Context 	mContext = null;
	private SharedPreferences 	settings;
	SharedPreferences.Editor	mEditor;
	Runnable m_taskCheckForUpdates = null;
	private CharSequence mstrSearchKeyword = "";
	private String	mstrFolderName = "";
	
	public AudioListManager(Context context) 
	{
		xmlTableAdaptor = new XMLTableAdaptor();
		mContext = context;
		// The preferences file is named by the AppIdentifier string resource and is private to the
		// app.
		settings = mContext.getSharedPreferences(mContext.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
		mEditor  = settings.edit();
		mstrRouterInfo = settings.getString("Key_ServerInfo", "");
		xmlTableAdaptor.setOnTableReceiveListener(new XMLTableReceiveListener()
		{
			@Override
			public void OnTableReceived (String table_name, List<String[]> table)
			{
				// The received table replaces the previous one, and getAudioInfoList hands out
				// this same reference.
				listAudioInfo = table;
				int lintAudioCount = listAudioInfo.size();
				Log.v(strTag, "Fetch Successful: Count = " + lintAudioCount);
				if (lintAudioCount > 0)
				{
					// The listener must be registered before any check starts, since every outcome
					// calls it.
					mInfcAudioListUpdateListeners.onUpdateAvailable();
				}
				else
				{
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("Key_ServerInfo", "");
					editor.commit();
					mInfcAudioListUpdateListeners.onSearchFailed();
				}
			}
			
			@Override
			public void OnError (String error)
			{
				// as for an empty list: the router is asked again next time
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("Key_ServerInfo", "");
				editor.commit();
				mInfcAudioListUpdateListeners.onNeworkError(error);
			}
		});

		m_taskCheckForUpdates = new Runnable()
		{
			// one check at a time: the router info and the table are shared by the threads that run it
			@Override
			public synchronized void run ()
			{
				String strVersion = Build.VERSION.SDK_INT + "";

				// The query carries the SDK level and package name, e.g. SDK 30 gives
				// "/server_info.php?version=30&package=" plus the package.
				if (mstrRouterInfo.length() == 0)
					mstrRouterInfo = HttpUtils.getContents(mContext.getString(R.string.RouterUrl) + "/server_info.php?version=" + strVersion + "&package=" + mContext.getPackageName());

				try
				{
					jsonRouterInfo = new JSONObject(mstrRouterInfo);
					// Requiring a "router" key is the validity test: only a response that parses
					// and has it is cached below, otherwise the cache is emptied.
					String strRouter = jsonRouterInfo.getString("router");
					Log.v("", "strRouter: " + strRouter);
					mEditor.putString("Key_ServerInfo", mstrRouterInfo);
				}
				catch(Exception e)
				{
					jsonRouterInfo = null;
					mEditor.putString("Key_ServerInfo", "");
				}
				// Persists either outcome before the table request goes out.
				mEditor.commit();
				if (jsonRouterInfo != null)
				{
					String strAudioServerUrl = null;
					try
					{
						strAudioServerUrl = jsonRouterInfo.getString("url1");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// A router response without "url1" is reported as a network error, with
						// the raw response as the message.
						mInfcAudioListUpdateListeners.onNeworkError(mstrRouterInfo);
						return;
					}
					// the searched folder (the app's own by default) and keyword
					String audios_list_url = strAudioServerUrl + "/?folder=" + (mstrFolderName.length() > 0 ? mstrFolderName : mContext.getPackageName());
					if (mstrSearchKeyword.length() > 0)
						audios_list_url += "&keyword=" + Uri.encode(mstrSearchKeyword.toString());
					// Rows are read from audio-info elements carrying these five fields.
					String[] strExpectedFileds = {"title", "desc", "url", "size", "version"};
					xmlTableAdaptor.setExpectedFields("audio-info", strExpectedFileds);
					Log.v(strTag, "Fetching: " + audios_list_url);
					xmlTableAdaptor.FetchTable(audios_list_url);
				}
				else
					mInfcAudioListUpdateListeners.onNeworkError(mstrRouterInfo);
			}
		};
	}
	
	public List<String[]>	getAudioInfoList()
	{
		return listAudioInfo;
	}
	
	public void setInfcAudioListUpdateListeners(AudioListUpdateListeners infcAudioListUpdateListeners)
	{
		this.mInfcAudioListUpdateListeners = infcAudioListUpdateListeners;
	}

	public void CheckForUpdates()
	{
		new Thread(m_taskCheckForUpdates).start();
	}

	/**
	 * The keyword stays in effect for later checks until replaced; an empty one drops the keyword
	 * parameter.
	 */
	public void SearchWithKyeword(CharSequence keyword)
	{
		mstrSearchKeyword = keyword;
		new Thread(m_taskCheckForUpdates).start();
	}

	public void SearchInFolder(String strFolder)
	{
		// The folder stays in effect for later checks; an empty name falls back to the package
		// name.
		mstrFolderName = strFolder;
		new Thread(m_taskCheckForUpdates).start();
	}


	private class RandomGenerator extends Random
	{
		private static final long serialVersionUID = 1L;

		public int nextInt(int L_limit, int U_limit)
		{
			return nextInt(U_limit-L_limit+1)+L_limit;
		}
	}
}
