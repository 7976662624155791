// Stand-in for the FishBun album picker (com.sangcomz.fishbun, not served here): the settings
// builder; startAlbum() opens AlbumActivity at request 27.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class FishBunCreator {
    static final int ALBUM_REQUEST_CODE = 27;

    private final Activity activity;
    private ImageAdapter imageAdapter;
    private boolean useDetailView = true;
    private int maxCount = 1;
    private int minCount = 1;
    private int pickerSpanCount = 4;
    private int actionBarColor = Color.DKGRAY;
    private int statusBarColor = Color.DKGRAY;
    private boolean statusBarLight;
    private int actionBarTitleColor = Color.WHITE;
    private int albumPortraitSpanCount = 2;
    private int albumLandscapeSpanCount = 4;
    private boolean buttonInAlbumActivity;
    private boolean camera;
    private boolean reachLimitAutomaticClose;
    private String allViewTitle = "";
    private String actionBarTitle = "";
    private String textOnImagesSelectionLimitReached = "";
    private String textOnNothingSelected = "";

    FishBunCreator(Activity activity) {
        this.activity = activity;
    }

    public FishBunCreator setImageAdapter(ImageAdapter imageAdapter) {
        this.imageAdapter = imageAdapter;
        return this;
    }

    public FishBunCreator setIsUseDetailView(boolean useDetailView) {
        this.useDetailView = useDetailView;
        return this;
    }

    public FishBunCreator setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FishBunCreator setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public FishBunCreator setPickerSpanCount(int spanCount) {
        this.pickerSpanCount = spanCount;
        return this;
    }

    public FishBunCreator setActionBarColor(int actionBarColor, int statusBarColor,
            boolean statusBarLight) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        this.statusBarLight = statusBarLight;
        return this;
    }

    public FishBunCreator setActionBarTitleColor(int color) {
        this.actionBarTitleColor = color;
        return this;
    }

    public FishBunCreator setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        this.albumPortraitSpanCount = portraitSpanCount;
        this.albumLandscapeSpanCount = landscapeSpanCount;
        return this;
    }

    public FishBunCreator setButtonInAlbumActivity(boolean buttonInAlbumActivity) {
        this.buttonInAlbumActivity = buttonInAlbumActivity;
        return this;
    }

    public FishBunCreator setCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public FishBunCreator setReachLimitAutomaticClose(boolean autoClose) {
        this.reachLimitAutomaticClose = autoClose;
        return this;
    }

    public FishBunCreator setAllViewTitle(String title) {
        this.allViewTitle = title;
        return this;
    }

    public FishBunCreator setActionBarTitle(String title) {
        this.actionBarTitle = title;
        return this;
    }

    public FishBunCreator textOnImagesSelectionLimitReached(String text) {
        this.textOnImagesSelectionLimitReached = text;
        return this;
    }

    public FishBunCreator textOnNothingSelected(String text) {
        this.textOnNothingSelected = text;
        return this;
    }

    public void startAlbum() {
        FishBun.imageAdapter = imageAdapter;
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra(AlbumActivity.EXTRA_TITLE, actionBarTitle);
        intent.putExtra(AlbumActivity.EXTRA_ACTION_BAR_COLOR, actionBarColor);
        intent.putExtra(AlbumActivity.EXTRA_TITLE_COLOR, actionBarTitleColor);
        intent.putExtra(AlbumActivity.EXTRA_SPAN_PORTRAIT, albumPortraitSpanCount);
        intent.putExtra(AlbumActivity.EXTRA_SPAN_LANDSCAPE, albumLandscapeSpanCount);
        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }
}
