package com.welnetro.rank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welnetro.baike3g.R;
import com.welnetro.rank.RankTestUser;
import com.welnetro.share.activity.ShareActionActivity;
import com.welnetro.share.activity.ShareViewActivity;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * When the live show is due, the cover enters the live room by itself; the room loads its config, joins the chat and
 * question groups and starts the stream. Questions come as IM group messages, which the IM stand-in never delivers, so
 * the room is tested up to "waiting for questions".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class RankOnlineActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        RankTestUser.signIn();
    }

    @After
    public void tearDown() {
        RankTestUser.signOut();
    }

    /** The user meets the room as the show is due: tab bar centre button, cover, room (entered by the cover itself). */
    private Activity enterRoom() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        server.data.getAsJsonObject("rank_live").addProperty("LIVE_START_TIME", now);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runUntil(500, () -> false);
        RankTestUser.forgetStarted();
        main.findViewById(R.id.iv_robot).performClick();
        Activity cover = Screens.next(2000);
        assertTrue(cover instanceof RankCoverActivity);
        Activity room = Screens.next(5000);
        assertTrue(String.valueOf(room), room instanceof RankOnlineActivity);
        assertTrue(Screens.runUntil(5000, () -> room.findViewById(R.id.iv_message).isShown()));
        return room;
    }

    /** The user leaves the room (so that it no longer counts as open for the quiz notifications of later tests). */
    private static void leave(Activity room) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(room);
    }

    @Test
    public void dueShowOpensLiveRoom() {
        Activity room = enterRoom();
        assertEquals("3861在线", ((TextView) room.findViewById(R.id.tv_person_number)).getText().toString());
        assertEquals("2", ((TextView) room.findViewById(R.id.tv_cheat_account)).getText().toString());
        leave(room);
    }

    /** A comment typed in the room is sent to the chat group and shown in the chat list under the user's nick; an empty one is refused. */
    @Test
    public void commentIsShownInChat() {
        Activity room = enterRoom();
        room.findViewById(R.id.iv_message).performClick();
        assertTrue(room.findViewById(R.id.et_message).isShown());
        room.findViewById(R.id.iv_send).performClick();
        assertEquals("不能发送空内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
        room.findViewById(R.id.iv_message).performClick();
        ((EditText) room.findViewById(R.id.et_message)).setText("第一题我会");
        room.findViewById(R.id.iv_send).performClick();
        Screens.runUntil(300, () -> false);
        String chat = Screens.texts(room).toString();
        assertTrue(chat, chat.contains("第一题我会"));
        assertTrue(chat, chat.contains("小明"));
        leave(room);
    }

    /** The room's share button opens the share panel; the platform picked gets the server's share texts, and the share SDK reports no QQ app. */
    @Test
    public void shareFromTheRoomGoesToThePickedPlatform() {
        Activity room = enterRoom();
        RankTestUser.forgetStarted();
        room.findViewById(R.id.iv_share).performClick();
        Activity panel = Screens.next(3000);
        assertTrue(String.valueOf(panel), panel instanceof ShareViewActivity);
        assertEquals(Arrays.asList("微信好友", "朋友圈", "新浪微博", "QQ好友", "QQ空间"), Screens.texts(panel));
        GridView platforms = panel.findViewById(R.id.gv_share);
        platforms.performItemClick(platforms.getChildAt(3), 3, 3);
        assertTrue(panel.isFinishing());
        shadowOf(room).receiveResult(panel.getIntent(), shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
        Activity share = Screens.next(5000);
        assertTrue(String.valueOf(share), share instanceof ShareActionActivity);
        assertEquals("知识大淘金，答题赢奖金", share.getIntent().getStringExtra("title"));
        assertEquals(3, share.getIntent().getIntExtra("position", -1));
        assertTrue(Screens.runUntil(3000, share::isFinishing));
        assertEquals("分享失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
        leave(room);
    }
}
