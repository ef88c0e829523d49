/*
 * Maps each FilterType to a new GPUImage filter, and through FilterAdjuster maps a 0..100 level
 * onto the parameter range of the filter it holds. getTypeList fixes an order that callers pair by
 * index with resource arrays, so the enum, the list and those arrays must change together.
 * createFilterForType builds a fresh filter object on every call, so adjusting one filter never
 * affects another.
 */
package com.valrador.camera3d.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * The app's filters: their types, in the order of R.array.camera_filter_names and
 * camera_filter_icons, and the GPUImage filter for each.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, GRAYSCALE, SEPIA, INVERT, CONTRAST, BRIGHTNESS
    }

    /** The filter types, position for position with R.array.camera_filter_names. */
    public static ArrayList<FilterType> getTypeList() {
        return new ArrayList<FilterType>(Arrays.asList(FilterType.NORMAL, FilterType.GRAYSCALE,
                FilterType.SEPIA, FilterType.INVERT, FilterType.CONTRAST, FilterType.BRIGHTNESS));
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case CONTRAST:
                // On the adjuster's 0..2 contrast range, 1.5 is level 75.
                return new GPUImageContrastFilter(1.5f);
            case BRIGHTNESS:
                // On the adjuster's -1..1 brightness range, 0.2 is level 60: 2*60/100 - 1.
                return new GPUImageBrightnessFilter(0.2f);
            case NORMAL:
            // A null type would throw in the switch; any other unlisted type gets the plain
            // GPUImageFilter, as NORMAL does.
            default:
                return new GPUImageFilter();
        }
    }

    /** Sets a filter's strength from a 0..100 level; filters without a strength keep theirs. */
    public static class FilterAdjuster {
        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        public void adjust(int percentage) {
            // Sepia and contrast take 0..2 and brightness takes -1..1; grayscale, invert and the
            // plain filter have nothing to set.
            if (mFilter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) mFilter).setIntensity(range(percentage, 0.0f, 2.0f));
            } else if (mFilter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) mFilter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(range(percentage, -1.0f, 1.0f));
            }
        }

        private static float range(int percentage, float start, float end) {
            // A straight line from start to end, e.g. level 50 on -1..1 gives 2*50/100 - 1 = 0;
            // levels outside 0..100 are not clamped and map past the range.
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
