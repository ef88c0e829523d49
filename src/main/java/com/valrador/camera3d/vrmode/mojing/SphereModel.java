/*
 * Builds a textured sphere mesh of a given radius centred on the origin and draws it with a small
 * OpenGL ES 2.0 program. The constructor first fills direct vertex, texture-coordinate and index
 * buffers in creatSphere, then compiles the shaders and looks up their attribute and uniform
 * locations in initShader. Because initShader makes GL calls, an instance must be created on a
 * thread with a current GL context. drawSelf applies the model's rotation angles to MatrixState's
 * current matrix, uploads the final matrix and draws the indexed triangles with the texture it is
 * given.
 */
package com.valrador.camera3d.vrmode.mojing;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class SphereModel
{
    /**
     * drawSelf applies these angles about x, y and z to MatrixState's current matrix on every
     * call; VrRender wraps each call in pushMatrix and popMatrix.
     */
    float xAngle=0;
    float yAngle=0;
    float zAngle=0;

    static double NV_PI = 3.1415926535897932384626433832795;
    //自定义渲染管线着色器程序id
    int mProgram;
    //总变换矩阵引用id
    int muMVPMatrixHandle;
    //顶点位置属性引用id
    int maPositionHandle;
    //顶点纹理坐标属性引用id
    int maTexCoorHandle;
    //顶点位置数据缓冲
    FloatBuffer mVertexBuffer;
    //顶点纹理坐标数据缓冲
    FloatBuffer mTexCoorBuffer;

    ShortBuffer indexBuffer;
    /**
     * Number of indices built by creatSphere and passed to glDrawElements: 10800 for the current
     * 30 rings by 60 segments.
     */
    int  iCount=0;

    public SphereModel(float r){
        //初始化顶点坐标与着色数据
        creatSphere(r);
        //加载顶点Shader与片元Shader
        String mVertexShader=
                "uniform mat4 uMVPMatrix;"+
                        "attribute vec3 aPosition;" +
                        "attribute vec2 aTexCoor;" +
                        "varying vec2 vTextureCoord;" +
                        "void main(){" +
                        "   gl_Position = uMVPMatrix * vec4(aPosition,1);" +
                        "   vTextureCoord = aTexCoor;" +
                        "}";
        String mFragmentShader=
                "precision mediump float;" +
                        "uniform sampler2D sTexture;"+
                        "varying vec2 vTextureCoord;" +
                        "void main(){" +
                        "   vec4 finalColor=texture2D(sTexture, vTextureCoord);" +
                        "   gl_FragColor = finalColor;" +
                        "}";

        //基于顶点着色器与片元着色器创建程序

        initShader(mVertexShader,mFragmentShader);
    }

    /**
     * Produces 31 latitude rings, i from 0 to 30, with beta stepping down from pi/2 by pi/30, and
     * each ring holds 61 vertices around the y axis, 1891 vertices in all. The 61st vertex of a
     * ring repeats the first angle, so the texture seam gets separate vertices with s = 0 and s =
     * 1.
     */
    public void creatSphere(float fRadius){
        float mVertices[];
        //用ArrayList 中转
        int nColumn = 15;//分割份数

        int vSize = nColumn*4 ;
        int uSize = nColumn * 2;
        ArrayList<Float> cosList = new ArrayList<Float>();
        ArrayList<Float> sinList = new ArrayList<Float>();
        double angle = NV_PI/2;
        for(int i=0;i<vSize;i++){
            cosList.add((float) Math.cos(angle));
            sinList.add((float) Math.sin(angle));
            // The pi/30 step and the literal 60 used for s below both assume that vSize is 60,
            // which holds only while nColumn is 15.
            angle = angle+NV_PI/30;
        }
        cosList.add(cosList.get(0));
        sinList.add(sinList.get(0));
        double beta=NV_PI/2;
        double stepBeta=NV_PI/uSize;

        ArrayList<Float> coordsList = new ArrayList<Float>();
        ArrayList<Float> textureCoordsList = new ArrayList<Float>();
        ArrayList<Short> indicesList =new ArrayList<Short>();

        for(int i = 0; i <= uSize; i++)// 从上到下逐层
        {
            float tf = i/(float)uSize;
            double a=0,b=0;
            // The poles are set exactly to a = 0 and a height of plus or minus r, rather than
            // relying on cos(pi/2) coming out as zero.
            if (i==0){
                a=0;
                b = (float) (fRadius);
            }else if(i==uSize){
                a=0;
                b = (float) (-fRadius);
            }else {

                // a is the ring's radius and b its height; at i = 15, beta has reached 0, which
                // gives a = r and b = 0 on the equator.
                a = fRadius * Math.cos(beta);
                b = (float) (fRadius * Math.sin(beta));
            }
            for(int j = 0; j <= vSize; j++)// 绕着Y轴方向
            {
                float tVcnt = (float)(60-j);
                // s runs from 1 at j = 0 down to 0 at j = 60, and t runs from 0 on the top ring to
                // 1 on the bottom ring, so the image wraps once around the sphere and once from
                // top to bottom.
                float tff =tVcnt/(vSize) ;
                // At j = 0 the angle is pi/2, so each ring starts at x = a, z = 0.
                float x = (float) ( a * sinList.get(j));
                float y = (float) (b );
                float z = (float) ( a * cosList.get(j));
                coordsList.add(x);
                coordsList.add(y);
                coordsList.add(z);
                //for texture ……
                textureCoordsList.add(tff);
                textureCoordsList.add(tf);
            }
            beta-=stepBeta;
        }


        mVertices = new float[coordsList.size()];
        for (int i=0;i<coordsList.size();i++){
            mVertices[i] = coordsList.get(i);
        }

        float mTextureCoordinates[] = new float[textureCoordsList.size()];
        for (int i=0;i<textureCoordsList.size();i++){
            mTextureCoordinates[i] = textureCoordsList.get(i);
        }


        //创建顶点坐标数据缓冲
        ByteBuffer vbb = ByteBuffer.allocateDirect(mVertices.length*4); //每个浮点数占用4个字节
        vbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mVertexBuffer = vbb.asFloatBuffer();
        // put moves the position to the end of the data, so the position is set back to 0
        // afterwards, because GL reads from the buffer's current position.
        mVertexBuffer.put(mVertices);//向缓冲区中放入顶点坐标数据
        ((Buffer) mVertexBuffer).position(0);//设置缓冲区起始位置



        ByteBuffer cbb = ByteBuffer.allocateDirect(mTextureCoordinates.length*4);
        cbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = cbb.asFloatBuffer();
        mTexCoorBuffer.put(mTextureCoordinates);
        ((Buffer) mTexCoorBuffer).position(0);

        //索引组装开始
        ArrayList<Integer> alIndex=new ArrayList<Integer>();

        int row = uSize;
        int column = vSize;

        // Each quad between rows i and i+1 and columns j and j+1 becomes two triangles, (N00, N11,
        // N10) and (N00, N01, N11), with a row stride of column + 1 = 61; 30 by 60 quads times 6
        // gives 10800 indices.
        for(int i = 0; i< row; i++)
        {
            for(int j = 0; j<column; j++)
            {
                int N00 = j + i * (column + 1 );
                int N01 = j + 1 + i * (column + 1);

                int N10 = j + (i+1) * (column + 1);
                int N11 = j + 1 + (i+1) * (column + 1);

                alIndex.add(N00);
                alIndex.add(N11);

                alIndex.add(N10);
                alIndex.add(N00);

                alIndex.add(N01);
                alIndex.add(N11);
            }
        }


        iCount = alIndex.size();
        short mIndices[]=new short[iCount];
        for(int i=0;i<iCount;i++)
        {
            // The largest index is 59 + 1 + 30 * 61 = 1890, which fits in a short and is well
            // inside the 65535 vertices that GL_UNSIGNED_SHORT indices can address.
            mIndices[i]=alIndex.get(i).shortValue();
        }


        //创建索引数据缓冲
        ByteBuffer ibb = ByteBuffer.allocateDirect(mIndices.length*2);
        ibb.order(ByteOrder.nativeOrder());//设置字节顺序
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(mIndices);//向缓冲区中放入顶点索引数据
        ((Buffer) indexBuffer).position(0);//设置缓冲区起始位置
    }

    //初始化Shader
    public void initShader(String mVertexShader,String mFragmentShader)
    {
        //基于顶点着色器与片元着色器创建程序
        mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
        //获取程序中顶点纹理坐标属性引用id
        maTexCoorHandle= GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        //获取程序中顶点位置属性引用id
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        //获取程序中总变换矩阵引用id
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

    }

    /**
     * g_texid must name a 2D texture; it is bound to unit 0, which sTexture samples because
     * sampler uniforms default to 0 and none is set here. The strides of 12 and 8 bytes are 3 and
     * 2 floats, matching the tightly packed buffers.
     */
    public void drawSelf(int g_texid)
    {
        MatrixState.rotate(xAngle, 1, 0, 0);
        MatrixState.rotate(yAngle, 0, 1, 0);
        MatrixState.rotate(zAngle, 0, 0, 1);

        //制定使用某套shader程序
        GLES20.glUseProgram(mProgram);
        //将最终变换矩阵传入shader程序
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);

        //为画笔指定顶点位置数据
        GLES20.glVertexAttribPointer
                (
                        maPositionHandle,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        3*4,
                        mVertexBuffer
                );
        //为画笔指定顶点纹理坐标数据
        GLES20.glVertexAttribPointer
                (
                        maTexCoorHandle,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        2*4,
                        mTexCoorBuffer
                );

        //允许顶点位置与纹理坐标数据数组
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);

        //绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, g_texid);
        //绘制球面
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, iCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
