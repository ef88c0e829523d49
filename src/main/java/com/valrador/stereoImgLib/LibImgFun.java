package com.valrador.stereoImgLib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.valrador.camera3d.photoeditor.videoprocess.VideoEncodeMuxer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The image functions of the stereo library, in Java. Each call reports through the static fields
 * of Info.
 */
public class LibImgFun {
    /** errCode when an input bitmap is missing or unusable. */
    public static final int ERR_BAD_INPUT = 1;

    /**
     * Puts the two shots side by side: the left shot on the left half, the right shot (scaled to
     * the left shot's size when they differ) on the right half. Returns the ARGB pixels of the
     * Info.width x Info.height result, row by row, or null with Info.errCode set on failure.
     */
    public static int[] affineTransformBitmap(Info info, Bitmap left, Bitmap right) {
        if (left == null || right == null || left.isRecycled() || right.isRecycled()) {
            Info.errCode = ERR_BAD_INPUT;
            Info.width = 0;
            Info.height = 0;
            return null;
        }
        int w = left.getWidth();
        int h = left.getHeight();
        Bitmap r = right;
        if (right.getWidth() != w || right.getHeight() != h) {
            r = Bitmap.createScaledBitmap(right, w, h, true);
        }
        int outW = w * 2;
        int[] out = new int[outW * h];
        // Each source is copied into its half of the output rows (stride outW).
        left.getPixels(out, 0, outW, 0, 0, w, h);
        r.getPixels(out, w, outW, 0, 0, w, h);
        if (r != right) {
            r.recycle();
        }
        Info.width = outW;
        Info.height = h;
        Info.errCode = 0;
        return out;
    }

    /** errCode when the effect assets can't be read or the video can't be written. */
    public static final int ERR_EFFECT_VIDEO = 2;

    /**
     * Makes the effect video of one picture at targetPath: an H.264 .mp4 at 11 frames a second,
     * 1920x1080 for a 3D picture, 1080x1920 for a 2D one. rgbJson and alphaJson are assets of the
     * form {"frames": [asset path, ...]}, in play order: effect frame i is the colour of the i-th
     * rgb frame with the grey level of the i-th alpha frame as its alpha. VideoEncodeMuxer draws
     * them over the picture. Info.errCode is 0 on success.
     */
    public static void makeDynamicEffect(Info info, Bitmap bitmap, String rgbJson, String alphaJson,
            String targetPath, boolean is3D, Context context, AssetManager assets) {
        ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
        File source = new File(context.getCacheDir(), "dynamic_effect_source.jpg");
        try {
            JSONArray rgbFrames = readFrames(assets, rgbJson);
            JSONArray alphaFrames = readFrames(assets, alphaJson);
            // A frame listed again is the same bitmap.
            HashMap<String, Bitmap> made = new HashMap<String, Bitmap>();
            for (int i = 0; i < rgbFrames.length(); i++) {
                String key = rgbFrames.getString(i) + "|" + alphaFrames.getString(i);
                Bitmap frame = made.get(key);
                if (frame == null) {
                    frame = withAlpha(assets, rgbFrames.getString(i), alphaFrames.getString(i));
                    made.put(key, frame);
                }
                frames.add(frame);
            }
            // VideoEncodeMuxer reads its pictures from files.
            FileOutputStream out = new FileOutputStream(source);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            int[] frameIds = new int[frames.size()];
            for (int i = 0; i < frameIds.length; i++) {
                frameIds[i] = i;
            }
            new VideoEncodeMuxer(rgbJson, targetPath, context, new String[] { source.getPath() },
                    frameIds, !is3D, frames).videoEncode();
            Info.errCode = 0;
        } catch (Exception e) {
            Log.e("LibImgFun", "makeDynamicEffect failed", e);
            Info.errCode = ERR_EFFECT_VIDEO;
        } finally {
            for (Bitmap frame : frames) {
                if (!frame.isRecycled()) {
                    frame.recycle();
                }
            }
            source.delete();
        }
    }

    private static JSONArray readFrames(AssetManager assets, String jsonPath) throws Exception {
        InputStream in = assets.open(jsonPath);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(text.toString("UTF-8")).getJSONArray("frames");
    }

    private static Bitmap withAlpha(AssetManager assets, String rgbPath, String alphaPath)
            throws Exception {
        InputStream in = assets.open(rgbPath);
        Bitmap rgb = BitmapFactory.decodeStream(in);
        in.close();
        in = assets.open(alphaPath);
        Bitmap alpha = BitmapFactory.decodeStream(in);
        in.close();
        int w = rgb.getWidth();
        int h = rgb.getHeight();
        int[] colours = new int[w * h];
        int[] greys = new int[w * h];
        rgb.getPixels(colours, 0, w, 0, 0, w, h);
        alpha.getPixels(greys, 0, w, 0, 0, w, h);
        for (int i = 0; i < colours.length; i++) {
            colours[i] = ((greys[i] & 0xFF) << 24) | (colours[i] & 0xFFFFFF);
        }
        rgb.recycle();
        alpha.recycle();
        return Bitmap.createBitmap(colours, w, h, Bitmap.Config.ARGB_8888);
    }

