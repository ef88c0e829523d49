/*
 * Steps a StereoUVCamera through a fixed cycle of motions, with one small change per call. The
 * caller passes back the counter that runAnimation returns. Each motion lasts maxNum frames and is
 * chosen by its position in Mode.values(). When the counter reaches maxNum*imageMaxNum, the camera
 * is reset and the cycle starts again.
 */
package com.valrador.camera3d.movie;

import android.util.Log;

public class UVFrameAnimation {
    
    private StereoUVCamera mUV;
    private final String TAG = "UVFrameAnimation";
    private Mode motionMode;
    
    public UVFrameAnimation(StereoUVCamera uv){
        mUV = uv;
    }
    
    public enum Mode {
        
        MANIFY(0), MOVE_RIGHT(1), MOVE_LEFT(2), MOVE_UP(3), MOVE_DOWN(4);

        private int mode;
        
        private Mode(int mode) {
            this.mode = mode;
        }
        
        public int getClor(){
            return mode;
            
        }
        public void setMode(int mode){
            this.mode=mode;
        }
        @Override
        public String toString() {
            // Returns the number rather than the constant's name, so logs show 2 for MOVE_LEFT.
            return "" + mode;
        }
    
    }  

    
    
    public int runAnimation(int frameNum, int maxNum, int imageMaxNum){
        Log.d(TAG, "frameNum is :" +frameNum);
        
        if(frameNum==maxNum*imageMaxNum){
            Log.d(TAG, "frameNum is :" +frameNum +"/reset matrix");
            frameNum=0;
            reset();
        }
        
        // With maxNum 30 and imageMaxNum 5, frame 65 gives 2, which is MOVE_LEFT, and frame 150
        // resets to 0. maxNum must not be zero, and imageMaxNum can be at most five.
        int index =frameNum/maxNum;
        Log.d(TAG, "frameNum/maxNum is :" +(index));
        index=index%imageMaxNum;
        Log.d(TAG, "index is :" +(index));
       
        Mode[] allMode = Mode.values();
        motionMode=allMode[index];
        
        Log.d(TAG, "motionMode is :" +motionMode);
        
        
        
        doAnimation();
        frameNum++; 
        return frameNum;
       
    }
    
    
    private void reset(){
        mUV.resetPara();
    }
    
   public Mode getMotionMode(){
       return motionMode;
       
   }
    
    private void doAnimation(){ 
       
        if(motionMode==Mode.MANIFY){
            // Shrinks the scale by 1% each frame, so 30 frames leave about 0.74 of it.
            mUV.scale(0.99f, 0.99f);
        }else if(motionMode==Mode.MOVE_DOWN){
            mUV.move(0f, 0.005f);
        }else if(motionMode==Mode.MOVE_UP){
            mUV.move(0f, -0.005f);
        }else if(motionMode==Mode.MOVE_LEFT){
            mUV.move(0.005f, 0f);
        }else if(motionMode==Mode.MOVE_RIGHT){
            // Each step shifts the camera 0.005 world units, with the sign opposite to the
            // direction in the mode's name.
            mUV.move(-0.005f, 0f);
        }
        
    }
    
    

}
