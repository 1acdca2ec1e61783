/*
 * Checks the task hall and a mission's detail page against the missions and claimed packages held
 * in StandInServer's data. A signed-in user is set up before every test. The tests change that
 * data directly to make the list request fail, or read it to see what a claim left behind. Claimed
 * packages are keyed by user identity and mission id joined with a bar, as in iden-2001|m-301. The
 * detail page goes through claiming, a submit that leaves the package open, and giving up, after
 * which the claim button shows again.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The task hall lists the server's missions; a mission's page claims its package of entries for the user, submits it, gives it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TaskActivityTest {

    /**
     * Kept in a field so each test can read and change the data of the server started before it.
     */
    private StandInServer server;

    @Before
    public void signedIn() throws Exception {
        server = StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
    }

    @Test
    public void taskHallListsMissions() {
        TaskActivity hall = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(hall).contains("动物词条纠错")));
        assertTrue(Screens.texts(hall).containsAll(List.of("完善天文词条摘要", "植物词条信息框", "100")));
        RecyclerView list = hall.findViewById(R.id.lv_recycler_view);
        // The first row is mission m-301, so the hall keeps the server's order.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = Screens.next(2000);
        assertTrue(detail instanceof TaskDetailActivity);
        assertEquals("m-301", detail.getIntent().getStringExtra("missionIden"));
    }

    /** The server's missions fit one page: scrolled to the end, the list asks for more and still lists each once. */
    @Test
    public void taskHallListsEachMissionOnce() {
        TaskActivity hall = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(hall).contains("动物词条纠错")));
        RecyclerView list = hall.findViewById(R.id.lv_recycler_view);
        // Scrolling to the last item is what makes the list ask for more; the pump after it lets
        // that request finish before the count is compared.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.runUntil(1000, () -> false);
        // The adapter's data must match the server's mission count exactly, so a second page that
        // repeated the first would make it larger.
        assertEquals(server.data.getAsJsonArray("content_missions").size(), ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void failedTaskListCanBeRetried() {
        // The missions are removed and kept, and a plain string takes their place so the list
        // request fails; they are put back before retry so the second load succeeds.
        com.google.gson.JsonElement missions = server.data.remove("content_missions");
        server.data.addProperty("content_missions", "broken"); // the server fails the list
        TaskActivity hall = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The retry view may not exist until the failure is handled, hence the null check before
        // isShown.
        assertTrue(Screens.runUntil(5000, () -> hall.findViewById(R.id.tv_retry) != null && hall.findViewById(R.id.tv_retry).isShown()));
        server.data.add("content_missions", missions);
        hall.findViewById(R.id.tv_retry).performClick();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(hall).contains("完善天文词条摘要")));
        ((RecyclerView) hall.findViewById(R.id.lv_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("m-301", Screens.next(2000).getIntent().getStringExtra("missionIden"));
    }

    @Test
    public void claimedPackageListsItsEntriesAndCanBeGivenUp() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("missionIden", "m-301");
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(detail).contains("完善天文词条摘要")));
        // Before claiming, the page shows the user's name, the claim button's label and the text
        // /20.
        assertTrue(Screens.texts(detail).containsAll(List.of("小红", "领取任务", "/20")));
        detail.findViewById(R.id.btn_task_detail).performClick();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(detail).containsAll(List.of("月球", "月食"))));
        // The claim shows up on the server under the key for this user and mission.
        assertTrue(server.data.getAsJsonObject("content_packages").has("iden-2001|m-301"));
        // submitted before its entries are edited, the package stays open; given up, the server drops it
        detail.findViewById(R.id.btn_submit_task_list).performClick();
        // The submit answers with a dialog, which is dismissed without a choice before the package
        // is checked.
        assertTrue(Screens.runUntil(5000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        assertTrue(server.data.getAsJsonObject("content_packages").has("iden-2001|m-301"));
        detail.findViewById(R.id.btn_give_up_task_list).performClick();
        assertTrue(Screens.runUntil(5000, () -> !server.data.getAsJsonObject("content_packages").has("iden-2001|m-301")));
        // After the package is dropped, the claim button is shown again.
        assertTrue(Screens.runUntil(2000, () -> detail.findViewById(R.id.btn_task_detail).isShown()));
    }
}
