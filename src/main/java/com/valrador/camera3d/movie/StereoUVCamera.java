/*
 * Keeps two UVCamera instances that view the same texture from the left and the right, and drives
 * them as a pair. Position, signed scale, aspect adjustment and half-baseline are stored here, and
 * their setters push the derived values into both cameras. Flip swaps which camera, matrix and
 * texture id are handed out as left or right, without moving either camera. The overlap that both
 * cameras see is computed in camera coordinates, then mapped back through the left camera into
 * texture-world units to derive the scale that fills the screen. Two dirty flags are raised by the
 * mutators and cleared only when the caller calls markInterSectionCompute or renderAfterChanged.
 */
package com.valrador.camera3d.movie;

import android.graphics.PointF;

//一左一右两个camera, 包含了两个camera的参数等信息
public class StereoUVCamera{
	//纹理，在世界坐标系下的大小（左相机），是一个以纹理这个世界的原点为中心的正方形
	private static final RectZone mTexRect = new RectZone(-0.5f, -0.5f, 0.5f, 0.5f);
	//相机，在相机坐标系中的大小，是一个以相机中心为中心的正方形
	private static final RectZone   mCameraRect = new RectZone(-0.5f, -0.5f, 0.5f, 0.5f);

	/**
	 * The left camera sits at mTransX - mHalfBaseline and the right one at mTransX + mHalfBaseline. Every setter below
	 * pushes both cameras so they stay paired.
	 */
	UVCamera mLUVCamera = new UVCamera();
	UVCamera mRUVCamera = new UVCamera();

	//两个相机的基线的一半， 相机坐标系的单位
	private float mHalfBaseline = 0;
	//相机中心，在世界坐标系中
	private float mTransX = 0;
	private float mTransY = 0;
	//缩放比例
	private float mScaleX = 1;
	private float mScaleY = 1;
	//由于图片宽高比与投影宽高比不一致而做的一个变换
	private float mAdjustX = 1;
	private float mAdjustY = 1;
	
	private int mLTexId = 0;
	private int mRTexId = 0;
	
	private boolean mFlip = false;
	
	/**
	 * Raised by scale, position and parallax changes, but not by adjust; only
	 * markInterSectionCompute clears it.
	 */
	private boolean mNeedComputeInterSectionTex = true;
	private boolean mCameraChanged=true;
	
	
	//scaleX,Y都带符号
	public void scale(float x, float y){
		// Multiplies into the stored scale, so calling scale(0.5, 0.5) twice from 1 gives 0.25; a
		// negative factor flips the sign and so mirrors the axis.
		mScaleX *= x;
		mScaleY *= y;
		mLUVCamera.scale(mScaleX, mScaleY);
		mRUVCamera.scale(mScaleX, mScaleY);
		
		mNeedComputeInterSectionTex = true;
		mCameraChanged=true;
	}

	public PointF getPos() {
		return new PointF(mTransX, mTransY);
	}

	//scaleX,Y都带符号
	public void setScale(float x, float y){
		mScaleX = x;
		mScaleY = y;
		mLUVCamera.scale(mScaleX, mScaleY);
		mRUVCamera.scale(mScaleX, mScaleY);
		
		mNeedComputeInterSectionTex = true;
		mCameraChanged=true;
	}
	
	public void flip(){
		mFlip = !mFlip;
		mCameraChanged = true;
	}
	
	public void setFlip(boolean flip){
		mFlip = flip;
		mCameraChanged = true;
	}
	
	public boolean isFlip(){
		return mFlip;
	}
	
	RectZone getLRIntersectionInScreen() {
        RectZone picDisplayInPro = computeInterSectionTexInCamera();
        if (picDisplayInPro == null)
            picDisplayInPro = null;
        else {
            // The camera square spans -0.5..0.5, so doubling maps it to -1..1; for example, an
            // overlap max.x of 0.4 becomes 0.8.
            picDisplayInPro.min.x = picDisplayInPro.min.x * 2;
            picDisplayInPro.min.y = picDisplayInPro.min.y * 2;
            picDisplayInPro.max.x = picDisplayInPro.max.x * 2;
            picDisplayInPro.max.y = picDisplayInPro.max.y * 2;
            picDisplayInPro.adjustAABB();
        }
        return picDisplayInPro;
    }

	//竖直方向翻转时，y方向的移动是反的
	public void move(float x, float y){
		mTransX +=x;
		// When mScaleY is not positive the y axis is mirrored, so the step is negated; with
		// mScaleY -1, move(0, 0.1) lowers mTransY by 0.1.
		if (mScaleY > 0f)
			mTransY += y;
		else
			mTransY -= y;
		
		// Both cameras are placed again from the centre each time, so the baseline offset never
		// builds up in the translation.
		mLUVCamera.translate(mTransX - mHalfBaseline, mTransY);
		mRUVCamera.translate(mTransX + mHalfBaseline, mTransY);	
		
		mNeedComputeInterSectionTex = true;
		mCameraChanged=true;
	}

