/*
 * Robolectric tests of the path from editor to sharing: Next in the dual editor draws the frame
 * into the application's bitmap cache and opens EditFrameActivity, which saves a PNG through
 * FileProvider and opens SaveActivity with its content Uri, where the share, delete, home and
 * native ad behaviour is checked. Before each test the FileProvider's static path cache is emptied
 * and the provider is registered by hand. savedFrame and openShareScreen let the share screen
 * tests start from a file on disk without running the earlier steps. One test replaces
 * InterstitialAd.load with a shadow that reports no fill, to show that Next still reaches the
 * final screen.
 */
package com.eldevan.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dual.familyphotoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest extends TestSupport {

    /** The host's part: Robolectric starts no manifest provider, and FileProvider caches each device's paths. */
    @Before
    public void setupFileProvider() throws Exception {
        // sCache is a private static map; a strategy cached by an earlier test would resolve paths
        // against that test's files directory, so clearing it makes getUriForFile rebuild paths
        // for this application.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Creates and attaches the provider with its manifest info, so the content resolver can
        // open the Uris it hands out.
        Robolectric.setupContentProvider(FileProvider.class);
    }

    /** A saved frame as EditFrameActivity leaves it: a PNG in Pictures and its content Uri. */
    private static Uri savedFrame(File[] file) throws Exception {
        // file is an out-parameter: a caller that must check the file later passes a one-element
        // array and reads file[0] back; others pass a throwaway array.
        file[0] = new File(RuntimeEnvironment.getApplication().getFilesDir(), Environment.DIRECTORY_PICTURES + "/saved.png");
        file[0].getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file[0])) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority must match the manifest's provider; getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.dual.familyphotoframes.provider", file[0]);
    }

    private static SaveActivity openShareScreen(Uri uri) {
        // "No" matches what EditFrameActivity puts in this extra, as asserted in
        // theFinalScreenSavesAPngAndOpensTheShareScreen.
        Intent intent = new Intent().putExtra("filepath123", uri).putExtra("isfrom_gallery", "No");
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    @Test
    public void nextDrawsTheFrameShowsTheInterstitialAndOpensTheFinalScreen() throws Exception {
        EditDualFrameActivity activity = DualEditorTest.open("c");
        DualEditorTest.pickPhoto(activity, R.id.ivPhto, Color.YELLOW);
        shadowOf(activity).clickMenuItem(R.id.next);
        // The click alone does not start the next activity, so the test polls with waitFor; peek
        // leaves the intent queued for the get that follows.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Dual", next.getStringExtra("Category"));
        assertTrue(PhotoFrameApplication.adsEnabled);
        // The drawn frame is passed on through the application's bitmap cache under "FrameFinal",
        // not in the intent.
        Bitmap saved = PhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        android.view.View frame = activity.findViewById(R.id.rlMain);
        assertEquals(frame.getWidth(), saved.getWidth());
        // Because the saved width equals the view's, view coordinates index the bitmap directly:
        // for a frame 400 wide and 300 high the sample is pixel (100, 150), which the test expects
        // the yellow photo in ivPhto to cover.
        assertEquals(Color.YELLOW, saved.getPixel(frame.getWidth() / 4, frame.getHeight() / 2));
    }

    /** An interstitial that gets no fill, as with no network. */
    @Implements(InterstitialAd.class)
    public static class ShadowUnfilledInterstitial {
        /**
         * Calls the failure callback synchronously, before load returns, and never delivers an ad.
         */
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
            callback.onAdFailedToLoad(new LoadAdError("No fill"));
        }
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so the interstitial package has to
     * be listed for the shadow to take effect.
     */
    @Test
    @Config(shadows = ShadowUnfilledInterstitial.class, instrumentedPackages = "com.google.android.gms.ads.interstitial")
    public void nextOpensTheFinalScreenWhenTheInterstitialFails() throws Exception {
        EditDualFrameActivity activity = DualEditorTest.open("c");
        DualEditorTest.pickPhoto(activity, R.id.ivPhto, Color.YELLOW);
        shadowOf(activity).clickMenuItem(R.id.next);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(EditFrameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFinalScreenSavesAPngAndOpensTheShareScreen() throws Exception {
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.CYAN);
        // Puts a 40 by 30 cyan bitmap in the cache as an editor would, so EditFrameActivity can
        // start without any editor running.
        PhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", frame);
        EditFrameActivity activity = Robolectric.buildActivity(EditFrameActivity.class).setup().get();
        assertEquals(frame, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivFinal)).getDrawable()).getBitmap());
        shadowOf(activity).clickMenuItem(R.id.next);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("No", share.getStringExtra("isfrom_gallery"));
        Uri uri = share.getParcelableExtra("filepath123");
        assertEquals("content", uri.getScheme());
        // Reading back through the content resolver checks both that the provider serves the Uri
        // and that the file decodes as a PNG; (5, 5) lies inside the 40 by 30 image.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap png = BitmapFactory.decodeStream(in);
            assertEquals(Color.CYAN, png.getPixel(5, 5));
        }
    }

    @Test
    public void eachShareTargetGetsTheImage() throws Exception {
        Uri uri = savedFrame(new File[1]);
        SaveActivity activity = openShareScreen(uri);
        ImageView preview = activity.findViewById(R.id.ivImage);
        // The preview is not set during setup, so the test waits for its drawable before the
        // screenshot.
        waitFor(() -> preview.getDrawable() != null);
        StartApp.screenshot(activity, "share");
        // Each row pairs a button with the package its ACTION_SEND must target; null marks the
        // generic share, which arrives wrapped in a chooser.
        Object[][] targets = {{R.id.ivInsta, "com.instagram.android"}, {R.id.ivWhats, "com.whatsapp"},
                {R.id.ivfacebook, "com.facebook.katana"}, {R.id.ivShare, null}};
        for (Object[] target : targets) {
            activity.findViewById((Integer) target[0]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            if (target[1] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                // Unwraps the chooser's inner intent so all four targets go through the same
                // checks.
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(target[1], sent.getPackage());
            assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void deleteAsksFirstThenDeletesAndGoesHome() throws Exception {
        File[] file = new File[1];
        SaveActivity activity = openShareScreen(savedFrame(file));
        shadowOf(activity).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must close the dialog, keep the file and start nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(file[0].exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button deletes the file and then goes home.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file[0].exists());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Exact equality, so any extra flag on the intent fails; NEW_TASK with CLEAR_TASK leaves
        // MainActivity as the only activity in the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void homeOpensTheMainScreenAndUpOnlyFinishes() throws Exception {
        Uri uri = savedFrame(new File[1]);
        SaveActivity home = openShareScreen(uri);
        shadowOf(home).clickMenuItem(R.id.homemain);
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SaveActivity up = openShareScreen(uri);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        // Up finishes the screen without starting anything, while the home item above also starts
        // MainActivity.
        assertNull(shadowOf(up).getNextStartedActivity());
    }

    @Test
    public void theNativeAdFillsItsPlaceholder() throws Exception {
        SaveActivity activity = openShareScreen(savedFrame(new File[1]));
        // The native ad arrives in a message posted to the main looper, so one idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup placeholder = activity.findViewById(R.id.fl_adplaceholder);
        // Exactly one child is expected: the inflated ad layout containing the NativeAdView.
        assertEquals(1, placeholder.getChildCount());
        assertNotNull(placeholder.findViewById(R.id.ad_view));
        assertTrue(placeholder.findViewById(R.id.ad_view) instanceof NativeAdView);
    }
}
