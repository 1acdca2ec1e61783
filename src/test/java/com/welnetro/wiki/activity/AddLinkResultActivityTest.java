/*
 * The result screen is built with the extras the edit screen sends after a save, and a listener is
 * placed on the barrage before the screen starts. The test then checks the submitted message and
 * that four category titles fly across. Next, the first item of the share panel must start the
 * share screen with a title, content, image and link derived from the extras. Last, "check word"
 * must open the user's entry list.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;

/** After a saved summary, the result page plays the entry's category docs, shares the edit and opens the user's entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AddLinkResultActivityTest {

    @Test
    public void resultPlaysTheCategoryDocsAndSharesTheEdit() throws Exception {
        StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
        // as EditEntryActivity opens it after the save
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLinkResultActivity.class).putExtra("title", "月球")
                .putExtra("imgpath", "http://pictures.encyclopedia.example/doc/upload/1.jpg").putExtra("content", "月球绕地球公转。");
        // Only create() runs here; start and resume come after the barrage listener is attached,
        // so no title added in between is missed.
        ActivityController<AddLinkResultActivity> controller = Robolectric.buildActivity(AddLinkResultActivity.class, intent).create();
        AddLinkResultActivity result = controller.get();
        // each title flies across the barrage once it is added (watched from before the titles can arrive)
        Set<String> flown = java.util.concurrent.ConcurrentHashMap.newKeySet();
        ((ViewGroup) result.findViewById(R.id.barrageview)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each barrage child is cast to TextView, so a child of any other view type would
                // throw here.
                flown.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.start().postCreate(null).resume().visible();
        assertTrue(Screens.texts(result).contains("你编辑的月球已提交审核,\n 成千上万的读者会因为您的贡献而受益匪浅!"));
        // The set ignores repeats, so a title that flies twice still counts once; all four must
        // arrive within 15 s.
        assertTrue(Screens.runUntil(15000, () -> flown.containsAll(List.of("月食", "木星", "北极星", "仙女座星系"))));

        result.findViewById(R.id.btn_share_friend).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView grid = panel.getContentView().findViewById(R.id.gv_share);
        // Position 0 of the share grid starts the share screen.
        grid.performItemClick(null, 0, 0);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.welnetro.share.activity.ShareActionActivity", share.getComponent().getClassName());
        assertEquals("我参与编辑了月球,快来围观", share.getStringExtra("title"));
        assertEquals("月球绕地球公转。", share.getStringExtra("content"));
        assertEquals("http://pictures.encyclopedia.example/doc/upload/1.jpg", share.getStringExtra("image_url"));
        // The target url is expected to carry the title as written, not percent-encoded.
        assertEquals("http://www.wiki-portal.example/gwiki/月球", share.getStringExtra("target_url"));

        result.findViewById(R.id.btn_check_word).performClick();
        // Screens.next yields the screen opened by the tap, which must be the user's entry list.
        assertTrue(Screens.next(3000) instanceof MyEntriesActivity);
    }
}
