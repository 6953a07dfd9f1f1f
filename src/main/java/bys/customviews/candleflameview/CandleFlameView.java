/*
 * Draws a pot image with a flame image above it, both anchored to the bottom centre, and makes the
 * flame flicker. The flicker is a Runnable on a Handler that changes the flame's height and width
 * by up to one pixel and reposts itself every 200 ms. Initialize must run before
 * StartFlameAnimation because it creates that Runnable and fixes the size bounds.
 * StopFlameAnimation only clears a flag, so the loop stops after its next run.
 */
package bys.customviews.candleflameview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bys.widgets.lordvenkateshwara.R;

import java.util.Random;

public class CandleFlameView extends RelativeLayout {
	Handler handle=new Handler();
	Runnable m_taskAnimation=null;
	ImageView imgFlame=null,imgDiya=null;
	Context mContext=null;
	boolean mblnStopAnimation=true;
	int mintMaxHeightChange=10,mintMaxWidthChange=4;
	int mintMinHeight,mintMaxHeight,mintMinWidth,mintMaxWidth;
	
	RandomGenerator randGen=new RandomGenerator();
	private class RandomGenerator extends Random {
		private static final long serialVersionUID = 1L;

		/**
		 * Returns a value in the inclusive range, e.g. (-1, 1) gives nextInt(3) - 1, which is -1,
		 * 0 or 1.
		 */
		public int nextInt(int L_limit, int U_limit) {
	        return nextInt(U_limit - L_limit + 1) + L_limit;
	    }
	}

    /**
     * Converts dp to pixels, e.g. 10 dp at density 2.0 gives 20 px.
     */
    private int getPixelFromDip(float dips) {
    	float scale=mContext.getResources().getDisplayMetrics().density;                        
    	return Math.round(dips*scale);
    }
	public CandleFlameView(Context context) {
		super(context);
		createFlameView(context);
	}
	public CandleFlameView(Context context, AttributeSet attrs) {
		super(context,attrs);
		createFlameView(context);
	}
	private void createFlameView(Context context){
		mContext=context;
		
		imgDiya=new ImageView(mContext);
		imgFlame=new ImageView(mContext);
		
		imgFlame.setBackgroundResource(R.drawable.candle_flame);
		imgDiya.setBackgroundResource(R.drawable.dia_pot);
		mintMaxHeightChange=getPixelFromDip(10);
		mintMaxWidthChange=getPixelFromDip(4);
		
		// The pot is added first so the flame draws on top of it.
		addView(imgDiya);
		addView(imgFlame);
		RelativeLayout.LayoutParams lparamsDiya = (RelativeLayout.LayoutParams) imgDiya.getLayoutParams();
		lparamsDiya.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lparamsDiya.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgDiya.setLayoutParams(lparamsDiya);
		RelativeLayout.LayoutParams lparamsFlame = (RelativeLayout.LayoutParams) imgFlame.getLayoutParams();
		lparamsFlame.height=getPixelFromDip(40);
		lparamsFlame.width=getPixelFromDip(10);
		lparamsFlame.bottomMargin=getPixelFromDip(38);
		lparamsFlame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lparamsFlame.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgFlame.setLayoutParams(lparamsFlame);
	}
	public void Initialize(Context context) {
		mContext=context;
		RelativeLayout.LayoutParams lparamsFlame = (RelativeLayout.LayoutParams) imgFlame.getLayoutParams();
		// Bounds are centred on the current size, e.g. at density 1.0 the height ranges from 35 to
		// 45 px and the width from 8 to 12 px.
		mintMaxHeight=lparamsFlame.height+mintMaxHeightChange/2;
		mintMinHeight=lparamsFlame.height-mintMaxHeightChange/2;
		mintMaxWidth=lparamsFlame.width+mintMaxWidthChange/2;
		mintMinWidth=lparamsFlame.width-mintMaxWidthChange/2;
		
	    m_taskAnimation = new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams lparamsFlame = (RelativeLayout.LayoutParams) imgFlame.getLayoutParams();
				// At or past a bound the size steps one pixel back toward the range; otherwise it
				// drifts by a random -1, 0 or 1.
				if(lparamsFlame.height>=mintMaxHeight){
					--lparamsFlame.height;
				}
				else if(lparamsFlame.height<=mintMinHeight){
					lparamsFlame.height++;
				}
				else{
					lparamsFlame.height+=randGen.nextInt(-1, 1);
				}
				if(lparamsFlame.width>=mintMaxWidth){
					--lparamsFlame.width;
				}
				else if(lparamsFlame.width<=mintMinWidth){
					lparamsFlame.width++;
				}
				else{
					lparamsFlame.width+=randGen.nextInt(-1, 1);
				}
				imgFlame.setLayoutParams(lparamsFlame);
				if(!mblnStopAnimation){
					// Reposts only while running, so a stop request takes effect after one more
					// tick.
					handle.postAtTime(this, SystemClock.uptimeMillis()+200);	
				}
			}
		};
	}
	public void StartFlameAnimation(){
		mblnStopAnimation=false;
		if(handle!=null){
			// Clearing pending runs first stops a second Start call from running two loops in
			// parallel.
			handle.removeCallbacks(m_taskAnimation);
			handle.post(m_taskAnimation);
		}
	}
	public void StopFlameAnimation(){
		mblnStopAnimation=true;
	}
}
