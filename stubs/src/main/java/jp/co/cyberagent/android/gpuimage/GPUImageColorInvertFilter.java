// A stand-in for GPUImage's GPUImageColorInvertFilter (jp.co.cyberagent.android.gpuimage): each colour
// channel becomes 255 minus itself.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {
    public static final String COLOR_INVERT_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;"
            + " uniform sampler2D inputImageTexture; void main() {"
            + " lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);"
            + " gl_FragColor = vec4(1.0 - c.rgb, c.a); }";

    public GPUImageColorInvertFilter() {
        super(NO_FILTER_VERTEX_SHADER, COLOR_INVERT_FRAGMENT_SHADER);
    }

    /**
     * GPUImage's own filter has no apply(); only its fragment shader inverts colours.
     */
    @Override
    public int apply(int argb) {
        return (argb & 0xFF000000) | (~argb & 0x00FFFFFF);
    }
}
