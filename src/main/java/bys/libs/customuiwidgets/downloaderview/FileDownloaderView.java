/*
 * A progress-bar view that runs a file download through one of two services, chosen once in the
 * constructor by comparing the platform API level with 8. Above 8 it uses
 * AndroidDownloaderService; otherwise it uses CustomDownloaderService, and the other service stays
 * null. Every public method forwards to whichever service exists. StartDownloading starts the
 * download and posts a task on the view's Handler. That task polls the downloaded size every 750
 * ms, widens layoutProgress in proportion, and reports percentages to the listener. The listener
 * must therefore be set before a download starts.
 */
package bys.libs.customuiwidgets.downloaderview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import bys.widgets.lordvenkateshwara.R;

import java.io.File;

public class FileDownloaderView extends LinearLayout {

	Handler mHandler = new Handler();
	Runnable m_taskPrgressBarUpdater = null;
	DownloadViewListeners onDownloadViewListener = null;
	private String mstrLocalFileName;
	/**
	 * Build.VERSION.SDK holds the API level as a string. Parsing it once fixes which branch every
	 * method below takes.
	 */
	private int mintSDKVersion = Integer.parseInt(Build.VERSION.SDK);
	private int mintMaxAllowedVersion = 8; // means min required version is 2.3
	private LinearLayout layoutProgress;
	private Display display;
	/**
	 * Display density, used to turn a 10 dp margin into pixels in checkIfPartiallyDownloaded.
	 */
	private float mfltScale;

	private AndroidDownloaderService ads;
	private CustomDownloaderService cds;

	public FileDownloaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.downloader_view_layout, this);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();

		mfltScale = context.getResources().getDisplayMetrics().density;

		// Only one service is created here, so each method that touches ads or cds must repeat
		// this same test.
		if (mintSDKVersion > mintMaxAllowedVersion) {
			ads = new AndroidDownloaderService(context);
		} else {
			cds = new CustomDownloaderService(context);
		}

		// Self-rescheduling poller that keeps the bar and the listener in step with the active
		// service.
		m_taskPrgressBarUpdater = new Runnable() {
			public void run() {
				long lngDownloadedSize = getCurrentDownlaodedSize();
				// A size of -1 means nothing is known yet, so the bar is left alone and the poll
				// is retried in 750 ms.
				if(lngDownloadedSize == -1) {
					FileDownloaderView.this.mHandler.postAtTime(this,
							SystemClock.uptimeMillis() + 750);
				} else {
					int intTotalFileSize = getTotalFileSize();
	
					LinearLayout.LayoutParams lparamsPot = (LinearLayout.LayoutParams) layoutProgress
							.getLayoutParams();
	
					// A zero total is skipped so the divisions below cannot divide by zero.
					// Example: 300 of 1200 bytes on a 400 px wide view gives a width of 100 and
					// 25%.
					if (intTotalFileSize!=0 && !IsDownloadStopped()) {
						lparamsPot.width = (int) (getWidth() * ((float) lngDownloadedSize/intTotalFileSize));
						layoutProgress.setLayoutParams(lparamsPot);
						// Only 0 to 99 are passed on, so a finished download is never reported as
						// 100 through OnProgressUpdate.
						int intPercentProgress = (int) ((100 * lngDownloadedSize)/ intTotalFileSize);
						if (intPercentProgress >= 0 && intPercentProgress < 100) {
							onDownloadViewListener
									.OnProgressUpdate(intPercentProgress);
						}
					}
					// The loop ends by not posting again once the service reports the download as
					// stopped.
					if (!IsDownloadStopped()) {
						FileDownloaderView.this.mHandler.postAtTime(this,
								SystemClock.uptimeMillis() + 750);
					}
				}
			}
		};

	}

	public void setOnDownloadDoneListener(DownloadViewListeners listener) {
		this.onDownloadViewListener = listener;
		if (mintSDKVersion > mintMaxAllowedVersion) {
			ads.setOnDownloadDoneListener(listener);
		} else {
			cds.setOnDownloadDoneListener(listener);
		}

	}

	public void StopDownloading() {
		// Pending polls are removed first so the poller cannot run against a stopped service.
		mHandler.removeCallbacks(m_taskPrgressBarUpdater);
		if (mintSDKVersion > mintMaxAllowedVersion) {
			ads.stopDownload(); 
		} else {
			cds.stopDownload();
		}

	}

	public void SetLocalFile(File dirAppDirectory, String strLocalFileName) {
		mstrLocalFileName = strLocalFileName;
		if (mintSDKVersion > mintMaxAllowedVersion) {
			ads.setLocalFile(dirAppDirectory, strLocalFileName);
		} else {
			cds.setLocalFile(dirAppDirectory, strLocalFileName);
		}
	}

	public boolean IsDownloading() {
		if (mintSDKVersion > mintMaxAllowedVersion) {
			return ads.isDownloading();
		} else {
			return cds.isDownloading();
		}
	}

	public boolean IsDownloadStopped() {
		if (mintSDKVersion > mintMaxAllowedVersion) {
			return ads.isDownloadStopped();
		} else {
			// The custom service has no stopped flag, so any state that is not downloading counts
			// as stopped.
			return !cds.isDownloading();
		}
	}

	public void StartDownloading(String strFileUrl) {
		if (mintSDKVersion > mintMaxAllowedVersion) {
			ads.startDownload(strFileUrl);
		} else {
			cds.startDownload(strFileUrl);
		}
		// The first poll runs after 500 ms; after that the poller reschedules itself.
		mHandler.postAtTime(m_taskPrgressBarUpdater, SystemClock
				.uptimeMillis() + 500);
	}

	public int checkIfPartiallyDownloaded(File fileAudio, int intTotalFileSize) {
		int intPartiallyDownloadedSize = 0;
		// only the custom service leaves fragments; the phone's download manager keeps its own
		if (mintSDKVersion <= mintMaxAllowedVersion) {
			// Only the custom service is asked about an existing partial file; on the other branch
			// the result stays 0.
			intPartiallyDownloadedSize = cds.getPartiallyDownloaded(fileAudio,
					intTotalFileSize);
		}

		LinearLayout.LayoutParams lparamsPot = (LinearLayout.LayoutParams) layoutProgress
				.getLayoutParams();

		if(intTotalFileSize!=0) {
			// This width is based on the screen width minus 10 dp, not the view width. Example: a
			// 480 px screen at density 1.5 gives 465 px, so a half-downloaded file gets 232 px.
			lparamsPot.width = (int)( (display.getWidth()-Math.round(10*mfltScale))  * ((float) intPartiallyDownloadedSize/intTotalFileSize));
			layoutProgress.setLayoutParams(lparamsPot);
		}

		return intPartiallyDownloadedSize;
	}

	public String getFileName() {
		return mstrLocalFileName;
	}

	private int getTotalFileSize() {
		if (mintSDKVersion > mintMaxAllowedVersion) {
			return ads.getTotalFileSize();
		} else {
			return cds.getTotalFileSize();
		}

	}

	private int getCurrentDownlaodedSize() {
		if (mintSDKVersion > mintMaxAllowedVersion) {
			return ads.getCurrentDownlaodedSize();
		} else {
			return cds.getCurrentDownlaodedSize();
		}

	}

}
