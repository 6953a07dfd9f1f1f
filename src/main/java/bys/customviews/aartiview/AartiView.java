package bys.customviews.aartiview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bys.customviews.candleflameview.CandleFlameView;
import bys.widgets.lordvenkateshwara.R;

/** View which displays Arti lamp and arti light animations.*/
public class AartiView extends RelativeLayout
{
	// Handler for executing the animation.
	Handler handle = new Handler();
	// Definition of the animation task
	Runnable m_taskAnimation = null;
	// Diya Stand.
	ImageView imgDiyaStand = null;
	// View which displays the flame animation
	CandleFlameView viewDiya = null;
	// Context of the view
	Context mContext = null;
	// Boolean variable indicating whether to stop the animation.
	boolean mblnStopAnimation = true;
	// Left position of the center of the Arti
	int mintAartiCenterLeftMargin = 0;
	// Bottom position of the center of the Arti
	int mintAartiCenterBottomMargin = 0;
	// Bottom position from where the animation should begin
	int mintInitialBottomMargin = 0;
	// Width of the Arti View
	int mintDiyaWidth = 0;
	// Height of the Arti View
	int mintDiyaHeight = 0;
	// Radius of the Arti animation
	int mintAartiRadius = 0;
	// Left Position from where the Arti animation begins
	int mintInitialLeftMargin = 0;
	// Angle of the arti in degrees
	int mintTheta = 0;
	// Cosine of the angle Theta
	float fltCosTheta = 0;
	// Sine of the angle Theta
	float fltSinTheta = 0;
	// Indicates if arti view is supposed to move clock wise direction
	boolean mblnCLockWise = true;
	// Number of rotations the Arti view completes
	int   mintAartiCount = 0;
	private int mintStandHeight = 0;
	
	
	public AartiView(Context context) 
	{
		super(context);
		createAartiView(context);
	}

