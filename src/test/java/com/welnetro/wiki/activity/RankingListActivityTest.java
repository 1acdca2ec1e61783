/*
 * A signed-in user opens mission m-301 and waits until its title is shown. They then tap the
 * ranking link and read the ranking screen's texts in screen order. Each ranked user gives three
 * texts in a row: name, passed count and pass percentage.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.annotation.Config;

import java.util.List;

/** A task's 排行榜 ranks the mission's users by the entries the server passed for them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RankingListActivityTest {

    @Test
    public void rankingListsTheMissionsUsersInRankOrder() throws Exception {
        StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("missionIden", "m-301");
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // The mission's title appears only after its details have loaded, so the ranking link is
        // tapped after that.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(detail).contains("完善天文词条摘要")));
        Activity ranking = MyTab.tap(detail, R.id.tv_ranking_list);
        assertTrue(ranking instanceof RankingListActivity);
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(ranking).contains("小红")));
        List<String> texts = Screens.texts(ranking);
        assertTrue(texts.contains("用户排行榜"));
        // 6 passed of 10, 3 of 4, 2 of 2
        List<String> rows = texts.subList(texts.indexOf("星空"), texts.size());
        // The order follows the passed count, 6 then 3 then 2, not the percentage. The user at
        // 100% comes last. Each percentage is passed divided by total: 6/10 gives 60%, 3/4 gives
        // 75%.
        assertEquals(List.of("星空", "6", "60%", "小刚", "3", "75%", "小红", "2", "100%"), rows.subList(0, 9));
    }
}
