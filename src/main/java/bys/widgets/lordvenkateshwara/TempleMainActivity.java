/*
 * Runs the temple screen: tapping the god image cycles through the god pictures, bells and conch
 * play sounds, the aarti and flower views animate, and an audio player drives a lyric slideshow.
 * Settings are read from the shared preferences file named by R.string.AppIdentifier, which the
 * settings and licence screens also write. Every listener is wired before the first Play, so the
 * first onPlayStarted already finds the lyric view ready. A lyric missing beside an audio file is
 * fetched from the server URL stored under Key_ServerInfo. When the download finishes, the
 * slideshow restarts at the player's current time.
 */
package bys.widgets.lordvenkateshwara;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import bys.customviews.aartiview.AartiView;
import bys.customviews.adview.BYSAdView;
import bys.customviews.audioplayer.AudioPlayerListeners;
import bys.customviews.audioplayer.AudioPlayerView;
import bys.customviews.flowershowerview.FlowerShowerView;
import bys.customviews.lyricview.LyricDownloadViewListeners;
import bys.customviews.lyricview.LyricDownloaderView;
import bys.customviews.lyricview.LyricView;
import bys.customviews.lyricview.LyricViewListeners;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TempleMainActivity extends Activity {
	private ImageView imgGodImage;
	/**
	 * Offset from TempleInfo.intResIdFirstImage, kept in 0..intImageCount-1, so the god image
	 * resources must have consecutive ids. With a count of 3, index 2 wraps: (2+1)%3 = 0, back to
	 * the first image.
	 */
	private int mintGodImageIndex = 0;
	private AartiView viewAarti;
	private AudioPlayerView audioPlayerView;
	private LyricView lyricView;
	private LyricDownloaderView lyricDownloaderView;
	/**
	 * Opened once in onCreate but read at each use, so a changed setting takes effect without
	 * recreating the activity.
	 */
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temple_main_layout);
		settings = getSharedPreferences(getString(R.string.AppIdentifier), MODE_PRIVATE);

		imgGodImage = (ImageView) findViewById(R.id.imsGodImage);
		imgGodImage.setImageResource(TempleInfo.intResIdFirstImage);
		imgGodImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mintGodImageIndex = (mintGodImageIndex + 1) % TempleInfo.intImageCount;
				imgGodImage.setImageResource(TempleInfo.intResIdFirstImage + mintGodImageIndex);
			}
		});

		// One listener serves both bell images.
		OnClickListener bellListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.bell);
				// Read on every tap rather than cached, so switching vibration off in settings
				// applies at once.
				if (!settings.getBoolean("Key_DisableBellVibration", false))
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
			}
		};
		findViewById(R.id.imgBellLeft).setOnClickListener(bellListener);
		findViewById(R.id.imgBellRight).setOnClickListener(bellListener);
		findViewById(R.id.btnSankh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.shankh);
			}
		});
		// Each call creates its own MediaPlayer, so with both settings off the bell and conch
		// start together.
		if (!settings.getBoolean("Key_DisableStartupBell", false))
			playSound(R.raw.bell);
		if (!settings.getBoolean("Key_DisableShankhnad", false))
			playSound(R.raw.shankh);

		viewAarti = (AartiView) findViewById(R.id.viewAarti);
		viewAarti.setAartiRadius(60);
		viewAarti.setStandHeight(100);
		viewAarti.setLeftMargin(10);
		viewAarti.Initialize(this);

		FlowerShowerView viewFlowerShower = (FlowerShowerView) findViewById(R.id.viewFlowerShower);
		viewFlowerShower.setMargin(20, 10);
		// 15 is the number of flowers handed to the shower view, after its margins are set.
		viewFlowerShower.initializeFlowers(15);

		lyricView = (LyricView) findViewById(R.id.lyricView);
		lyricView.setLyricViewerListener(new LyricViewListeners() {
			public void onLyricPresented(int iPosition) {
			}

			public void onError(int iErrorCode) {
			}
		});

		lyricDownloaderView = (LyricDownloaderView) findViewById(R.id.lyricDownlaoderView);
		lyricDownloaderView.setOnDownloadDoneListener(new LyricDownloadViewListeners() {
			public void onDownloadStarted() {
			}

			public void onError(String strErrorMessage) {
			}

			// called on the download's own thread
			public void onDownloadDone(final String strDownloadedFilePath) {
				// The view may only be touched on the UI thread. Restarting the slideshow at the
				// player's current time keeps the lyric lines in step with audio that has already
				// been playing during the download.
				runOnUiThread(new Runnable() {
					public void run() {
						lyricView.setLyricFile(strDownloadedFilePath);
						lyricView.startLyricSlideShowAt(audioPlayerView.getCurrentTime());
					}
				});
			}

			public void onUpdateStatus(String strStatus) {
			}
		});

		audioPlayerView = (AudioPlayerView) findViewById(R.id.audioPlayerView);
		audioPlayerView.setAudioPlayerListener(new AudioPlayerListeners() {
			public void onPlayStarted(String strFileName) {
				// The lyric lives beside the audio file with ".lyr" in place of ".mp3". For
				// example, .../Govinda_Namalu.mp3 gives .../Govinda_Namalu.lyr. String.replace
				// changes every ".mp3" in the path.
				File fileLyric = new File(strFileName.replace(".mp3", ".lyr"));
				if (!fileLyric.exists())
					downloadLyric(fileLyric);
				// Set even while a download has only just started; onDownloadDone sets the same
				// path again once the file exists.
				lyricView.setLyricFile(fileLyric.getAbsolutePath());
				lyricView.startLyricSlideShowAt(audioPlayerView.getCurrentTime());
			}

			public void onPlayResumed() {
			}

			public void onPlayDone() {
				lyricView.Pause();
			}

			public void onCurrentAudioPlayDone() {
			}

			public void onPause() {
				lyricView.Pause();
			}

			public void onStop() {
				lyricView.Pause();
			}

			public void onError(int what) {
			}

			// A seek restarts the slideshow at the new position rather than letting it run on from
			// the old one.
			public void onPositionChanged(int millisecond) {
				lyricView.startLyricSlideShowAt(millisecond);
			}
		});
		// Applied before the first Play, so shuffle and repeat already govern the opening track.
		applyAudioSettings();
		if (audioPlayerView.isAudioAvaialble()) {
			File fileAudio = new File(audioPlayerView.getCurrentAudioFilePath());
			audioPlayerView.Play(fileAudio.getAbsolutePath(), fileAudio.getName());
		} else {
			lyricView.setMessage(getString(R.string.NoAudio));
		}

		findViewById(R.id.btnOptionMenu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		((BYSAdView) findViewById(R.id.ad)).LoadAd(this, 1, 1000);
	}

	/**
	 * MediaPlayer.create returns null when the resource cannot be prepared; the sound is then
	 * skipped. Otherwise the player releases itself on completion, so no field holds it.
	 */
	private void playSound(int intRawResId) {
		MediaPlayer mp = MediaPlayer.create(this, intRawResId);
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	// a missing lyric comes from the audio server that More audio found
	private void downloadLyric(File fileLyric) {
		String strServerUrl;
		try {
			// Key_ServerInfo holds JSON such as {"router":...,"url1":...}. With the default "" or
			// no "url1", a JSONException ends the method and no download starts.
			strServerUrl = new JSONObject(settings.getString("Key_ServerInfo", "")).getString("url1");
		} catch (JSONException e) {
			return;
		}
		lyricDownloaderView.SetLocalFile(fileLyric.getParentFile(), fileLyric.getName());
		lyricDownloaderView.StartDownloading(strServerUrl + "/" + getPackageName() + "/" + fileLyric.getName());
	}

	// shuffle and repeat as the settings screen saved them
	private void applyAudioSettings() {
		audioPlayerView.enableShuffleOn(settings.getBoolean("Key_EnableShuffleOn", false));
		// With repeat on, the continuous flag and the count are passed, with a default count of 1.
		// With repeat off, the player gets (false, 0).
		if (settings.getBoolean("Key_EnableAudioRepeat", false))
			audioPlayerView.setRepeatOn(settings.getBoolean("Key_RepeatContinous", false), settings.getInt("Key_AudioRepeatCount", 1));
		else
			audioPlayerView.setRepeatOn(false, 0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only after the activity was stopped, for example when returning from the
		// settings or play list screens. Shuffle and repeat are re-read here.
		applyAudioSettings();
		// the play list screen or a download may have changed what plays
		audioPlayerView.refreshPlayList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewAarti.ResumeArtiView();
	}

	@Override
	protected void onPause() {
		// The aarti is suspended before super.onPause and resumed after super.onResume, so it
		// animates only while the screen is in front.
		viewAarti.SuspendArtiView();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		audioPlayerView.Destroy();
		lyricView.Destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuSetAsAlarm:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.mnuHowTo:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		case R.id.mnuMoreAudio:
			// More audio opens only once the licence was accepted. Otherwise the agreement screen
			// opens first; its Accept stores the flag and opens the audio list itself.
			if (settings.getBoolean(LicenseAgreementActivity.KEY_AGREEMENT_ACCEPTANCE, false))
				startActivity(new Intent(this, AudioListActivity.class));
			else
				startActivity(new Intent(this, LicenseAgreementActivity.class));
			return true;
		case R.id.mnuPlayList:
			startActivity(new Intent(this, PlayListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
