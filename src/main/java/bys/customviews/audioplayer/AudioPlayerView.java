/*
 * A self-contained audio player widget: it inflates one of two layouts, wraps a single
 * MediaPlayer, and keeps its own copy of the player state in mintAudioPlayerState so each control
 * calls only the MediaPlayer methods allowed from that state. Play resets the player, sets a data
 * source and prepares asynchronously; the prepared callback then starts playback, posts the
 * once-per-second progress task on the shared Handler and schedules an ongoing notification. Track
 * order comes from a PlayListManager, and completion walks through it while applying the repeat
 * settings. A phone-state listener pauses on ringing and resumes on idle, and Destroy releases the
 * player and unregisters that listener.
 */
package bys.customviews.audioplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import bys.apps.tools.lyricserializer.PlayListManager;
import bys.libs.utils.storage.StorageUtil;
import bys.widgets.lordvenkateshwara.AudioListActivity;
import bys.widgets.lordvenkateshwara.R;
import bys.widgets.lordvenkateshwara.TempleMainActivity;

import java.io.File;
import java.io.IOException;

public class AudioPlayerView extends LinearLayout {
	/**
	 * Created on the constructing thread, so the progress, notification and preview tasks all run
	 * on that thread's Looper.
	 */
	Handler handle = new Handler();
	/**
	 * When run, replays mstrAudioSource with mstrTitle; Destroy removes any pending post of it.
	 */
	Runnable m_taskPreview = null;
	/**
	 * Created at the end of initializePlayer, so initializePlayer must run before any playback or
	 * touch handling that posts or removes it.
	 */
	Runnable m_taskProgress = null;
	MediaPlayer mAudioPlayer = new MediaPlayer();
	private TextView txtElapseTime = null;
	private ImageView imgPlay = null;
	private ImageView imgPlayNext = null;
	private ImageView imgPlayPrev = null;
	private ImageView imgPause = null;
	private TextView txtTotalTime = null;
	private TextView txtTitle = null;
	private TextView txtBuffering = null;
	private LinearLayout layoutBuffering = null;
	private ImageView imgStylus = null;
	private String mstrTitle = "";
	private String mstrAudioSource = null;
	/**
	 * Track length in milliseconds, set when preparation finishes; while it is 0, updatePreogres
	 * does nothing.
	 */
	private int mintDuration = 0;
	AudioPlayerListeners infcAudioPlayerListener = null;
	Context mContext = null;
	private boolean mblnRepeatContinous = false;
	private int mintAudioRepeatCount = 0;
	/**
	 * Counts extra passes already started after the last track; with a repeat count of 2, the last
	 * track's completion advances twice and onPlayDone fires on the third.
	 */
	private int mintAudioRepeatIndex = 0;
	private PlayListManager mplstManager = null;
	RelativeLayout	layoutHolder;
	/**
	 * "0" picks the temple layout and TempleMainActivity for the notification, and any other value
	 * picks audio_player_view_layout and AudioListActivity; "1" also turns on the Connecting and
	 * Network Error texts.
	 */
	private String  mstrScreenId = "0";
	private String mstrModuleName = AudioPlayerView.class.getSimpleName();
	/**
	 * Each transition method checks this value before touching MediaPlayer, comparing against one
	 * state at a time by equality.
	 */
	int mintAudioPlayerState = AudioPlayerState.IDLE;
	/**
	 * Set only when ringing interrupts a started player, so an idle call state resumes only
	 * playback this view paused itself, never a pause the user chose.
	 */
	boolean blnPasuedByIncommingCall = false;
	private int mintAudioListSize = 0;
	private NotificationManager mNotificationManager;
	private Notification notifyDetails;
	private PhoneStateListener mPhoneStateListener = null;

	// Player states, one bit each
	private static class AudioPlayerState {
		static int IDLE = 0;
		static int INITIALIZED = 2;
		static int PREPARED = 4;
		static int STARTED = 8;
		static int PAUSED = 16;
		static int PLAYBACK_COMPLETED = 32;
		static int STOPPED = 64;
		static int END = 128;
	}

