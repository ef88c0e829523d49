// A stand-in for GPUImage's GPUImageGrayscaleFilter (jp.co.cyberagent.android.gpuimage): every pixel
// becomes its luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    public static final String GRAYSCALE_FRAGMENT_SHADER = "precision highp float; varying vec2 textureCoordinate;"
            + " uniform sampler2D inputImageTexture; const vec3 W = vec3(0.2125, 0.7154, 0.0721);"
            + " void main() { vec4 c = texture2D(inputImageTexture, textureCoordinate);"
            + " gl_FragColor = vec4(vec3(dot(c.rgb, W)), c.a); }";

    public GPUImageGrayscaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, GRAYSCALE_FRAGMENT_SHADER);
    }

    /**
     * GPUImage's own filter has no apply(); only its fragment shader does this.
     */
    @Override
    public int apply(int argb) {
        int l = Math.round(0.2125f * ((argb >> 16) & 0xFF) + 0.7154f * ((argb >> 8) & 0xFF)
                + 0.0721f * (argb & 0xFF));
        return (argb & 0xFF000000) | (l << 16) | (l << 8) | l;
    }
}
