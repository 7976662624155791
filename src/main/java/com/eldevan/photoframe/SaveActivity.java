/*
 * Shows a saved image passed in by Uri, lets the user send it to one of several apps or delete it,
 * and fills a placeholder with a native ad. onCreate reads the Uri and a Yes/No origin flag from
 * the intent extras, loads the preview with Glide, wires the four share buttons to onClick and
 * requests the ad. onClick records the chosen target in selectedApp before shareImage builds the
 * send intent from it. The toolbar menu opens a delete confirmation, or finishes the screen and
 * optionally starts MainActivity, depending on which item set upNavigation.
 */
package com.eldevan.photoframe;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dual.familyphotoframes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.reflect.Method;

public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the extras; used by the preview, the share intents and the delete
     * call.
     */
    private Uri imageUri;
    /**
     * Holds instagram, share, Facebook or WhatsApp; shareImage matches these exact spellings, so a
     * change here needs the same change there.
     */
    private String selectedApp = "";
    /**
     * Compared with Yes and No; Yes makes a successful delete simply close this screen.
     */
    private String isFromGallery = "";
    /**
     * Kept in a field so the negative button handler can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Held until onDestroy so the ad's resources are released with the activity.
     */
    NativeAd nativeAd;
    /**
     * True for the toolbar's up arrow, false for the homemain item; navigateBack reads it.
     */
    private boolean upNavigation = true;
    private FrameLayout adPlaceholder;

    /**
     * Adapts the dialog listener signature; only the positive button deletes.
     */
    private void confirmDelete(DialogInterface dialogInterface, int i) {
        deleteImage();
    }

    private void cancelDelete(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }

    private void onNativeAdLoaded(NativeAd nativeAd) {
        // The ad can arrive after the activity is gone; it is then destroyed at once and not
        // stored, since onDestroy has already run.
        if (isDestroyed()) {
            nativeAd.destroy();
            return;
        }
        this.nativeAd = nativeAd;
        populateNativeAd(nativeAd);
    }

    private void navigateBack() {
        finish();
        // finish only marks the activity to close, so starting MainActivity afterwards still takes
        // effect.
        if (!upNavigation) {
            startActivity(new Intent(SaveActivity.this, MainActivity.class));
        }
    }

    private void populateNativeAd(NativeAd nativeAd) {
        // Inflated without a parent, then added to the placeholder at the end.
        View adView = LayoutInflater.from(this.getApplicationContext())
                .inflate(R.layout.unifiednativeads, null, false);
        NativeAdView adView1 = adView.findViewById(R.id.ad_view);
        adView1.findViewById(R.id.txtplaceholderview).setVisibility(View.GONE);

        MediaView mediaView = adView1.findViewById(R.id.ad_media);
        // Every asset view is registered before setNativeAd below, which ties clicks and
        // impressions to them.
        adView1.setMediaView(mediaView);

        // Set other ad assets.
        adView1.setHeadlineView(adView1.findViewById(R.id.ad_headline));
        adView1.setCallToActionView(adView1.findViewById(R.id.ad_call_to_action));
        adView1.setIconView(adView1.findViewById(R.id.ad_icon));
        adView1.setStarRatingView(adView1.findViewById(R.id.ad_stars));
        adView1.setAdvertiserView(adView1.findViewById(R.id.ad_advertiser));

        ((TextView) adView1.getHeadlineView()).setText(nativeAd.getHeadline());


        ((Button) adView1.getCallToActionView()).setText(nativeAd.getCallToAction());
        adView1.getCallToActionView().setVisibility(View.VISIBLE);

        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon collapses its view with GONE, while a missing rating or advertiser uses
        // INVISIBLE and keeps its layout space.
        if (icon == null) {
            adView1.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView1.getIconView()).setImageDrawable(icon.getDrawable());
            adView1.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView1.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView1.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView1.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView1.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView1.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView1.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Must come after all asset views are set and filled.
        adView1.setNativeAd(nativeAd);
        this.adPlaceholder.addView(adView);
    }

    private void shareImage(@NonNull Uri uri) {
        Intent sendIntent;
        // Each known target sends the Uri as a PNG stream; an empty or unknown selectedApp matches
        // no case and nothing is sent.
        switch (selectedApp) {
            case "instagram":
                try {
                    sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("image/png");
                    // Lets the receiving app read the content Uri.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra("android.intent.extra.STREAM", uri);
                    // Pinning the package sends directly to that app; if it is not installed,
                    // startActivity throws and the catch shows the not-found toast.
                    sendIntent.setPackage("com.instagram.android");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.noappfound), Toast.LENGTH_LONG).show();
                }
                break;
            case "share":
                try {
                    sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("image/png");
                    // The chooser lets the user pick any app; the text extra adds the store
                    // listing link built from this package name.
                    sendIntent.putExtra("android.intent.extra.SUBJECT", "GIF");
                    sendIntent.putExtra("android.intent.extra.STREAM", uri);
                    sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(sendIntent, "Email:"));
                } catch (Exception e2) {
                    Toast.makeText(this, getString(R.string.noappfound), Toast.LENGTH_LONG).show();
                }
                break;
            case "Facebook":
                try {
                    sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("image/png");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra("android.intent.extra.STREAM", uri);
                    sendIntent.setPackage("com.facebook.katana");
                    startActivity(sendIntent);
                } catch (Exception e3) {
                    Toast.makeText(this, getString(R.string.noappfound), Toast.LENGTH_LONG).show();
                }
                break;
            case "WhatsApp":
                try {
                    sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("image/png");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra("android.intent.extra.STREAM", uri);
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception e4) {
                    Toast.makeText(this, getString(R.string.noappfound), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void loadNativeAd(){

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
        builder.forNativeAd(nativeAd -> onNativeAdLoaded(nativeAd));

        // Load failures are ignored, leaving the placeholder empty.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void deleteImage() {
        try {
            // Navigation happens only if exactly one row was deleted; zero rows or an exception
            // leave the screen as it is, an exception with a toast.
            if (getApplicationContext().getContentResolver().delete(this.imageUri, null, null) == 1) {
                // Yes closes this screen; otherwise MainActivity starts in a new task with the old
                // one cleared, so nothing earlier in the task remains.
                if (isFromGallery.equals("Yes")) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(SaveActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image Not Deleted", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, so the Yes path in deleteImage also just finishes.
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Only the four share views are registered for clicks; each sets selectedApp before the
        // shared call below.
        switch (view.getId()) {
            case R.id.ivInsta:
                selectedApp = "instagram";
                break;
            case R.id.ivWhats:
                selectedApp = "WhatsApp";
                break;
            case R.id.ivfacebook:
                selectedApp = "Facebook";
                break;
            case R.id.ivShare:
                selectedApp = "share";
                break;
        }
        shareImage(this.imageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saveactivity);
        // The content view exists once setContentView has run; the else branch only shows a toast.
        if (findViewById(android.R.id.content) != null) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Share Photo");
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            ImageView preview = findViewById(R.id.ivImage);
            ImageView whatsapp = findViewById(R.id.ivWhats);
            ImageView share = findViewById(R.id.ivShare);
            ImageView instagram = findViewById(R.id.ivInsta);
            ImageView facebook = findViewById(R.id.ivfacebook);
            adPlaceholder = findViewById(R.id.fl_adplaceholder);

            share.setOnClickListener(this);
            whatsapp.setOnClickListener(this);
            instagram.setOnClickListener(this);
            facebook.setOnClickListener(this);

            // Both extras must be present: a missing isfrom_gallery makes the equals call below
            // throw.
            Bundle extras = getIntent().getExtras();
            imageUri = extras.getParcelable("filepath123");
            isFromGallery = extras.getString("isfrom_gallery");

            // Only a No origin shows the toast; Yes or any other value shows nothing.
            if (isFromGallery.equals("No")) {
                Toast.makeText(getApplicationContext(), "Save Image", Toast.LENGTH_LONG).show();
            }

            // Both listener callbacks return false, so Glide still applies its own handling,
            // setting the drawable on success or the error state on failure; the listener only
            // adds a toast.
            Glide.with(this)
                    .load(imageUri)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                            Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(preview);

            // Requested after adPlaceholder is assigned, since the ad callback adds views to it.
            loadNativeAd();

        } else {
            Toast.makeText(getApplicationContext(), "Layout is Not Set", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no ad arrived or it came after destruction.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure, You wanted to Delete this Image?")
                        .setPositiveButton("Yes", (dialog, id) -> confirmDelete(dialog, id))
                        .setNegativeButton("No", (dialog, id) -> cancelDelete(dialog, id));

                // Stored so cancelDelete can dismiss this same dialog.
                dialog = builder.create();
                dialog.show();

                return true;
            case R.id.homemain:
                // homemain finishes and opens MainActivity; the up arrow only finishes.
                upNavigation = false;
                navigateBack();
                return true;
            case android.R.id.home:
                upNavigation = true;
                navigateBack();
                return true;
        }
        // Unknown items are also reported as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
