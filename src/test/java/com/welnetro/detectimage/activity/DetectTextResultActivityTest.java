/*
 * Runs the text-reading path of the camera screen twice with StandInServer started. page.png
 * yields DetectTextResultActivity, whose merge button toggles the line break and whose note button
 * opens MyNoteActivity in mode 3. flower.png yields DetectTextFailureActivity. For the note, the
 * editor's JavaScript bridge is called by hand, because Robolectric's WebView runs no page script,
 * and the test then waits for the URL the activity loads back into the page.
 */
package com.welnetro.detectimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.welnetro.detectimage.DetectTesting;
import com.welnetro.detectimage.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.MyNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The text read off a page is shown and saved as a note; a picture without text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DetectTextResultActivityTest {

    @Test
    public void recognisedTextGoesToNote() throws Exception {
        StandInServer.start();
        Activity result = DetectTesting.pick(DetectTesting.camera(R.id.tv_detect_text), "page.png");
        assertTrue(result instanceof DetectTextResultActivity);
        // Before any merge, the recognised text keeps its line break "\n".
        assertTrue(Screens.texts(result).contains("月季是蔷薇科的常绿灌木，\n四季开花。"));
        // 合并段落 joins the lines, 取消合并 restores them
        result.findViewById(R.id.tv_merge).performClick();
        assertTrue(Screens.texts(result).contains("月季是蔷薇科的常绿灌木，四季开花。"));
        // The second tap must undo the first, so the merge is a toggle rather than a one-way edit.
        result.findViewById(R.id.tv_merge).performClick();
        assertTrue(Screens.texts(result).contains("月季是蔷薇科的常绿灌木，\n四季开花。"));
        result.findViewById(R.id.tv_note).performClick();
        Activity note = Screens.next(2000);
        assertTrue(note instanceof MyNoteActivity);
        // getIntExtra falls back to 0, so reading 3 shows the mode was really set.
        assertEquals(3, note.getIntent().getIntExtra("mode", 0));
        // the note editor's page, once ready, gets the text
        WebView editor = note.findViewById(com.welnetro.baike3g.R.id.wv_container);
        ((MyNoteActivity.EditorJsBridge) shadowOf(editor).getJavascriptInterface("MRichEditor")).ready();
        // The "\\n" in the expected URL is a backslash and n inside the JavaScript string, so the
        // line break reaches insertHtml as an escape, not as a raw newline.
        assertTrue(Screens.runUntil(2000, () -> "javascript:insertHtml('月季是蔷薇科的常绿灌木，\\n四季开花。')"
                .equals(shadowOf(editor).getLastLoadedUrl())));
    }

    @Test
    public void pictureWithoutTextFails() throws Exception {
        StandInServer.start();
        Activity failure = DetectTesting.pick(DetectTesting.camera(R.id.tv_detect_text), "flower.png");
        assertTrue(failure instanceof DetectTextFailureActivity);
        assertTrue(Screens.texts(failure).contains("抱歉，动动没有识别到文字"));
    }
}
