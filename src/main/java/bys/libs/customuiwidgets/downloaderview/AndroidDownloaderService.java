/*
 * Wraps the Android DownloadManager to fetch one URL into a file and report progress to a
 * DownloadViewListeners. setLocalFile must come before startDownload, because it supplies the
 * destination directory, the file name and the request title. startDownload enqueues the request,
 * filters a reusable query by its id and polls every 500 ms until a positive total size is read,
 * then calls onDownloadStarted. Later progress, completion and failure are reported only by
 * getCurrentDownlaodedSize, which reads bytes so far and status and updates the two state flags.
 */
package bys.libs.customuiwidgets.downloaderview;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

public class AndroidDownloaderService {
	/**
	 * Holds -1 while the size is unknown after startDownload, and 0 before any start.
	 */
	private int mintTotalFileSize = 0;
	private boolean mblnDownloading;
	private Handler mHandler = new Handler();
	private Runnable m_taskWatchForDownloadStarted = null;
	/**
	 * True before any start and after a failure, pause or success.
	 */
	private boolean mblnDownloadStopped = true;
	private long downloadRequestId;
	private DownloadManager dm;
	private String mstrLocalFileName;

	DownloadViewListeners onDownloadViewListener = null;
	File mdirDownloadDir = null;
	private Context mContext;
	DownloadManager.Query dmQuery = new DownloadManager.Query();

	public AndroidDownloaderService(Context context) {
		mContext = context;
	}

	public void startDownload(String strUrl) {
		mblnDownloadStopped = false;
		mblnDownloading = false;
		// -1 marks the size as unknown for the polling task.
		mintTotalFileSize = -1;
		dm = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		try {
			Uri uri = Uri.parse(strUrl);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(mstrLocalFileName);
			final File f = new File(mdirDownloadDir, mstrLocalFileName);
			request.setDestinationUri(Uri.fromFile(f));
			downloadRequestId = dm.enqueue(request);
			// This filter is reused by both the polling task and getCurrentDownlaodedSize.
			dmQuery.setFilterById(downloadRequestId);

			m_taskWatchForDownloadStarted = new Runnable() {
				@Override
				public void run() {
					Cursor cursor = dm.query(dmQuery);
					cursor.moveToFirst();
					// The size is read only while it is unknown, so onDownloadStarted fires at
					// most once per poll chain.
					if (mintTotalFileSize < 0) {
						mintTotalFileSize = cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						if (mintTotalFileSize > 0) {
							onDownloadViewListener
									.onDownloadStarted(mintTotalFileSize);
							mblnDownloading = true;
							Log.v("", "onDownloadStarted " + mintTotalFileSize);
						}
					}
					int status = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
					// A failure reports a status message and then falls through to the paused
					// case, marking the download stopped and ending the polling.
					case DownloadManager.STATUS_FAILED:
						onDownloadViewListener.onUpdateStatus("Download Failed!!!");
					case DownloadManager.STATUS_PAUSED:
						mblnDownloading = false;
						mblnDownloadStopped = true;
						cursor.close();
						break;
					case DownloadManager.STATUS_PENDING:
					case DownloadManager.STATUS_RUNNING:
					// A size read as 0 leaves the field at 0, so polling ends without
					// onDownloadStarted.
					default:
						cursor.close();
						// keep polling until the total size is known
						if (mintTotalFileSize == -1) {
							mHandler.postAtTime(this, SystemClock.uptimeMillis() + 500);
						}
					}
				}
			};
			// The first poll runs 500 ms after the enqueue.
			mHandler.postAtTime(m_taskWatchForDownloadStarted,SystemClock.uptimeMillis() + 500);

		} catch (Exception e) {
			// Any exception while parsing the URL, building the request or enqueueing is reported
			// through onError.
			onDownloadViewListener.onError("Failed to download");
			mblnDownloading = false;
			e.printStackTrace();
		}
	}

	public void setOnDownloadDoneListener(DownloadViewListeners listener) {
		onDownloadViewListener = listener;
	}

	public void setLocalFile(File dirAppDirectory, String strLocalFileName) {
		mdirDownloadDir = dirAppDirectory;
		mstrLocalFileName = strLocalFileName;
	}

	public boolean isDownloading() {
		return mblnDownloading;
	}

	public boolean isDownloadStopped() {
		return mblnDownloadStopped;
	}

	public void stopDownload() {
	}

	public String getFileName() {
		return mstrLocalFileName;
	}

	public int getCurrentDownlaodedSize() {
		// Needs a prior startDownload, because dm and the query filter are set there.
		Cursor cursor = dm.query(dmQuery);
		if (cursor != null) {
			cursor.moveToFirst();
			int lngDownloadedSize;
			int status;
			try {
				lngDownloadedSize = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				status = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				// If a column read fails, the cursor is closed and -1 is returned.
				return -1;
			}
			switch (status) {
			case DownloadManager.STATUS_FAILED:
				// An error is reported and control falls through to set the stopped flags.
				onDownloadViewListener.onError("Download interrupted !!!");
			case DownloadManager.STATUS_PAUSED:
				mblnDownloading = false;
				mblnDownloadStopped = true;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// Fires on every call that sees the successful status, not just the first.
				onDownloadViewListener.onDownloadDone(mstrLocalFileName);
				mblnDownloading = false;
				mblnDownloadStopped = true;
				break;
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
			default:
			}
			// Returns the bytes downloaded so far whatever the status.
			return lngDownloadedSize;
		}
		return -1;
	}

	public int getTotalFileSize() {
		return mintTotalFileSize;
	}

}
