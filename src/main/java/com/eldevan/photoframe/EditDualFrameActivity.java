/*
 * Edits a frame that holds two photos. The frame image comes from the "Drawable" intent URL and is
 * loaded with Glide, and the "dir" layout code decides which placeholder views mark the two photo
 * slots. The user picks a photo for each slot and can then flip it, adjust its brightness and
 * contrast, apply GPUImage effects, and add image and text stickers on top. selectedPhoto (1 or 2)
 * routes every photo tool to one slot, and photo1Pending/photo2Pending record which slots still
 * need a pick, so tapping a slot opens the picker once. Frame choices come from one Firebase read
 * into a horizontal list whose items reload the frame and re-place the placeholders. Saving draws
 * the frame container into a bitmap, caches it through the application object, shows an
 * interstitial ad, and then starts EditFrameActivity.
 */
package com.eldevan.photoframe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dual.familyphotoframes.R;
import com.eldevan.photoframe.AdManager.AdCallback;
import com.eldevan.photoframe.EffectUtils.EffectType;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import sticker.StickerView;
import textsticker.TextStickerView;
import utils.PhotoPickerManager;
import utils.PhotoTouchListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class EditDualFrameActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The text sticker added most recently, read and changed by removeCurrentText, openTextEditor,
     * updateTextSticker and deselectText. Because it is static it outlives this activity, and it
     * is cleared only on the final back press or by removeCurrentText.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextStickerView currentTextSticker;

    /**
     * Static, and set to "dual" as the last step of onCreate.
     */
    public static String frameType;

    /**
     * String form of the Uri of the photo picked last, written in onActivityResult and read by
     * loadPhotoBitmap. Which slot receives it depends on selectedPhoto at the moment the bitmap
     * arrives.
     */
    private String photoUri;

    /**
     * Set only by frame list clicks. onCreate reads the intent URL into a local variable of the
     * same name, so this field stays null until the first click.
     */
    private String frameUrl;

    @SuppressWarnings("FieldCanBeLocal")
    private RecyclerView frameRecycler;
    /**
     * Visible while a frame image loads. Both callbacks of a list click hide it, and so does the
     * success callback in onCreate.
     */
    ProgressBar progressBar;
    private RelativeLayout frameContainer;
    ImageView photo1View;

    ImageView photo2View;

    /**
     * True while slot 1 still needs a photo, so a tap on it opens the picker. selectFirstPhoto
     * clears it once the picker starts, a cancelled pick sets it back while the slot is empty, and
     * a delivered bitmap clears it.
     */
    boolean photo1Pending = true;

    /**
     * Same rule as photo1Pending, applied to slot 2 through selectSecondPhoto.
     */
    boolean photo2Pending = true;

    private ImageView frameView;

    private ImageView brightnessIcon;

    private SeekBar brightnessSeekBar;

    private SeekBar contrastSeekBar;

    private ImageView effectsIcon;

    private HorizontalScrollView effectsScroll;

    private ImageView galleryIcon;

    private ImageView stickerIcon;

    private ImageView textIcon;

    private ImageView flipIcon;

    private ImageView frameIcon;


    /**
     * Holds the brightness and contrast bars. resetToolIcons receives this panel, rather than
     * adjustButton, when it should highlight the adjust tool.
     */
    private RelativeLayout adjustPanel;

    private LinearLayout bottomPanel;

    private LinearLayout effectsButton;

    private LinearLayout textButton;

    private LinearLayout stickerButton;

    private LinearLayout adjustButton;

    private LinearLayout flipButton;

    private LinearLayout frameButton;

    private LinearLayout galleryButton;

    private TextView frameLabel;

    private TextView galleryLabel;

    private TextView flipLabel;

    private TextView brightnessLabel;

    private TextView stickerLabel;

    private TextView textLabel;

    private TextView effectsLabel;

    /**
     * Last bar positions for each slot. They are restored into the two seek bars when a slot is
     * selected or the adjust tool opens, so each slot keeps its own settings.
     */
    @SuppressWarnings("FieldCanBeLocal")

    int brightness1;

    int contrast1;

    int brightness2;

    int contrast2;

    /**
     * The image sticker in edit mode, or null before the first sticker is added. deselectSticker
     * turns edit mode off but keeps this reference.
     */
    private StickerView selectedSticker;

    /**
     * Slot the photo tools act on: -1 until a slot is chosen, then 1 or 2. Most branches send any
     * value other than 1 to slot 2.
     */
    private int selectedPhoto = -1;

    /**
     * Copy of the current text sticker's text and style. saveTextState writes it before the editor
     * opens in edit mode, and the getStickerText/Color/Typeface getters read it back.
     */
    String textValue;
    int textColor;
    int backTextColor;
    Typeface typeface;
    /**
     * Unfiltered bitmap kept for the "none" effect, set together with the working bitmap when a
     * photo loads. Flipping replaces the working bitmap but not this one.
     */
    private Bitmap photo1BaseBitmap;
    private Bitmap photo2BaseBitmap;


    /**
     * Frames from the Firebase read, in reverse key order, backing FrameAdapter.
     */
    private ArrayList<ModelFrame> frameList;
    /**
     * Image stickers in the order they were added. A sticker brought to the top is moved to the
     * end.
     */
    private ArrayList<View> stickerViews;
    ProgressDialog progressDialog;
    /**
     * Bitmap most recently delivered by Glide for a pick. The slot view shows it, and the slot's
     * working and base bitmaps hold a copy.
     */
    private Bitmap originalBitmap;
    /**
     * Working bitmaps. Effects and contrast start from these, and a null value is how the tools
     * tell that a slot has no photo.
     */
    private Bitmap photo1Bitmap;
    private Bitmap photo2Bitmap;
    /**
     * Layout code from the "dir" extra; it picks the placeholders shown by the first frame load.
     * onCreate replaces the default.
     */
    private String frameDir = "c";
    /**
     * Placeholder views for the two slots. Names ending in 1 belong to slot 1 and names ending in
     * 2 to slot 2, as the hide blocks in loadPhotoBitmap and onFrameClick group them.
     */
    ImageView ad1;
    ImageView ad2;
    ImageView adTop1;
    ImageView adTop2;
    ImageView adBottom1;
    ImageView adBottom2;
    ImageView adLeft1;
    ImageView adLeft2;
    ImageView adRight1;
    ImageView adRight2;

    /**
     * Centers the container, fixes its width and height in pixels, and records the same size in
     * the application object. requestLayout makes the new size apply on the next layout pass.
     */
    private void setFrameSize(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameContainer.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.width = width;
        params.height = height;
        PhotoFrameApplication.getInstance().setSize(width, height);
        frameContainer.setLayoutParams(params);
        frameContainer.requestLayout();
    }

    /**
     * Adds an image sticker over the whole container and selects it. The sticker is built from the
     * drawable resource id, or from bitmap when that is non-null, in which case drawableId is
     * ignored.
     */
    private void addStickerView(int drawableId, Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        if (bitmap == null) {
            stickerView.setImageResource(drawableId);
        } else {
            stickerView.setBitmap(bitmap);
        }
        // Delete removes the sticker from both the list and the container, onTop reorders the
        // list, and onEdit moves edit mode to the touched sticker.
        stickerView.setOperationListener(new StickerView.StickerListener() {
            @Override
            public void onDeleteClick() {
                stickerViews.remove(stickerView);
                frameContainer.removeView(stickerView);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Example: with stickers [A, B, C] and B brought to the top, index 1 is not the
                // last index 2, so B is removed and appended, giving [A, C, B]. Only the list
                // order changes here; the child order in the container is not touched.
                int indexOf = stickerViews.indexOf(stickerView);
                if (indexOf != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.remove(indexOf));
                }
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // selectedSticker is non-null here, because addStickerView selects its new sticker
                // before it returns, which is before any callback can fire.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameContainer.addView(stickerView, layoutParams);
        stickerViews.add(stickerView);

        selectSticker(stickerView);
    }

    /**
     * Each press closes one thing, checked in this order: adjust panel, effects strip, sticker
     * panel, frame list, text editor. Only when none of them is open does it clear the static text
     * sticker and leave the activity.
     */
    @Override
    public void onBackPressed() {
        // Tool highlights reset on every press, even when the press only closes a panel.
        resetToolIcons(null);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            hidePanel(adjustPanel);
        } else if (effectsScroll.getVisibility() == View.VISIBLE) {
            hidePanel(effectsScroll);
        } else if (bottomPanel.getVisibility() == View.VISIBLE) {
            hidePanel(bottomPanel);
        } else if (frameRecycler.getVisibility() == View.VISIBLE) {
            hidePanel(frameRecycler);
        } else if (fragment instanceof TextEditorFragment) {
            closeTextEditor();
        } else {
            currentTextSticker = null;
            super.onBackPressed();
        }
    }

    /**
     * Asks the picker helper; checkStoragePermissionAndPick uses the answer only below Android Q.
     */
    private boolean hasStoragePermission() {
        return PhotoPickerManager.getImagePicker(this).hasStoragePermission();
    }


    /**
     * Reverses the list in place: [a, b, c] becomes [c, b, a].
     */
    private void reverseList(List<ModelFrame> list) {
        Collections.reverse(list);
    }


    // Returns an unscaled copy of the bitmap.
    public static Bitmap copyBitmap(Bitmap bitmap) {
        // The identity scale keeps width and height. With an identity matrix over the whole area,
        // Bitmap.createBitmap may return the source object itself, so the result and the source
        // can be the same bitmap.
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // type 1 flips vertically, type 2 horizontally; any other type returns null.
    public static Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        // Negating one axis mirrors the image, and createBitmap shifts the result back so it keeps
        // the source's width and height.
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type != 2) {
            return null;
        } else {
            matrix.preScale(-1.0f, 1.0f);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Looks a drawable up by its resource name in this app's package. The result is 0 when no
     * drawable has that name.
     */
    private int getDrawableId(String resourceName) {
        return getResources().getIdentifier(getPackageName() + ":drawable/" + resourceName, null, null);
    }

    /**
     * Both the "Drawable" and "dir" extras must be present, or requireNonNull throws and the
     * activity does not start. After binding views, onCreate starts the frame load, the sticker
     * list, the banner ad and the Firebase frame read.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected sends to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        frameContainer = (RelativeLayout) findViewById(R.id.rlMain);
        frameView = (ImageView) findViewById(R.id.ivFrame);
        photo1View = (ImageView) findViewById(R.id.ivPhto);
        photo2View = (ImageView) findViewById(R.id.ivPhto2);
        ad1 = (ImageView) findViewById(R.id.ivaad1);
        ad2 = (ImageView) findViewById(R.id.ivadd2);
        adTop1 = (ImageView) findViewById(R.id.ivaadTop1);
        adTop2 = (ImageView) findViewById(R.id.ivaddTop2);
        adBottom1 = (ImageView) findViewById(R.id.ivaadBottom1);
        adBottom2 = (ImageView) findViewById(R.id.ivaddBottom2);
        adLeft1 = (ImageView) findViewById(R.id.ivaadLeft1);
        adLeft2 = (ImageView) findViewById(R.id.ivaadLeft2);
        adRight1 = (ImageView) findViewById(R.id.ivaadRight1);
        adRight2 = (ImageView) findViewById(R.id.ivaadRight2);
        effectsIcon = (ImageView) findViewById(R.id.ivEffects);
        brightnessIcon = (ImageView) findViewById(R.id.ivbrightness);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seekbarBrightness);
        contrastSeekBar = (SeekBar) findViewById(R.id.seekbarContast);
        textIcon = (ImageView) findViewById(R.id.ivText);
        frameIcon = (ImageView) findViewById(R.id.ivframetools);
        galleryIcon = (ImageView) findViewById(R.id.ivgallery);
        effectsButton = (LinearLayout) findViewById(R.id.llfilter);
        textButton = (LinearLayout) findViewById(R.id.lltext);
        stickerButton = (LinearLayout) findViewById(R.id.llsticker);
        adjustButton = (LinearLayout) findViewById(R.id.llbrightness);
        flipButton = (LinearLayout) findViewById(R.id.llflip);
        frameButton = (LinearLayout) findViewById(R.id.llframe);
        galleryButton = (LinearLayout) findViewById(R.id.llgallery);
        frameLabel = (TextView) findViewById(R.id.txt_frame);
        galleryLabel = (TextView) findViewById(R.id.txt_gallery);
        flipLabel = (TextView) findViewById(R.id.txt_flips);
        brightnessLabel = (TextView) findViewById(R.id.txt_brightness);
        stickerLabel = (TextView) findViewById(R.id.txt_sticker);
        textLabel = (TextView) findViewById(R.id.txt_text);
        effectsLabel = (TextView) findViewById(R.id.txt_effects);
        adjustPanel = (RelativeLayout) findViewById(R.id.llAdjust);
        effectsScroll = (HorizontalScrollView) findViewById(R.id.scrollEffects);
        bottomPanel = (LinearLayout) findViewById(R.id.ll_bottomview);
        progressBar = (ProgressBar) findViewById(R.id.progressbarmain);
        Intent intent = getIntent();
        // Local variable; the frameUrl field is not touched here.
        String frameUrl = intent.getStringExtra("Drawable");
        Objects.requireNonNull(frameUrl);

        String dir = intent.getStringExtra("dir");
        Objects.requireNonNull(dir);
        frameDir = dir;
        // Placeholders are set only in the success callback, so a failed first load shows a toast
        // and leaves every placeholder hidden.
        Glide.with(this)
                .load(frameUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        progressBar.setVisibility(View.GONE);

                        // Shows the two "add photo" placeholders matching the frame's layout code.
                        switch (frameDir) {
                            // Each code shows one view for slot 1 and one for slot 2; for example,
                            // "lc" shows adLeft1 and ad2. A code that is not listed leaves every
                            // placeholder hidden.
                            case "c":
                                ad1.setVisibility(View.VISIBLE);
                                ad2.setVisibility(View.VISIBLE);
                                break;

                            case "ct":
                                ad1.setVisibility(View.VISIBLE);
                                adTop2.setVisibility(View.VISIBLE);
                                break;

                            case "lc":
                                adLeft1.setVisibility(View.VISIBLE);
                                ad2.setVisibility(View.VISIBLE);
                                break;

                            case "lr":
                                adLeft1.setVisibility(View.VISIBLE);
                                adLeft2.setVisibility(View.VISIBLE);
                                break;

                            case "cb":
                                ad1.setVisibility(View.VISIBLE);
                                adBottom2.setVisibility(View.VISIBLE);
                                break;

                            case "cr":
                                ad1.setVisibility(View.VISIBLE);
                                adLeft2.setVisibility(View.VISIBLE);
                                break;

                            case "cl":
                                ad1.setVisibility(View.VISIBLE);
                                adRight2.setVisibility(View.VISIBLE);
                                break;

                            case "rl":
                                adRight1.setVisibility(View.VISIBLE);
                                adRight2.setVisibility(View.VISIBLE);
                                break;

                            case "tb":
                                adTop1.setVisibility(View.VISIBLE);
                                adBottom2.setVisibility(View.VISIBLE);
                                break;

                            case "tc":
                                adTop1.setVisibility(View.VISIBLE);
                                ad2.setVisibility(View.VISIBLE);
                                break;

                            case "tt":
                                adTop1.setVisibility(View.VISIBLE);
                                adTop2.setVisibility(View.VISIBLE);
                                break;

                            case "bc":
                                adBottom1.setVisibility(View.VISIBLE);
                                ad2.setVisibility(View.VISIBLE);
                                break;

                            case "bt":
                                adBottom1.setVisibility(View.VISIBLE);
                                adTop2.setVisibility(View.VISIBLE);
                                break;

                            case "bb":
                                adBottom1.setVisibility(View.VISIBLE);
                                adBottom2.setVisibility(View.VISIBLE);
                                break;

                            default:
                                break;
                        }
                        // Returning false lets Glide still place the drawable into frameView
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                        return false;
                    }
                })
                .into(frameView);

        // Each photo view gets its own touch listener built with this activity. Touches on the
        // container only end sticker editing, and returning false leaves the event unconsumed.
        photo1View.setOnTouchListener(new PhotoTouchListener(this));
        photo2View.setOnTouchListener(new PhotoTouchListener(this));
        frameContainer.setOnTouchListener(this::onCanvasTouch);
        RecyclerView stickerRecycler = (RecyclerView) findViewById(R.id.rv_sticker);
        stickerIcon = (ImageView) findViewById(R.id.ivSticker);
        flipIcon = (ImageView) findViewById(R.id.ivFlip);
        frameRecycler = (RecyclerView) findViewById(R.id.mRecycleview);

        // Both lists scroll horizontally and use the same pixel spacing from R.dimen.two. The
        // frame list starts hidden until the frame tool opens it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        frameRecycler.setLayoutManager(linearLayoutManager);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        stickerRecycler.setAdapter(new StickerAdapter(PhotoPickerManager.getStickerNames()));
        int spacing = getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecycler.addItemDecoration(new SpacingItemDecoration(spacing));
        frameRecycler.setVisibility(View.GONE);
        frameRecycler.addItemDecoration(new SpacingItemDecoration(spacing));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Toast.makeText(EditDualFrameActivity.this, "Processing...", Toast.LENGTH_SHORT).show();

        // Brightness goes into a color filter on the view and leaves the bitmap alone, while
        // contrast re-renders the bitmap. So a later effect or contrast render replaces the image
        // but keeps the brightness filter on the view.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any selectedPhoto other than 1, including -1, writes to slot 2.
                if (selectedPhoto == 1) {
                    brightness1 = progress;
                    photo1View.setColorFilter(ColorFilterHelper.brightnessFilter(progress));
                    return;
                }
                brightness2 = progress;
                photo2View.setColorFilter(ColorFilterHelper.brightnessFilter(progress));
            }
        });
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change renders again from the slot's working bitmap, so moving the bar back
                // and forth does not compound, and it replaces any effect shown. A slot without a
                // bitmap only gets the "Set Image First" toast.
                if (selectedPhoto == 1) {
                    contrast1 = progress;
                    applyEffect(EffectType.CONTRAST, (float) progress, photo1Bitmap);
                } else {
                    contrast2 = progress;
                    applyEffect(EffectType.CONTRAST, (float) progress, photo2Bitmap);
                }
            }
        });
        textButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        // Must exist before any sticker can be added or deleted; both StickerAdapter clicks and
        // the delete callback use it.
        stickerViews = new ArrayList<>();
        loadFrameList();
        frameType = "dual";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressLint({"NonConstantResourceId", "SdCardPath"})
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // "next" closes all four tool panels and then renders and saves the frame; home behaves
        // like back. The method returns true for every item, so each one counts as handled.
        switch (menuItem.getItemId()) {
            case R.id.next:
                hidePanel(frameRecycler);
                hidePanel(adjustPanel);
                hidePanel(bottomPanel);
                hidePanel(effectsScroll);

                saveFrame();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stores the values that the getStickerText/Color/Typeface getters return. openTextEditor
     * calls this before it opens the editor in edit mode.
     */
    private void saveTextState(int textColor, int backColor, Typeface typeface, String text) {
        this.textColor = textColor;
        textValue = text;
        this.typeface = typeface;
        backTextColor = backColor;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Sticker editing ends before any tool acts, so an image sticker never stays in edit mode
        // behind an opened panel.
        deselectSticker();
        switch (view.getId()) {
            case R.id.llbrightness:
                // Slot 1's values load only when slot 1 is selected and holds a photo. In every
                // other case where slot 2 has a photo, slot 2's values load.
                if (selectedPhoto == 1 && photo1Bitmap != null) {
                    brightnessSeekBar.setProgress(brightness1);
                    contrastSeekBar.setProgress(contrast1);
                    // resetToolIcons runs after the toggle, so the adjust highlight is set whether
                    // the panel just opened or just closed.
                    toggleOptionPanel(adjustPanel, adjustButton);
                    resetToolIcons(adjustPanel);
                } else if (photo2Bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    hidePanel(frameRecycler);
                    hidePanel(bottomPanel);
                    hidePanel(effectsScroll);
                    return;
                } else {
                    brightnessSeekBar.setProgress(brightness2);
                    contrastSeekBar.setProgress(contrast2);
                    toggleOptionPanel(adjustPanel, adjustButton);
                    resetToolIcons(adjustPanel);
                }
                hidePanel(frameRecycler);
                hidePanel(bottomPanel);
                hidePanel(effectsScroll);
                break;
            case R.id.llflip:
                if (selectedPhoto == 1 && photo1Bitmap != null) {
                    // The flip reads back whatever the view shows, including an effect or contrast
                    // render, mirrors it left to right (type 2), and stores it as the working
                    // bitmap. Later effects therefore start from the flipped image, while the base
                    // bitmap used by "none" stays unflipped.
                    Bitmap flipBitmap = flipBitmap(((BitmapDrawable) photo1View.getDrawable()).getBitmap(), 2);
                    photo1View.setImageBitmap(flipBitmap);
                    photo1Bitmap = ((BitmapDrawable) photo1View.getDrawable()).getBitmap();
                } else if (photo2Bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Bitmap flipBitmap2 = flipBitmap(((BitmapDrawable) photo2View.getDrawable()).getBitmap(), 2);
                    photo2View.setImageBitmap(flipBitmap2);
                    photo2Bitmap = ((BitmapDrawable) photo2View.getDrawable()).getBitmap();
                }
                hidePanel(effectsScroll);
                hidePanel(bottomPanel);
                hidePanel(adjustPanel);
                hidePanel(frameRecycler);
                resetToolIcons(flipButton);
                break;
            case R.id.llgallery:
                // The picked photo goes to whichever slot selectedPhoto names when its bitmap
                // arrives.
                resetToolIcons(galleryButton);
                hidePanel(frameRecycler);
                hidePanel(bottomPanel);
                hidePanel(effectsScroll);
                hidePanel(adjustPanel);
                checkStoragePermissionAndPick();
                break;
            case R.id.llfilter:
                // Here the reset runs before the toggle, so closing an open strip leaves its tool
                // unhighlighted.
                resetToolIcons(effectsButton);
                hidePanel(frameRecycler);
                hidePanel(bottomPanel);
                hidePanel(adjustPanel);
                toggleOptionPanel(effectsScroll, effectsButton);
                break;
            case R.id.lltext:
                resetToolIcons(textButton);
                hidePanel(frameRecycler);
                hidePanel(bottomPanel);
                hidePanel(adjustPanel);
                hidePanel(effectsScroll);
                // false asks for a new text sticker; only openTextEditor passes true.
                showTextEditor(false);
                break;
            case R.id.llframe:
                resetToolIcons(frameButton);
                hidePanel(effectsScroll);
                hidePanel(bottomPanel);
                hidePanel(adjustPanel);
                toggleOptionPanel(frameRecycler, frameButton);
                break;
            case R.id.llsticker:
                resetToolIcons(stickerButton);
                hidePanel(frameRecycler);
                hidePanel(effectsScroll);
                hidePanel(adjustPanel);
                toggleOptionPanel(bottomPanel, stickerButton);
                break;
        }
    }

    /**
     * The intent carries only the category. SaveFrameTask has already cached the rendered image
     * before this runs.
     */
    private void openFrameEditor() {
        resetToolIcons(null);
        Intent intent = new Intent(this, EditFrameActivity.class);
        intent.putExtra("Category", "Dual");
        startActivity(intent);
    }

    /**
     * Handles the effect buttons by view id. When a slot is selected and either slot has a photo,
     * it shows a progress dialog, renders the effect on the UI thread, and dismisses the dialog
     * 1000 ms later; otherwise it only shows a toast.
     */
    @SuppressLint("NonConstantResourceId")
    public void buttonClicked(View view) {
        if (this.selectedPhoto == 1 || this.selectedPhoto == 2) {
            // Either photo passes this check. applyEffectToPhoto then checks the selected slot's
            // own bitmap and shows a toast if it is null.
            if (this.photo1Bitmap != null || this.photo2Bitmap != null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMessage("Applying Effect");
                this.progressDialog.show();
                if (view.getId() == R.id.effect_none) {
                    // "none" shows the unfiltered base bitmap again. Any brightness color filter
                    // stays on the view.
                    showEffectBitmap((selectedPhoto == 1) ? photo1BaseBitmap : photo2BaseBitmap);
                }
                else if (view.getId() == R.id.e_amatorka) {
                    // Each button id maps to one EffectType. An id not listed here still shows and
                    // dismisses the dialog without changing the photo.
                    applyEffectToPhoto(EffectType.LOOKUP_AMATORKA);
                } else if (view.getId() == R.id.e_colorbalance) {
                    applyEffectToPhoto(EffectType.COLOR_BALANCE);
                } else if (view.getId() == R.id.e_contrast) {
                    applyEffectToPhoto(EffectType.CONTRAST);
                } else if (view.getId() == R.id.e_emboss) {
                    applyEffectToPhoto(EffectType.EMBOSS);
                } else if (view.getId() == R.id.e_exposure) {
                    applyEffectToPhoto(EffectType.EXPOSURE);
                } else if (view.getId() == R.id.e_falsecolor) {
                    applyEffectToPhoto(EffectType.FALSE_COLOR);
                } else if (view.getId() == R.id.e_gamma) {
                    applyEffectToPhoto(EffectType.GAMMA);
                } else if (view.getId() == R.id.e_haze) {
                    applyEffectToPhoto(EffectType.HAZE);
                } else if (view.getId() == R.id.e_hightlightshadow) {
                    applyEffectToPhoto(EffectType.LEVELS_FILTER_MIN);
                } else if (view.getId() == R.id.e_hue) {
                    applyEffectToPhoto(EffectType.HUE);
                } else if (view.getId() == R.id.e_kuwahra) {
                    applyEffectToPhoto(EffectType.KUWAHARA);
                } else if (view.getId() == R.id.e_posterize) {
                    applyEffectToPhoto(EffectType.POSTERIZE);
                } else if (view.getId() == R.id.e_saturation) {
                    applyEffectToPhoto(EffectType.SATURATION);
                } else if (view.getId() == R.id.e_sepia) {
                    applyEffectToPhoto(EffectType.SEPIA);
                } else if (view.getId() == R.id.e_sharpness) {
                    applyEffectToPhoto(EffectType.SHARPEN);
                } else if (view.getId() == R.id.e_tonecurve) {
                    applyEffectToPhoto(EffectType.TONE_CURVE);
                } else if (view.getId() == R.id.e_vintage) {
                    applyEffectToPhoto(EffectType.VIGNETTE);
                } else if (view.getId() == R.id.e_monochrome) {
                    applyEffectToPhoto(EffectType.MONOCHROME);
                }
                // The dismissal is tied to this 1000 ms delay, not to the end of rendering, which
                // has already finished by the time this line runs.
                new Handler().postDelayed(this::dismissProgress, 1000);
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only displays a rendered result; the working bitmap is not replaced. Effects therefore do
     * not stack, and each one starts again from the working bitmap.
     */
    private void showEffectBitmap(Bitmap bitmap) {
        if (selectedPhoto == 1) {
            photo1View.setImageBitmap(bitmap);
        } else {
            photo2View.setImageBitmap(bitmap);
        }
    }

    /**
     * The fragment goes on the back stack, so both back and closeTextEditor's popBackStack remove
     * it. true is passed only from openTextEditor, after saveTextState has stored the current
     * sticker's values.
     */
    private void showTextEditor(boolean editExisting) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_texteditorfragment, TextEditorFragment.newInstance(editExisting)).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    /**
     * Only a visible view animates out, so callers can hide every panel without checking which one
     * is open.
     */
    private void hidePanel(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        }
    }


    private Animation createSlideOutAnimation() {
        // X moves from 0 to one full parent width and Y stays at 0; in a 1080 px wide parent the
        // view ends 1080 px to the right. It runs for 500 ms and speeds up as it goes.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;

    }

    /**
     * view2 names the tool whose icon and label are reset on close. Flip, gallery and text fall
     * into the else branch and return without a change.
     */
    private void toggleOptionPanel(View view, View view2) {
        TextView textView;
        // A visible panel is closed and its tool highlight reset; a hidden one slides in without
        // changing icons.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
            if (view2 == adjustButton) {
                brightnessIcon.setImageResource(R.drawable.unselectedadjust);
                textView = brightnessLabel;
            } else if (view2 == effectsButton) {
                effectsIcon.setImageResource(R.drawable.unselectedeffect);
                textView = effectsLabel;
            } else if (view2 == stickerButton) {
                stickerIcon.setImageResource(R.drawable.unselectedsticker);
                textView = stickerLabel;
            } else if (view2 == frameButton) {
                frameIcon.setImageResource(R.drawable.unselectedframe);
                textView = frameLabel;
            } else {
                return;
            }
            textView.setTextColor(getResources().getColor(R.color.white));
            return;
        }
        view.startAnimation(createSlideInAnimation());
        view.setVisibility(View.VISIBLE);

    }

    private Animation createSlideInAnimation() {
        // Mirror of the slide-out: the view starts one parent width to the right and ends in
        // place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    private void checkStoragePermissionAndPick() {
        // Below Q the gallery opens only with storage permission; from Q on, no permission is
        // checked. showAppOpenAd is false while the gallery opens and goes back to true if
        // openGallery returns false. Whenever the gallery did not open, FishBun's album picker
        // starts instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (hasStoragePermission()) {
                PhotoFrameApplication.showAppOpenAd = false;
                if (PhotoPickerManager.getImagePicker(this).openGallery(this)) {
                    return;
                }
                PhotoFrameApplication.showAppOpenAd = true;
            }
        } else {
            PhotoFrameApplication.showAppOpenAd = false;
            if (PhotoPickerManager.getImagePicker(this).openGallery(this)) {
                return;
            }
            PhotoFrameApplication.showAppOpenAd = true;
        }

        openImagePicker();
    }


    private void openImagePicker() {
        // The FishBun album picker accepts exactly one image and has no camera or detail view. Its
        // result comes back through onActivityResult.
        FishBun.with(this)
                .setImageAdapter(new GlideAdapter())
                .setIsUseDetailView(false)
                .setMaxCount(1)
                .setMinCount(1)
                .setPickerSpanCount(4)
                .setActionBarColor(
                        ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        false
                )
                .setActionBarTitleColor(Color.parseColor("#ffffff"))
                .setAlbumSpanCount(2, 4)
                .setButtonInAlbumActivity(false)
                .setCamera(false)
                .setReachLimitAutomaticClose(false)
                .setAllViewTitle("All")
                .setActionBarTitle("Image Library")
                .textOnImagesSelectionLimitReached("Do not select more then one")
                .textOnNothingSelected("Nothing Selected")
                .startAlbum();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On RESULT_OK the result is first given to the EasyImage handler, which loads photos only
        // for request code 34962. Request code 27 then reads the first Uri from "intent_path". The
        // gallery tool's highlight is reset in every case.
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK (such as a cancel) only sets the current empty slot back
        // to pending.
        if (resultCode == RESULT_OK) {
            PhotoPickerManager.getImagePicker(this).handleActivityResult(requestCode, resultCode, intent, this, new EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(MediaFile[] mediaFiles, MediaSource source) {
                    // An empty array shows image_not_found. A non-empty array with any other
                    // request code does nothing here.
                    if (mediaFiles.length > 0) {
                        if (requestCode == 34962) {

                            photoUri = Uri.fromFile(mediaFiles[0].getFile()).toString();
                            if (photoUri != null) {
                                // Resetting a bar that is not already at 0 fires its listener for
                                // the selected slot, so that slot's stored brightness and contrast
                                // become 0 before the new photo arrives.
                                brightnessSeekBar.setProgress(0);
                                contrastSeekBar.setProgress(0);
                                loadPhotoBitmap();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    Toast.makeText(EditDualFrameActivity.this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onImagePickerError(Throwable throwable, MediaSource source) {
                    throwable.printStackTrace();
                }

                @Override
                public void onCanceled(MediaSource source) {
                }
            });
            if (requestCode == 27 && resultCode == RESULT_OK) {
                ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("intent_path");
                // An empty list skips the load; otherwise the first Uri is stored in photoUri
                // before loadPhotoBitmap reads it.
                if (parcelableArrayListExtra.size() > 0
                        && (photoUri = ((Uri) parcelableArrayListExtra.get(0)).toString()) != null) {
                    brightnessSeekBar.setProgress(0);
                    contrastSeekBar.setProgress(0);
                    loadPhotoBitmap();
                }
            }
        } else if (selectedPhoto == 1 && photo1Bitmap == null) {
            photo1Pending = true;
        } else if (selectedPhoto == 2 && photo2Bitmap == null) {
            photo2Pending = true;
        }
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        galleryLabel.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Returning false leaves the touch unconsumed after sticker editing ends.
     */
    private boolean onCanvasTouch(View view, MotionEvent motionEvent) {
        deselectSticker();
        return false;
    }


    /**
     * Reads the frames node once, ordered by key, and builds a new adapter from it. A read error
     * only shows its message in a toast.
     */
    public void loadFrameList() {
        FirebaseDatabase.getInstance().getReference().child(PhotoPickerManager.framesNode).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            // On a read error the frame list keeps its earlier adapter or none.
            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                frameList = new ArrayList<>();
                ArrayList arrayList = new ArrayList();
                Iterator<DataSnapshot> it = snapshot.getChildren().iterator();
                while (it.hasNext()) {
                    arrayList.add(it.next().getValue(ModelFrame.class));
                }
                // Only a result with more than one entry is reversed and copied, so a single-entry
                // result produces an empty list. For keys k1, k2, k3 the list becomes k3, k2, k1.
                if (arrayList.size() > 1) {
                    reverseList(arrayList);
                    frameList.addAll(arrayList);
                }
                setupFrameList();
            }
        });
    }

    /**
     * Builds a new adapter over the current frameList on each call.
     */
    private void setupFrameList() {
        FrameAdapter frameAdapter = new FrameAdapter(frameList);
        frameRecycler.setAdapter(frameAdapter);
    }

    /**
     * Moves edit mode from the previously selected sticker to this one, so this method leaves only
     * one sticker in edit mode.
     */
    private void selectSticker(StickerView stickerView) {
        StickerView previous = selectedSticker;
        if (previous != null) {
            previous.setInEdit(false);
        }
        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Makes slot 1 the target of the tools. It closes every panel and opens the picker only while
     * slot 1 is pending, and clears the flag right after the picker starts so a second tap does
     * not open it again.
     */
    public void selectFirstPhoto() {
        selectedPhoto = 1;
        deselectSticker();
        // selectedPhoto is already 1 here, so the bar listeners these calls trigger write back to
        // slot 1 and re-render it.
        if (photo1Bitmap != null) {
            brightnessSeekBar.setProgress(brightness1);
            contrastSeekBar.setProgress(contrast1);
        }
        if (photo1Pending) {
            hidePanel(frameRecycler);
            hidePanel(effectsScroll);
            hidePanel(bottomPanel);
            hidePanel(adjustPanel);
            resetToolIcons(null);
            checkStoragePermissionAndPick();
            photo1Pending = false;
        }
    }

    /**
     * Same steps as selectFirstPhoto, applied to slot 2 and its stored values.
     */
    public void selectSecondPhoto() {
        selectedPhoto = 2;
        deselectSticker();
        if (photo2Bitmap != null) {
            brightnessSeekBar.setProgress(brightness2);
            contrastSeekBar.setProgress(contrast2);
        }
        if (photo2Pending) {
            hidePanel(frameRecycler);
            hidePanel(effectsScroll);
            hidePanel(bottomPanel);
            hidePanel(adjustPanel);
            resetToolIcons(null);
            checkStoragePermissionAndPick();
            photo2Pending = false;
        }
    }

    /**
     * Values stored by saveTextState. Before the first call they are 0, 0, null and null.
     */
    public int getStickerBgColor() {
        return backTextColor;
    }

    public int getStickerTextColor() {
        return textColor;
    }

    public String getStickerText() {
        return textValue;
    }

    public Typeface getStickerTypeface() {
        return typeface;
    }


    /**
     * Hands the sticker to its own deselect method; nothing happens when no text sticker exists.
     */
    private void deselectText() {
        TextStickerView textStickerView = currentTextSticker;
        if (textStickerView != null) {
            textStickerView.deselect(textStickerView);
        }
    }

    @SuppressLint({"SetTextI18n", "ShowToast", "WrongConstant"})
    private void dismissProgress() {
        progressDialog.dismiss();
    }


    @SuppressLint("StaticFieldLeak")
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmapArr) {
            try {
                // clearCache runs first, so earlier cached entries are gone before "FrameFinal" is
                // stored. Any exception gives FALSE.
                PhotoFrameApplication.getInstance().clearCache();
                PhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", bitmapArr[0]);
                return Boolean.TRUE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A dismissed or failed ad opens EditFrameActivity; loading and loaded only show or
            // hide the loading indicator. adsEnabled becomes true only after a dismissed ad.
            AdCallback callback = new AdCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    PhotoPickerManager.dismissLoading();
                }

                @Override
                public void onAdLoading() {
                    PhotoPickerManager.showLoading(EditDualFrameActivity.this, 3);
                }

                @Override
                public void onAdDismissed() {
                    PhotoPickerManager.dismissLoading();
                    PhotoFrameApplication.adsEnabled = true;
                    openFrameEditor();
                }

                @Override
                public void onAdFailed() {
                    PhotoPickerManager.dismissLoading();
                    openFrameEditor();
                }
            };

            AdManager.getInstance().showInterstitial(EditDualFrameActivity.this, callback, true, true);

        }
    }

    private void saveFrame() {
        // Both sticker kinds leave edit mode before the container is drawn.
        deselectSticker();
        deselectText();
        // Turning the cache off and on again drops any old cache, so getDrawingCache builds a new
        // one from the current content.
        frameContainer.setDrawingCacheEnabled(false);
        frameContainer.setDrawingCacheEnabled(true);
        Bitmap drawingCache = frameContainer.getDrawingCache();
        // The container's layout params take the cache's pixel size, so the bitmap created next
        // has exactly that width and height.
        setFrameSize(drawingCache.getWidth(), drawingCache.getHeight());
        System.gc();
        try {
            // ARGB_8888 uses 4 bytes per pixel; a 1080 by 1080 container needs 1,166,400 × 4 =
            // 4,665,600 bytes. Any exception while building or drawing it is only printed, and no
            // task starts.
            Bitmap createBitmap = Bitmap.createBitmap(frameContainer.getLayoutParams().width, frameContainer.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            // Lays the container out at its current bounds before draw paints it and its children
            // into the canvas.
            frameContainer.layout(frameContainer.getLeft(), frameContainer.getTop(), frameContainer.getRight(), frameContainer.getBottom());
            frameContainer.draw(canvas);
            new SaveFrameTask().execute(createBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets all seven tools to their unselected icon and a white label, then highlights the tool
     * matching view in yellow. null, or any view not listed (including adjustButton), leaves
     * nothing highlighted.
     */
    private void resetToolIcons(View view) {
        brightnessIcon.setImageResource(R.drawable.unselectedadjust);
        effectsIcon.setImageResource(R.drawable.unselectedeffect);
        stickerIcon.setImageResource(R.drawable.unselectedsticker);
        frameIcon.setImageResource(R.drawable.unselectedframe);
        galleryIcon.setImageResource(R.drawable.unselectedgallery);
        flipIcon.setImageResource(R.drawable.unselectedflip);
        textIcon.setImageResource(R.drawable.unselectedtext);
        frameLabel.setTextColor(getResources().getColor(R.color.white));
        galleryLabel.setTextColor(getResources().getColor(R.color.white));
        flipLabel.setTextColor(getResources().getColor(R.color.white));
        brightnessLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        effectsLabel.setTextColor(getResources().getColor(R.color.white));
        if (view != null) {
            TextView textView;
            if (view == flipButton) {
                flipIcon.setImageResource(R.drawable.selectedflip);

                textView=flipLabel;
            } else if (view == adjustPanel) {
                brightnessIcon.setImageResource(R.drawable.selectedadjust);
                textView=brightnessLabel;
            } else if (view == effectsButton) {
                effectsIcon.setImageResource(R.drawable.selectedeffect);

                textView=effectsLabel;
            } else if (view == stickerButton) {
                stickerIcon.setImageResource(R.drawable.selectedsticker);

                textView=stickerLabel;
            } else if (view == frameButton) {
                frameIcon.setImageResource(R.drawable.selectedframe);

                textView=frameLabel;
            }
            else if (view == galleryButton) {
                galleryIcon.setImageResource(R.drawable.selectedgallery);

                textView=galleryLabel;
            }
            else if (view == textButton) {
                textIcon.setImageResource(R.drawable.selectedtext);

                textView=textLabel;
            } else {
                return;
            }
            textView.setTextColor(getResources().getColor(R.color.yellow));
        }

    }


    /**
     * Shows frame thumbnails. A click loads that frame's full image and re-places the placeholders
     * by its layout code.
     */
    class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ModelFrame> frames;
        LayoutInflater layoutInflater;

        private FrameAdapter(ArrayList<ModelFrame> arrayList) {
            frames = arrayList;
            if (layoutInflater == null) {
                layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            ModelFrame frameItem = frames.get(position);

            // Clearing the image and showing the spinner first keeps a recycled row from showing
            // its old thumbnail while Glide loads the new one.
            frameViewHolder.image.setImageBitmap(null);
            frameViewHolder.progress.setVisibility(View.VISIBLE);
            Glide.with(EditDualFrameActivity.this)
                    .load(frameItem.getFthumburl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            frameViewHolder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            frameViewHolder.progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(frameViewHolder.image);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(layoutInflater.inflate(R.layout.displayview, parent, false));
        }


        class FrameViewHolder extends RecyclerView.ViewHolder {
            /**
             * Layout code of the frame clicked last in this row, read by the load callback below.
             */
            String dir;
            ProgressBar progress;
            ImageView image;

            private FrameViewHolder(View itemView) {
                super(itemView);
                progress = (ProgressBar) itemView.findViewById(R.id.progressbar);
                image = (ImageView) itemView.findViewById(R.id.img_display);
                itemView.setOnClickListener(this::onFrameClick);
            }

            @SuppressLint("WrongConstant")
            private void onFrameClick(View view) {
                // A position past the end falls back to the previous frame.
                if (getAdapterPosition() >= frames.size()) {
                    // Example: with 5 frames, position 5 falls back to index 4.
                    frameUrl = frames.get(getAdapterPosition() - 1).getUrl();
                    dir = frames.get(getAdapterPosition() - 1).getDir();
                } else {
                    frameUrl = frames.get(getAdapterPosition()).getUrl();
                    dir = frames.get(getAdapterPosition()).getDir();
                }
                // Every placeholder and both photo views hide before the new frame loads.
                progressBar.setVisibility(View.VISIBLE);
                adTop1.setVisibility(View.GONE);
                adTop2.setVisibility(View.GONE);
                ad1.setVisibility(View.GONE);
                ad2.setVisibility(View.GONE);
                adBottom1.setVisibility(View.GONE);
                adBottom2.setVisibility(View.GONE);
                adLeft1.setVisibility(View.GONE);
                adLeft2.setVisibility(View.GONE);
                adRight1.setVisibility(View.GONE);
                adRight2.setVisibility(View.GONE);
                // Both photo views stay hidden until the new frame has loaded or failed, so photos
                // never show against the old frame while it is being replaced.
                photo1View.setVisibility(View.GONE);
                photo2View.setVisibility(View.GONE);

                Glide.with(EditDualFrameActivity.this)
                        .load(frameUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                photo1View.setVisibility(View.VISIBLE);
                                photo2View.setVisibility(View.VISIBLE);

                                // Placeholders come back only for a slot that is still pending;
                                // once both photos are set, changing the frame shows none, even
                                // for a slot the new layout places differently.
                                if (photo1Pending || photo2Pending) {
                                    switch (dir) {
                                        // Example: with slot 1 filled and slot 2 pending, "tb"
                                        // shows adTop1 and adBottom2, and the block below then
                                        // hides adTop1, leaving only adBottom2.
                                        case "c":
                                            ad1.setVisibility(View.VISIBLE);
                                            ad2.setVisibility(View.VISIBLE);
                                            break;

                                        case "ct":
                                            ad1.setVisibility(View.VISIBLE);
                                            adTop2.setVisibility(View.VISIBLE);
                                            break;

                                        case "lc":
                                            adLeft1.setVisibility(View.VISIBLE);
                                            ad2.setVisibility(View.VISIBLE);
                                            break;

                                        case "lr":
                                            adLeft1.setVisibility(View.VISIBLE);
                                            adLeft2.setVisibility(View.VISIBLE);
                                            break;

                                        case "cb":
                                            ad1.setVisibility(View.VISIBLE);
                                            adBottom2.setVisibility(View.VISIBLE);
                                            break;

                                        case "cr":
                                            ad1.setVisibility(View.VISIBLE);
                                            adLeft2.setVisibility(View.VISIBLE);
                                            break;

                                        case "cl":
                                            ad1.setVisibility(View.VISIBLE);
                                            adRight2.setVisibility(View.VISIBLE);
                                            break;

                                        case "rl":
                                            adRight1.setVisibility(View.VISIBLE);
                                            adRight2.setVisibility(View.VISIBLE);
                                            break;

                                        case "tb":
                                            adTop1.setVisibility(View.VISIBLE);
                                            adBottom2.setVisibility(View.VISIBLE);
                                            break;

                                        case "tc":
                                            adTop1.setVisibility(View.VISIBLE);
                                            ad2.setVisibility(View.VISIBLE);
                                            break;

                                        case "tt":
                                            adTop1.setVisibility(View.VISIBLE);
                                            adTop2.setVisibility(View.VISIBLE);
                                            break;

                                        case "bc":
                                            adBottom1.setVisibility(View.VISIBLE);
                                            ad2.setVisibility(View.VISIBLE);
                                            break;

                                        case "bt":
                                            adBottom1.setVisibility(View.VISIBLE);
                                            adTop2.setVisibility(View.VISIBLE);
                                            break;

                                        case "bb":
                                            adBottom1.setVisibility(View.VISIBLE);
                                            adBottom2.setVisibility(View.VISIBLE);
                                            break;

                                        default:
                                            break;
                                    }
                                    // A slot that already holds its photo keeps it uncovered.
                                    if (!photo1Pending) {
                                        ad1.setVisibility(View.GONE);
                                        adTop1.setVisibility(View.GONE);
                                        adBottom1.setVisibility(View.GONE);
                                        adLeft1.setVisibility(View.GONE);
                                        adRight1.setVisibility(View.GONE);
                                    }
                                    if (!photo2Pending) {
                                        ad2.setVisibility(View.GONE);
                                        adTop2.setVisibility(View.GONE);
                                        adBottom2.setVisibility(View.GONE);
                                        adLeft2.setVisibility(View.GONE);
                                        adRight2.setVisibility(View.GONE);
                                    }
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the photo views come back, the placeholders stay
                                // hidden, and a toast shows.
                                progressBar.setVisibility(View.GONE);
                                photo1View.setVisibility(View.VISIBLE);
                                photo2View.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                                return false;
                            }
                        })
                        .into(frameView);
            }
        }


    }

    /**
     * Removes only the latest text sticker and clears the static reference. Text stickers added
     * earlier stay in the container.
     */
    public void removeCurrentText() {
        if (currentTextSticker != null) {
            frameContainer.removeView(currentTextSticker);
            currentTextSticker = null;
        }
    }

    /**
     * Pops the text editor fragment off the back stack and sets the window's fullscreen flag.
     */
    public void closeTextEditor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Turns off edit mode but keeps selectedSticker, so selectSticker can switch it off again
     * later.
     */
    public void deselectSticker() {
        StickerView stickerView = selectedSticker;
        if (stickerView != null) {
            stickerView.setInEdit(false);
        }
    }

    /**
     * With no current text sticker nothing happens. Otherwise its text and style are stored for
     * the editor, which opens in edit mode.
     */
    public void openTextEditor() {
        TextStickerView textStickerView = currentTextSticker;
        if (textStickerView != null) {
            saveTextState(textStickerView.getTextColor(), currentTextSticker.getBackTextColor(), currentTextSticker.getTypeFace(), currentTextSticker.getText());
            showTextEditor(true);
        }
    }

    /**
     * 0 counts as unset here: backColor 0 keeps the sticker's default background, and fontColor 0
     * becomes white. The previous text sticker is deselected before the new one becomes current,
     * and the new sticker handles its own touches.
     */
    public void addTextSticker(int fontColor, int backColor, Typeface typeface, String text) {
        TextStickerView stickerView = new TextStickerView(this);
        stickerView.setText(text);
        if (typeface != null) {
            stickerView.setTypefaceN(typeface);
        }
        if (backColor != 0) {
            stickerView.setBackTextColor(backColor);
        }
        if (fontColor == 0) {
            fontColor = Color.WHITE;
        }
        stickerView.setTextColor(fontColor);
        deselectText();
        stickerView.setOnTouchListener(stickerView);
        frameContainer.addView(stickerView);
        currentTextSticker = stickerView;
    }

    /**
     * Unlike addTextSticker, both colors are applied as given, 0 included. The text is replaced
     * only when textColor is non-zero, and a null typeface keeps the current one.
     */
    public void updateTextSticker(int textColor, int backColor, Typeface typeface, String text) {
        if (currentTextSticker != null) {
            currentTextSticker.setTextColor(textColor);
            if (typeface != null) {
                currentTextSticker.setTypefaceN(typeface);
            }
            currentTextSticker.setBackTextColor(backColor);
            if (textColor != 0) {
                currentTextSticker.setText(text);
            }
        }
    }

    /**
     * Renders a filter of strength val from EffectUtils.createAdjustedFilter over bitmap.
     * showEffectBitmap picks the target slot from selectedPhoto, not from which bitmap was passed.
     */
    public void applyEffect(EffectType effectType, float val, Bitmap bitmap) {
        if (bitmap != null) {
            GPUImage effectBuilder = new GPUImage(this);
            effectBuilder.setImage(bitmap);
            effectBuilder.setFilter(EffectUtils.createAdjustedFilter(this, effectType, val));
            Bitmap outputBmp = effectBuilder.getBitmapWithFilterApplied();
            showEffectBitmap(outputBmp);
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener, not the value returned by get(), delivers the bitmap: onResourceReady posts
     * applyBitmap to the UI thread. The 640 by 480 request size bounds the decode, and any
     * exception from the request or the wait is only printed.
     */
    public void loadPhotoBitmap() {
        try {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(photoUri)
                    .listener(new RequestListener<Bitmap>() {

                        private void applyBitmap(Bitmap bitmap){
                            // The view shows the delivered bitmap, while the working and base
                            // bitmaps hold the same copy. The slot's placeholders hide and its
                            // pending flag clears. Any selectedPhoto other than 1 fills slot 2.
                            originalBitmap = bitmap;
                            if (originalBitmap != null) {
                                if (selectedPhoto == 1) {
                                    photo1Bitmap = copyBitmap(originalBitmap);
                                    photo1BaseBitmap=photo1Bitmap;
                                    photo1View.setImageBitmap(originalBitmap);
                                    ad1.setVisibility(View.GONE);

                                    adTop1.setVisibility(View.GONE);
                                    adBottom1.setVisibility(View.GONE);
                                    adLeft1.setVisibility(View.GONE);
                                    adRight1.setVisibility(View.GONE);
                                    photo1Pending = false;

                                } else {
                                    photo2Bitmap = copyBitmap(originalBitmap);
                                    photo2BaseBitmap=photo2Bitmap;
                                    photo2View.setImageBitmap(originalBitmap);
                                    ad2.setVisibility(View.GONE);
                                    adTop2.setVisibility(View.GONE);
                                    adBottom2.setVisibility(View.GONE);
                                    adLeft2.setVisibility(View.GONE);
                                    adRight2.setVisibility(View.GONE);
                                    photo2Pending = false;
                                }
                            }
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            runOnUiThread(() -> applyBitmap(resource));
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // A failed load shows a toast and leaves the slot's pending flag
                            // unchanged.
                            Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                            return false;
                        }

                    }).submit(640, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the default-strength filter from EffectUtils.createFilter over the selected slot's
     * working bitmap and shows the result. A slot without a bitmap gets the toast instead.
     */
    public void applyEffectToPhoto(EffectType effectType) {
        if (selectedPhoto == 1) {
            if (photo1Bitmap != null) {
                GPUImage effectFilter=new GPUImage(this);
                effectFilter.setImage(photo1Bitmap);
                effectFilter.setFilter(EffectUtils.createFilter(this,effectType));
                showEffectBitmap(effectFilter.getBitmapWithFilterApplied());
                return;
            }
        } else if (photo2Bitmap != null) {
            GPUImage effectFilter=new GPUImage(this);
            effectFilter.setImage(photo2Bitmap);
            effectFilter.setFilter(EffectUtils.createFilter(this,effectType));
            showEffectBitmap(effectFilter.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows stickers by drawable name from PhotoPickerManager.getStickerNames. A name with no
     * matching drawable resolves to id 0.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> stickerNames;

        StickerAdapter(ArrayList<String> arrayList) {
            stickerNames = arrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.displayview, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerViewHolder) {
                final StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                // The same package-and-name lookup as getDrawableId, so the preview and the added
                // sticker use the same resource.
                String stickerName = stickerNames.get(position);
                int dynamicImageID = EditDualFrameActivity.this.getResources().getIdentifier(EditDualFrameActivity.this.getPackageName() + ":drawable/" + stickerName, null, null);
                Glide.with(EditDualFrameActivity.this)
                        .load(dynamicImageID)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                stickerViewHolder.progress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                stickerViewHolder.progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(stickerViewHolder.image);
            }
        }

        @Override
        public int getItemCount() {
            return stickerNames.size();
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            ProgressBar progress;

            StickerViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.img_display);
                progress = (ProgressBar) view.findViewById(R.id.progressbar);
                // Only the image is clickable, not the whole row. The adapter position at click
                // time picks the name, and passing a null bitmap makes addStickerView use the
                // resource id.
                image.setOnClickListener(this::onStickerClick);
            }

            private void onStickerClick(View view) {
                addStickerView(getDrawableId(stickerNames.get(getAdapterPosition())), null);
            }
        }


    }
}
