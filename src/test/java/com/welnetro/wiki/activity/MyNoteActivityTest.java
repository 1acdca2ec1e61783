/*
 * Two paths into the note editor are covered. One is a new note from the notes list, saved through
 * a confirm dialog and then checked in the server's account_notes. The other is the note link on
 * an entry page, which must fill the editor from that entry. Both get the editor page's bridge
 * object through the WebView shadow and call ready() on it, the call the page itself would make
 * once loaded. In the first test, the page's replies for images and HTML are also fed in by hand
 * after the save is confirmed.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A new note written from the notes list is saved on the server and then listed. Robolectric's WebView runs no
 * JavaScript, so the test answers for the editor page (assets/richEditor.html) through the bridge the screen gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MyNoteActivityTest {

    @Test
    public void savedNoteIsListed() throws Exception {
        StandInServer server = StandInServer.start();
        MyTab.signedIn();
        MainActivity main = MyTab.open();
        MyNoteListActivity list = MyTab.tap(main, R.id.tv_my_note);
        // The list must have loaded from the server before the editor is opened from it.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(list).contains("银杏的叶子")));
        // image_right is defined in the com.welnetro.fm resources, not in the app's own R, so its
        // id comes from that package.
        MyNoteActivity editor = MyTab.tap(list, com.welnetro.fm.R.id.image_right);
        MyNoteActivity.EditorJsBridge page = (MyNoteActivity.EditorJsBridge)
                shadowOf((android.webkit.WebView) editor.findViewById(R.id.wv_container)).getJavascriptInterface("MRichEditor");
        // ready() is what the editor page calls once it has loaded. Without it the screen would
        // not treat the editor as usable.
        page.ready();
        ((EditText) editor.findViewById(R.id.et_title)).setText("潮汐");
        // Leaving the screen with a title asks whether to save, and confirm() presses OK. The
        // screen then expects the page to report its images and its HTML.
        editor.onBackPressed();
        MyTab.confirm();
        // "[]" reports that the note has no images. Only after returnHtml does the screen have the
        // full content to send.
        page.imgSrc("[]");
        page.returnHtml("<p>月球的引力造成潮汐。</p>");
        assertTrue(Screens.runUntil(5000, editor::isFinishing));
        assertEquals("保存成功", MyTab.toast());
        JsonArray notes = server.data.getAsJsonArray("account_notes");
        // A new note is appended, so it is read as the last item of account_notes.
        JsonObject saved = notes.get(notes.size() - 1).getAsJsonObject();
        assertEquals("潮汐", saved.get("title").getAsString());
        assertEquals("<p>月球的引力造成潮汐。</p>", saved.get("content").getAsString());
        assertEquals("iden-2001", saved.get("userIden").getAsString());

        // The editor was started for a result. Handing RESULT_OK back to the list is what makes
        // the list reload and show the new note.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(list).contains("潮汐")));
    }

    /** The note link of an entry page opens the editor filled by the server from that entry. */
    @Test
    public void noteFromAnEntryPageIsFilledFromTheEntry() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailActivity.class).putExtra("entry", "月球");
        WebView page = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup().get().findViewById(R.id.webview);
        // This is the link an entry page's note button produces. It is fed to the WebViewClient
        // directly because the WebView runs no page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://note.encyclopedia.example/note/toAppSave.do?from=app");
        MyNoteActivity editor = (MyNoteActivity) Screens.next(2000);
        // mode 2 marks an editor opened from an entry page. The title, URL and content are then
        // filled from that entry after ready().
        assertEquals(2, editor.getIntent().getIntExtra("mode", 0));
        WebView content = editor.findViewById(R.id.wv_container);
        ((MyNoteActivity.EditorJsBridge) shadowOf(content).getJavascriptInterface("MRichEditor")).ready();
        assertTrue(Screens.runUntil(5000, () -> ((EditText) editor.findViewById(R.id.et_title)).getText().toString().equals("月球")));
        assertEquals("http://www.encyclopedia.example/gwiki/月球", ((EditText) editor.findViewById(R.id.et_url)).getText().toString());
        // The entry's summary reaches the editor page as a javascript:insertHtml(...) URL, so it
        // shows as the last URL loaded.
        assertEquals("javascript:insertHtml('月球是地球唯一的天然卫星。')", shadowOf(content).getLastLoadedUrl());
    }
}
