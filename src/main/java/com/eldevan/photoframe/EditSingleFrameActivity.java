/*
 * Hosts the single-frame editor. Glide loads the frame image named by the "Drawable" extra into a
 * container, text stickers are added over it, and next renders the whole container into a bitmap
 * for EditFrameActivity. The selected sticker lives in the static
 * EditDualFrameActivity.currentTextSticker, which is shared with the dual editor. frameType is set
 * to "single" so that TextStickerView routes its double tap and delete back to this activity.
 * TextEditorFragment is pushed onto the back stack over the frame, and the sticker style kept by
 * openTextEditor is exposed through the getSticker getters.
 */
package com.eldevan.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dual.familyphotoframes.R;

import java.util.Objects;

import textsticker.TextStickerView;

import static com.eldevan.photoframe.EditDualFrameActivity.currentTextSticker;

/**
 * The single-frame editor: one frame with text stickers from the text editor.
 */
public class EditSingleFrameActivity extends AppCompatActivity {
    /**
     * Parent of the frame image and of every sticker; stickers are added here, and saveFrame draws
     * this view.
     */
    private RelativeLayout frameContainer;
    /**
     * Style copied from the current sticker by openTextEditor and handed out by the getters; null
     * or 0 until that runs.
     */
    String textValue;
    int textColor;
    int backTextColor;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        frameContainer = findViewById(R.id.rlMain);
        View progressBar = findViewById(R.id.progressbarmain);
        // A missing extra throws here instead of loading nothing.
        String frameUrl = Objects.requireNonNull(getIntent().getStringExtra("Drawable"));
        Glide.with(this)
                .load(frameUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable on the ImageView.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Only a toast is shown; the progress bar stays visible.
                        Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                        return false;
                    }
                })
                .into((ImageView) findViewById(R.id.ivFrame));
        findViewById(R.id.lltext).setOnClickListener(view -> showTextEditor(false));
        // Needed because the static field is shared with the dual editor, and TextStickerView
        // casts its context according to it.
        EditDualFrameActivity.frameType = "single";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.next) {
            saveFrame();
        } else if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the text editor fragment is in its container, back closes the fragment instead of
        // leaving the screen.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) instanceof TextEditorFragment) {
            closeTextEditor();
        } else {
            // Clears the static selection so it does not keep this screen's sticker after leaving.
            currentTextSticker = null;
            super.onBackPressed();
        }
    }

    /**
     * Draws the frame with its text into the "FrameFinal" bitmap and opens the final screen.
     */
    private void saveFrame() {
        // Hides the selection border so it is not drawn into the saved image.
        if (currentTextSticker != null) {
            currentTextSticker.deselect(currentTextSticker);
        }
        // The size comes from the laid-out container; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(frameContainer.getWidth(), frameContainer.getHeight(), Bitmap.Config.ARGB_8888);
        frameContainer.draw(new Canvas(bitmap));
        // The cache is cleared first and FrameFinal is stored after it, which is the key
        // EditFrameActivity reads.
        PhotoFrameApplication.getInstance().clearCache();
        PhotoFrameApplication.getInstance().cacheBitmap("FrameFinal", bitmap);
        Intent intent = new Intent(this, EditFrameActivity.class);
        intent.putExtra("Category", "Single");
        startActivity(intent);
    }

    private void showTextEditor(boolean editExisting) {
        // Added over the frame and recorded on the back stack so that popBackStack in
        // closeTextEditor removes it; editExisting tells the fragment whether it edits the current
        // sticker.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_texteditorfragment, TextEditorFragment.newInstance(editExisting)).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    public void closeTextEditor() {
        // Restores the full-screen flag as the editor closes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Keeps the current text sticker's style for the editor, then opens it to edit that sticker.
     */
    public void openTextEditor() {
        // With no sticker selected, nothing opens and the kept style is left as it was.
        if (currentTextSticker != null) {
            textColor = currentTextSticker.getTextColor();
            backTextColor = currentTextSticker.getBackTextColor();
            typeface = currentTextSticker.getTypeFace();
            textValue = currentTextSticker.getText();
            showTextEditor(true);
        }
    }

    public void removeCurrentText() {
        if (currentTextSticker != null) {
            frameContainer.removeView(currentTextSticker);
            currentTextSticker = null;
        }
    }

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
     * A null typeface or a 0 background keeps the view's own default, and a font colour of 0
     * becomes white. The new sticker becomes current, and the previous one is deselected.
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
        stickerView.setTextColor(fontColor == 0 ? Color.WHITE : fontColor);
        if (currentTextSticker != null) {
            currentTextSticker.deselect(currentTextSticker);
        }
        // The view handles its own touches through its onTouch.
        stickerView.setOnTouchListener(stickerView);
        frameContainer.addView(stickerView);
        currentTextSticker = stickerView;
    }

    /**
     * Unlike addTextSticker, the colours are applied as given, so a 0 background removes it. The
     * text is replaced only when textColor is nonzero.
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
}
