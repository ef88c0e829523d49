/*
 * Shows a three-page guide as the container's background, with a row of dots marking the current
 * page. A swipe is detected in two steps: the gesture listener's onScroll records where the drag
 * started, then ACTION_UP in onTouchEvent compares the lift point with it. Swiping left-to-right
 * goes back a page, and right-to-left goes forward. Going past the last page, or tapping close,
 * leaves through leaveActivity.
 */
package com.valrador.camera3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

public class VRGuideActivity extends Activity {
    
    String TAG = "VRGuideActivity";
    private GestureDetector mGestureDetector;
    
    private final float bgHeight = 2208f;
    private final float bgWidth = 1242f;
    
    float eventXDown = 0f;
    float eventXUp = 0f;
    
    private ImageView[] dots;
    private int currentIndex;
    RelativeLayout container;
    PressedImageView closeGuide;
    
    private int[] imageSources = new int[]{
    		R.drawable.vr_guide_1,
    		R.drawable.vr_guide_2,
    		R.drawable.vr_guide_3
    };
    
    private AnimationSet inAnimationSet;
    private AnimationSet outAnimationSet;
    
    LayoutInflater inflater;
    
    float iconScaleW; 
    float iconScaleH;
    
    /**
     * Set from the launching intent's "fromActivity" extra; null means first-run launch.
     */
    String fromActivity = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView, so it runs ahead of the layout being set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        
        Intent intent = getIntent();
        if(null != intent && !TextUtils.isEmpty(intent.getStringExtra("fromActivity"))) {
            fromActivity = intent.getStringExtra("fromActivity");
        }
        
        container = (RelativeLayout)findViewById(R.id.container);
        mGestureDetector = new GestureDetector(this, new MyGestureListener(this));

        closeGuide = (PressedImageView)findViewById(R.id.closeGuide);
        closeGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leaveActivity();
            }
        });
        
        inflater = LayoutInflater.from(this);
        
        initDots();
        
        initIOAnim();
        
        container.setBackgroundResource(imageSources[0]); 
    }
    
    private void leaveActivity() {
        // On a first-run launch the guide flag is cleared before opening VRMainActivity and
        // finishing. From AboutActivity the guide just closes. Any other non-empty value does
        // nothing.
        if(TextUtils.isEmpty(fromActivity)) {
            PreferencesUtils.putBoolean(VRGuideActivity.this, "pref_show_guide_key", false);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), VRMainActivity.class);
            startActivity(intent); 
            finish();
        } else {
            if(fromActivity.equals("AboutActivity")) {
                finish();
            }
        }
    }
    
    private void initDots() {   
    	LinearLayout ll = (LinearLayout) findViewById(R.id.ll);   
        // Expects the ll layout to hold at least as many ImageView children as there are pages, in
        // page order.
        dots = new ImageView[imageSources.length];  
        for (int i = 0; i < imageSources.length; i++) {   
            dots[i] = (ImageView) ll.getChildAt(i);   
            dots[i].setEnabled(true);
            dots[i].setTag(i);   
        }   
        currentIndex = 0;   
        // A disabled dot marks the current page, so only dot 0 starts disabled.
        dots[currentIndex].setEnabled(false);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_UP:
                // Zero doubles as "no drag recorded", so a tap without scrolling changes nothing.
                // For example, a drag from x 800 lifted at x 300 gives -500 and moves forward one
                // page.
                if(eventXDown != 0)
                {
                    if( event.getX()-eventXDown > 0)//left
                    {
                        // At page 0, setCurView ignores -1 and setCurDot rejects it, so backward
                        // swipes stop at the first page.
                        setCurView(currentIndex,currentIndex-1);
                        setCurDot(currentIndex-1);
                    }
                    else //right
                    {
                        // On the last page, setCurView calls leaveActivity for the out-of-range
                        // index, while setCurDot rejects it.
                        setCurView(currentIndex,currentIndex+1);
                        setCurDot(currentIndex+1);
                    }
                }
                // Cleared on every lift so the next gesture needs a fresh onScroll.
                eventXDown = 0;
                break;
        
        }
        return mGestureDetector.onTouchEvent(event);
    }    

    protected void setCurDot(int positon) {   
        // Out-of-range or unchanged positions are ignored, which keeps exactly one dot disabled.
        if (positon < 0 || positon > imageSources.length - 1 || currentIndex == positon) {   
            return;   
        }   
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
        
    }   
	
    protected void setCurView(int prePositon,int nextPostion) {
         
        if (nextPostion < 0 )
            return ;
        if(nextPostion>imageSources.length - 1)
        {
        	leaveActivity();
            return ;
        }
  
        container.setBackgroundResource(imageSources[nextPostion]); 
        return;
    } 
    
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
    	private Context mContext;
        
        MyGestureListener(Context context)
        {
            mContext = context;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
        {
        	// e1 is the down event of the drag, so its x is the swipe's starting point; returning
        	// false leaves the event unconsumed.
        	eventXDown = e1.getX();
            return false;
        }
    }
	
    private void initIOAnim() {
        // Builds a 500 ms fade-in and a 200 ms fade-out.
        inAnimationSet = new AnimationSet(true);
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        inAnimationSet.addAnimation(inAlphaAnimation);
        inAnimationSet.setDuration(500);
        inAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        
        outAnimationSet = new AnimationSet(true);
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        outAnimationSet.addAnimation(outAlphaAnimation);
        outAnimationSet.setDuration(200);
        outAnimationSet.setInterpolator(new AccelerateInterpolator());
	}
    
}
