/*
 * Animates small flower images that rest on a plate image in the bottom-right corner of a
 * RelativeLayout and, when the plate is tapped, fly up and fall back down. initializeFlowers must
 * be called first: it builds the flower and plate views, wires the plate's click handler and
 * places the flowers on the plate. A shower gives each flower random per-step speeds and posts a
 * runnable that repeats every 30 ms, moving each flower by changing its margins from the parent's
 * right and bottom edges until none moves, then notifies the listener. The mblnAllFallen flag is
 * shared by the runnable and the click handler and decides whether a tap resets the flowers or
 * starts a shower.
 */
package bys.customviews.flowershowerview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bys.widgets.lordvenkateshwara.R;

import java.util.Random;

public class FlowerShowerView extends RelativeLayout {
	ImageView[] arrImages;
	private int mintFlowerCount=0;
	Handler handle=new Handler();
	Runnable m_taskAnimation=null;
	RelativeLayout layoutHolder;
	int mintIterationCount=0;
	int mintWindowWidth=0;
	int mintPlateWidth=0;
	int mintPlateBottomMargin=0;
	int mintPlateRightMargin=100;
	boolean mblnAllFallen=false;
	ImageView imgFlowerPot=null;
	Context mContext=null;
	RandomGenerator randGen=new RandomGenerator();
	private int[] mintVx,mintVy;
	FlowerShowerActionListeners onFlowerShowerActionListener=null;
	
	private class RandomGenerator extends Random {
		private static final long serialVersionUID = 1L;

		/**
		 * Returns a value in the inclusive range from L_limit to U_limit; for (2,8) this is
		 * nextInt(7)+2, giving 2 to 8. U_limit below L_limit makes the bound non-positive and
		 * nextInt throws.
		 */
		public int nextInt(int L_limit, int U_limit) {
	        return nextInt(U_limit - L_limit + 1) + L_limit;
	    }
	}

    /**
     * Scales dp by the display density and rounds; at density 2, 55 dp gives 110 px.
     */
    private int getPixelFromDip(float dips) {
    	float scale=mContext.getResources().getDisplayMetrics().density;                        
    	return Math.round(dips*scale);
    }
	
