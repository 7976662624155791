// Stand-in for the FishBun album picker (com.sangcomz.fishbun, not served here): loads a thumbnail
// into a view.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {

    void loadImage(ImageView target, Uri uri);
}