	public AartiView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createAartiView(context);
	}
	
	private int getPixelFromDip(float dips)
	{
		float scale = mContext.getResources().getDisplayMetrics().density;
		// For example, 80 dp at density 2.0 gives 160 px.
		return Math.round(dips * scale);
	}
	
	/** Initializes the parameters once the arti view is created. */
	private void initializeParameters()
	{
		mintAartiCenterBottomMargin = getPixelFromDip(80);
		// The stand height is held in dips and is converted here.
		mintInitialBottomMargin = getPixelFromDip(mintStandHeight);
		mintDiyaWidth = getPixelFromDip(50);
		mintDiyaHeight = getPixelFromDip(85);
	}
	
	private void createAartiView(Context context)
	{
		mContext = context;
		viewDiya = new CandleFlameView(mContext);
		imgDiyaStand = new ImageView(mContext);
		imgDiyaStand.setBackgroundResource(R.drawable.dia_stand);
		addView(imgDiyaStand);
		addView(viewDiya);
		viewDiya.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// A click toggles between starting and stopping.
				if (mblnStopAnimation)
					StartAartiAnimation();
				else
					StopAartiAnimation();
			}
		});
		imgDiyaStand.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mblnStopAnimation)
					StartAartiAnimation();
				else
					StopAartiAnimation();
			}
		});

	}
	
	public void setLeftMargin(int intMargin)
	{
		mintInitialLeftMargin = intMargin;
	}
	

	public void setStandHeight(int intHeight)
	{
		mintStandHeight = intHeight;
	}
	
	public void Initialize(Context context)
	{
		initializeParameters();
		Display display =  ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// For example, with a 480 px wide display and a 75 px diya (50 dp at density 1.5), the
		// margin is (480 - 75) / 2 = 202.
		mintAartiCenterLeftMargin = (display.getWidth() - mintDiyaWidth) / 2;
		// Requires setStandHeight and setLeftMargin to be called first, since both values are read
		// here. The casts work because addView gave both children RelativeLayout parameters.
		RelativeLayout.LayoutParams lparamsDiyaStand = (RelativeLayout.LayoutParams)imgDiyaStand.getLayoutParams();
		lparamsDiyaStand.height = getPixelFromDip(mintStandHeight);
		lparamsDiyaStand.width = getPixelFromDip(56);
		lparamsDiyaStand.leftMargin = mintInitialLeftMargin;
		lparamsDiyaStand.addRule(ALIGN_PARENT_BOTTOM);
		imgDiyaStand.setLayoutParams(lparamsDiyaStand);
		RelativeLayout.LayoutParams lparamsDiya = (RelativeLayout.LayoutParams)viewDiya.getLayoutParams();
		lparamsDiya.height = mintDiyaHeight;
		lparamsDiya.width = mintDiyaWidth;
		lparamsDiya.bottomMargin = mintInitialBottomMargin;
		lparamsDiya.leftMargin = mintInitialLeftMargin;
		lparamsDiya.addRule(ALIGN_PARENT_BOTTOM);
		viewDiya.setLayoutParams(lparamsDiya);
		
		m_taskAnimation = new Runnable()
		{
           	public void run()
    		{           		 
    			RelativeLayout.LayoutParams lparamsDiya = (RelativeLayout.LayoutParams)viewDiya.getLayoutParams();
    			// Converts degrees to radians with 3.14 for pi. Theta falls by 6 each 100 ms tick,
    			// so a full circle takes 60 ticks, about 6 seconds.
    			fltCosTheta = (float) Math.cos(3.14 * mintTheta /180);
    			fltSinTheta = (float) Math.sin(3.14 * mintTheta /180);
    			lparamsDiya.leftMargin = mintAartiCenterLeftMargin + (int) (mintAartiRadius * fltCosTheta);
    			// bottomMargin grows upward, so a falling angle moves the diya clockwise on
    			// screen. From 180, at the left of the circle, it passes 90 at the top.
    			lparamsDiya.bottomMargin = mintAartiCenterBottomMargin + (int) (mintAartiRadius * fltSinTheta);    			
    			viewDiya.setLayoutParams(lparamsDiya);
    			mintTheta = mintTheta - 6;
    			// After the first start from 180, the angle wraps back to 0 once it passes -360.
    			// That is the same point on the circle.
    			if (mintTheta < -360)
    				mintTheta = 0;     			
    			// A stop only takes effect on the next tick. That tick returns the diya to its
    			// starting margins and does not repost.
    			if (!mblnStopAnimation)
            	{
                	handle.postAtTime(this, SystemClock.uptimeMillis() + 100);	            		
            	}
    			else
    			{
    				lparamsDiya.leftMargin = mintInitialLeftMargin;
    				lparamsDiya.bottomMargin = mintInitialBottomMargin;
    				viewDiya.setLayoutParams(lparamsDiya);
    			}
    		}
    	};
        viewDiya.Initialize(context);
        viewDiya.StartFlameAnimation();
	}
	
	/** Starts the arti animation */
	public void StartAartiAnimation()
	{
		mblnStopAnimation = false;		
		if (handle != null)
		{
			// Each start begins at the left of the circle.
			mintTheta = 180;
			// Drops any pending tick so that starting again does not run two loops at double
			// speed.
			handle.removeCallbacks(m_taskAnimation);
			handle.post(m_taskAnimation);
        }
	}
	
	/** Stops the arti animation.*/
	public void StopAartiAnimation()
	{
		mblnStopAnimation = true;
	}
	
	/** Stops the arti view animation and Pauses the flame effect.*/
	public void SuspendArtiView()
	{
		StopAartiAnimation();
		viewDiya.StopFlameAnimation();
	}
	
	/** Resumes the flame effect.*/
	public void ResumeArtiView()
	{
		// Only the flame restarts; the circular motion stays stopped.
		viewDiya.StartFlameAnimation();
	}
	
	/** Sets the radius of the arti animation. 
	 * @param rad Radius of the arti animation
	 */
	public void setAartiRadius(int rad)
	{
		mintAartiRadius = rad;
	}
}
