/*
 * Lists the audios an AudioListManager reports and lets each be streamed in the shared player or
 * downloaded into the folder from StorageUtil.makeFolderInSDCard. onCreate wires the player and
 * the list listener and only then calls CheckForUpdates. Each listener result runs on the UI
 * thread, where it either swaps the status text for a grid adapter or shows an error message. Rows
 * are built once and cached by the adapter, so a row keeps its download listener and progress
 * text. onDestroy destroys the player.
 */
package bys.widgets.lordvenkateshwara;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import bys.apps.components.audiodownloader.AudioListManager;
import bys.apps.components.audiodownloader.AudioListUpdateListeners;
import bys.customviews.adview.BYSAdView;
import bys.customviews.audioplayer.AudioPlayerListeners;
import bys.customviews.audioplayer.AudioPlayerView;
import bys.libs.customuiwidgets.downloaderview.DownloadViewListeners;
import bys.libs.customuiwidgets.downloaderview.FileDownloaderView;
import bys.libs.utils.storage.StorageUtil;

import java.io.File;
import java.util.List;

public class AudioListActivity extends Activity {
	private AudioListManager mAudioListManager;
	private AudioPlayerView audioPlayer;
	private TextView txtStatus;
	private GridView gridAudioList;
	private File mdirAppFolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list_layout);
		// Made once here and reused as the target directory of every download on this screen.
		mdirAppFolder = StorageUtil.makeFolderInSDCard(getString(R.string.app_name));
		txtStatus = (TextView) findViewById(R.id.txtStatus);
		gridAudioList = (GridView) findViewById(R.id.gridAudioList);

		audioPlayer = (AudioPlayerView) findViewById(R.id.AudioPlayer);
		// All player callbacks are left empty, so the screen reacts to none of the player's
		// events.
		audioPlayer.setAudioPlayerListener(new AudioPlayerListeners() {
			public void onPlayStarted(String strFileName) {
			}

			public void onPlayResumed() {
			}

			public void onPlayDone() {
			}

			public void onCurrentAudioPlayDone() {
			}

			public void onPause() {
			}

			public void onStop() {
			}

			public void onError(int what) {
			}

			public void onPositionChanged(int millisecond) {
			}
		});

		// the manager calls back from its worker threads
		txtStatus.setText(R.string.CheckingForAudio);
		mAudioListManager = new AudioListManager(this);
		mAudioListManager.setInfcAudioListUpdateListeners(new AudioListUpdateListeners() {
			public void onUpdateAvailable() {
				runOnUiThread(new Runnable() {
					public void run() {
						txtStatus.setVisibility(View.GONE);
						// Each update builds a fresh adapter from the manager's current list, so
						// rows cached by an earlier adapter are dropped and rebuilt.
						gridAudioList.setAdapter(new AudioListAdapter(mAudioListManager.getAudioInfoList()));
					}
				});
			}

			public void onSearchFailed() {
				showStatus(R.string.NoAudioFound);
			}

			public void onNeworkError(String strError) {
				showStatus(R.string.NetworkError);
			}
		});
		mAudioListManager.CheckForUpdates();

		((BYSAdView) findViewById(R.id.ad4)).LoadAd(this, 1, 1000);
	}

	/**
	 * The status text stays visible for these messages, as only onUpdateAvailable hides it.
	 */
	private void showStatus(final int intMessageId) {
		runOnUiThread(new Runnable() {
			public void run() {
				txtStatus.setText(intMessageId);
			}
		});
	}

	@Override
	protected void onDestroy() {
		audioPlayer.Destroy();
		super.onDestroy();
	}

	// a row is {title, desc, url, size, version}; each keeps its own view and download
	private View createItemView(final String[] strAudioInfo) {
		// Inflated with the grid as parent but not attached, so the grid's layout params apply and
		// getView can return the view itself.
		View view = getLayoutInflater().inflate(R.layout.audio_list_item, gridAudioList, false);
		((TextView) view.findViewById(R.id.txtTitle)).setText(strAudioInfo[0]);
		final TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
		txtDesc.setText(strAudioInfo[1]);
		((TextView) view.findViewById(R.id.txtSize)).setText(strAudioInfo[3]);

		view.findViewById(R.id.imgPlay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				audioPlayer.Play(strAudioInfo[2], strAudioInfo[0]);
			}
		});

		final FileDownloaderView viewDownloader = (FileDownloaderView) view.findViewById(R.id.viewDownloader);
		view.findViewById(R.id.imgDownload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved name is the url's last path segment, e.g. a url ending in
				// /audio/om.mp3 saves as om.mp3.
				viewDownloader.SetLocalFile(mdirAppFolder, Uri.parse(strAudioInfo[2]).getLastPathSegment());
				// Each tap installs a new listener, and all its updates write into this row's
				// description, which keeps the text because the row view is cached.
				viewDownloader.setOnDownloadDoneListener(new DownloadViewListeners() {
					public void onUpdateStatus(String string) {
						txtDesc.setText(string);
					}

					public void onDownloadDone(String strFileName) {
						txtDesc.setText(R.string.Downloaded);
					}

					public void onError(String string) {
						txtDesc.setText(string);
					}

					public void onDownloadStarted(int totalSize) {
					}

					public void OnProgressUpdate(int currentSize) {
						// The value is shown with a percent sign, e.g. 42 becomes "42%".
						txtDesc.setText(currentSize + "%");
					}
				});
				viewDownloader.StartDownloading(strAudioInfo[2]);
			}
		});
		return view;
	}

	private class AudioListAdapter extends BaseAdapter {
		private List<String[]> mlistAudioInfo;
		/**
		 * Filled lazily by getView; convertView is ignored so each row keeps its own downloader
		 * and listeners instead of being recycled for another position.
		 */
		private View[] mItemViews;

		AudioListAdapter(List<String[]> listAudioInfo) {
			mlistAudioInfo = listAudioInfo;
			mItemViews = new View[listAudioInfo.size()];
		}

		public int getCount() {
			return mlistAudioInfo.size();
		}

		public Object getItem(int position) {
			return mlistAudioInfo.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (mItemViews[position] == null)
				mItemViews[position] = createItemView(mlistAudioInfo.get(position));
			return mItemViews[position];
		}
	}
}
