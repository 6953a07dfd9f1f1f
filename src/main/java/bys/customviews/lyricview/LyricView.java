/*
 * Shows one lyric at a time from a lyric file, in either an English text view or a local-script
 * text view, and steps through the lyrics on a timer. setLyricFile loads the file through
 * LyricFileReaderUtil and stores the lyric count. startLyricSlideShowAt picks the lyric for an
 * audio position, shows it and schedules one shared Runnable for that lyric's end time. Each run
 * moves to the next index, notifies the listener and reschedules itself by that lyric's duration;
 * with no lyrics it just ticks every 20 seconds. The chosen language view is saved in
 * SharedPreferences and restored on construction, and Pause, Destroy and DestroyLyricView cancel
 * any pending run.
 */
package bys.customviews.lyricview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bys.widgets.lordvenkateshwara.R;

public class LyricView extends LinearLayout {
	Handler handler = new Handler();
	Runnable m_taskSlideShow = null;
	LyricViewListeners infcLyricViewerListener = null;
	LyricFileReaderUtil lfrUtil = new LyricFileReaderUtil();
	Context mContext = null;
	private TextView mtxtTitleEnglish = null;
	private TextView mtxtTitleLocal = null;
	private int mintCurrentLyricIndex;
	/**
	 * Fixed period in milliseconds, used for both the first post and every repost when no lyrics
	 * are loaded.
	 */
	private static final long FIXED_SLIDE_SHOW_DURATION=20000;
	private String mstrCurrentLyricLocalText;
	private String mstrCurrentLyricEnglishText;
	/**
	 * Count returned by the last setLyricFile. A value of 0 switches the timer to the fixed period
	 * and makes setLyricIndex ignore every index.
	 */
	private int mintCurrentLyricCount=0;
	private boolean mblnShowEnglishText = true;
	private LinearLayout mlayoutLyricViewMain;
	
