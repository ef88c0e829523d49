// A stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android.gpuimage), a GL library that is
// not served as a jar and whose shaders cannot run here. A filter carries its shader texts and
// does its work on one pixel at a time in apply(), which GPUImage runs on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "";
    public static final String NO_FILTER_FRAGMENT_SHADER = "";

    private final String mVertexShader;
    private final String mFragmentShader;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public String getVertexShader() {
        return mVertexShader;
    }

    public String getFragmentShader() {
        return mFragmentShader;
    }

    /** What the shader does to one ARGB pixel, run by GPUImage on the CPU: here, nothing. */
    public int apply(int argb) {
        return argb;
    }
}
