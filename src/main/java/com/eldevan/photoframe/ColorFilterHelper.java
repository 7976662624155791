package com.eldevan.photoframe;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjust panel.
 */
public class ColorFilterHelper {

    /**
     * Adds the seek bar value to each colour channel: 0 leaves the photo as it is, more is brighter.
     */
    public static ColorFilter brightnessFilter(int progress) {
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, progress,
                0, 1, 0, 0, progress,
                0, 0, 1, 0, progress,
                0, 0, 0, 1, 0});
    }
}