	public FlowerShowerView(Context context,AttributeSet attrs) {
		super(context,attrs);
		createAnimationTask(context);
	}
	public int getPlateWidth() {
		return mintPlateWidth;
	}
	public void setPlateWidth(int intPlateWidth) {
		this.mintPlateWidth = intPlateWidth;
	}
	/**
	 * The plate's own margins are applied only in initializeFlowers, so call this before it for
	 * the plate to move; flowers read these values on every reset and shower step.
	 */
	public void setMargin(int intRightMargin, int intBottomMargin) {
		this.mintPlateRightMargin = intRightMargin;
		this.mintPlateBottomMargin = intBottomMargin;
	}
	public void setOnFlowerShowerActionListener(
			FlowerShowerActionListeners onFlowerShowerActionListener) {
		this.onFlowerShowerActionListener = onFlowerShowerActionListener;
	}
	/**
	 * Sets mContext before getPixelFromDip needs it; the window width is read once here and used
	 * as the left bound for flight.
	 */
	private void createAnimationTask(Context context){
		layoutHolder=this;
		mContext=context;
		mintPlateWidth=getPixelFromDip(55);
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		mintWindowWidth=display.getWidth();
	    m_taskAnimation = new Runnable() {
			public void run() {
				mblnAllFallen=true;
				mintIterationCount++;
			    for(int i=0;i<arrImages.length;i++){
			    	RelativeLayout.LayoutParams lparamsBall = (RelativeLayout.LayoutParams) arrImages[i].getLayoutParams();			    	
			    	// A flower drifts left only while it is still inside the window width and
			    	// above the floor (bottom margin greater than its own height).
			    	if(lparamsBall.rightMargin<mintWindowWidth-arrImages[i].getWidth() && lparamsBall.bottomMargin>arrImages[i].getHeight()){
				    	lparamsBall.rightMargin=mintPlateRightMargin+mintVx[i]*mintIterationCount;
				    	mblnAllFallen=false;
			    	}
			    	if(lparamsBall.bottomMargin>arrImages[i].getHeight()){
					    // Height follows a parabola from the plate: with vy 10 at step 5, 10*5 -
					    // (int)(0.98*25) = 50 - 24 = 26 px above the plate's bottom margin.
					    lparamsBall.bottomMargin=mintPlateBottomMargin+mintVy[i]*mintIterationCount-(int)(0.98*(float)(mintIterationCount*mintIterationCount));
					    mblnAllFallen=false;
			    	}
			    	else{
			    		// Clamps a landed flower to rest one flower height above the bottom edge.
			    		lparamsBall.bottomMargin=arrImages[i].getHeight();
			    	}
					arrImages[i].setLayoutParams(lparamsBall);
			    }
			    // Reposts itself 30 ms later while any flower moved this step; once none did, the
			    // listener is called once.
			    if(!mblnAllFallen){
			    	handle.postAtTime(this, SystemClock.uptimeMillis()+30);
			    }
			    else{
			    	if(onFlowerShowerActionListener!=null){
					    onFlowerShowerActionListener.onAllFallen();
			    	}
			    }
			}
		};
	}
	public void initializeFlowers(int aintFlowerCount){
		mintFlowerCount=aintFlowerCount;
		imgFlowerPot=new ImageView(mContext);
		arrImages=new ImageView[mintFlowerCount];
		mintVx=new int[mintFlowerCount];
		mintVy=new int[mintFlowerCount];
		addView(imgFlowerPot);
		for(int i=0;i<mintFlowerCount;i++){
			arrImages[i]=new ImageView(mContext);
			// base id of six consecutive flower drawables
			arrImages[i].setBackgroundResource(R.drawable.flower1+randGen.nextInt(0,5));
			addView(arrImages[i]);
			// After addView the parent has given the child RelativeLayout params, so this cast
			// holds; each flower is a random square of 5 to 20 dp.
			RelativeLayout.LayoutParams lparamsBall = (RelativeLayout.LayoutParams) arrImages[i].getLayoutParams();
			lparamsBall.height=randGen.nextInt(getPixelFromDip(5),getPixelFromDip(20));
			lparamsBall.width=lparamsBall.height;
			lparamsBall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lparamsBall.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			arrImages[i].setLayoutParams(lparamsBall);
		}
		imgFlowerPot.setImageResource(R.drawable.puja_plate_small);
		RelativeLayout.LayoutParams lparamsPot = (RelativeLayout.LayoutParams) imgFlowerPot.getLayoutParams();
		lparamsPot.bottomMargin=mintPlateBottomMargin;
		lparamsPot.rightMargin=mintPlateRightMargin;
		lparamsPot.height=30;
		lparamsPot.width=mintPlateWidth;
		lparamsPot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lparamsPot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgFlowerPot.setLayoutParams(lparamsPot);
		imgFlowerPot.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// After a finished shower a tap puts the flowers back on the plate; in every other
				// state it starts a new shower.
				if(mblnAllFallen==true){
					moveFlowersToPlate();
				}
				else{
					animateShowerFlowers();
				}
			}
		});
		moveFlowersToPlate();
	}
	public void animateDisappearPlate(){
		
	}
	public void animateAppearPlate(){
		
	}
	public void animateShowerFlowers(){
		for(int i=0;i<arrImages.length;i++){
			// vx is the leftward drift per step and vy the initial upward speed, both in pixels.
			mintVx[i]=randGen.nextInt(2,8);
			mintVy[i]=randGen.nextInt(2,35);
		}
		// Resetting the step count restarts every trajectory from the plate.
		mintIterationCount=0;
		// a tap while the flowers fall starts the shower again, not a second one
		handle.removeCallbacks(m_taskAnimation);
		handle.post(m_taskAnimation);
	}
	public void moveFlowersToPlate(){
		int intFlowerOffsetFromPlateBottom=getPixelFromDip(7);
		for(int i=0;i<arrImages.length;i++){
			RelativeLayout.LayoutParams lparamsBall = (RelativeLayout.LayoutParams) arrImages[i].getLayoutParams();
			int intHeightFromPlate=randGen.nextInt(getPixelFromDip(10),getPixelFromDip(18));
			lparamsBall.bottomMargin=mintPlateBottomMargin+intHeightFromPlate;
			// At density 1 with h=20, offset 7 and a 55 px plate, this is nextInt(13, 28); the
			// range needs the plate width to be at least twice the height h.
			lparamsBall.rightMargin=mintPlateRightMargin+randGen.nextInt(intHeightFromPlate-intFlowerOffsetFromPlateBottom, mintPlateWidth-intHeightFromPlate-intFlowerOffsetFromPlateBottom);
			arrImages[i].setLayoutParams(lparamsBall);
		}
		mblnAllFallen=false;
	}
}
