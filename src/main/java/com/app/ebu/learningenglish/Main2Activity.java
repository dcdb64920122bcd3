/*
 * Shows one lesson in a WebView after a helper downloads and unpacks that lesson's files into
 * external storage. The lesson name is taken from the last non-empty segment of the link passed in
 * the intent. onCreate starts the download and the loading-screen banner. The download callback
 * then wires up the WebView and image viewer and loads content.html from the unpacked folder. Once
 * the page reaches full progress, banners load and the page's script is told how much room to
 * reserve; the script answers through a JavaScript bridge. Link taps, image taps and a static
 * counter drive new lesson screens, a zoom overlay and full-screen ads.
 */
package com.app.ebu.learningenglish;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Main2Activity extends AppCompatActivity {

    /**
     * Root folder for unpacked lessons; each lesson is read from cacheLocation/<lesson name>/,
     * both for content.html in the download callback and for image files in openImage.
     */
    public static String cacheLocation = Environment.getExternalStorageDirectory() + "/Android/data/com.app.ebu.leaningenglish";
    private WebView mWebContent;
    ImageView imageView;
    private String mLessonLink;
    private String mLessonName;

    private AdView topAdview;
    private AdView bottomAdview;
    private AdView loadingAdView;
    FloatingActionButton moveToTopButton;
    /**
     * Holds the button's visibility at the moment the image viewer opened, so closeImageViewer can
     * restore it rather than always showing it.
     */
    boolean isShowingTopButton = true;

    /**
     * Shared by every instance of this activity; it is raised on each onCreate and reset to 0
     * whenever an interstitial or StartApp full-screen ad is shown, so with the "> 1" checks an ad
     * is considered on the second lesson opened after a reset.
     */
    static int globalLessonOpenCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        moveToTopButton = findViewById(R.id.move_to_top_button);

        globalLessonOpenCount++;
        // Java's split drops trailing empty strings, so a link such as "/grammar/past-tense/"
        // yields ["", "grammar", "past-tense"] and the else branch picks "past-tense".
        mLessonLink = getIntent().getStringExtra("com.app.ebu.leaningenglish.lesson_link");
        String[] linkParts = mLessonLink.split("/");

        if (linkParts[linkParts.length - 1].isEmpty()) {
            mLessonName = linkParts[linkParts.length - 2];
        } else {
            mLessonName = linkParts[linkParts.length - 1];
        }

        // The WebView is only set up inside the download callback, so mWebContent stays null until
        // then; the lifecycle methods below check for that.
        downloadAndUnzipContent();
        loadLoadingAd();
        moveToTopButton();

        // Full-screen ads are gated on the app having been opened more than twice and on this
        // counter. If the shared interstitial is not ready it is cleared to null, which
        // onPageFinished later reads as the cue to show a StartApp ad instead.
        if (MainActivity.openAppCount > 2) {
            if (globalLessonOpenCount > 1) {
                if (MainActivity.mInterstitial != null && MainActivity.mInterstitial.isLoaded()) {
                    MainActivity.mInterstitial.show();
                    globalLessonOpenCount = 0;
                } else {
                    MainActivity.mInterstitial = null;
                }
            }

        }
    }

    /**
     * Called from onProgressChanged once progress reaches 100, so banners load only after the
     * lesson page has rendered.
     */
    private void loadAds() {
        // admob ads
        topAdview =  findViewById(R.id.top_adview);
        topAdview.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Switching the layout params to wrap content on load lets the banner take its
                // real size once an ad is present.
                ViewGroup.LayoutParams params = topAdview.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                topAdview.setLayoutParams(params);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6459167F27F341DBAFC53F2A44417001")
                .build();
        topAdview.loadAd(adRequest);

        bottomAdview = findViewById(R.id.bottom_adview);
        bottomAdview.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                ViewGroup.LayoutParams params = bottomAdview.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomAdview.setLayoutParams(params);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("6459167F27F341DBAFC53F2A44417001")
                .build();
        bottomAdview.loadAd(adRequest1);


        // StartApp banner
        Banner startAppBanner = findViewById(R.id.startAppBanner1);
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
            }

            @Override
            public void onFailedToReceiveAd(View view) {
            }

            @Override
            public void onClick(View view) {
            }
        });
        // This listener fires on every layout pass, not once, so each pass where the banner has a
        // nonzero height sends the placeholder call to the page again.
        startAppBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            Banner startappAdView =  findViewById(R.id.startAppBanner1);
                if (startappAdView.getHeight() > 0) {// only proceed if height of the ad banner element is greater than 0
                    // Six extra pixels are added before converting; e.g. a 150 px banner at
                    // density 3.0 gives 156 / 3 = 52 dp, sent to the script as "52.0".
                    int heightPx = startappAdView.getHeight() + 6;
                    mWebContent.loadUrl("javascript:showAdPlaceHolder(\"" + convertPxToDp(heightPx) + "\");");
                }
            }
        });

    }

    /**
     * Loads the banner shown in the loading view while the download runs; it is kept in a field so
     * onDestroy can destroy it.
     */
    private void loadLoadingAd() {
        loadingAdView =  findViewById(R.id.loading_view_adview);
        loadingAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6459167F27F341DBAFC53F2A44417001")
                .build();
        loadingAdView.loadAd(adRequest);
    }

    /**
     * Multiplies by the screen density; e.g. 10 dp at density 2.0 gives 20 px.
     */
    public float convertDpToPx(float dp){
        return dp * getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Inverse of convertDpToPx; e.g. 20 px at density 2.0 gives 10 dp.
     */
    public float convertPxToDp(float px){
        return px / getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Must run before content.html is loaded in the download callback, so the clients and the
     * JavaScript bridge are already in place when the page starts running.
     */
    private void setupLessonContentWebview() {
        mWebContent = findViewById(R.id.content_container);
        // JavaScript is required both for the bridge below and for the showAdPlaceHolder call made
        // from loadAds.
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setLoadWithOverviewMode(true);
        mWebContent.getSettings().setUseWideViewPort(true);
        mWebContent.setVerticalScrollBarEnabled(false);
        mWebContent.setHorizontalScrollBarEnabled(false);

        NestedScrollView scrollView = findViewById(R.id.scrollview_container);
        scrollView.fullScroll(View.FOCUS_UP);

        // The page's script reaches WebViewInterface under the name "androidInterface".
        mWebContent.addJavascriptInterface(new WebViewInterface(), "androidInterface" );

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The button appears past 320 px and hides only at exactly 0; between those, it
                // keeps whatever state it already had.
                if (scrollY > 320) {
                    if (!moveToTopButton.isShown()) {
                        moveToTopButton.show();
                    }
                }
                if (scrollY == 0) {
                    if (moveToTopButton.isShown()) {
                        moveToTopButton.hide();
                    }
                }
            }
        });

        mWebContent.setWebViewClient(
            new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view,url);
                // Swaps the loading indicator for the scroll view once the page has finished.
                LinearLayout loadingContainer = findViewById(R.id.loading_indicator_view_container);
                loadingContainer.setVisibility(View.GONE);

                NestedScrollView scrollView = findViewById(R.id.scrollview_container);
                scrollView.setVisibility(View.VISIBLE);

                // Same gate as in onCreate; when the interstitial was unavailable there, a
                // StartApp ad is shown here instead and the counter is reset.
                if (MainActivity.openAppCount > 2) {
                    if (globalLessonOpenCount > 1) {
                        if (MainActivity.mInterstitial == null || !MainActivity.mInterstitial.isLoaded()) {
                            StartAppAd.showAd(view.getContext());
                            globalLessonOpenCount = 0;
                        }
                    }
                }

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Requests to these media, font and ad hosts return before logging and before the
                // superclass call; every other resource is logged first.
                if (url.contains("ytimg.com"))
                    return;
                if (url.contains("fonts.gstatic.com"))
                    return;
                if (url.contains("yt3.ggpht.com"))
                    return;
                if(url.startsWith("https://www.youtube.com"))
                    return;
                if(url.startsWith("https://www.google.com"))
                    return;
                if (url.contains("doubleclick.net")) {
                    return;
                }
                Log.e("test","res:" +url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every path returns true, so the WebView itself never navigates; links off the
                // lesson site are dropped, and on-site links can only open a new screen.
                if (!url.contains("7esl.com")) {
                    return true;
                }

                // Stays empty if the URL cannot be parsed, which produces an empty folder array
                // and an early return.
                String urlPath = "";
                try {
                    URL uri = new URL(url);
                    urlPath = uri.getPath();
                } catch (MalformedURLException e) {
                    //DO NOTHING
                }
                Log.d("test", "clicked link:" + urlPath);

                // Trailing empty parts are dropped by split; e.g. "/past-tense/" gives ["",
                // "past-tense"] so lessonFile is "past-tense", while "/" gives an empty array and
                // the link is ignored.
                String[] lessonFolders = TextUtils.isEmpty(urlPath) ? new String[0] : urlPath.split("/");
                if (lessonFolders.length == 0)
                    return true;

                String lessonFile = lessonFolders[lessonFolders.length - 1];
                if (lessonFile == "" && lessonFolders.length > 1) {
                    lessonFile = lessonFolders[lessonFolders.length - 2];
                }

                try {
                    // A non-empty listing under content1/<name> means the lesson is bundled with
                    // the app; the new activity receives the path as its lesson link and derives
                    // the name from it again in onCreate. Links with no listing open nothing.
                    String[] folderList = getApplicationContext().getAssets().list("content1/" + lessonFile);
                    if (folderList.length > 0) {
                        Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                        intent.putExtra("com.app.ebu.leaningenglish.lesson_title", "");
                        intent.putExtra("com.app.ebu.leaningenglish.lesson_link", urlPath);
                        startActivity(intent);
                    }
                } catch (IOException e) {
                  //do nothing
                }

                return true;
            }

            // Variant used from API 24 on; it mirrors the string-based method above but reads the
            // path straight from the request's Uri.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!request.getUrl().toString().contains("7esl.com")) {
                    return true;
                }
                String urlPath = request.getUrl().getPath();
                Log.d("test", "clicked link:" + urlPath);

                String[] lessonFolders = TextUtils.isEmpty(urlPath) ? new String[0] : urlPath.split("/");
                if (lessonFolders.length == 0)
                    return true;

                String lessonFile = lessonFolders[lessonFolders.length - 1];
                if (lessonFile == "" && lessonFolders.length > 1) {
                    lessonFile = lessonFolders[lessonFolders.length - 2];
                }

                try {
                    String[] folderList = getApplicationContext().getAssets().list("content1/" + lessonFile);
                    if (folderList.length > 0) {
                        Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                        intent.putExtra("com.app.ebu.leaningenglish.lesson_title", "");
                        intent.putExtra("com.app.ebu.leaningenglish.lesson_link", urlPath);
                        startActivity(intent);
                    }
                } catch (IOException e) {
                    //do nothing
                }

                return true;
            }

        });


        mWebContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view,progress);
                // Progress 100 is the only trigger for loadAds, which also sets up the placeholder
                // messages sent to the page.
                if (progress == 100) {
                    loadAds();
                }
            }
        });

        mWebContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a single-finger lift is tested, so pinch and multi-touch gestures never
                // open the viewer.
                if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
                    WebView webView = (WebView) v;
                    WebView.HitTestResult hr = webView.getHitTestResult();
                    // For image hits getExtra holds the image's URL, which openImage maps to a
                    // local file.
                    if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        Log.d("test", "clicked on image:" + hr.getExtra());
                        openImage(hr.getExtra());
                    }
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps keep
                // working after an image tap.
                return false;
            }
        });
    }

    private void downloadAndUnzipContent() {

        // Same root as cacheLocation with a trailing slash, passed to the download helper as its
        // target folder.
        String cacheDirLocation = Environment.getExternalStorageDirectory() + "/Android/data/com.app.ebu.leaningenglish/";

        DownloadnUnzip downloadnUnzip = new DownloadnUnzip(cacheDirLocation, new DownloadnUnzip.PostDownload() {
            @Override
            public void downloadDone(boolean flag) {
                // A true flag means the lesson was unpacked; false switches to the failure view.
                Log.i("test","file download completed:" + flag);

                if (flag) {
                    setupLessonContentWebview();
                    setupImageViewer();
                    mWebContent.loadUrl("file:///" + cacheLocation + "/" + mLessonName + "/content.html");
                } else {
                    openLoadingFailedView();
                }

            }
        });
        // Both fields are set before startDownload so the helper has the context and lesson name
        // when it runs.
        downloadnUnzip.mContext = getApplicationContext();
        downloadnUnzip.mLessonName = mLessonName;
        downloadnUnzip.startDownload();
    }

    /**
     * Replaces the loading view with the failure view and its own banner.
     */
    private void openLoadingFailedView() {
        LinearLayout loadingFailedView = findViewById(R.id.loading_failed_view_container);
        LinearLayout loadingView = findViewById(R.id.loading_indicator_view_container);
        loadingView.setVisibility(View.GONE);
        loadingFailedView.setVisibility(View.VISIBLE);

        // admob ads
        AdView adView = findViewById(R.id.loading_failed_view_adview);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6459167F27F341DBAFC53F2A44417001")
                .build();
        adView.loadAd(adRequest);

        RelativeLayout container = findViewById(R.id.failed_icon_container);

        TextView failedText = findViewById(R.id.failed_message);
        // A retry launches a fresh copy of this activity with the same link and finishes this one;
        // the new onCreate raises the shared counter again.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                intent.putExtra("com.app.ebu.leaningenglish.lesson_title", "");
                intent.putExtra("com.app.ebu.leaningenglish.lesson_link", mLessonLink);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Wires the viewer's close button to closeImageViewer; the second button hides only the
     * viewer's ad container, leaving the image open.
     */
    private void setupImageViewer() {
        RelativeLayout closeImageButton = findViewById(R.id.close_image_btn);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeImageViewer();
            }
        });

        RelativeLayout closeButton = findViewById(R.id.close_image_viewer_adview_container);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout bannerAdContainer = findViewById(R.id.image_viewer_adview_container);
                bannerAdContainer.setVisibility(View.GONE);
            }
        });
    }

    private void openImage(String imgUrl) {
        // Saved before hiding so closing the viewer restores the button only if it was visible.
        isShowingTopButton = moveToTopButton.isShown(); // save state of the button for when closing the image viewer
        moveToTopButton.hide();
        // The last two URL segments pick the file; e.g. ".../past-tense/img1.png" maps to
        // cacheLocation/past-tense/img1.png.
        String[] parts = imgUrl.split("/");

        // A new zoomable ImageView is created per opening and kept in a field so closeImageViewer
        // can remove that same view.
        imageView = new ImageView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnTouchListener(new ImageMatrixTouchHandler(getApplicationContext()));
        File imgFile = new  File(cacheLocation + "/" + parts[parts.length - 2]+ "/", parts[parts.length - 1]);
        imageView.setImageURI(Uri.fromFile(imgFile));

        RelativeLayout imageContainer = findViewById(R.id.image_view_container);
        imageContainer.addView(imageView);
        imageContainer.setVisibility(View.VISIBLE);


        AdView adView = findViewById(R.id.image_viewer_adview);

        // On load the banner grows to wrap content and its container is shown; on failure the
        // height drops to 0 and the container is hidden.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdView bannerAd = findViewById(R.id.image_viewer_adview);
                ViewGroup.LayoutParams params = bannerAd.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                bannerAd.setLayoutParams(params);

                LinearLayout bannerAdContainer = findViewById(R.id.image_viewer_adview_container);
                bannerAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdView bannerAd = findViewById(R.id.image_viewer_adview);
                ViewGroup.LayoutParams params = bannerAd.getLayoutParams();
                params.height = 0;
                bannerAd.setLayoutParams(params);

                LinearLayout bannerAdContainer = findViewById(R.id.image_viewer_adview_container);
                bannerAdContainer.setVisibility(View.GONE);
            }
        });

        // Load ads into Banner Views
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6459167F27F341DBAFC53F2A44417001")
                .build();
        adView.loadAd(adRequest);

        // addView put the image on top of the container, so the ad, close button and ad container
        // are raised again to stay reachable above it.
        adView.bringToFront();

        RelativeLayout closeImageButton = findViewById(R.id.close_image_btn);
        closeImageButton.bringToFront();

        LinearLayout bannerAdContainer = findViewById(R.id.image_viewer_adview_container);
        bannerAdContainer.bringToFront();
    }

    /**
     * Hides the overlay and removes the ImageView added by openImage, restoring the top button
     * only when it was showing before.
     */
    private void closeImageViewer() {
        if (isShowingTopButton) {
            moveToTopButton.show();
        }
        RelativeLayout imageContainer = findViewById(R.id.image_view_container);
        imageContainer.setVisibility(View.GONE);
        imageContainer.removeView(imageView);
    }


    /**
     * Back first closes an open image overlay; only when it is hidden does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout imageContainer = findViewById(R.id.image_view_container);
        if (imageContainer.getVisibility() == View.VISIBLE) {
            closeImageViewer();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Scrolling to 0 also triggers the scroll listener with scrollY 0, which hides the button.
     */
    private void moveToTopButton() {
        moveToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // move to the top of scrollview
                NestedScrollView scrollView = findViewById(R.id.scrollview_container);
                scrollView.scrollTo(0,0);
            }
        });
    }


    /**
     * Forwards pause to the WebView once it exists; it is null until the download callback has
     * run.
     */
    @Override
    protected void onPause(){
        super.onPause();

        if (mWebContent != null) {
            mWebContent.onPause();
        }
    }

    /**
     * Forwards resume to the WebView under the same null rule as onPause.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (mWebContent != null) {
            mWebContent.onResume();
        }

    }

    /**
     * Destroys each banner that was created; the image viewer banner is looked up from the layout
     * because it is not held in a field.
     */
    @Override
    protected void onDestroy() {
        if (mWebContent != null) {
            mWebContent.onPause();
        }

        if (topAdview != null) {
            topAdview.destroy();
        }
        if (bottomAdview != null) {
            bottomAdview.destroy();
        }
        if (loadingAdView != null) {
            loadingAdView.destroy();
        }
        ((AdView) findViewById(R.id.image_viewer_adview)).destroy();
        super.onDestroy();
    }

    /**
     * Methods here are called by the page's script, not on the UI thread, so view changes are
     * posted with runOnUiThread.
     */
    private class WebViewInterface {

        @JavascriptInterface
        public void openAdPlaceHolderDone (final int heightDp) {
            Log.e("test","------------------------------:::" + heightDp);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout middleAdContainer = findViewById(R.id.middle_ad_view_container);
                    // Places the middle ad container two dp below the reported height; e.g. 100 dp
                    // at density 2.0 gives a Y of 204 px.
                    middleAdContainer.setY(convertDpToPx(heightDp + 2 ));
                }
            });
        }

        @JavascriptInterface
        public void openStartAppAd (final int heightDp) {
        }
    }
}