    // ---- Skin functions of the photo editor: the ARGB pixels of the result, Info.width x height ----

    /** Whitening: lifts the brightness with a log curve, fully on skin-coloured pixels and half as
     * much elsewhere. strength 0..1, 0 leaves the picture as it is. */
    public static int[] facewhitening(Info info, Bitmap bitmap, float strength) {
        int[] px = pixelsOf(bitmap);
        if (px != null) {
            whiten(px, strength);
        }
        return px;
    }

    /** Skin smoothing ("sanding"): a local mean and variance filter that flattens small changes,
     * such as blemishes, and keeps edges; fully on skin, 30% elsewhere. strength 0..1. */
    public static int[] faceSkinSanding(Info info, Bitmap bitmap, float strength) {
        int[] px = pixelsOf(bitmap);
        if (px != null) {
            sand(px, Info.width, Info.height, strength);
        }
        return px;
    }

    /** One-key beauty: smoothing by buffing, then whitening by white. */
    public static int[] faceWhiteningAndSanding(Info info, Bitmap bitmap, float white, float buffing) {
        int[] px = pixelsOf(bitmap);
        if (px != null) {
            sand(px, Info.width, Info.height, buffing);
            whiten(px, white);
        }
        return px;
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Info.errCode = ERR_BAD_INPUT;
            Info.width = 0;
            Info.height = 0;
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        Info.width = w;
        Info.height = h;
        Info.errCode = 0;
        return px;
    }

    /** Skin colour in YCbCr: Cb 77..127 and Cr 133..173. */
    private static boolean isSkin(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    private static void whiten(int[] px, float strength) {
        if (strength <= 0) {
            return;
        }
        double beta = 1 + 4 * Math.min(strength, 1f);
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = (int) Math.round(255 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta));
        }
        for (int i = 0; i < px.length; i++) {
            float weight = isSkin(px[i]) ? 1f : 0.5f;
            int out = px[i] & 0xFF000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int c = (px[i] >> shift) & 0xFF;
                out |= Math.round(c + (curve[c] - c) * weight) << shift;
            }
            px[i] = out;
        }
    }

    private static void sand(int[] px, int w, int h, float strength) {
        if (strength <= 0) {
            return;
        }
        strength = Math.min(strength, 1f);
        int r = 1 + Math.round(strength * Math.min(w, h) / 50f);
        float sigma = 10 + 40 * strength;
        float sigma2 = sigma * sigma;
        int n = w * h;
        int[] out = px.clone();
        boolean[] skin = new boolean[n];
        for (int i = 0; i < n; i++) {
            skin[i] = isSkin(px[i]);
        }
        // Window sums of each channel and of its square: rows first, then columns.
        int[] rowSum = new int[n];
        int[] rowSq = new int[n];
        for (int shift = 16; shift >= 0; shift -= 8) {
            for (int y = 0; y < h; y++) {
                int row = y * w;
                int s = 0;
                int q = 0;
                for (int x = 0; x <= Math.min(r, w - 1); x++) {
                    int v = (px[row + x] >> shift) & 0xFF;
                    s += v;
                    q += v * v;
                }
                for (int x = 0; x < w; x++) {
                    rowSum[row + x] = s;
                    rowSq[row + x] = q;
                    if (x + r + 1 < w) {
                        int v = (px[row + x + r + 1] >> shift) & 0xFF;
                        s += v;
                        q += v * v;
                    }
                    if (x - r >= 0) {
                        int v = (px[row + x - r] >> shift) & 0xFF;
                        s -= v;
                        q -= v * v;
                    }
                }
            }
            for (int x = 0; x < w; x++) {
                int cols = Math.min(x + r, w - 1) - Math.max(x - r, 0) + 1;
                long s = 0;
                long q = 0;
                for (int y = 0; y <= Math.min(r, h - 1); y++) {
                    s += rowSum[y * w + x];
                    q += rowSq[y * w + x];
                }
                for (int y = 0; y < h; y++) {
                    int i = y * w + x;
                    int count = cols * (Math.min(y + r, h - 1) - Math.max(y - r, 0) + 1);
                    float mean = (float) s / count;
                    float var = Math.max(0f, (float) q / count - mean * mean);
                    float c = (px[i] >> shift) & 0xFF;
                    float res = mean + var / (var + sigma2) * (c - mean);
                    if (!skin[i]) {
                        res = c + (res - c) * 0.3f;
                    }
                    int v = Math.max(0, Math.min(255, Math.round(res)));
                    out[i] = (out[i] & ~(0xFF << shift)) | (v << shift);
                    if (y + r + 1 < h) {
                        s += rowSum[(y + r + 1) * w + x];
                        q += rowSq[(y + r + 1) * w + x];
                    }
                    if (y - r >= 0) {
                        s -= rowSum[(y - r) * w + x];
                        q -= rowSq[(y - r) * w + x];
                    }
                }
            }
        }
        System.arraycopy(out, 0, px, 0, n);
    }
}
