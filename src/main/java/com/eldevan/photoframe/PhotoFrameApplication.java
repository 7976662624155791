/*
 * Holds process-wide state: a static bitmap cache keyed by string, a fixed colour palette, the
 * most recent foreground activity and an app-open ad manager. onCreate sets the singleton and
 * builds the cache. It registers this object for activity callbacks and as a process lifecycle
 * observer, then creates the manager. Activity callbacks keep currentActivity on the visible
 * activity, and each process ON_START asks the manager to show a fresh ad or, if none is ready, to
 * load one for next time. The static showAppOpenAd flag lets other code suppress one upcoming
 * show.
 */
package com.eldevan.photoframe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class PhotoFrameApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    // Image Cache
    private static LruCache<String, Bitmap> imageCache;
    int width = 0, height = 0;
    int counter;

    /**
     * Set on resume and on start, cleared on any destroy; the manager shows ads on this activity.
     */
    private Activity currentActivity;

    private static PhotoFrameApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static PhotoFrameApplication getInstance() {
        return instance;
    }

    public static boolean debugMode = false;
    public static boolean adsEnabled = true;
    /**
     * When false, the next show is skipped and this is reset to true, so each clearing suppresses
     * one ad only.
     */
    public static boolean showAppOpenAd = true;
    public AppOpenManager appOpenManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void cacheBitmap(String key, Bitmap image){
        // The entry's weight comes from sizeOf, and least recently used entries are evicted once
        // the total passes the kilobyte limit.
        imageCache.put(key, image);
    }

    public void clearCache(){
        imageCache.evictAll();
    }

    /**
     * Builds a new list on every call, so callers may change it freely; it holds 23 colours,
     * neutrals first and the darker shades last.
     */
    public ArrayList<Integer> getColors(){
        ArrayList<Integer> colors = new ArrayList<>();

        // White, grey and black
        colors.add(Color.parseColor("#FFFFFF"));
        colors.add(Color.parseColor("#5D5D5D"));
        colors.add(Color.parseColor("#000000"));

        colors.add(Color.parseColor("#007CF9"));
        colors.add(Color.parseColor("#00C04E"));
        colors.add(Color.parseColor("#ffC939"));
        colors.add(Color.parseColor("#ff7527"));
        colors.add(Color.parseColor("#EC1A25"));

        colors.add(Color.parseColor("#FF127A"));
        colors.add(Color.parseColor("#C800F6"));

        colors.add(Color.parseColor("#DDACFA"));
        colors.add(Color.parseColor("#FF8BC1"));

        colors.add(Color.parseColor("#FF9499"));
        colors.add(Color.parseColor("#FFC08F"));

        colors.add(Color.parseColor("#FFDE6F"));
        colors.add(Color.parseColor("#5AFFC1"));

        colors.add(Color.parseColor("#8EC9FC"));

        // Darker Colors
        colors.add(Color.parseColor("#00458A"));
        colors.add(Color.parseColor("#006333"));

        colors.add(Color.parseColor("#614D12"));
        colors.add(Color.parseColor("#823A0F"));

        colors.add(Color.parseColor("#690509"));
        colors.add(Color.parseColor("#6D0230"));

        return colors;
    }

    public Bitmap getCachedBitmap(String key){
        // Returns null for an unknown or already evicted key; a hit marks the entry as most
        // recently used.
        return imageCache.get(key);
    }

    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping the reference keeps the application from holding a destroyed activity; the next
        // started or resumed activity sets it again.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // No update happens while an ad is showing, nor before the manager is built at the end of
        // onCreate.
        if (appOpenManager != null && !appOpenManager.isShowingAd){
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(this);
        super.onCreate();
        instance = this;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Initialize Cache
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The cache is sized in kilobytes, one eighth of the heap limit; with a 256 MB limit,
        // maxMemory is 262144 and cacheSize is 32768. Each entry is measured in the same unit.
        final int cacheSize = maxMemory / 8;
        // LruCache throws for a non-positive size; in that case imageCache is left unset.
        try {
            imageCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Weighs each bitmap in kilobytes to match cacheSize: a 1000 by 1000 ARGB_8888
                    // bitmap has 4,000,000 bytes and counts as 3906, since integer division rounds
                    // down.
                    return bitmap.getByteCount() / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Makes onMoveToForeground run when the app as a whole comes to the foreground, not on
        // every activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Called when ad handling ends: dismissed, failed to show or not ready; not called when an ad
     * is already showing or the show is suppressed.
     */
    public interface OnAdCompleteListener {
        void onComplete();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        showAdIfAvailable(currentActivity);
    }

    private void showAdIfAvailable(Activity activity) {
        if (appOpenManager != null) {
            appOpenManager.showAdIfAvailable(activity, new OnAdCompleteListener() {
                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * Keeps at most one loaded app-open ad with its load time, and chains loading to showing so
     * each dismissal starts the next load.
     */
    public class AppOpenManager {
        private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        private AppOpenAd appOpenAd = null;
        private boolean isShowingAd = false;

        private long loadTime = 0;
        /**
         * Allows one automatic reload after a failure; reset only when an ad is actually shown.
         */
        private boolean loadRetried = false;
        private boolean isLoading = false;

        /**
         * Compares elapsed milliseconds with 4 × 3,600,000 = 14,400,000; an ad loaded 5 hours ago
         * gives 18,000,000 and counts as stale.
         */
        private boolean wasLoadedWithinFourHours() {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return dateDifference < (numMilliSecondsPerHour * 4);
        }

        public AppOpenManager(PhotoFrameApplication app) {
        }

        public boolean isAdAvailable() {
            return appOpenAd != null && wasLoadedWithinFourHours();
        }

        public void loadAd(@NonNull final Context context, String adID) {
            // Prevents parallel requests and replacing a still-fresh ad.
            if (isLoading || isAdAvailable()) {
                return;
            }

            isLoading = true;

            // A blank adID falls back to the unit id field; isLoading stays true until one of the
            // callbacks clears it.
            AppOpenAd.load(
                    context,
                    adID.equals("") ? adUnitId : adID,
                    new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d("AppOpenManager", loadAdError.getMessage());

                            isLoading = false;
                            // Retries once, always with the default unit id; further failures stop
                            // until a shown ad resets loadRetried.
                            if (!loadRetried){
                                loadRetried = true;

                                loadAd(context, adUnitId);

                            }
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd ad) {

                            Log.d("AppOpenManager", "Ad was loaded.");
                            appOpenAd = ad;
                            isLoading = false;
                            // Starts the four-hour freshness window.
                            loadTime = (new Date()).getTime();
                        }
                    });
        }

        public void showAdIfAvailable(@NonNull final Activity activity,
                                      @NonNull final OnAdCompleteListener onAdCompleteListener) {

            if (isShowingAd) {
                Log.d("AppOpenManager", "The app open ad is already showing.");
                return;
            }

            // Completes the listener at once so the caller is not kept waiting, then starts a load
            // for the next foreground.
            if (!isAdAvailable()) {
                Log.d("AppOpenManager", "The app open ad is not ready yet.");
                onAdCompleteListener.onComplete();
                loadAd(activity, adUnitId);
                return;
            }

            // Attached before show so dismissal and failure are seen; both clear the ad and
            // isShowingAd before notifying the listener.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {

                    Log.d("AppOpenManager", "Ad dismissed fullscreen content.");
                    appOpenAd = null;
                    isShowingAd = false;
                    onAdCompleteListener.onComplete();
                    // Keeps an ad ready for the next return to the foreground.
                    loadAd(activity, adUnitId);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("AppOpenManager", adError.getMessage());
                    appOpenAd = null;
                    isShowingAd = false;
                    onAdCompleteListener.onComplete();
                    if (!loadRetried){
                        loadRetried = true;

                        loadAd(activity, adUnitId);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AppOpenManager", "Ad showed fullscreen content.");
                }
            });

            // When suppressed, the loaded ad and its callback stay for the next call and the
            // listener is not invoked.
            if (PhotoFrameApplication.showAppOpenAd) {
                isShowingAd = true;
                loadRetried = false;
                // Shown on currentActivity, the activity recorded by the lifecycle callbacks, not
                // on the activity argument.
                appOpenAd.show(currentActivity);
            } else {
                PhotoFrameApplication.showAppOpenAd = true;
            }
        }
    }
}