	/**
	 * Inflates nothing, so the owner must call initializePlayer before using any control or
	 * playback method.
	 */
	public AudioPlayerView(Context context) {
		super(context);
		mContext = context;
	}

	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.bys_customviews_audioplayer);
			mstrScreenId = typedArray.getString(R.styleable.bys_customviews_audioplayer_screenId);
			typedArray.recycle();
			// Both layouts are searched for the same view ids in initializePlayer, so each must
			// define all of them.
			if(mstrScreenId.compareTo("0")==0){
			initializePlayer(R.layout.temple_audio_player_view_layout);
			}else{
				initializePlayer(R.layout.audio_player_view_layout);

			}

	}


	// Pauses playback while the phone rings and resumes once the call state is idle again
	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state,String incomingNumber){

		    switch(state){
		        case TelephonyManager.CALL_STATE_IDLE:
		        	try{
		        		if(blnPasuedByIncommingCall){
		        			// From PAUSED this resumes at the position where the call interrupted
		        			// playback.
		        			Start();
			        		blnPasuedByIncommingCall = false;
		        		}
		        		
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
		            break;
		        case TelephonyManager.CALL_STATE_RINGING:
		        	try{
		        		// A paused, stopped or still-preparing player is left alone and the flag
		        		// stays false.
		        		if(mintAudioPlayerState==AudioPlayerState.STARTED){
		        		blnPasuedByIncommingCall = true;
		        		Pause();
		        		}
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
		            break;
		        default:
		            break;
		    }
		}
	}
	   
	private void updatePreogres() {
		if (mintDuration > 0) {
			int intElapseTime = mAudioPlayer.getCurrentPosition();
			// The usable track is the title width minus the stylus width, so the stylus ends flush
			// with the title; title 400 px, stylus 40 px, 30000 of 120000 ms gives 360 * 30000 /
			// 120000 = 90 px. The long cast keeps width times milliseconds from overflowing int.
			int intStylusMargin = (int) (((long) (txtTitle.getWidth() - imgStylus.getWidth()) * intElapseTime)
					/ mintDuration);
			RelativeLayout.LayoutParams lparamsBall = (RelativeLayout.LayoutParams) imgStylus
					.getLayoutParams();
			lparamsBall.leftMargin = intStylusMargin;
			imgStylus.setLayoutParams(lparamsBall);

			txtElapseTime.setText(this.convertToMMSS(intElapseTime));
		}
	}

	/**
	 * Minutes are taken modulo 60, so hours drop out: 3725000 ms is 3725 s, giving 5 seconds and
	 * 62 % 60 = 2 minutes, shown as "02:05".
	 */
	private CharSequence convertToMMSS(int intMilliseconds) {
		int sec = (intMilliseconds / 1000) % 60;
		int min = ((intMilliseconds / 1000) / 60);
		min = (min) % 60;

		return String.format("%02d:%02d", min, sec);
	}

	public void setAudioPlayerListener(AudioPlayerListeners inflPlayerListener) {
		infcAudioPlayerListener = inflPlayerListener;
	}

	private void showBufferingStatus(int intPercent) {
		// The right margin shrinks as the percentage rises: a 400 px title at 25% gives a 300 px
		// margin, so the bar covers the first quarter.
		int intMargin = txtTitle.getWidth() * (100 - intPercent)
				/ 100;
		RelativeLayout.LayoutParams lparamsBall = (RelativeLayout.LayoutParams) layoutBuffering
				.getLayoutParams();
		lparamsBall.rightMargin = intMargin;
		layoutBuffering.setLayoutParams(lparamsBall);
	}

	void hideNotification() {
		// Uses the same id 1 as showNotification, and needs initNotification to have set
		// mNotificationManager.
		mNotificationManager.cancel(1);
	}

	void showNotification() {
		// The state is checked again when the task runs, so a pause or stop within the 1.5 second
		// delay skips the notification.
		Runnable m_taskShowNotification = new Runnable() {
			@Override
			public void run() {
				if (mintAudioPlayerState == AudioPlayerState.STARTED) {

					// The notification is rebuilt on every show, then the old one is cancelled and
					// the new one posted with the current title.
					initNotification();

					mNotificationManager.cancel(1);
					notifyDetails.contentView.setTextViewText(
							R.id.txtNotiDesc, mstrTitle);
					mNotificationManager.notify(1, notifyDetails);
				}
			}
		};
		handle.postAtTime(m_taskShowNotification,
		 SystemClock.uptimeMillis() + 1500);
	}

	void initNotification() {
		// With no context, the manager and notification fields keep their previous values.
		if (mContext != null) {

			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notifyDetails = new Notification(R.drawable.god_icon,
					mContext.getString(R.string.app_name),
					System.currentTimeMillis());

			Intent notifyIntent;
			if(mstrScreenId.compareTo("0")==0){
				notifyIntent = new Intent(mContext, TempleMainActivity.class);
			}else{
				notifyIntent = new Intent(mContext, AudioListActivity.class);
			}
			RemoteViews contentView = new RemoteViews(mContext
					.getPackageName(), R.layout.notification_bar_layout);

			notifyDetails.contentView = contentView;

			// The same pending intent opens the chosen activity from the notification body and
			// from the app icon view inside it.
			PendingIntent intent = PendingIntent.getActivity(mContext, 0,
					notifyIntent, PendingIntent.FLAG_IMMUTABLE);
			notifyDetails.contentIntent = intent;
			// The ongoing flag keeps the user from dismissing it, so it goes away only through
			// cancel(1).
			notifyDetails.flags = Notification.FLAG_ONGOING_EVENT;
			contentView.setOnClickPendingIntent(R.id.imgAppIcon, intent);

		}

	}

	public void initializePlayer(int inLayoutResourceId) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(inLayoutResourceId, this);
		txtElapseTime = (TextView) this.findViewById(R.id.txtElapseTime);
		imgPlay = (ImageView) this.findViewById(R.id.imgPlay);
		imgPause = (ImageView) this.findViewById(R.id.imgPause);
		imgPlayNext = (ImageView) this.findViewById(R.id.imgPlayNext);
		imgPlayPrev = (ImageView) this.findViewById(R.id.imgPlayPrev);
		txtTotalTime = (TextView) this.findViewById(R.id.txtTotalTime);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtBuffering = (TextView) this.findViewById(R.id.txtBuffering);
		imgStylus = (ImageView) this.findViewById(R.id.imgStylus);
		layoutBuffering = (LinearLayout) this.findViewById(R.id.layoutBuffering);
		// The playlist is kept in a folder named after the app, and the first source is the
		// manager's current path, so Start from IDLE plays that track.
		File dirAppFolder = StorageUtil
				.makeFolderInSDCard(mContext.getString(R.string.app_name));
		mplstManager = new PlayListManager(mContext, dirAppFolder);
		mintAudioListSize = mplstManager.getAudioListSize();
		mstrAudioSource = mplstManager.getCurrentAudioPath();
		this.initNotification();

		TelephonyManager myTelManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registered for call-state changes here and unregistered with LISTEN_NONE in Destroy.
		mPhoneStateListener = new MyPhoneStateListener();
		myTelManager.listen(mPhoneStateListener,
		        PhoneStateListener.LISTEN_CALL_STATE);

		// Dragging the stylus across the title bar seeks within the audio
		txtTitle.setOnTouchListener(new OnTouchListener() {
			RelativeLayout.LayoutParams lparamsStylus = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// The hit test allows 15 px on each side: with leftMargin 90 and a 40 px
					// stylus, touches strictly between 75 and 145 count.
					int intTocuhX = (int) event.getX();
					lparamsStylus = (RelativeLayout.LayoutParams) imgStylus
							.getLayoutParams();
					// only a drag of the stylus holds the progress until it is let go
					boolean blnOnStylus = (intTocuhX > (lparamsStylus.leftMargin - 15) && intTocuhX < (lparamsStylus.leftMargin
							+ 15 + imgStylus.getWidth()));
					if (blnOnStylus)
						handle.removeCallbacks(m_taskProgress);
					// Returning true claims the gesture so MOVE and UP arrive; returning false
					// lets the touch fall through.
					return blnOnStylus;
				}
				case MotionEvent.ACTION_MOVE: {
					// The stylus's left edge follows the finger's x position within the title.
					int intStylusMargin = (int) event.getX();

					lparamsStylus = (RelativeLayout.LayoutParams) imgStylus
							.getLayoutParams();
					lparamsStylus.leftMargin = intStylusMargin;
					imgStylus.setLayoutParams(lparamsStylus);
					break;
				}
				case MotionEvent.ACTION_UP: {
					lparamsStylus = (RelativeLayout.LayoutParams) imgStylus
							.getLayoutParams();
					// Maps the margin to time over the full title width: margin 100 on a 400 px
					// title with 120000 ms gives 30000 ms. Running the progress task directly
					// restarts the loop that ACTION_DOWN removed, provided the state is still
					// STARTED.
					int intSeekMilisecond = (int) (((long) mintDuration * lparamsStylus.leftMargin)
							/ txtTitle.getWidth());
					mAudioPlayer.seekTo(intSeekMilisecond);
					m_taskProgress.run();
					break;
				}

				}
				return false;
			}
		});

		imgPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Start();
			}
		});

		imgPlayNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playNextAudio();

			}
		});

		imgPlayPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing previous file leaves the current playback untouched.
				if (mplstManager != null) {
					String lstrPath = mplstManager.getPrevAudioPath();
					File filAudio = new File(lstrPath);
					if (filAudio.exists()) {
						Play(filAudio.getAbsolutePath(), filAudio.getName());

					}

				}

			}
		});

		imgPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Pause();

			}
		});

		mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// PREPARED is only passed through, because preparation always ends in immediate
				// playback.
				mintAudioPlayerState = AudioPlayerState.PREPARED;

				imgPause.setVisibility(View.VISIBLE);
				imgPlay.setVisibility(View.GONE);

				mintDuration = mAudioPlayer.getDuration();
				txtTotalTime.setText(convertToMMSS(mintDuration));
				txtTitle.setText(mstrTitle);
				mAudioPlayer.start();


				mintAudioPlayerState = AudioPlayerState.STARTED;
				showNotification();
				handle.post(m_taskProgress);
				// The buffer bar is shown full once playback begins, and buffering updates may
				// redraw it later.
				showBufferingStatus(100);
				infcAudioPlayerListener.onPlayStarted(mstrAudioSource);
			}
		});

		mAudioPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				txtBuffering.setText("Buffering...(" + percent + "%) ");
				showBufferingStatus(percent);
				// At 100% the status text is cleared and the bar stays full.
				if (percent == 100) {
					txtBuffering.setText("");

				}
			}
		});
		mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Set first so that Start can restart from this state when no further track is
				// played.
				mintAudioPlayerState = AudioPlayerState.PLAYBACK_COMPLETED;

				if (mplstManager != null) {
					// A track that is not last always advances; on the last track, continuous
					// repeat takes priority over the repeat count.
					if (mplstManager.isLastAudio() == false) {
						playNextAudio();
						infcAudioPlayerListener.onCurrentAudioPlayDone();
					} else {
						if (mblnRepeatContinous == true) {
							playNextAudio();
						} else if (mintAudioRepeatIndex < mintAudioRepeatCount) {
							mintAudioRepeatIndex++;
							playNextAudio();
						} else {
							// the next pass through the list repeats again
							mintAudioRepeatIndex = 0;
							infcAudioPlayerListener.onPlayDone();
							// Draws the final position before the controls switch back to the play
							// button.
							updatePreogres();
							imgPlay.setVisibility(View.VISIBLE);
							imgPause.setVisibility(View.GONE);
						}
					}
				}

			}
		});

		mAudioPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Reports where the player landed after any seek, including the one from dragging
				// the stylus.
				infcAudioPlayerListener.onPositionChanged(mAudioPlayer
						.getCurrentPosition());
			}
		});
		mAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only screen "1" shows the error text; the title stays unchanged elsewhere.
				if(mstrScreenId.compareTo("1")==0){
					txtTitle
					.setText("Network Error");
				}
				// the broken player is reset on every screen, and shows it no longer plays
				mAudioPlayer.reset();
				mintAudioPlayerState = AudioPlayerState.IDLE;
				hideNotification();
				imgPause.setVisibility(View.GONE);
				imgPlay.setVisibility(View.VISIBLE);
				return true;
			}
		});
		// Stops re-posting itself once the state leaves STARTED, so pause, stop, completion and
		// errors end the loop even without removeCallbacks.
		m_taskProgress = new Runnable() {
			@Override
			public void run() {
				if (mintAudioPlayerState == AudioPlayerState.STARTED) {
					updatePreogres();
					handle.postAtTime(this, SystemClock.uptimeMillis() + 1000);
				}
			}
		};

		m_taskPreview = new Runnable() {

			@Override
			public void run() {
				Play(mstrAudioSource, mstrTitle
						);

			}
		};

	}
	public int getAudioListSize(){
		return  mintAudioListSize;
	}
	public void enableShuffleOn(boolean flag) {
		if(mplstManager!=null){
			// Before initializePlayer the manager is null and the call has no effect.
			mplstManager.enableShuffleOn(flag);
		}
	}
	private void playNextAudio() {
		// Needs mplstManager from initializePlayer; if the next path is not an existing file,
		// nothing plays and the state is unchanged.
		String lstrPath = mplstManager.getNextAudioPath();
		File filAudio = new File(lstrPath);
		if (filAudio.exists()) {
			Play(filAudio.getAbsolutePath(), filAudio.getName());

		}
	}

	public void Stop() {
		// Covers the states where MediaPlayer allows stop; from IDLE, INITIALIZED or END the call
		// does nothing. A later Start goes through Play again, because a stopped player must be
		// prepared anew.
		if (AudioPlayerState.PREPARED == mintAudioPlayerState
				|| AudioPlayerState.STARTED == mintAudioPlayerState
				|| AudioPlayerState.PAUSED == mintAudioPlayerState
				|| AudioPlayerState.STOPPED == mintAudioPlayerState
				|| AudioPlayerState.PLAYBACK_COMPLETED == mintAudioPlayerState) {
			handle.removeCallbacks(m_taskProgress);
			mAudioPlayer.stop();
			Log.v(mstrModuleName, "Playing Stopped");
			mintAudioPlayerState = AudioPlayerState.STOPPED;
			hideNotification();
			infcAudioPlayerListener.onStop();
		}
	}

	public void Pause() {
		// Pausing from any other state, including preparation, does nothing.
		if (AudioPlayerState.STARTED == mintAudioPlayerState) {
			mAudioPlayer.pause();
			Log.v(mstrModuleName, "Playing Paused");
			mintAudioPlayerState = AudioPlayerState.PAUSED;
			hideNotification();
			handle.removeCallbacks(m_taskProgress);
			imgPause.setVisibility(View.GONE);
			imgPlay.setVisibility(View.VISIBLE);
			infcAudioPlayerListener.onPause();
		}
	}

	private void Start() {

		// From PREPARED, PAUSED or PLAYBACK_COMPLETED, start() resumes directly; from IDLE or
		// STOPPED the current source is loaded again; INITIALIZED and END are only logged, so
		// pressing play while preparing does nothing.
		if (AudioPlayerState.PREPARED == mintAudioPlayerState
				|| AudioPlayerState.PAUSED == mintAudioPlayerState||AudioPlayerState.PLAYBACK_COMPLETED == mintAudioPlayerState) {
			Log.v(mstrModuleName, "Playing from OTHER STATE");
			mAudioPlayer.start();
			mintAudioPlayerState = AudioPlayerState.STARTED;
			showNotification();
			handle.post(m_taskProgress);
			infcAudioPlayerListener.onPositionChanged(mAudioPlayer
					.getCurrentPosition());
			imgPause.setVisibility(View.VISIBLE);
			imgPlay.setVisibility(View.GONE);

		}else if (AudioPlayerState.IDLE == mintAudioPlayerState
				|| AudioPlayerState.STOPPED == mintAudioPlayerState) {
			Log.v(mstrModuleName, "Playing from IDLE STATE");
			Play(mstrAudioSource, mstrTitle);
		} else {
			Log.v(mstrModuleName, "Playing from STATE = "+mintAudioPlayerState);

		}
	}

	public void Play(String strAudioSource, String strTitle) {

		mstrTitle = strTitle;
		mstrAudioSource = strAudioSource;

		this.setVisibility(View.VISIBLE);
		try {
			// A reset returns MediaPlayer to idle from any state except released, which lets Play
			// switch tracks mid-playback.
			mAudioPlayer.reset();
			mintAudioPlayerState = AudioPlayerState.IDLE;
			if(mstrScreenId.compareTo("1")==0){
			txtTitle.setText("Connecting ...");
			txtBuffering.setText("");
			}
			mAudioPlayer.setDataSource(strAudioSource);

			// Marks preparation in progress; onPrepared or onError moves the state on. If
			// setDataSource throws, the exception is printed and the state stays IDLE.
			mintAudioPlayerState = AudioPlayerState.INITIALIZED;
			try {
				mAudioPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads the tracked state rather than asking MediaPlayer, so it is false while preparing.
	 */
	public boolean IsPlaying() {
		if (mintAudioPlayerState == AudioPlayerState.STARTED) {
			return true;
		} else {
			return false;
		}

	}

	public void Destroy() {
		// The END check lets the teardown run once; later calls do nothing. The player is stopped
		// before release, and the pending tasks are removed last.
		if (AudioPlayerState.END != mintAudioPlayerState) {
			mAudioPlayer.stop();
			hideNotification();
			mAudioPlayer.release();
			mintAudioPlayerState = AudioPlayerState.END;
			((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			handle.removeCallbacks(m_taskProgress);
			handle.removeCallbacks(m_taskPreview);
		}
	}

	public int getCurrentTime() {
		// Milliseconds straight from MediaPlayer.
		return mAudioPlayer.getCurrentPosition();

	}

	public void setRepeatOn(boolean blnRepeatContinous, int intAudioRepeatCount) {
		// When continuous repeat is on, the count is never consulted.
		mblnRepeatContinous = blnRepeatContinous;
		this.mintAudioRepeatCount = intAudioRepeatCount;
	}

	public boolean isAudioAvaialble() {

		// Needs mplstManager, so it must follow initializePlayer.
		return mplstManager.getAudioListSize() > 0;
	}

	public String getCurrentAudioFilePath() {
		return mplstManager.getCurrentAudioPath();
	}
	public void setCurrentAudio(String strAudioFullPath) {
		Log.v(mstrModuleName, "setCurrentAudio = " +strAudioFullPath );
		// The playlist is rebuilt before the path is set, so the path is looked up in the current
		// folder contents; only the playlist position changes, and playback and mstrAudioSource
		// are left as they are.
		mplstManager.prapareFreshPlayList();
		mplstManager.setCurrentAudioPath(strAudioFullPath);
	}
	public void refreshPlayList() {
		mplstManager.prapareFreshPlayList();

	}

}
