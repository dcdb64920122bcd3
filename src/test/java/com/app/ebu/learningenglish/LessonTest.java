/*
 * Robolectric tests of the launcher and the lesson screen. They open lessons from the storage
 * folder named by firebase.storage.dir and check cached files, view visibility, WebView callbacks,
 * ads and started intents. Each test first resets the static counters, ad and cache path that the
 * activities share across the process. Tests that point storage at an empty temporary folder get
 * the original property back afterwards. Lessons are opened through LessonStart.open, so the
 * download has already reported before a test asserts.
 */
package com.app.ebu.learningenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private static final String TITLE = "com.app.ebu.leaningenglish.lesson_title";
    private static final String LINK = "com.app.ebu.leaningenglish.lesson_link";
    /**
     * Read once when the class loads, so that restoreStorage can undo each test's change to the
     * property.
     */
    private static final String STORAGE = System.getProperty("firebase.storage.dir");

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        // the host gives every test a new external storage; the app reads it once per process
        Main2Activity.cacheLocation = Environment.getExternalStorageDirectory() + "/Android/data/com.app.ebu.leaningenglish";
        // These are static, so without a reset the opens of one test would shift the ad decisions
        // of the next.
        Main2Activity.globalLessonOpenCount = 0;
        MainActivity.openAppCount = 0;
        MainActivity.mInterstitial = null;
    }

    @After
    public void restoreStorage() {
        System.setProperty("firebase.storage.dir", STORAGE);
    }

    private static ActivityController<Main2Activity> open(String link) throws Exception {
        // An empty title is enough because only the link picks the lesson. setClassName targets
        // the lesson screen just as MainActivity's intent does.
        Intent intent = new Intent().putExtra(TITLE, "").putExtra(LINK, link)
                .setClassName("com.app.ebu.learningenglish", Main2Activity.class.getName());
        return LessonStart.open(intent);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView page(Main2Activity activity) {
        return activity.findViewById(R.id.content_container);
    }

    private static int visibility(Main2Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Paths are relative to the static cache folder, so cached("../escaped.png") names a file
     * beside that folder, not inside it.
     */
    private static File cached(String path) {
        return new File(Main2Activity.cacheLocation, path);
    }

    @Test
    public void launchCountsOpensListsLessonsAndOpensTheTappedOne() {
        // The first launch only raises the stored count. The second launch returns the activity
        // checked below and brings openAppCount from a stored 0 to 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, MainActivity.openAppCount);
        // loadAd marks the interstitial loaded at once, so it is ready as soon as setup returns.
        assertTrue(MainActivity.mInterstitial.isLoaded());

        ListView lessons = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Expects three lesson folders in the assets, with colors-in-english at position 1.
        assertEquals(3, lessons.getCount());
        assertEquals("colors-in-english", lessons.getItemAtPosition(1));
        lessons.performItemClick(lessons.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("colors-in-english", started.getStringExtra(TITLE));
        assertEquals("/colors-in-english/", started.getStringExtra(LINK));
    }

    @Test
    public void uncachedLessonIsDownloadedUnzippedComposedAndShown() throws Exception {
        // Storage is left at its default folder, which supplies fruit-names.zip. The checks
        // confirm the zip was unzipped into the cache and then deleted, that a shared stylesheet
        // sits at the cache root, and that content.html holds the lesson and the ad script with no
        // marker left over.
        Main2Activity activity = open("/fruit-names/").get();
        assertTrue(cached("fruit-names/fruit-names.png").isFile());
        assertFalse(cached("fruit-names/fruit-names.zip").exists());
        assertTrue(cached("3ce687d88eb830b6b9a247d89db999a9.css").isFile());
        String html = new String(Files.readAllBytes(cached("fruit-names/content.html").toPath()), "UTF-8");
        assertTrue(html.contains("<h1>Fruit Names</h1>"));
        assertTrue(html.contains("function showAdPlaceHolder"));
        assertFalse(html.contains("CONTENT_INSERTED_HERE"));

        WebView page = page(activity);
        assertEquals("file:///" + Main2Activity.cacheLocation + "/fruit-names/content.html", shadowOf(page).getLastLoadedUrl());
        // The loading indicator is still up once the URL is loaded. It goes, and the scroll view
        // shows, only after the page reports finished.
        assertEquals(View.VISIBLE, visibility(activity, R.id.loading_indicator_view_container));
        LessonStart.finishPage(page);
        assertEquals(View.GONE, visibility(activity, R.id.loading_indicator_view_container));
        assertEquals(View.VISIBLE, visibility(activity, R.id.scrollview_container));
    }

    @Test
    public void cachedLessonIsNotDownloadedAgain() throws Exception {
        // Storage is an empty temporary folder, so any download would fail. A loaded page
        // therefore shows that the cached lesson was used.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        assertTrue(cached("animal-names").mkdirs());
        // Before the open there is only an empty png in the lesson folder. content.html is there
        // afterwards, written from the cache alone.
        assertTrue(cached("animal-names/animal-names.png").createNewFile());
        Main2Activity activity = open("/animal-names/").get();
        assertTrue(cached("animal-names/content.html").isFile());
        assertEquals("file:///" + Main2Activity.cacheLocation + "/animal-names/content.html", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void lessonMissingFromStorageShowsFailedViewThatRetries() throws Exception {
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        // The empty storage folder holds no fruit-names.zip, so the copy fails. The failed view
        // and its message show, the loading indicator goes, and no URL is loaded.
        Main2Activity activity = open("/fruit-names/").get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.loading_failed_view_container));
        assertEquals(View.VISIBLE, visibility(activity, R.id.failed_message));
        assertEquals(View.GONE, visibility(activity, R.id.loading_indicator_view_container));
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());

        // The retry starts the same lesson again as a new activity with the same link, and this
        // activity finishes.
        activity.findViewById(R.id.failed_icon_container).performClick();
        Intent retry = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), retry.getComponent().getClassName());
        assertEquals("/fruit-names/", retry.getStringExtra(LINK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zipEntryLeavingTheCacheIsRefusedAndReportedFailed() throws Exception {
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        // The zip holds a single entry whose name climbs out with ../. Opening the lesson must
        // show the failed view and leave no escaped.png beside the cache folder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(storage.newFile("fruit-names.zip")))) {
            zip.putNextEntry(new ZipEntry("../escaped.png"));
            zip.write(1);
        }
        Main2Activity activity = open("/fruit-names/").get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.loading_failed_view_container));
        assertFalse(cached("../escaped.png").exists());
    }

    @Test
    public void linksOpenLessonsOfTheAssetsAndSwallowTheRest() throws Exception {
        Main2Activity activity = open("/fruit-names/").get();
        WebView page = page(activity);

        // A link whose path names a lesson folder of the assets opens that lesson in a new
        // Main2Activity with the path as its link. Returning true means the WebView does not load
        // the URL itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://7esl.com/animal-names/")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("/animal-names/", next.getStringExtra(LINK));

        // An unknown lesson path and a link to another site are also swallowed. All three of these
        // calls return true and start nothing, as the null check below confirms.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://7esl.com/no-such-lesson/")));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://en.wiktionary.org/wiki/fruit")));
        // a share link of another app's scheme names the site but has no lesson path
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("whatsapp://send?text=https://7esl.com/fruit-names/")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds the request the WebViewClient receives. Only getUrl carries data; the other methods
     * return fixed values describing a top-frame tap.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Decodes a file's image as the host does a stream's; the host's own decoder leaves files out. */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Wraps the descriptor in a stream with an 8192-byte buffer and hands it to the stream
         * decoder, so the viewer can decode the cached png file.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
        }
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void tappedImageShowsInViewerThatCloseAndBackClose() throws Exception {
        Main2Activity activity = open("/fruit-names/").get();
        WebView page = page(activity);
        FloatingActionButton moveToTop = activity.findViewById(R.id.move_to_top_button);
        RelativeLayout viewer = activity.findViewById(R.id.image_view_container);
        // The page is finished and the move-to-top button shown first, so the test can check that
        // the viewer hides the button and that closing the viewer brings it back.
        LessonStart.finishPage(page);
        moveToTop.show();
        // Sets what the WebView reports under the finger: an image at the cached png's file URL.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "file:///" + Main2Activity.cacheLocation + "/fruit-names/fruit-names.png"));

        // A touch-up at (5, 5) counts as a tap on that image. After idling, the viewer shows the
        // decoded image with a pinch-zoom touch handler, shows its ad, and hides the move-to-top
        // button.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(View.VISIBLE, viewer.getVisibility());
        ImageView image = (ImageView) viewer.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertTrue(shadowOf(image).getOnTouchListener() instanceof ImageMatrixTouchHandler);
        assertEquals(View.VISIBLE, visibility(activity, R.id.image_viewer_adview_container));
        assertFalse(moveToTop.isShown());
        // This hides only the viewer's ad. The viewer itself stays open until close_image_btn is
        // clicked.
        activity.findViewById(R.id.close_image_viewer_adview_container).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.image_viewer_adview_container));

        activity.findViewById(R.id.close_image_btn).performClick();
        idle();
        assertEquals(View.GONE, viewer.getVisibility());
        assertTrue(moveToTop.isShown());

        // After the tap reopens the viewer, the first back press only closes the viewer. The
        // second back press finishes the activity.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        activity.onBackPressed();
        assertEquals(View.GONE, viewer.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moveToTopButtonFollowsTheScrollAndScrollsUp() throws Exception {
        Main2Activity activity = open("/fruit-names/").get();
        WebView page = page(activity);
        LessonStart.finishPage(page);
        // The minimum height of 5000 gives the scroll view room to scroll. At 300 the button stays
        // hidden and at 400 it shows, so the point where it appears lies between those two values.
        page.setMinimumHeight(5000);
        idle();
        NestedScrollView scrollView = activity.findViewById(R.id.scrollview_container);
        FloatingActionButton moveToTop = activity.findViewById(R.id.move_to_top_button);

        scrollView.scrollTo(0, 300);
        idle();
        assertFalse(moveToTop.isShown());
        scrollView.scrollTo(0, 400);
        idle();
        assertTrue(moveToTop.isShown());
        // The click scrolls back to 0 and hides the button again.
        moveToTop.performClick();
        idle();
        assertEquals(0, scrollView.getScrollY());
        assertFalse(moveToTop.isShown());
    }

    @Test
    public void adsLoadWithThePageAndTheMiddleAdFollowsThePlaceHolder() throws Exception {
        Main2Activity activity = open("/fruit-names/").get();
        WebView page = page(activity);
        // The loading screen's banner loads along with the lesson, while the top banner stays
        // empty until the page finishes.
        assertEquals(1, ((AdView) activity.findViewById(R.id.loading_view_adview)).getChildCount());
        assertEquals(0, ((AdView) activity.findViewById(R.id.top_adview)).getChildCount());

        LessonStart.finishPage(page);
        assertEquals(1, ((AdView) activity.findViewById(R.id.top_adview)).getChildCount());
        assertEquals(1, ((AdView) activity.findViewById(R.id.bottom_adview)).getChildCount());
        // Once the page has finished, the activity calls the page's showAdPlaceHolder function
        // with "56.0" through a javascript: URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:showAdPlaceHolder(\"56.0\")"));

        // The page calls back through the object registered as androidInterface. Reflection
        // reaches its method, and setAccessible is needed because the object's class may not be
        // public.
        Object androidInterface = shadowOf(page).getJavascriptInterface("androidInterface");
        Method placeHolderDone = androidInterface.getClass().getMethod("openAdPlaceHolderDone", int.class);
        placeHolderDone.setAccessible(true);
        View middleAd = activity.findViewById(R.id.middle_ad_view_container);
        float before = middleAd.getY();
        // the page's script calls the bridge on a thread of its own; the view changes on the main thread
        FutureTask<Object> bridge = new FutureTask<>(() -> placeHolderDone.invoke(androidInterface, 100));
        new Thread(bridge).start();
        bridge.get();
        // Just after the call returns the view has not moved, so the bridge posts the move to the
        // main looper rather than applying it.
        assertEquals(before, middleAd.getY(), 0.01);
        idle();
        // After idling, the middle ad sits at 102 dp for a bridge value of 100.
        assertEquals(activity.convertDpToPx(102), middleAd.getY(), 0.01);
    }

    @Test
    public void fromTheThirdOpenEverySecondLessonShowsAnInterstitial() throws Exception {
        // With openAppCount at 2 no full-screen ad is due, so opening the lesson only raises the
        // lesson count from 1 to 2.
        MainActivity.openAppCount = 2;
        Main2Activity.globalLessonOpenCount = 1;
        open("/fruit-names/");
        assertEquals(2, Main2Activity.globalLessonOpenCount);

        // From the third launch, the second lesson open shows the loaded interstitial. That uses
        // the ad up and resets the lesson count to 0.
        MainActivity.openAppCount = 3;
        MainActivity.mInterstitial = new InterstitialAd(null);
        MainActivity.mInterstitial.loadAd(new AdRequest.Builder().build());
        Main2Activity.globalLessonOpenCount = 1;
        open("/fruit-names/");
        assertFalse(MainActivity.mInterstitial.isLoaded());
        assertEquals(0, Main2Activity.globalLessonOpenCount);

        // the interstitial is used up: StartApp's ad shows once the page has finished
        Main2Activity.globalLessonOpenCount = 1;
        Main2Activity activity = open("/fruit-names/").get();
        // The activity has cleared the used-up interstitial. The lesson count is 2 after this open
        // and goes back to 0 only once finishPage runs.
        assertNull(MainActivity.mInterstitial);
        assertEquals(2, Main2Activity.globalLessonOpenCount);
        LessonStart.finishPage(page(activity));
        assertEquals(0, Main2Activity.globalLessonOpenCount);
    }

    @Test
    public void pauseResumeAndLeavingReachTheWebViewAndTheAds() throws Exception {
        ActivityController<Main2Activity> controller = open("/fruit-names/");
        WebView page = page(controller.get());
        LessonStart.finishPage(page);
        AdView topAd = controller.get().findViewById(R.id.top_adview);
        AdView loadingAd = controller.get().findViewById(R.id.loading_view_adview);

        // Pausing and resuming the activity is passed on to the WebView.
        controller.pause();
        assertTrue(shadowOf(page).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(page).wasOnResumeCalled());
        // Destroying the activity empties both banners, since a destroyed banner removes its ad
        // view and loads nothing more.
        controller.pause().stop().destroy();
        assertEquals(0, topAd.getChildCount());
        assertEquals(0, loadingAd.getChildCount());
    }
}
