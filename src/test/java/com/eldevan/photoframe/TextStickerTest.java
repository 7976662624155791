/*
 * Robolectric tests of text stickers, driven through the editor fragment that R.id.lltext opens in
 * EditDualFrameActivity and EditSingleFrameActivity. The helpers open the editor, click a view
 * inside a RecyclerView row, and confirm with done, which also checks that the fragment is gone.
 * The sticker is read from the static EditDualFrameActivity.currentTextSticker, which TestSupport
 * sets to null before each test. Expected background colours are taken by index from the
 * application's colour list, so row n of rvnormaltbgText is expected to use SWATCHES.get(n).
 */
package com.eldevan.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dual.familyphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

import textsticker.TextStickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest extends TestSupport {
    /**
     * Built from a newly constructed PhotoFrameApplication, not the running one, and read once for
     * the whole class.
     */
    private static final ArrayList<Integer> SWATCHES = new PhotoFrameApplication().getColors();

    private static void settle() {
        // Advances the clock by 100 ms, so messages posted with short delays also run, not only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static EditText openEditor(AppCompatActivity activity) {
        activity.findViewById(R.id.lltext).performClick();
        settle();
        return activity.findViewById(R.id.etForText);
    }

    private static void click(AppCompatActivity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        settle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // is settled first; a row off screen would throw NullPointerException here.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    private static void done(AppCompatActivity activity) {
        activity.findViewById(R.id.ivAddTextSticker).performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
    }

    private static TextStickerView addText(AppCompatActivity activity, String text) {
        openEditor(activity).setText(text);
        done(activity);
        // The new sticker is taken from the static field, not found in the view tree.
        return EditDualFrameActivity.currentTextSticker;
    }

    /**
     * A down and an up at one point make a tap there, unlike TestSupport.tap, which always uses
     * the centre.
     */
    private static void touch(View view, float x, float y) {
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void addsATextStickerWithTheChosenTextFontColourAndBackground() throws Exception {
        EditDualFrameActivity activity = DualEditorTest.open("c");
        EditText field = openEditor(activity);
        field.setText("Hello");
        activity.findViewById(R.id.ivFont).performClick();
        click(activity, R.id.rvAssestText, 1, R.id.tvOffline);
        // Swatch row 3 with the background check turned on: the sticker gets SWATCHES.get(3) as
        // background and white text.
        click(activity, R.id.rvnormaltbgText, 3, R.id.imageView);
        activity.findViewById(R.id.txt_backgroundCheck).performClick();
        done(activity);

        TextStickerView sticker = EditDualFrameActivity.currentTextSticker;
        assertSame(activity.findViewById(R.id.rlMain), sticker.getParent());
        assertEquals("Hello", sticker.getText());
        assertEquals(Color.WHITE, sticker.getTextColor());
        assertEquals((int) SWATCHES.get(3), sticker.getBackTextColor());
        assertNotNull(sticker.getTypeFace());
        StartApp.screenshot(activity, "text_sticker");
    }

    @Test
    public void aDoubleTapEditsTheTextStickerInPlace() throws Exception {
        EditDualFrameActivity activity = DualEditorTest.open("c");
        TextStickerView sticker = addText(activity, "Hello");
        RelativeLayout frame = activity.findViewById(R.id.rlMain);
        int children = frame.getChildCount();
        // Two quick taps form a double tap, which reopens the editor filled with the sticker's
        // text; done then updates that sticker instead of adding one, so the child count stays the
        // same.
        touch(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        touch(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        settle();
        EditText field = activity.findViewById(R.id.etForText);
        assertEquals("Hello", field.getText().toString());
        field.setText("World");
        done(activity);
        assertEquals("World", sticker.getText());
        assertEquals(children, frame.getChildCount());
    }

    @Test
    public void theDeleteHandleRemovesTheTextSticker() throws Exception {
        EditDualFrameActivity activity = DualEditorTest.open("c");
        TextStickerView sticker = addText(activity, "Bye");
        // (4, 4) is near the top-left corner, where the test expects the delete handle to be hit.
        touch(sticker, 4, 4);
        assertNull(sticker.getParent());
        assertNull(EditDualFrameActivity.currentTextSticker);
    }

    @Test
    public void theSingleFrameHostAddsATextSticker() throws Exception {
        Intent intent = new Intent().putExtra("Drawable", "stubs/data/frame_2.png");
        EditSingleFrameActivity activity = Robolectric.buildActivity(EditSingleFrameActivity.class, intent).setup().get();
        // frameType is static on EditDualFrameActivity, and the single-frame host is expected to
        // set it to "single" during setup.
        assertEquals("single", EditDualFrameActivity.frameType);
        TextStickerView sticker = addText(activity, "Single");
        assertSame(activity.findViewById(R.id.rlMain), sticker.getParent());
        assertEquals("Single", sticker.getText());
        assertEquals(Color.WHITE, sticker.getTextColor());
    }

    @Test
    public void backgroundColourRules() throws Exception {
        // Trace: with the background on, swatch 0 gives black text and swatch 1 white text;
        // turning the background off gives the text swatch 1 itself; turning it on again with
        // swatch 0 gives black text on a SWATCHES.get(0) background.
        EditDualFrameActivity activity = DualEditorTest.open("c");
        EditText field = openEditor(activity);
        activity.findViewById(R.id.txt_backgroundCheck).performClick();
        click(activity, R.id.rvnormaltbgText, 0, R.id.imageView);
        assertEquals(Color.BLACK, field.getCurrentTextColor());
        click(activity, R.id.rvnormaltbgText, 1, R.id.imageView);
        assertEquals(Color.WHITE, field.getCurrentTextColor());
        activity.findViewById(R.id.txt_backgroundCheck).performClick();
        assertEquals((int) SWATCHES.get(1), field.getCurrentTextColor());
        activity.findViewById(R.id.txt_backgroundCheck).performClick();
        click(activity, R.id.rvnormaltbgText, 0, R.id.imageView);
        field.setText("On white");
        done(activity);
        assertEquals(Color.BLACK, EditDualFrameActivity.currentTextSticker.getTextColor());
        assertEquals((int) SWATCHES.get(0), EditDualFrameActivity.currentTextSticker.getBackTextColor());
    }

    @Test
    public void theFontListShowsEachAssetFontByNameInItsTypeface() throws Exception {
        EditDualFrameActivity activity = DualEditorTest.open("c");
        EditText field = openEditor(activity);
        activity.findViewById(R.id.ivFont).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFont).getVisibility());
        RecyclerView fonts = activity.findViewById(R.id.rvAssestText);
        settle();
        // The three fonts are expected in this order, and the adapter must hold exactly that many.
        String[] names = {"DejaVuSans", "DejaVuSerif", "DejaVuSansMono"};
        assertEquals(names.length, fonts.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = fonts.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvOffline);
            assertEquals(names[i], name.getText().toString());
            // Each row's typeface must be an object other than Typeface.DEFAULT, meaning the font
            // was loaded rather than left at the default.
            assertNotSame(Typeface.DEFAULT, name.getTypeface());
        }
        click(activity, R.id.rvAssestText, 2, R.id.tvOffline);
        assertNotSame(Typeface.DEFAULT, field.getTypeface());
        // Closing the editor must also remove the fragment.
        activity.findViewById(R.id.llTextClose).performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment));
    }
}
