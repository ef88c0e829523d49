// A stand-in for GPUImage's GPUImageContrastFilter (jp.co.cyberagent.android.gpuimage): contrast 0..4,
// 1 leaving the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    public static final String CONTRAST_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
            + " uniform sampler2D inputImageTexture; uniform lowp float contrast; void main() {"
            + " lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);"
            + " gl_FragColor = vec4(((c.rgb - vec3(0.5)) * contrast + vec3(0.5)), c.a); }";

    private float mContrast;

    public GPUImageContrastFilter() {
        this(1.2f);
    }

    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, CONTRAST_FRAGMENT_SHADER);
        mContrast = contrast;
    }

    /**
     * Only stores the value, whereas GPUImage's setter also writes it to the shader's contrast
     * uniform.
     */
    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    @Override
    public int apply(int argb) {
        int out = argb & 0xFF000000;
        for (int shift = 16; shift >= 0; shift -= 8) {
            float c = ((argb >> shift) & 0xFF) / 255f;
            out |= Math.max(0, Math.min(255, Math.round(((c - 0.5f) * mContrast + 0.5f) * 255))) << shift;
        }
        return out;
    }
}
