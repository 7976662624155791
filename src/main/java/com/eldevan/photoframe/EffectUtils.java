/*
 * Maps each EffectType to a configured GPUImage filter for the editor's effect list. createFilter
 * holds one fixed setting per type. createAdjustedFilter gives only CONTRAST a strength driven by
 * the seek bar and otherwise falls back to createFilter. Every case builds a new filter object, so
 * callers can hold and apply filters independently.
 */
package com.eldevan.photoframe;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.dual.familyphotoframes.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filter of each effect the editor offers.
 */
public class EffectUtils {

    /**
     * createFilter has a case for each constant, and its default also yields monochrome for
     * anything unmatched.
     */
    public enum EffectType {
        LOOKUP_AMATORKA, COLOR_BALANCE, CONTRAST, EMBOSS, EXPOSURE, FALSE_COLOR, GAMMA, HAZE,
        LEVELS_FILTER_MIN, HUE, KUWAHARA, POSTERIZE, SATURATION, SEPIA, SHARPEN, TONE_CURVE,
        VIGNETTE, MONOCHROME
    }

    /**
     * The filter of the given type with a default setting that visibly changes the photo.
     */
    public static GPUImageFilter createFilter(Context context, EffectType type) {
        switch (type) {
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The lookup bitmap is decoded from resources on every call, so this case costs
                // more than the others.
                lookup.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return lookup;
            case COLOR_BALANCE:
                GPUImageColorBalanceFilter balance = new GPUImageColorBalanceFilter();
                // A midtone shift of +0.2 red, 0 green and -0.2 blue warms the photo.
                balance.setMidtones(new float[]{0.2f, 0.0f, -0.2f});
                return balance;
            case CONTRAST:
                // A contrast of 1.0 leaves the photo unchanged; 2.0 doubles the contrast.
                return new GPUImageContrastFilter(2.0f);
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case EXPOSURE:
                // Exposure is given in stops, where 0 leaves the photo unchanged.
                return new GPUImageExposureFilter(0.8f);
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case GAMMA:
                // A gamma of 1.0 leaves the photo unchanged, and 2.0 darkens the midtones.
                return new GPUImageGammaFilter(2.0f);
            case HAZE:
                return new GPUImageHazeFilter(0.2f, 0.0f);
            case LEVELS_FILTER_MIN:
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // Sets black point 0, midtone gamma 3.0 and white point 1.0 on all channels, so
                // only the midtones move.
                levels.setMin(0.0f, 3.0f, 1.0f);
                return levels;
            case HUE:
                // Rotates the hue by 180 degrees, turning each colour into its opposite.
                return new GPUImageHueFilter(180.0f);
            case KUWAHARA:
                // Radius 4; a larger radius paints more coarsely and costs more per pixel.
                return new GPUImageKuwaharaFilter(4);
            case POSTERIZE:
                // Four colour levels per channel.
                return new GPUImagePosterizeFilter(4);
            case SATURATION:
                return new GPUImageSaturationFilter(2.0f);
            case SEPIA:
                return new GPUImageSepiaToneFilter(1.0f);
            case SHARPEN:
                return new GPUImageSharpenFilter(2.0f);
            case TONE_CURVE:
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                // The curve runs through (0,0), (0.5,0.75) and (1,1), so the midtones rise from
                // 0.5 to 0.75 while the ends stay fixed, which brightens the photo.
                curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.75f), new PointF(1.0f, 1.0f)});
                return curve;
            case VIGNETTE:
                // Centred at (0.5,0.5) and black, the vignette starts darkening at 0.3 and is full
                // by 0.75.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case MONOCHROME:
            default:
                // Intensity 1.0 with the tint colour given as RGB fractions.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f});
        }
    }

    /**
     * The filter of the given type set from a seek bar value (0 to 100); contrast 0 leaves the
     * photo as it is. Types without a setting of their own take their default filter.
     */
    public static GPUImageFilter createAdjustedFilter(Context context, EffectType type, float value) {
        if (type == EffectType.CONTRAST) {
            // Maps 0..100 onto 1.0..3.0: 0 gives 1.0 (unchanged), 50 gives 2.0 like createFilter's
            // default, and 100 gives 3.0.
            return new GPUImageContrastFilter(1.0f + value / 50.0f);
        }
        // The value is ignored for every other type.
        return createFilter(context, type);
    }
}