	//setPos 参数是position
	public void setPos(float x, float y){
		mTransX = x;
		mTransY = y;
		
		mLUVCamera.translate(mTransX - mHalfBaseline, mTransY);
		mRUVCamera.translate(mTransX + mHalfBaseline, mTransY);

		mNeedComputeInterSectionTex = true;
		mCameraChanged=true;
	}
	
	public void initLRTextureId(int  lTexId, int rTexId){
		mLTexId = lTexId;
		mRTexId = rTexId;
		mCameraChanged=true;
	}
	
	public boolean isHorizontalRoll(){
		return mScaleY < 0f;
	}
	
	public int getLTextureId(){
		return mFlip?mRTexId:mLTexId;
	}
	
	public int getRTextureId(){
		return mFlip?mLTexId:mRTexId;
	}
	
	private void autoSetScaleByParallax(){
		mScaleX = getFullScreenScale();
		if (!isHorizontalRoll())
			mScaleY = mScaleX;
		else
			mScaleY = -mScaleX;
		
		mLUVCamera.scale(mScaleX, mScaleY);
		mRUVCamera.scale(mScaleX, mScaleY);
		mCameraChanged=true;
	}

    public void adjustVisableInCameraAix(RectZone rz) {
        mLUVCamera.adjustVisableInCameraAix(rz);
        mRUVCamera.adjustVisableInCameraAix(rz);
        mCameraChanged=true;
    }
	
	public void addParallax(float d){
		mHalfBaseline += d;

		// Clamped to ±0.1; for example, 0.08 plus 0.05 gives 0.13, which is stored as 0.1.
		if (mHalfBaseline > 0.1)
			mHalfBaseline = 0.1f;
		else if (mHalfBaseline < -0.1f)
			mHalfBaseline = -0.1f;

		mLUVCamera.translate(mTransX - mHalfBaseline, mTransY);
		mRUVCamera.translate(mTransX + mHalfBaseline, mTransY);
		
		// A new baseline changes how much texture the two cameras share, so the scale is reset to
		// fill the screen, replacing any earlier zoom.
		autoSetScaleByParallax();
		
		mNeedComputeInterSectionTex = true;
		mCameraChanged=true;
	}
	
	//两个相机对外方向永远不变
	public float[] getLUVMatrix(){
		return mFlip?mRUVCamera.getUVMatrix():mLUVCamera.getUVMatrix();
	}
	
	//两个相机对外方向永远不变
	public float[] getRUVMatrix(){
		return mFlip?mLUVCamera.getUVMatrix():mRUVCamera.getUVMatrix();
	}
	
	public void c2OpenGLLCamera(RectZone rzInTexWorld){
		if (mFlip)
			mRUVCamera.c2OpenGL(rzInTexWorld);
		else
			mLUVCamera.c2OpenGL(rzInTexWorld);
	}
	
	public void c2TexWorldLCamera(RectZone rzInCamera){
		if (mFlip)
			mRUVCamera.c2w(rzInCamera);
		else
			mLUVCamera.c2w(rzInCamera);
	}
	
	
	public void c2OpenGLRCamera(RectZone rzInTexWorld){
		if (mFlip)
			mLUVCamera.c2OpenGL(rzInTexWorld);
		else
			mRUVCamera.c2OpenGL(rzInTexWorld);
	}

	//当前缩放是否等于充满屏幕的缩放
	public boolean isTexFullScreen() {
		// Compares only the X scale, with a tolerance of 0.0001.
		return Math.abs(mScaleX - getFullScreenScale()) < 0.0001;
	}
	
	public float getAdjustX(){
		return mAdjustX;
	}
	
	public float getAdjustY(){
		return mAdjustY;
	}

	public void adjust(float x, float y){
		mAdjustX = x;
		mAdjustY = y;
		
		mLUVCamera.adjust(mAdjustX, mAdjustY);
		mRUVCamera.adjust(mAdjustX, mAdjustY);

		mCameraChanged=true;
	}

	public void adjustBy(float x, float y){
		mAdjustX += x;
		mAdjustY += y;
		
		mLUVCamera.adjust(mAdjustX, mAdjustY);
		mRUVCamera.adjust(mAdjustX, mAdjustY);

		mCameraChanged=true;
	}

	public void adjust(int bitMapW, int bitMapH, int screenW, int screenH){
		// Image aspect divided by screen aspect, with the products formed in int before the cast,
		// so they must fit in int. A 2000x1000 bitmap on a 1000x1000 screen gives 2, so y becomes
		// 2; a 1000x2000 bitmap gives 0.5, so x becomes 2.
		float picAix = (float)(bitMapW* screenH)/(float)(screenW*bitMapH);
		float x = 1, y = 1;
		if (picAix < 1){
			x = 1 / picAix;
		}else{
			y = picAix;
		}

		adjust(x, y);
		mCameraChanged=true;
	}

