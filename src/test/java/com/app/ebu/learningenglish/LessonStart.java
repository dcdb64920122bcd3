/*
 * Drives the app under Robolectric from the launcher to a lesson page. It builds MainActivity,
 * taps the lesson named by the lesson system property, and starts the intent that tap produced as
 * Main2Activity. It then waits for that screen's download to report. If the download failed it
 * prints the failure message; otherwise it plays the WebView's end-of-load callbacks and prints
 * the HTML file the page loaded. open and finishPage are static so LessonTest reuses them.
 */
package com.app.ebu.learningenglish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app in its host, Robolectric, and plays the user's and the WebView's part:
 * mvn test -Dtest=LessonStart -Dlesson=fruit-names
 */
@RunWith(RobolectricTestRunner.class)
public class LessonStart {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets its ListView directly as the content view, so it is child 0 of
        // android.R.id.content.
        ListView lessons = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        String wanted = System.getProperty("lesson", "fruit-names");
        int tapped = -1;
        for (int i = 0; i < lessons.getCount(); i++) {
            System.out.println("Lesson: " + lessons.getItemAtPosition(i));
            // There is no break, so every lesson is printed, and a repeated name would select its
            // last match.
            if (wanted.equals(lessons.getItemAtPosition(i))) tapped = i;
        }
        if (tapped < 0) throw new IllegalArgumentException("No lesson " + wanted);
        // Clicking through the list runs MainActivity's own listener, which builds the intent. The
        // activity does not start until getNextStartedActivity below hands that intent to open.
        lessons.performItemClick(lessons.getChildAt(tapped), tapped, tapped);

        Main2Activity lesson = open(shadowOf(main).getNextStartedActivity()).get();
        // A failed download shows this container and loads no page, so there is nothing to finish
        // or print.
        if (lesson.findViewById(R.id.loading_failed_view_container).getVisibility() == View.VISIBLE) {
            System.out.println("Failed view: " + ((TextView) lesson.findViewById(R.id.failed_message)).getText());
            return;
        }
        WebView page = lesson.findViewById(R.id.content_container);
        String url = shadowOf(page).getLastLoadedUrl();
        finishPage(page);
        System.out.println("Page loaded in the WebView: " + url);
        System.out.println(new String(Files.readAllBytes(Paths.get(new URI(url.replace("file:///", "file:")))), "UTF-8"));
    }

    /** The WebView's part: the page has loaded. */
    static void finishPage(WebView page) {
        // Progress 100 followed by onPageFinished is what a WebView reports at the end of a load.
        // Idling the looper afterwards runs whatever those callbacks posted.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the lesson screen and runs the main looper until its download has reported. */
    static ActivityController<Main2Activity> open(Intent intent) throws InterruptedException {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        View failedView = controller.get().findViewById(R.id.loading_failed_view_container);
        WebView page = controller.get().findViewById(R.id.content_container);
        // Waits up to 1000 rounds of 10 ms, about ten seconds, for either sign that the download
        // has reported: the failed view showing, or a URL loaded into the page. Each round idles
        // the main looper because the download's listeners are delivered there. If neither sign
        // appears, the controller is returned anyway.
        for (int i = 0; i < 1000 && failedView.getVisibility() != View.VISIBLE && shadowOf(page).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return controller;
    }
}
