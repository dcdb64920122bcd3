/*
 * Lists the lessons found under the assets' content1 folder and, on a tap, starts Main2Activity
 * with that lesson's title and a link made of its name between slashes. Before building the list
 * it bumps a launch counter kept in shared preferences and loads an interstitial ad. The counter
 * and the ad live in static fields, which the tests set and reset directly to steer the lesson
 * screen's ads.
 */
package com.app.ebu.learningenglish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    static int openAppCount = 0;
    static InterstitialAd mInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // counted once per launch, kept across launches
        SharedPreferences preferences = getSharedPreferences("app", MODE_PRIVATE);
        // The static field is reloaded from preferences on every create, so any value set earlier
        // in the process is replaced by the stored count.
        openAppCount = preferences.getInt("openAppCount", 0);
        // savedInstanceState is null only on a fresh start and not on a recreate such as a
        // rotation, so a recreate is not counted as a launch. For example, two fresh launches take
        // a stored 0 to 2.
        if (savedInstanceState == null) {
            openAppCount++;
            preferences.edit().putInt("openAppCount", openAppCount).apply();
        }

        // Replaced on every create, recreates included, and loaded right away.
        mInterstitial = new InterstitialAd(this);
        mInterstitial.loadAd(new AdRequest.Builder()
                .addTestDevice("6459167F27F341DBAFC53F2A44417001")
                .build());

        // the lessons are the folders under assets/content1; some hosts list the files below them
        // instead, so a lesson is the first part of each path
        final List<String> lessonNames = new ArrayList<>();
        try {
            for (String path : getAssets().list("content1")) {
                // For a listed path such as fruit-names/fruit-names.png this keeps fruit-names. A
                // plain folder name has no slash and is kept whole.
                String lesson = path.split("/")[0];
                // The check keeps each lesson once, in the order it is first seen.
                if (!lessonNames.contains(lesson)) {
                    lessonNames.add(lesson);
                }
            }
        } catch (IOException e) {
            //do nothing
        }
        // Built in code and set as the whole content view, so it is the only child of
        // android.R.id.content, which is where the tests look for it.
        ListView lessonList = new ListView(this);
        lessonList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lessonNames));
        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                intent.putExtra("com.app.ebu.leaningenglish.lesson_title", lessonNames.get(position));
                // For colors-in-english the link becomes /colors-in-english/.
                intent.putExtra("com.app.ebu.leaningenglish.lesson_link", "/" + lessonNames.get(position) + "/");
                startActivity(intent);
            }
        });
        setContentView(lessonList);
    }
}
