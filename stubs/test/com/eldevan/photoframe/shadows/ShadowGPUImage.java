// Stand-in for the GPU device (host side): Robolectric has no OpenGL ES, so this shadow of GPUImage
// 2.1.0 lets its GLES 2.0 check pass and hands the image back unfiltered; the filter classes
// themselves stay real.
package com.eldevan.photoframe.shadows;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap;
    }
}
