package com.eldevan.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dual.familyphotoframes.R;
import com.eldevan.photoframe.EffectUtils.EffectType;
import com.sangcomz.fishbun.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.*;
import sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DualEditorTest extends TestSupport {
    private static final int[] SLOT_1 = {R.id.ivaad1, R.id.ivaadTop1, R.id.ivaadBottom1, R.id.ivaadLeft1, R.id.ivaadRight1};
    private static final int[] SLOT_2 = {R.id.ivadd2, R.id.ivaddTop2, R.id.ivaddBottom2, R.id.ivaadLeft2, R.id.ivaadRight2};

    static EditDualFrameActivity open(String dir) throws Exception {
        Intent intent = new Intent().putExtra("Drawable", "stubs/data/frame_1.png").putExtra("dir", dir);
        EditDualFrameActivity activity = Robolectric.buildActivity(EditDualFrameActivity.class, intent).setup().get();
        ImageView frame = activity.findViewById(R.id.ivFrame);
        waitFor(() -> frame.getDrawable() != null);
        return activity;
    }

    /** The placeholders of both slots that show, as ids. */
    private static ArrayList<Integer> shownPlaceholders(Activity activity) {
        ArrayList<Integer> shown = new ArrayList<>();
        for (int[] slot : new int[][]{SLOT_1, SLOT_2}) {
            for (int id : slot) {
                if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown.add(id);
                }
            }
        }
        return shown;
    }

    /** Taps a slot; the picker that opens (album fallback or gallery) answers with a photo. */
    static void pickPhoto(EditDualFrameActivity activity, int slotId, int color) throws Exception {
        tap(activity.findViewById(slotId));
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivity();
        Uri photo = photo("photo" + slotId, color);
        Intent result;
        if (new ComponentName(activity, AlbumActivity.class).equals(started.getComponent())) {
            ArrayList<Uri> paths = new ArrayList<>();
            paths.add(photo);
            result = new Intent().putParcelableArrayListExtra("intent_path", paths);
        } else {
            result = new Intent().setData(photo);
        }
        shadow.receiveResult(started, Activity.RESULT_OK, result);
        ImageView slot = activity.findViewById(slotId);
        waitFor(() -> slot.getDrawable() instanceof BitmapDrawable);
    }

    static Bitmap shown(Activity activity, int slotId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(slotId)).getDrawable()).getBitmap();
    }

    @Test
    public void opensTheFrameWithThePlaceholdersOfItsLayoutCode() throws Exception {
        EditDualFrameActivity activity = open("lr");
        assertEquals(View.GONE, activity.findViewById(R.id.progressbarmain).getVisibility());
        assertEquals(java.util.Arrays.asList(R.id.ivaadLeft1, R.id.ivaadLeft2), shownPlaceholders(activity));
        StartApp.screenshot(activity, "dual_editor");
    }

    @Test
    public void eachLayoutCodeShowsOnePlaceholderPerSlot() throws Exception {
        Map<String, int[]> codes = new LinkedHashMap<>();
        codes.put("c", new int[]{R.id.ivaad1, R.id.ivadd2});
        codes.put("ct", new int[]{R.id.ivaad1, R.id.ivaddTop2});
        codes.put("lc", new int[]{R.id.ivaadLeft1, R.id.ivadd2});
        codes.put("cb", new int[]{R.id.ivaad1, R.id.ivaddBottom2});
        codes.put("cr", new int[]{R.id.ivaad1, R.id.ivaadLeft2});
        codes.put("cl", new int[]{R.id.ivaad1, R.id.ivaadRight2});
        codes.put("rl", new int[]{R.id.ivaadRight1, R.id.ivaadRight2});
        codes.put("tb", new int[]{R.id.ivaadTop1, R.id.ivaddBottom2});
        codes.put("tc", new int[]{R.id.ivaadTop1, R.id.ivadd2});
        codes.put("tt", new int[]{R.id.ivaadTop1, R.id.ivaddTop2});
        codes.put("bc", new int[]{R.id.ivaadBottom1, R.id.ivadd2});
        codes.put("bt", new int[]{R.id.ivaadBottom1, R.id.ivaddTop2});
        codes.put("bb", new int[]{R.id.ivaadBottom1, R.id.ivaddBottom2});
        codes.put("unknown", new int[]{});
        for (Map.Entry<String, int[]> code : codes.entrySet()) {
            ArrayList<Integer> expected = new ArrayList<>();
            for (int id : code.getValue()) {
                expected.add(id);
            }
            assertEquals(code.getKey(), expected, shownPlaceholders(open(code.getKey())));
        }
    }

    @Test
    public void galleryPhotoGoesIntoTheTappedSlotAndHidesItsPlaceholders() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
        EditDualFrameActivity activity = open("c");
        tap(activity.findViewById(R.id.ivPhto));
        ShadowActivity.IntentForResult pick = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(34962, pick.requestCode);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo("gallery", Color.RED)));
        ImageView slot = activity.findViewById(R.id.ivPhto);
        waitFor(() -> slot.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, shown(activity, R.id.ivPhto).getPixel(1, 1));
        assertEquals(java.util.Collections.singletonList(R.id.ivadd2), shownPlaceholders(activity));
        assertFalse(activity.photo1Pending);
    }

    @Test
    public void albumPhotoGoesIntoTheSecondSlotAndACancelLeavesTheSlotPending() throws Exception {
        EditDualFrameActivity activity = open("c");
        tap(activity.findViewById(R.id.ivPhto));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(activity).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertTrue(activity.photo1Pending);
        assertEquals(R.id.ivaad1, (int) shownPlaceholders(activity).get(0));

        pickPhoto(activity, R.id.ivPhto2, Color.BLUE);
        assertEquals(Color.BLUE, shown(activity, R.id.ivPhto2).getPixel(1, 1));
        assertEquals(java.util.Collections.singletonList(R.id.ivaad1), shownPlaceholders(activity));
        assertFalse(activity.photo2Pending);
        // A drag moves the photo inside its slot.
        ImageView slot = activity.findViewById(R.id.ivPhto2);
        float[] before = new float[9];
        float[] after = new float[9];
        slot.getImageMatrix().getValues(before);
        touch(slot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(slot, MotionEvent.ACTION_MOVE, 30, 15);
        slot.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 5, after[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void adjustKeepsBrightnessAndContrastPerSlot() throws Exception {
        EditDualFrameActivity activity = open("c");
        pickPhoto(activity, R.id.ivPhto, Color.GRAY);
        pickPhoto(activity, R.id.ivPhto2, Color.GRAY);
        SeekBar brightness = activity.findViewById(R.id.seekbarBrightness);
        SeekBar contrast = activity.findViewById(R.id.seekbarContast);
        tap(activity.findViewById(R.id.ivPhto));
        activity.findViewById(R.id.llbrightness).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAdjust).getVisibility());
        brightness.setProgress(40);
        contrast.setProgress(30);
        assertNotNull(((ImageView) activity.findViewById(R.id.ivPhto)).getColorFilter());
        assertNull(((ImageView) activity.findViewById(R.id.ivPhto2)).getColorFilter());

        tap(activity.findViewById(R.id.ivPhto2));
        assertEquals(0, brightness.getProgress());
        assertEquals(0, contrast.getProgress());
        tap(activity.findViewById(R.id.ivPhto));
        assertEquals(40, brightness.getProgress());
        assertEquals(30, contrast.getProgress());
    }

    @Test
    public void brightnessAndContrastAtZeroLeaveThePhotoAsItIs() throws Exception {
        Bitmap grey = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        assertEquals(Color.rgb(100, 100, 100), filtered(grey, 0));
        assertEquals(Color.rgb(150, 150, 150), filtered(grey, 50));

        java.lang.reflect.Field contrast = GPUImageContrastFilter.class.getDeclaredField("contrast");
        contrast.setAccessible(true);
        assertEquals(1.0f, contrast.getFloat(EffectUtils.createAdjustedFilter(null, EffectType.CONTRAST, 0)), 0f);
        assertTrue(contrast.getFloat(EffectUtils.createAdjustedFilter(null, EffectType.CONTRAST, 50)) > 1.0f);
    }

    private static int filtered(Bitmap source, int progress) {
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColorFilter(ColorFilterHelper.brightnessFilter(progress));
        new android.graphics.Canvas(out).drawBitmap(source, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    @Test
    public void effectButtonsApplyToTheSelectedPhotoAndNoneRestoresIt() throws Exception {
        EditDualFrameActivity activity = open("c");
        pickPhoto(activity, R.id.ivPhto, Color.GREEN);
        Bitmap base = shown(activity, R.id.ivPhto);
        activity.findViewById(R.id.llfilter).performClick();
        View effects = activity.findViewById(R.id.scrollEffects);
        assertEquals(View.VISIBLE, effects.getVisibility());
        int[] buttons = {R.id.e_amatorka, R.id.e_colorbalance, R.id.e_contrast, R.id.e_emboss, R.id.e_exposure,
                R.id.e_falsecolor, R.id.e_gamma, R.id.e_haze, R.id.e_hightlightshadow, R.id.e_hue, R.id.e_kuwahra,
                R.id.e_posterize, R.id.e_saturation, R.id.e_sepia, R.id.e_sharpness, R.id.e_tonecurve,
                R.id.e_vintage, R.id.e_monochrome};
        for (int id : buttons) {
            assertTrue(activity.findViewById(id).performClick());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertNotSame(base, shown(activity, R.id.ivPhto));
        activity.findViewById(R.id.effect_none).performClick();
        assertEquals(Color.GREEN, shown(activity, R.id.ivPhto).getPixel(0, 0));
    }

    @Test
    public void eachEffectTypeGivesItsFilter() {
        Map<EffectType, Class<?>> filters = new LinkedHashMap<>();
        filters.put(EffectType.LOOKUP_AMATORKA, GPUImageLookupFilter.class);
        filters.put(EffectType.COLOR_BALANCE, GPUImageColorBalanceFilter.class);
        filters.put(EffectType.CONTRAST, GPUImageContrastFilter.class);
        filters.put(EffectType.EMBOSS, GPUImageEmbossFilter.class);
        filters.put(EffectType.EXPOSURE, GPUImageExposureFilter.class);
        filters.put(EffectType.FALSE_COLOR, GPUImageFalseColorFilter.class);
        filters.put(EffectType.GAMMA, GPUImageGammaFilter.class);
        filters.put(EffectType.HAZE, GPUImageHazeFilter.class);
        filters.put(EffectType.LEVELS_FILTER_MIN, GPUImageLevelsFilter.class);
        filters.put(EffectType.HUE, GPUImageHueFilter.class);
        filters.put(EffectType.KUWAHARA, GPUImageKuwaharaFilter.class);
        filters.put(EffectType.POSTERIZE, GPUImagePosterizeFilter.class);
        filters.put(EffectType.SATURATION, GPUImageSaturationFilter.class);
        filters.put(EffectType.SEPIA, GPUImageSepiaToneFilter.class);
        filters.put(EffectType.SHARPEN, GPUImageSharpenFilter.class);
        filters.put(EffectType.TONE_CURVE, GPUImageToneCurveFilter.class);
        filters.put(EffectType.VIGNETTE, GPUImageVignetteFilter.class);
        filters.put(EffectType.MONOCHROME, GPUImageMonochromeFilter.class);
        assertEquals(EffectType.values().length, filters.size());
        for (Map.Entry<EffectType, Class<?>> filter : filters.entrySet()) {
            assertSame(filter.getValue(), EffectUtils.createFilter(RuntimeEnvironment.getApplication(), filter.getKey()).getClass());
        }
    }

    @Test
    public void flipMirrorsTheSelectedPhoto() throws Exception {
        EditDualFrameActivity activity = open("c");
        pickPhoto(activity, R.id.ivPhto2, Color.BLUE);
        Bitmap halves = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        halves.setPixel(3, 0, Color.BLUE);
        ((ImageView) activity.findViewById(R.id.ivPhto2)).setImageBitmap(halves);
        activity.findViewById(R.id.llflip).performClick();
        assertEquals(Color.BLUE, shown(activity, R.id.ivPhto2).getPixel(0, 0));
        assertEquals(Color.RED, shown(activity, R.id.ivPhto2).getPixel(3, 0));
    }

    @Test
    public void flipDirections() {
        Bitmap corner = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        corner.setPixel(0, 0, Color.RED);
        assertEquals(Color.RED, EditDualFrameActivity.flipBitmap(corner, 2).getPixel(1, 0));
        assertEquals(Color.RED, EditDualFrameActivity.flipBitmap(corner, 1).getPixel(0, 1));
        assertNull(EditDualFrameActivity.flipBitmap(corner, 3));
    }

    @Test
    public void stickersAreAddedSelectedMovedAndDeleted() throws Exception {
        EditDualFrameActivity activity = open("c");
        RelativeLayout frame = activity.findViewById(R.id.rlMain);
        activity.findViewById(R.id.llsticker).performClick();
        RecyclerView stickers = activity.findViewById(R.id.rv_sticker);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int before = frame.getChildCount();
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_display).performClick();
        stickers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_display).performClick();
        assertEquals(before + 2, frame.getChildCount());
        frame.measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
        frame.layout(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom());
        StickerView first = (StickerView) frame.getChildAt(before);
        StickerView second = (StickerView) frame.getChildAt(before + 1);
        float cx = frame.getWidth() / 2f;
        float cy = frame.getHeight() / 2f;
        // Both lie centred: the touch goes to the top one, then the first is brought on top.
        assertFalse(first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0)));
        assertTrue(first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0)));
        assertTrue(first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + 30, cy, 0)));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx + 30, cy, 0));
        assertSame(first, frame.getChildAt(frame.getChildCount() - 1));
        // The delete handle sits on the moved sticker's top-left corner.
        float half = Math.min(frame.getWidth(), frame.getHeight()) / 4f;
        Bitmap art = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.sticker1)).getBitmap();
        float halfHeight = half * art.getHeight() / art.getWidth();
        assertTrue(first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx + 30 - half, cy - halfHeight, 0)));
        assertEquals(-1, frame.indexOfChild(first));
        assertTrue(frame.indexOfChild(second) >= 0);
    }

    @Test
    public void aFrameFromTheListReplacesTheFrame() throws Exception {
        EditDualFrameActivity activity = open("c");
        activity.findViewById(R.id.llframe).performClick();
        RecyclerView frames = activity.findViewById(R.id.mRecycleview);
        assertEquals(View.VISIBLE, frames.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(3, frames.getAdapter().getItemCount());
        // The newest frame comes first: f3, layout code "tb".
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageView photo = activity.findViewById(R.id.ivPhto);
        waitFor(() -> photo.getVisibility() == View.VISIBLE);
        assertEquals(java.util.Arrays.asList(R.id.ivaadTop1, R.id.ivaddBottom2), shownPlaceholders(activity));
        // With the first slot filled, the next frame (f2, "lr") shows the second slot's alone.
        pickPhoto(activity, R.id.ivPhto, Color.GRAY);
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> photo.getVisibility() == View.VISIBLE);
        assertEquals(java.util.Arrays.asList(R.id.ivaadLeft2), shownPlaceholders(activity));
    }

    @Test
    public void aFrameThatFailsToLoadGivesThePhotosBack() throws Exception {
        File db = File.createTempFile("database", ".json");
        Files.write(db.toPath(), "{\"frames\":{\"f1\":{\"url\":\"stubs/data/frame_1.png\",\"dir\":\"c\"},\"f2\":{\"url\":\"stubs/data/none.png\",\"dir\":\"c\"}}}".getBytes());
        System.setProperty("firebase.database.file", db.getPath());
        EditDualFrameActivity activity = open("c");
        pickPhoto(activity, R.id.ivPhto, Color.GRAY);
        activity.findViewById(R.id.llframe).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView frames = activity.findViewById(R.id.mRecycleview);
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> "File Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbarmain).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPhto).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPhto2).getVisibility());
    }

    @Test
    public void backClosesEachPanelThenTheTextEditorThenLeaves() throws Exception {
        EditDualFrameActivity activity = open("c");
        pickPhoto(activity, R.id.ivPhto, Color.GRAY);
        int[][] panels = {{R.id.llbrightness, R.id.llAdjust}, {R.id.llfilter, R.id.scrollEffects},
                {R.id.llsticker, R.id.ll_bottomview}, {R.id.llframe, R.id.mRecycleview}};
        for (int[] panel : panels) {
            activity.findViewById(panel[0]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(panel[1]).getVisibility());
            activity.onBackPressed();
            assertEquals(View.GONE, activity.findViewById(panel[1]).getVisibility());
        }
        activity.findViewById(R.id.lltext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