	public float getScale() {
		return mScaleX;
	}

	//两个相机交叉的纹理的范围 （在纹理世界坐标系下，按左相机换算）
	public RectZone computeTexIntersectionInTex(){
		// The overlap comes back in camera coordinates; the left-facing camera, which is the right
		// one when flipped, maps it into texture-world units.
		RectZone texIntersection = computeInterSectionTex();
		c2TexWorldLCamera(texIntersection);

		return texIntersection;
	}

	//半屏相机在屏幕充满的缩放
	public float getFullScreenScale(){
		RectZone texIntersectionInTex = computeTexIntersectionInTex();

        // Returns the larger of width/mAdjustX and height/mAdjustY, because for positive mAdjustY
        // the test is the same as sx1 > sy1. For example, an overlap of 0.8 by 1.0 with adjust 1
        // gives sx1 0.8 and sy1 1.0, so 1.0 is returned.
        float sx1 = (texIntersectionInTex.max.x - texIntersectionInTex.min.x)/mAdjustX;
        float sy1 = (texIntersectionInTex.max.y - texIntersectionInTex.min.y)/mAdjustY;
        float s1 = sx1;
        if (!(s1 * mAdjustY > (texIntersectionInTex.max.y - texIntersectionInTex.min.y)))
            s1 = sy1;
        return s1;
	}
	
	public void initFullScreenScale(){
		float full = getFullScreenScale();
		if (isHorizontalRoll()){
			setScale(full, -full);
		} else {
			setScale(full, full);
		}
	}
	
	void setParallax(float parallax){
		mHalfBaseline = parallax;
		mLUVCamera.translate(mTransX - mHalfBaseline, mTransY);
		mRUVCamera.translate(mTransX + mHalfBaseline, mTransY);
		
		autoSetScaleByParallax();
	}
	
	float getParallax(){
		return mHalfBaseline;
	}
	
	//纹理投影到相机里的视锥的范围
	RectZone interSectionTexWithLCamera(RectZone texRectZone){
    	RectZone rz = new RectZone(texRectZone);
    	mLUVCamera.w2c(rz);
    	return IntersectRectCalculator.calculatorIntersectRect(rz, mCameraRect);
    }
	
	//纹理投影到相机里的视锥的范围
    RectZone interSectionTexWithRCamera(RectZone texRectZone){
    	RectZone rz = new RectZone(texRectZone);
    	mRUVCamera.w2c(rz);
    	return IntersectRectCalculator.calculatorIntersectRect(rz, mCameraRect);
    }

    //计算左右相机交叉的纹理的范围 （在相机坐标系）
    RectZone computeInterSectionTex() {
        // The texture square is projected into each camera on its own; the intersection is the
        // part of the frame where both cameras see texture.
        RectZone lRz = new RectZone(mTexRect);
        mLUVCamera.w2c(lRz);
        
        RectZone rRz = new RectZone(mTexRect);
        mRUVCamera.w2c(rRz);
        
        RectZone rtn = IntersectRectCalculator.calculatorIntersectRect(lRz, rRz);
        
        return rtn;
    }

	//计算左右相机交叉的纹理的范围 （在 相机坐标系，和屏幕坐标系一致）
    RectZone computeInterSectionTexInCamera() {
        RectZone texIntersection = computeInterSectionTex();
        // mTexRect has the same ±0.5 bounds as mCameraRect, so this clips the overlap to the
        // visible camera square.
        return IntersectRectCalculator.calculatorIntersectRect(
        		texIntersection, mTexRect);
    }

    public void markInterSectionCompute(){
    	mNeedComputeInterSectionTex = false;
    }
    
    public boolean isInterSectionTexChanged(){
    	return mNeedComputeInterSectionTex;
    }
	
	public void resetPara(){
		mHalfBaseline = 0;
		mTransX = 0;
		mTransY = 0;
		mScaleX = 1;
		mScaleY = 1;
		mAdjustX = 1;
		mAdjustY = 1;
		mFlip = false;

		// Setting the fields does not reach the UVCameras, so these calls push translation,
		// baseline and scale. addParallax(0) sets the full-screen scale, and scale(1, 1) then
		// keeps it.
		move(0, 0);
		addParallax(0);
		scale(1, 1);
		
		mCameraChanged=true;
	}
	
	public void renderAfterChanged(){
		mCameraChanged = false;
	}
	
	public void setRender(){
		mCameraChanged = true;
	}
	
	public boolean needRender(){
		return mCameraChanged;
	}
    
}
