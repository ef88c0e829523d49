/*
 * Draws a textured sphere, seen from its centre, into the Mojing SDK's per-eye textures each frame
 * and passes them to MojingSDK.DrawTexture. onSurfaceCreated records the screen size in landscape
 * order, resets MatrixState, uploads a bundled drawable as the sphere's texture, creates one
 * framebuffer object and builds a sphere of radius 100. onSurfaceChanged sets the projection from
 * the SDK's field of view and places a camera at the origin. onDrawFrame either leaves drawing to
 * the SDK or runs renderToTexture, which attaches each eye's texture to the shared framebuffer and
 * draws the sphere with that eye's camera offset and the latest head pose.
 */
package com.valrador.camera3d.vrmode.mojing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cyveto.mojing.EyeTextureParameter;
import com.cyveto.mojing.MojingSDK;
import com.valrador.vrcamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VrRender implements GLSurfaceView.Renderer
{
    Activity mContext;
    Canvas canvas;
    SphereModel sphere;
    boolean EndOfRender=false;

    int iFreamCount=0;
    /**
     * onDrawFrame reads this every frame; while it is true, no sphere is drawn and DrawTexture is
     * called with ids 0 and 0.
     */
    boolean bRenderGridTexture=false;

    // 添加消息处理函数
    public static final int ON_CHANGE_MOJING_WORLD = 1;
    private Handler       mMsgHandler = null;

    public VrRender(Activity context) {
        mContext = context;
    }

    public void setMessageHandler(Handler msghandler)
    {
        mMsgHandler = msghandler;
    }

    // 设置是否由底层绘制网格纹理
    public void SetIsRenderGridTexture(boolean bRender)
    {
        bRenderGridTexture = bRender;
    }

    public boolean GetIsRenderGridTexture()
    {
        return  bRenderGridTexture;
    }

    @Override
    public void onDrawFrame(GL10 arg0) {
        if(bRenderGridTexture) {
            // 底层绘制网格纹理!!!
            MojingSDK.DrawTexture(0, 0);
        }
        else {
            renderToTexture();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        MojingSDK.SetCenterLine(4,255,255,255,255);
        MojingSDK.LogTrace("EnterMojingWorld");


        // ratio is the tangent of half the SDK's field of view in degrees, so with the near plane
        // at 1 the frustum spans that angle on both axes. A 90-degree field of view, for example,
        // gives ratio 1 and a frustum of -1 to 1. The far plane at 800 keeps the radius-100
        // sphere, viewed from its centre, inside the view volume.
        float ratio= (float)Math.tan(Math.toRadians(MojingSDK.GetMojingWorldFOV()/2))*1.0f;
        Log.e("Mojing",String.format("radio is %f",ratio));
        // 调用此方法计算产生透视投影矩阵
        MatrixState.setProjectFrustum(-ratio, ratio, -ratio, ratio, 1, 800);
        // 调用此方法产生摄像机9参数位置矩阵
        MatrixState.setCamera
              (
                        0.0f, 0.0f, 0.0f,   //摄像机位置
                        0.0f, 0.0f, -0.1f, //摄像机方向的参考点
                        0.0f, 1.0f, 0.0f //摄像机UP向量的方向
               );


        MojingSDK.GetGlassesSeparationInPix();
    }

    /**
     * Decodes the drawable, closing its stream in a finally block, and uploads it to a new
     * texture. Linear filtering without mipmaps keeps a single-level texture complete, and
     * clamp-to-edge wrapping lets ES 2.0 sample sizes that are not powers of two. The bitmap is
     * recycled only after texImage2D has copied its pixels into GL.
     */
    public int initImageTexture()
    {
        //生成纹理ID
        InputStream is = mContext.getResources().openRawResource(R.drawable.feedback);
        Bitmap bitmapTmp;
        try {
            bitmapTmp = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("Mojing", "close failed", e);
            }
        }



        int[] textures = new int[1];
        GLES20.glGenTextures
                (
                        1,          //产生的纹理id的数量
                        textures,   //纹理id的数组
                        0           //偏移量
                );
        int textureId=textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapTmp, 0);
        bitmapTmp.recycle();
        return textureId;
    }

    private int g_TexId;
    private int g_textureImgWidth;
    private int g_textureImgHeight;
    private int g_frameBufferObject;

    /**
     * Allocates an RGB texture with no initial data whose sides are both half the landscape width,
     * so a width of 1920 gives 960 by 960, and unbinds it before returning its id.
     */
    private int generateSphereTexture()
    {
        IntBuffer renderTexture = IntBuffer.allocate(1);
        int texWidth = g_textureImgWidth/2;
        int texHeight = g_textureImgWidth/2;
        GLES20.glGenTextures(1, renderTexture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTexture.get(0));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, texWidth, texHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return renderTexture.get(0);
    }

    /**
     * Only a framebuffer name is generated here; its colour storage is whichever eye texture
     * renderToTexture attaches each frame.
     */
    private static int generateFrameBufferObject()
    {
        IntBuffer framebuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, framebuffer);

        return framebuffer.get(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // 获取 DisplayMetrics 对象
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
       // The larger display side is stored as the width whatever the orientation, so portrait
       // metrics of 1080 by 1920 are stored as 1920 by 1080.
       if(display.widthPixels > 	display.heightPixels)
       {g_textureImgWidth =  display.widthPixels;
       g_textureImgHeight =  display.heightPixels; }
       else
       {
           g_textureImgWidth=  display.heightPixels ;
           g_textureImgHeight = display.widthPixels;
       }
        // 初始化变换矩阵
        MatrixState.setInitStack();
        // 加载位图纹理
        g_TexId = initImageTexture();

        // The framebuffer and the sphere's shader program are GL objects, so they are created
        // here, on the GL thread, once the context exists.
        g_frameBufferObject = generateFrameBufferObject();
        sphere = new SphereModel(100);

        MojingSDK.SetCenterLine(4,255,255,255,255);
        MojingSDK.LogTrace("EnterMojingWorld");
    }

    /**
     * Draws the sphere straight into the bound framebuffer over the whole landscape screen, using
     * the latest head pose and no per-eye camera offset.
     */
    public void renderToWindow() {
        //背景黑色
        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        int texWidth =  g_textureImgWidth  ;
        int texHeight = g_textureImgHeight ;
        // 设置视窗大小及位置
        GLES20.glViewport(0, 0, texWidth, texHeight);

        MatrixState.pushMatrix();
        float [] fM = new float[16];;
        MojingSDK.getLastHeadView(fM);

        MatrixState.setViewMatrix(fM);
        sphere.drawSelf(g_TexId);
        MatrixState.popMatrix();
    }

    /**
     * Clears the bound framebuffer and passes g_TexId as the first of DrawTexture's two texture
     * ids and 0 as the second; renderToTexture uses the same order for eye 0 and eye 1.
     */
    public void renderTextureToWindow() {
        //背景黑色

        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        int texWidth =  g_textureImgWidth  ;
        int texHeight = g_textureImgHeight ;
        // 设置视窗大小及位置
        GLES20.glViewport(0, 0, texWidth, texHeight);

        // 底层绘制纹理
        MojingSDK.DrawTexture(g_TexId, 0);
    }

    public void renderToTexture() {
        // EyeTex receives each eye's id as the SDK reports it, and both ids go to DrawTexture at
        // the end; Camera sets the two eyes 0.2 apart on x, which is small beside the sphere
        // radius of 100.
        int[] EyeTex  = {0,0};;
        float[] Camera  = {-0.1f,+0.1f};

        for(int iEye=0;iEye<2;iEye++) {
            //帧缓冲
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);

            EyeTextureParameter EyeTexture;
            // The SDK numbers eyes from 1, so loop index 0 asks for eye 1 and index 1 asks for eye
            // 2.
            EyeTexture = MojingSDK.GetEyeTextureParameter(iEye+1);
            EyeTex[iEye] = EyeTexture.m_EyeTexID;
            // The sphere is drawn for an eye only if its id is non-zero and names an existing
            // texture, and only if the framebuffer is complete with that texture attached.
            if (EyeTex[iEye] != 0 && GLES20.glIsTexture(EyeTex[iEye])) {
                GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        EyeTexture.m_EyeTexID,
                        0);
                //背景黑色
                GLES20.glClearColor(0, 0, 0, 1.0f);

                int texWidth = EyeTexture.m_Width;
                int texHeight = EyeTexture.m_Height;
                // 设置视窗大小及位置
                GLES20.glViewport(0, 0, texWidth, texHeight);
                // 清除深度缓冲与颜色缓冲
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    //背景黑色，清除深度缓冲与颜色缓冲
                    GLES20.glClearColor(0, 0, 0, 1.0f);
                    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                    MatrixState.pushMatrix();

                    // Each eye's camera sits at its Camera x offset looking down -z, and the head
                    // pose from getLastHeadView is then applied through setViewMatrix before
                    // drawing.
                    MatrixState.setCamera
                            (
                                    Camera[iEye], 0.0f, 0.0f,   //摄像机位置
                                    0.0f, 0.0f, -0.1f, //摄像机方向的参考点
                                    0.0f, 1.0f, 0.0f //摄像机UP向量的方向
                            );
                    float[] fM = new float[16];
                    MojingSDK.getLastHeadView(fM);
                    MatrixState.setViewMatrix(fM);
                    sphere.drawSelf(g_TexId);
                    MatrixState.popMatrix();
                }
            }
            // The texture is detached and framebuffer 0 rebound for each eye, whether or not it
            // was drawn, so DrawTexture and any later GL calls start from the default framebuffer
            // with no eye texture attached.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        MojingSDK.DrawTexture(EyeTex[0], EyeTex[1]);
    }
}
