// A stand-in for GPUImage's GPUImageBrightnessFilter (jp.co.cyberagent.android.gpuimage): brightness
// -1..1 added to every channel, 0 leaving the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    public static final String BRIGHTNESS_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
            + " uniform sampler2D inputImageTexture; uniform lowp float brightness; void main() {"
            + " lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);"
            + " gl_FragColor = vec4((c.rgb + vec3(brightness)), c.a); }";

    private float mBrightness;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
        mBrightness = brightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    /**
     * Unlike the library, which adds brightness in its fragment shader on the GPU, this stub adds
     * round(brightness * 255) to each colour channel here, clamped to 0..255.
     */
    @Override
    public int apply(int argb) {
        int out = argb & 0xFF000000;
        int add = Math.round(mBrightness * 255);
        for (int shift = 16; shift >= 0; shift -= 8) {
            out |= Math.max(0, Math.min(255, ((argb >> shift) & 0xFF) + add)) << shift;
        }
        return out;
    }
}
