// A stand-in for GPUImage's GPUImageColorMatrixFilter (jp.co.cyberagent.android.gpuimage): the colour
// times a 4x4 matrix (row-major, rgba), mixed with the original by intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
    public static final String COLOR_MATRIX_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
            + " uniform sampler2D inputImageTexture; uniform lowp mat4 colorMatrix; uniform lowp float intensity;"
            + " void main() { lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);"
            + " gl_FragColor = (intensity * (c * colorMatrix)) + ((1.0 - intensity) * c); }";

    private float mIntensity;
    private float[] mColorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        super(NO_FILTER_VERTEX_SHADER, COLOR_MATRIX_FRAGMENT_SHADER);
        mIntensity = intensity;
        mColorMatrix = colorMatrix;
    }

    /**
     * Only stores the value, whereas GPUImage's setter also writes it to the shader's intensity
     * uniform.
     */
    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    /**
     * Likewise only stored here; GPUImage also uploads the matrix to its uniform.
     */
    public void setColorMatrix(float[] colorMatrix) {
        mColorMatrix = colorMatrix;
    }

    @Override
    public int apply(int argb) {
        float[] in = { ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f,
                ((argb >>> 24) & 0xFF) / 255f };
        int out = 0;
        for (int row = 0; row < 4; row++) {
            float v = 0;
            for (int k = 0; k < 4; k++) {
                v += in[k] * mColorMatrix[row * 4 + k];
            }
            v = mIntensity * v + (1 - mIntensity) * in[row];
            int c = Math.max(0, Math.min(255, Math.round(v * 255)));
            out |= row == 3 ? c << 24 : c << (16 - 8 * row);
        }
        return out;
    }
}
