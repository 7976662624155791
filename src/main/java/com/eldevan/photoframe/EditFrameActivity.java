/*
 * Displays the composed frame bitmap that the editor left in PhotoFrameApplication's cache under
 * "FrameFinal". When the user taps next, it writes the bitmap as a PNG under the app's private
 * Pictures folder and hands a FileProvider content URI to SaveActivity. The bitmap is read once in
 * onCreate and kept in finalBitmap for saveImage, so the cache entry must exist before this screen
 * starts.
 */
package com.eldevan.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dual.familyphotoframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the finished frame cached as "FrameFinal"; next saves it as a PNG and opens the share
 * screen.
 */
public class EditFrameActivity extends AppCompatActivity {
    private Bitmap finalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");
        // Fetched once here; saveImage compresses this same object.
        finalBitmap = PhotoFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        ((ImageView) findViewById(R.id.ivFinal)).setImageBitmap(finalBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.next) {
            saveImage();
        } else if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void saveImage() {
        // The folder lies in app-private storage, so other code reaches the file only through the
        // content URI built below.
        File pictures = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The millisecond timestamp keeps repeated saves from overwriting each other.
        File file = new File(pictures, "Frame_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_LONG).show();
            // Returns before the share screen starts, so that screen is never opened for a file
            // that failed to write.
            return;
        }
        // The authority is the package name plus ".provider", and FileProvider resolves only files
        // under paths that provider is configured to share.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent intent = new Intent(this, SaveActivity.class);
        // These key strings must match the ones SaveActivity reads.
        intent.putExtra("filepath123", uri);
        intent.putExtra("isfrom_gallery", "No");
        startActivity(intent);
    }
}