	public LyricView(Context context) {
		this(context, null);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lyric_view_layout, this);
		mtxtTitleEnglish = (TextView) findViewById(R.id.txtTitleEnglish);
		mtxtTitleLocal = (TextView) findViewById(R.id.txtTitleLocal);
		mlayoutLyricViewMain = (LinearLayout) findViewById(R.id.layoutLyricViewMain);
		// The asset must be present, since the local-script view always uses this typeface.
		Typeface font = Typeface.createFromAsset(context.getAssets(),"hin_glyph.dat");
		mtxtTitleLocal.setTypeface(font);
		// Must run after the findViewById calls because it sets the visibility of both text views.
		GetPreference();
		mtxtTitleLocal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the local text switches to English. If the English text needs more than
				// two lines, its newlines become spaces, so "a\nb\nc" shows as "a b c".
				mtxtTitleLocal.setVisibility(View.GONE);
				mtxtTitleEnglish.setVisibility(View.VISIBLE);
				if(mtxtTitleEnglish.getLineCount()>2)
					mtxtTitleEnglish.setText(mstrCurrentLyricEnglishText.replace("\n", " "));
				mblnShowEnglishText=true;
				SavePreference();
			}
		});
		mtxtTitleEnglish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mtxtTitleLocal.setVisibility(View.VISIBLE);
				mtxtTitleEnglish.setVisibility(View.GONE);
				mblnShowEnglishText=false;
				SavePreference();
			}
		});
		// Runnable shared by the slideshow and by every cancel call; it reposts itself.
		m_taskSlideShow =  new Runnable() {
	           public void run() {
	        	   	mintCurrentLyricIndex++;
	        	   	infcLyricViewerListener.onLyricPresented(mintCurrentLyricIndex);
	        	   	// With no lyrics the index still increments and the listener is still notified
	        	   	// every 20 seconds.
	        	   	if(mintCurrentLyricCount==0)
	        	   	{
		        	   	handler.postAtTime(this,SystemClock.uptimeMillis()+FIXED_SLIDE_SHOW_DURATION);
	        	   	}
	        	   	else
	        	   	{
		        	  	setLyricIndex(mintCurrentLyricIndex);
		        	   	int intLyricDuration=lfrUtil.getLyricDuration(mintCurrentLyricIndex);
		        	   	// Stops after the last lyric. With a count of 5, the run that moves to
		        	   	// index 4 shows it, and 4 < 4 fails, so no further post is made.
		        	   	if(mintCurrentLyricIndex<(mintCurrentLyricCount-1))
		        	   		handler.postAtTime(this,SystemClock.uptimeMillis()+intLyricDuration);
	        	   	}
	           }
	    };
	}
	
	public void setLyricViewerListener(LyricViewListeners listener)
	{
		infcLyricViewerListener=listener;
	}
	
	public void DestroyLyricView()
	{
		handler.removeCallbacks(m_taskSlideShow);
	}
	
	private void SavePreference()
	{
		// The preferences file is named after the app_name string, and the key is shared with
		// GetPreference.
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Show_Text_Lyric", mblnShowEnglishText);
        // commit writes synchronously, so the choice is stored before the handler returns.
        editor.commit();
	}
	private void GetPreference()
	{
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Defaults to English when nothing was ever saved.
		mblnShowEnglishText = settings.getBoolean("Show_Text_Lyric", true);
		if(mblnShowEnglishText)
		{
			mtxtTitleLocal.setVisibility(View.GONE);
			mtxtTitleEnglish.setVisibility(View.VISIBLE);
		}
		else
		{
			mtxtTitleLocal.setVisibility(View.VISIBLE);
			mtxtTitleEnglish.setVisibility(View.GONE);
		}
	}
	
	public int setLyricFile(String strLyricFile) {

		// The return value of readLyricFile is taken as the count. Zero shows the empty-plate
		// background and clears both views.
		mintCurrentLyricCount=lfrUtil.readLyricFile(strLyricFile);
		if(mintCurrentLyricCount==0)
		{
			mlayoutLyricViewMain.setBackgroundResource(R.drawable.gold_plate_with_flower);
			mtxtTitleEnglish.setText("");
			mtxtTitleLocal.setText("");
		}
		else
		{
			mlayoutLyricViewMain.setBackgroundResource(R.drawable.plate);
		}
		return mintCurrentLyricCount;
	}
	
	public void Destroy() {
        handler.removeCallbacks(m_taskSlideShow);
	}

	public void Pause() {
		handler.removeCallbacks(m_taskSlideShow);
	}
	public void setLyricIndex(int index)
	{
		mintCurrentLyricIndex =  index;
		// An index at or past the count is still stored, but the displayed text stays as it was.
		if(mintCurrentLyricIndex < mintCurrentLyricCount)
		{
			mstrCurrentLyricEnglishText = lfrUtil.getLyricEnglishText(mintCurrentLyricIndex);
			mstrCurrentLyricLocalText = lfrUtil.getLyricLocalText(mintCurrentLyricIndex);
			// join the lines when the text wraps past two lines
			mtxtTitleEnglish.setText(mstrCurrentLyricEnglishText);
			if(mtxtTitleEnglish.getLineCount()>2)
				mtxtTitleEnglish.setText(mstrCurrentLyricEnglishText.replace("\n", " "));
			// Removes U+FEFF byte-order-mark characters before the text is shown.
			mstrCurrentLyricLocalText = mstrCurrentLyricLocalText.replace("\ufeff", "");
			mtxtTitleLocal.setText(mstrCurrentLyricLocalText);
		}
	}
	public void startLyricSlideShowAt(int iAudioPosition) {

        if(mintCurrentLyricCount>0)
        {
        	// The first delay is the time left in the current lyric. With an end time of 12000 ms
        	// and a position of 9500 ms, the next lyric comes after 2500 ms.
        	mintCurrentLyricIndex = lfrUtil.getLyricIndexAtAudioPostion(iAudioPosition);
        	infcLyricViewerListener.onLyricPresented(mintCurrentLyricIndex);
        	int intLyricEndTime = lfrUtil.getLyricEndTime(mintCurrentLyricIndex);
        	setLyricIndex(mintCurrentLyricIndex);
        	// Removing before posting means repeated calls, such as after a seek, leave only one
        	// pending run.
        	handler.removeCallbacks(m_taskSlideShow);
        	handler.postAtTime(m_taskSlideShow, SystemClock.uptimeMillis()+(intLyricEndTime - iAudioPosition));
        }
        else
        {
        	handler.removeCallbacks(m_taskSlideShow);
        	handler.postAtTime(m_taskSlideShow,SystemClock.uptimeMillis()+FIXED_SLIDE_SHOW_DURATION);
        }
	}
	/**
	 * Forces the English view without saving the preference.
	 */
	public void setMessage(String message) {

		mlayoutLyricViewMain.setBackgroundResource(R.drawable.plate);
		mtxtTitleLocal.setVisibility(View.GONE);
		mtxtTitleEnglish.setVisibility(View.VISIBLE);
		mtxtTitleEnglish.setText(message);
	}
}
