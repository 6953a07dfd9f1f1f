/*
 * Downloads a lyric file over HTTP into a ".tmp" file and shows progress by widening an inner
 * layout. StartDownloading runs StartFragmnetsDownload on a new thread. That method first learns
 * the size through startDownloadSetup, then hands it to a FragmentDownloader, which resumes from
 * any existing .tmp bytes with a Range request and copies the stream on a second thread. The
 * progress runnable is posted through mHandler, so it runs on that handler's looper while the
 * worker threads only add to a synchronized byte count. Results reach the listener as
 * onDownloadDone with the final path or as onError with a message.
 */
package bys.customviews.lyricview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import bys.widgets.lordvenkateshwara.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class LyricDownloaderView extends LinearLayout {
	private String mstrFileUrl;
	private String mstrLocalFileName;
	/**
	 * Parsed in startDownloadSetup and reused by FragmentDownloader for its ranged request, so
	 * setup must run before any fragment connection.
	 */
	private URL mUrl = null;

	Runnable m_taskFileDownloader = null;
	Runnable m_taskPrgressBarUpdater = null;
	Runnable m_taskRetryDownloading = null;
	boolean mblnDownloading = false;

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * view; runnables posted from the download threads run there, which lets the progress runnable
	 * change layout params.
	 */
	Handler mHandler = new Handler();

	int mintRetryCount = 0;

	LyricDownloadViewListeners mDownloadViewListener = null;
	/**
	 * Byte length reported by the size probe; the exact size the .tmp file has to reach for the
	 * download to count as complete.
	 */
	long mintTotalFileSize = 0;

	int mintFragmentCompletedCount = 0;
	int mintFragmentFailedCount = 0;

	long mintStartMiliSecond = 0;

	int mintViewWidth = 0;

	private LinearLayout layoutProgress;
	File mdirDownloadDir = null;

	/**
	 * This constructor does not inflate the layout, so layoutProgress stays null; the progress
	 * runnable relies on the two-argument constructor.
	 */
	public LyricDownloaderView(Context context) {
		super(context);
	}

	public LyricDownloaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.downloader_view_layout, this);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
	}

	/**
	 * Opens a GET connection and connects it, returning null if opening, setting the method or
	 * connecting fails. A Range header is sent only for a positive end offset (bytes=start-end) or
	 * a positive start with end 0 (bytes=start-), so 0,0 asks for the whole file and start 4000,
	 * end 0 sends bytes=4000-.
	 */
	private HttpURLConnection EstablishUrlConnection(URL url, long intStartOffset,
			long intEndOffset) {

		HttpURLConnection urlConnection = null;

		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.e("", "Failed to open Connection StartOffset = " + intStartOffset
					+ "End Offset = " + intEndOffset);
			e.printStackTrace();
			return null;
		}

		try {
			urlConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			Log.e("", "Failed to set Get Request StartOffset = " + intStartOffset
					+ "End Offset" + intEndOffset);
			e.printStackTrace();
			return null;
		}

		urlConnection.setDoOutput(true);

		if (intStartOffset >= 0 && intEndOffset > 0) {
			urlConnection.setRequestProperty("Range", "bytes=" + intStartOffset + "-"
					+ intEndOffset);
		} else if (intStartOffset > 0 && intEndOffset == 0) {
			urlConnection.setRequestProperty("Range", "bytes=" + intStartOffset + "-");
		}

		// Create new connection

		try {
			// Bounds only the connect phase to 30 seconds; reads keep the connection's default
			// timeout.
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();
		} catch (IOException e) {
			Log.e("", "Failed to Connect: StartOffset = " + intStartOffset
					+ ", End Offset" + intEndOffset);
			e.printStackTrace();
			urlConnection = null;
		}
		return urlConnection;
	}

	public void setOnDownloadDoneListener(LyricDownloadViewListeners listener) {
		mDownloadViewListener = listener;
	}

	/**
	 * Raises the fragment's stop flag, which the copy loop checks after each read, and drops
	 * pending runnables; the copy thread then closes its streams and skips its completion
	 * callbacks.
	 */
	public void StopDownloading() {

		if (fragmentDownloader != null)
			fragmentDownloader.AbortDownnload();

		mHandler.removeCallbacks(m_taskFileDownloader);
		mHandler.removeCallbacks(m_taskRetryDownloading);
		mHandler.removeCallbacks(m_taskPrgressBarUpdater);
		mblnDownloading = false;
	}

	public void SetLocalFile(File dirAppDirectory, String strLocalFileName) {
		mstrLocalFileName = strLocalFileName;

		Log.i("Local filename:", mstrLocalFileName);

		mdirDownloadDir = dirAppDirectory;

	}

	public boolean IsDownloading() {
		return mblnDownloading;
	}

	/**
	 * The work runs on a new thread because it opens network connections; the listener must be set
	 * beforehand, since setup reports status through it.
	 */
	public void StartDownloading(String strFileUrl) {

		mstrFileUrl = strFileUrl;

		mblnDownloading = true;

		Log.i("", "Downloading From: " + strFileUrl);

		m_taskFileDownloader = new Runnable() {
			public void run() {
				// start timer
				mintStartMiliSecond = SystemClock.uptimeMillis();
				StartFragmnetsDownload();
			}
		};
		new Thread(m_taskFileDownloader).start();
	}

	/**
	 * Probes the whole file without a Range header to learn its length. Returns false after
	 * reporting an error when the URL is malformed, the connection fails, or the length is unknown
	 * (-1) or under 500 bytes; otherwise it announces onDownloadStarted.
	 */
	private boolean startDownloadSetup() {
		HttpURLConnection urlConnection = null;

		try {
			
			mDownloadViewListener.onUpdateStatus("Connecting...");
			
			mUrl = new URL(mstrFileUrl);

			urlConnection = EstablishUrlConnection(mUrl, 0, 0);
			Log.i("", "Connection Established: " + urlConnection);

		} catch (MalformedURLException e) {

			e.printStackTrace();
			if (mDownloadViewListener != null) {
				mDownloadViewListener.onError("Invalid URL");
			}
			return false;
		}

		mintTotalFileSize = 0;
		if (urlConnection != null) {
			// get the file size
			mintTotalFileSize = urlConnection.getContentLength();
			urlConnection.disconnect();
			if (mintTotalFileSize == -1) {
				mDownloadViewListener.onError("Weak / No Internet connection");
				return false;
			} else if (mintTotalFileSize < 500) {
				mDownloadViewListener.onError("File not accessible");
				return false;
			}

			if (mDownloadViewListener != null) {
				mDownloadViewListener.onDownloadStarted();
			}

			Log.i("", "Total Download Size = " + mintTotalFileSize);

		} else {
			mDownloadViewListener.onError("Failed to connect");
			return false;
		}

		return true;

	}

	FragmentDownloader fragmentDownloader = null;

	/**
	 * Resets the counters, probes the size, then builds the progress runnable and the
	 * FragmentDownloader; the runnable reads fragmentDownloader, so the fragment object must exist
	 * before the runnable first fires.
	 */
	private void StartFragmnetsDownload() {

		mintFragmentCompletedCount = 0;
		mintFragmentFailedCount = 0;

		mintRetryCount = 0;

		if (startDownloadSetup() == false) {
			mblnDownloading = false;
			return;
		}

		m_taskPrgressBarUpdater = new Runnable() {
			public void run() {

				long lngDownloadedSize = fragmentDownloader
						.getFragmentCurrentSize();

				LinearLayout.LayoutParams lparamsPot = (LinearLayout.LayoutParams) layoutProgress
						.getLayoutParams();

				if (mintTotalFileSize != 0) {
					// Width follows the downloaded share: for a 400 px wide view with 2500 of
					// 10000 bytes it becomes 400 * 0.25 = 100 px, and bytes already in the .tmp
					// file count toward that share.
					lparamsPot.width = (int) (getWidth() * ((float) lngDownloadedSize / mintTotalFileSize));
					layoutProgress.setLayoutParams(lparamsPot);
				}
				// Reposts itself every 750 ms until StopDownloading or the copy thread removes it.
				mHandler.postAtTime(this, SystemClock.uptimeMillis() + 750);
			}
		};

		fragmentDownloader = new FragmentDownloader();
		fragmentDownloader.setCalculatedFragmentSize(mintTotalFileSize);
		fragmentDownloader.StartDownnload();
		// done, or failed, without starting its thread
		if (fragmentDownloader.m_taskFileFragmentDownloader == null)
			mblnDownloading = false;

	}

	/**
	 * Owns the .tmp file and the single ranged connection; the progress runnable reads the byte
	 * count on the handler's thread while the copy thread adds to it, hence the synchronized
	 * accessors.
	 */
	private class FragmentDownloader {

		HttpURLConnection urlConnection = null;
		File file = null;

		volatile boolean blnStop = false;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;

		Runnable m_taskFileFragmentDownloader = null;

		long lngFragmentPredownloadedSize = 0;
		long lngFragmentCurrentSize = 0;
		long lngFragmentTotalSize = 0;

		public FragmentDownloader() {

			lngFragmentCurrentSize = 0;
			lngFragmentPredownloadedSize = 0;

			file = new File(mdirDownloadDir, mstrLocalFileName + ".tmp");

			// Bytes left by an earlier interrupted run are kept, and the request resumes after
			// them.
			if (file.exists()) {
				lngFragmentPredownloadedSize = file.length();
			}

		}

		public synchronized long getFragmentCurrentSize() {

			return lngFragmentCurrentSize + lngFragmentPredownloadedSize;
		}

		public void setCalculatedFragmentSize(long lngSize) {
			lngFragmentTotalSize = lngSize;

		}

		public synchronized void addToFragmentCurrentSize(long alngFragmentCurrentSize) {
			lngFragmentCurrentSize += alngFragmentCurrentSize;
		}

		// the finished .tmp file takes the lyric's own name
		private void RenameDownloadedFile() {
			File renameFile = new File(file.getAbsolutePath().replace(".tmp", ""));
			if (file.renameTo(renameFile))
				mDownloadViewListener.onDownloadDone(renameFile.getAbsolutePath());
			else
				mDownloadViewListener.onError("FatalError");
		}

		/**
		 * Compares the expected total with the bytes already on disk: more on disk deletes the
		 * file as corrupt, an equal count leaves only the rename, and fewer requests the rest from
		 * the existing length. For a 10000-byte file with 4000 on disk it sends bytes=4000- and
		 * expects a content length of 6000; any other length deletes the .tmp file.
		 */
		public void StartDownnload() {

			if (lngFragmentTotalSize < lngFragmentPredownloadedSize) {
				// delete the fragment
				Log.e("Fatal Error: 1",
						"Something wrong with the download. Deleting this fragment");
				file.delete();
				mDownloadViewListener.onError("Fator Error");

			} else if (lngFragmentTotalSize == lngFragmentPredownloadedSize) {
				Log.v("Fragment already downloaded",
						"File already downloaded " + lngFragmentPredownloadedSize);
				RenameDownloadedFile();

			} else {

				urlConnection = EstablishUrlConnection(mUrl,
						lngFragmentPredownloadedSize, 0);

				if (urlConnection == null) {
					mDownloadViewListener.onError("Connection Failure");
					return;
				} else {

					if (lngFragmentTotalSize != lngFragmentPredownloadedSize
							+ urlConnection.getContentLength()) {
						// delete the fragment
						Log.v("Fatal Error: 2",
								"Something wrong with the download. Deleting this fragment");
						urlConnection.disconnect();
						file.delete();
						mDownloadViewListener.onError("FatalError");
						return;
					}

				}

				try {
					inputStream = urlConnection.getInputStream();
				} catch (IOException e1) {
					e1.printStackTrace();
					urlConnection.disconnect();
					mDownloadViewListener.onError("Connection Failure");
					return;
				}

				try {
					// Append mode, so new bytes land after the resumed portion.
					fileOutput = new FileOutputStream(file, true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					urlConnection.disconnect();
					mDownloadViewListener.onError("Connection Failure");
					return;
				}

				m_taskFileFragmentDownloader = new Runnable() {
					public void run() {
						Log.v("Fragment Downloader ", "Calling.. StartDownloadThread ");
						StartDownloadThread();
					}
				};
				new Thread(m_taskFileFragmentDownloader).start();
			}
		}

		/**
		 * Copies the stream in 1 KB chunks and adds each chunk to the running count. The stop flag
		 * is tested after each read, so a chunk read after an abort is dropped rather than
		 * written.
		 */
		private void StartDownloadThread() {

			blnStop = false;

			int bufferLength = 0;

			byte[] buffer = new byte[1024];

			// The first progress update comes 500 ms after copying starts.
			mHandler.postAtTime(m_taskPrgressBarUpdater, SystemClock.uptimeMillis() + 500);

			try {

				while ((bufferLength = inputStream.read(buffer)) > 0
						&& blnStop == false) {
					fileOutput.write(buffer, 0, bufferLength);
					addToFragmentCurrentSize(bufferLength);
				}

				fileOutput.flush();
				fileOutput.close();

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.removeCallbacks(m_taskPrgressBarUpdater);
				mblnDownloading = false;
				mDownloadViewListener.onError("Connection Failure");
				return;
			} finally {
				try {
					fileOutput.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConnection.disconnect();
			}

			mHandler.removeCallbacks(m_taskPrgressBarUpdater);
			mblnDownloading = false;

			// An aborted copy reports nothing and leaves the partial .tmp file for a later resume.
			if (blnStop == false) {

				Log.v("Download done ", " " + lngFragmentCurrentSize);

				// Success needs the disk total to match the expected size exactly; an overshoot
				// deletes the file.
				if (lngFragmentTotalSize == lngFragmentCurrentSize
						+ lngFragmentPredownloadedSize) {
					RenameDownloadedFile();
				} else if (lngFragmentTotalSize > lngFragmentCurrentSize
						+ lngFragmentPredownloadedSize) {
					// keep the partial file so the download can resume
					Log.v("Incomplete Download ", "Download Stopped in middle");
					mDownloadViewListener.onError("Connection Failure");
				} else {

					// delete the fragment
					Log.v("Fatal Error: 3",
							"Something wrong with the download. Deleting this fragment");
					file.delete();
					mDownloadViewListener.onError("FatalError");
				}
			}

		}

		public void AbortDownnload() {
			Log.v("Fragment Downloader ", "StopDownload");
			blnStop = true;
		}
	}
}
