// Stand-in for the FishBun album picker (com.sangcomz.fishbun, not served here): entry point of the
// album picker.
package com.sangcomz.fishbun;

import android.app.Activity;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class FishBun {
    // The adapter cannot travel in an Intent, so the album takes it from here.
    static ImageAdapter imageAdapter;

    private FishBun() {
    }

    public static FishBunCreator with(Activity activity) {
        return new FishBunCreator(activity);
    }
}
