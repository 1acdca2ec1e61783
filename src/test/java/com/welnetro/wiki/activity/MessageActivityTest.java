/*
 * A signed-in user opens the message list from the "me" tab. The list must show that user's
 * messages from the server and leave out a message that is not theirs.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The message icon on the "me" tab lists the messages the server holds for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MessageActivityTest {

    @Test
    public void listsTheUsersMessages() throws Exception {
        StandInServer.start();
        MyTab.signedIn();
        MainActivity main = MyTab.open();
        MessageActivity messages = MyTab.tap(main, R.id.iv_message);
        // The first message is waited for because the list fills only after the server answers.
        // The other checks then read one snapshot of the screen texts.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(messages).contains("你编辑的词条“银杏”已通过审核")));
        List<String> texts = Screens.texts(messages);
        assertTrue(texts.toString(), texts.contains("欢迎加入百科，完成任务可获得百科币"));
        // The server holds a message about 月球 that must not reach this user's list.
        assertFalse(texts.contains("你编辑的词条“月球”已通过审核"));
    }
}
