package utils;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * The photo picker, the sticker names, the frames node and the one loading dialog of the app.
 */
public class PhotoPickerManager {
    public static final String framesNode = "frames";
    private static ProgressDialog loadingDialog;

    public static EasyImage getImagePicker(Activity activity) {
        return new EasyImage.Builder(activity).build();
    }

    /**
     * Drawable names of the stickers, in list order.
     */
    public static ArrayList<String> getStickerNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            names.add("sticker" + i);
        }
        return names;
    }

    /**
     * Shows the loading dialog; the type is kept for callers and does not change the dialog.
     */
    public static void showLoading(Activity activity, int type) {
        dismissLoading();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
