/*
 * Holds two checks of DetectResultActivity. The first goes the full way: DetectTesting opens the
 * camera screen from the plant button and picks flower.png, StandInServer answers the recognition,
 * and the test reads the card's texts, then taps the header image, the picture area and the back
 * button, checking each started intent. The second builds the activity directly from an intent
 * carrying six DetectResult objects and pages its ViewPager to the end, without starting
 * StandInServer.
 */
package com.welnetro.detectimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.welnetro.detectimage.DetectTesting;
import com.welnetro.detectimage.R;
import com.welnetro.detectimage.bean.DetectResult;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.BrowserPicActivity;
import com.welnetro.wiki.activity.EntryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A recognised plant shows its card, which opens the entry and its pictures; back returns to the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DetectResultActivityTest {

    @Test
    public void recognisedPlantOpensEntryAndPictures() throws Exception {
        StandInServer.start();
        Activity result = DetectTesting.pick(DetectTesting.camera(R.id.tv_detect_plant), "flower.png");
        assertTrue(result instanceof DetectResultActivity);
        // The title may not be on screen at once, so it is polled for up to 2000 ms; the two
        // checks after it read the screen only once.
        assertTrue(Screens.runUntil(2000, () -> Screens.texts(result).contains("月季")));
        assertTrue(Screens.texts(result).contains("月季是蔷薇科的常绿灌木，四季开花。"));
        assertTrue(Screens.texts(result).contains("栽培技术"));

        result.findViewById(R.id.iv_top_image).performClick();
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EntryDetailActivity.class.getName(), entry.getComponent().getClassName());
        // The entry extra is the full doctitle with its bracketed part, not the short name shown
        // as the title.
        assertEquals("月季[蔷薇科植物]", entry.getStringExtra("entry"));
        result.findViewById(R.id.rl_image).performClick();
        Intent pictures = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserPicActivity.class.getName(), pictures.getComponent().getClassName());
        // The pictures screen gets the same title, but under the key "doc" rather than "entry".
        assertEquals("月季[蔷薇科植物]", pictures.getStringExtra("doc"));
        // back goes to the chat
        result.findViewById(R.id.iv_back).performClick();
        // Back starts ChatActivity as a new activity, so it shows up as the next started intent.
        assertEquals(ChatActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastOfSixResultsCanBeSwipedTo() {
        ArrayList<DetectResult> results = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            DetectResult r = new DetectResult();
            r.setDoctitle("月季" + i);
            results.add(r);
        }
        // An empty "path" and only doctitle set on each result are enough to build the screen;
        // "data" is the list the pager pages through.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectResultActivity.class)
                .putExtra("path", "").putParcelableArrayListExtra("data", results);
        ViewPager pager = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get().findViewById(R.id.view_pager);
        // Pages 1 to 5 are set in turn without animation, with a 50 ms pause after each so the
        // pager can settle; five steps from 0 end on index 5, the last of six.
        for (int i = 1; i < 6; i++) {
            pager.setCurrentItem(i, false);
            Screens.runUntil(50, () -> false);
        }
        assertEquals(5, pager.getCurrentItem());
    }
}
