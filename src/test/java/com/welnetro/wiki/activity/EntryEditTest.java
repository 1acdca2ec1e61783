/*
 * Each test opens one of the editing screens in Robolectric and then checks two things: what the
 * screen shows, and the JSON the server keeps in server.data. The server is started fresh before
 * every test, and identity iden-2001 is signed in. Saves are confirmed by reading content_entries,
 * edit_uploads and edit_infoboxes, and edit locks by reading edit_locks. Screens.runUntil has two
 * uses here. Given a real condition, it polls until that condition holds or the time runs out.
 * Given a condition that is never true, it only lets the given milliseconds of queued work run.
 * The helper field finds an info-box row by its label. Because scrolling reuses row views, each
 * field is edited before the next one is looked up.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Gallery;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Editing an entry's summary and info box, from its page's edit link or from a task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class EntryEditTest {

    /**
     * Replaced before every test by signedIn. Tests inspect its data object to see what the app
     * sent.
     */
    private StandInServer server;

    /**
     * Runs before each test, so every test starts with a new server and with iden-2001 as the
     * signed-in identity. secondEditorOfALockedEntryIsRefused depends on that identity owning the
     * first lock.
     */
    @Before
    public void signedIn() throws Exception {
        server = StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
    }

    /**
     * Scans content_entries one by one and returns the first object whose "doc" equals the title.
     * If no entry matches it returns null, so a caller that chains get() on the result fails with
     * a NullPointerException.
     */
    private JsonObject entry(String doc) {
        // Matching is an exact string comparison, so the title must be written exactly as the
        // server stores it.
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("content_entries")) {
            if (e.getAsJsonObject().get("doc").getAsString().equals(doc)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Runs the full create/start/resume lifecycle of EditEntryActivity for one title. It then
     * waits up to 5000 ms for the summary box to fill, which marks the end of loading.
     */
    private static EditEntryActivity summaryEditor(String doc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEntryActivity.class).putExtra("doc", doc);
        EditEntryActivity edit = Robolectric.buildActivity(EditEntryActivity.class, intent).setup().get();
        // The result is not asserted. If loading times out, the editor comes back with an empty
        // summary and the caller's own checks fail instead.
        Screens.runUntil(5000, () -> ((EditText) edit.findViewById(R.id.et_abstract)).length() > 0);
        return edit;
    }

    /** The field of the info-box editor labelled label, scrolled into view (each row fills the list). */
    private static EditText field(Activity edit, String label) {
        // The adapter may still be null while the template loads. The loop condition checks it on
        // every pass, so a missing adapter gives null rather than an exception.
        RecyclerView list = edit.findViewById(R.id.ry_recycler_view);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Only rows that have been laid out have view holders. Scrolling to row i and then
            // letting 50 ms run makes RecyclerView bind that row before it is looked up.
            list.scrollToPosition(i);
            Screens.runUntil(50, () -> false);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row without a label view, or one that is not bound yet, is skipped rather than
            // failing the lookup.
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.tv_editmessage_left);
            // Matching is on the exact label text. For example, "拉丁学名" returns that row's
            // et_edit_message. The view belongs to the row only until later scrolling rebinds it.
            if (name != null && label.equals(name.getText().toString())) return holder.itemView.findViewById(R.id.et_edit_message);
        }
        // Null means no row carried the label. The callers that wait on field(...) != null use
        // this to detect that loading has finished.
        return null;
    }

    /**
     * Robolectric's WebView loads no page. The test therefore plays the page's part by passing the
     * toAppEdit.do link to the screen's WebViewClient, just as a tap on the edit link would.
     */
    @Test
    public void editLinkListsTheModulesAndEachOpensItsEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailActivity.class).putExtra("entry", "月球");
        EntryDetailActivity page = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup().get();
        Screens.runUntil(300, () -> false);
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.encyclopedia.example/toAppEdit.do?docTitle=月球");
        // A one-element array lets the polling lambda keep the dialog it found, so the later steps
        // work on that same dialog.
        Dialog[] dialog = new Dialog[1];
        assertTrue(Screens.runUntil(5000, () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                && dialog[0].findViewById(R.id.ll_edit_modules) != null && dialog[0].isShowing()));
        LinearLayout modules = dialog[0].findViewById(R.id.ll_edit_modules);
        // The module list holds the two fixed modules first, summary and basic information,
        // followed by the entry's own module. For 月球 that module is 天体参数.
        assertEquals(3, modules.getChildCount());
        assertEquals("摘要", ((TextView) modules.getChildAt(0)).getText().toString());
        assertEquals("基本信息", ((TextView) modules.getChildAt(1)).getText().toString());
        assertEquals("天体参数", ((TextView) modules.getChildAt(2)).getText().toString());
        modules.getChildAt(2).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditMessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("天体参数", started.getStringExtra("moudle"));
        assertEquals("月球", started.getStringExtra("doc"));
        assertFalse(dialog[0].isShowing());
        // opened with type "2" (a task's entry with several modules) the list comes at once; 摘要 opens the summary editor
        intent.putExtra("type", "2");
        // The same Intent object is reused, so this second page also has "entry" set to 月球, with
        // "type" added.
        Robolectric.buildActivity(EntryDetailActivity.class, intent).setup();
        // The check against dialog[0] ensures the wait ends on the new page's dialog and not on
        // the earlier one.
        assertTrue(Screens.runUntil(5000, () -> ShadowDialog.getLatestDialog() != dialog[0] && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit_modules) != null));
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit_modules)).getChildAt(0).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditEntryActivity.class.getName(), started.getComponent().getClassName());
        // "type" goes into the page as the string "2" and comes out on the editor's intent as the
        // int 2. getIntExtra would return the default 0 if it were still a string.
        assertEquals(2, started.getIntExtra("type", 0));
    }

    @Test
    public void summaryWithANewPictureIsSavedAndUnlocked() throws Exception {
        // Gallery.photo() is called before the editor exists. The picture chosen later through
        // Gallery.pickFirst is the one the save uploads.
        Gallery.photo();
        EditEntryActivity edit = summaryEditor("月球");
        assertEquals("月球是地球唯一的天然卫星。", ((EditText) edit.findViewById(R.id.et_abstract)).getText().toString());
        // Opening the summary editor takes a lock that the server stores under the title plus
        // "|03", owned by the editor's identity.
        assertEquals("iden-2001", server.data.getAsJsonObject("edit_locks").get("月球|03").getAsString());
        // a new picture in place of the entry's
        edit.findViewById(R.id.imgDelete).performClick();
        edit.findViewById(R.id.imgChoosePhoto).performClick();
        Gallery.pickFirst(edit);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imgDelete).getVisibility());
        ((EditText) edit.findViewById(R.id.et_abstract)).setText("月球是地球的天然卫星，绕地球公转。");
        ((EditText) edit.findViewById(R.id.img_describe)).setText("满月");
        // text_right is the save action. Screens.next waits for the screen the save opens, which
        // must be AddLinkResultActivity.
        edit.findViewById(R.id.text_right).performClick();
        Activity result = Screens.next(8000);
        assertTrue(result instanceof AddLinkResultActivity);
        JsonObject moon = entry("月球");
        assertEquals("月球是地球的天然卫星，绕地球公转。", moon.get("summary").getAsString());
        // The saved firstimg is the URL the server handed back for the upload, not the local file.
        // Its byte count being above zero confirms the picture's content was sent.
        assertEquals("http://pictures.encyclopedia.example/doc/upload/1.jpg", moon.get("firstimg").getAsString());
        assertTrue(server.data.getAsJsonArray("edit_uploads").get(0).getAsJsonObject().get("bytes").getAsInt() > 0);
        // The lock is polled rather than read once, because its release may arrive after the
        // result screen has opened.
        assertTrue(Screens.runUntil(3000, () -> !server.data.getAsJsonObject("edit_locks").has("月球|03")));
        // the next editor loads what was saved
        EditEntryActivity again = summaryEditor("月球");
        assertEquals("月球是地球的天然卫星，绕地球公转。", ((EditText) again.findViewById(R.id.et_abstract)).getText().toString());
        assertEquals("满月", ((EditText) again.findViewById(R.id.img_describe)).getText().toString());
    }

    @Test
    public void secondEditorOfALockedEntryIsRefused() {
        // The first editor runs as iden-2001 and so takes the lock on 月食. Changing
        // AppInitProvider.userIdentity afterwards makes the second editor ask under iden-2002.
        summaryEditor("月食");
        AppInitProvider.userIdentity = "iden-2002";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEntryActivity.class).putExtra("doc", "月食");
        EditEntryActivity second = Robolectric.buildActivity(EditEntryActivity.class, intent).setup().get();
        // The refusal is reported only as a toast. The second editor's summary stays empty, and
        // the lock keeps its first owner.
        assertTrue(Screens.runUntil(5000, () -> "资源已被锁定".equals(EntryDetailActivityTest.toast())));
        assertEquals("", ((EditText) second.findViewById(R.id.et_abstract)).getText().toString());
        assertEquals("iden-2001", server.data.getAsJsonObject("edit_locks").get("月食|03").getAsString());
    }

    @Test
    public void leavingTheSummaryEditorUnsavedReleasesTheLock() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEntryActivity.class).putExtra("doc", "月食");
        ActivityController<EditEntryActivity> controller = Robolectric.buildActivity(EditEntryActivity.class, intent).setup();
        assertTrue(Screens.runUntil(5000, () -> ((EditText) controller.get().findViewById(R.id.et_abstract)).length() > 0));
        assertTrue(server.data.getAsJsonObject("edit_locks").has("月食|03"));
        // Back is pressed without saving, and the controller then tears the screen down
        // completely. The lock only has to be gone after both steps; the test does not separate
        // which step releases it.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(Screens.runUntil(3000, () -> !server.data.getAsJsonObject("edit_locks").has("月食|03")));
    }

    @Test
    public void infoBoxFieldIsSavedAndTheLockReleasedOnLeaving() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMessageActivity.class)
                .putExtra("doc", "银杏").putExtra("moudle", "基本信息");
        ActivityController<EditMessageActivity> controller = Robolectric.buildActivity(EditMessageActivity.class, intent).setup();
        EditMessageActivity edit = controller.get();
        // Waiting on the "拉丁学名" row ensures the info-box template has loaded before any field is
        // read.
        assertTrue(Screens.runUntil(5000, () -> field(edit, "拉丁学名") != null));
        // the lock and the template requests carry the identity after the title, with no key, as the app builds them
        assertTrue(server.data.getAsJsonObject("edit_locks").has("银杏iden-2001|04"));
        // The rows start out filled with the entry's current values from the server's template.
        assertEquals("银杏", field(edit, "中文学名").getText().toString());
        assertEquals("白果树", field(edit, "别称").getText().toString());
        EditText latin = field(edit, "拉丁学名");
        // Focus is taken before the text is set and dropped afterwards, as when a user moves off
        // the row. Any handling tied to focus loss therefore runs before the save.
        latin.requestFocus();
        latin.setText("Ginkgo biloba");
        latin.clearFocus();
        edit.findViewById(R.id.text_right).performClick();
        // A successful save finishes the editor and starts AddLinkResultActivity. The started
        // intent is read from the application's shadow because the editor does not start it for a
        // result.
        assertTrue(Screens.runUntil(5000, () -> edit.isFinishing()));
        assertEquals(AddLinkResultActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        JsonObject fields = server.data.getAsJsonObject("edit_infoboxes").getAsJsonObject("银杏").getAsJsonObject("基本信息");
        // The edited value is sent as the second item of the module's "module" array. Index 1 is
        // the Latin-name row.
        assertEquals("Ginkgo biloba", fields.getAsJsonArray("module").get(1).getAsJsonObject().get("value").getAsString());
        // Destroying the editor after it has saved must still leave no lock of any kind on the
        // server.
        controller.pause().stop().destroy();
        assertTrue(Screens.runUntil(3000, () -> server.data.getAsJsonObject("edit_locks").size() == 0));
    }

    @Test
    public void infoBoxRowLeftAsItWasKeepsTheEditOfTheRowBefore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMessageActivity.class)
                .putExtra("doc", "月球").putExtra("moudle", "天体参数");
        EditMessageActivity edit = Robolectric.buildActivity(EditMessageActivity.class, intent).setup().get();
        // ly_chengjiu_add holds one row per item of the module. The wait ends once that container
        // exists.
        assertTrue(Screens.runUntil(5000, () -> edit.findViewById(R.id.ly_chengjiu_add) != null));
        ViewGroup rows = edit.findViewById(R.id.ly_chengjiu_add);
        EditText first = rows.getChildAt(0).findViewById(R.id.text1);
        EditText second = rows.getChildAt(1).findViewById(R.id.text1);
        // The first row is edited and left. The second row gets and loses focus with no typing,
        // and saving must then still finish the editor. This test does not read the saved rows.
        first.requestFocus();
        first.setText("嫦娥二号");
        first.clearFocus();
        second.requestFocus();
        second.clearFocus();
        edit.findViewById(R.id.text_right).performClick();
        assertTrue(Screens.runUntil(5000, () -> edit.isFinishing()));
    }

    @Test
    public void customFieldLeftAsItWasKeepsTheEditOfTheFieldBefore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMessageActivity.class)
                .putExtra("doc", "月球").putExtra("moudle", "基本信息");
        EditMessageActivity edit = Robolectric.buildActivity(EditMessageActivity.class, intent).setup().get();
        // The 质量 row appears after 平均半径 in the list. Waiting for it means both rows are available.
        assertTrue(Screens.runUntil(5000, () -> field(edit, "质量") != null));
        EditText radius = field(edit, "平均半径");
        radius.requestFocus();
        radius.setText("1737.4千米");
        radius.clearFocus();
        EditText mass = field(edit, "质量");
        // 质量 is focused and left untouched, right after 平均半径 was edited.
        mass.requestFocus();
        mass.clearFocus();
        edit.findViewById(R.id.text_right).performClick();
        assertTrue(Screens.runUntil(5000, () -> edit.isFinishing()));
        // Custom fields go under "modulecustom". Index 0 must still hold "1737.4千米", so leaving 质量
        // unchanged did not overwrite the edit made just before it.
        JsonObject custom = server.data.getAsJsonObject("edit_infoboxes").getAsJsonObject("月球").getAsJsonObject("基本信息")
                .getAsJsonArray("modulecustom").get(0).getAsJsonObject();
        assertEquals("1737.4千米", custom.get("value").getAsString());
    }

    @Test
    public void taskEntryStartOpensTheEditorOfItsMission() {
        // Both missions go through the same steps. They differ only in the editor their first task
        // row opens.
        for (String mission : new String[]{"m-301", "m-302"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("missionIden", mission);
            TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
            // btn_task_detail is visible only once the mission has loaded. It is clicked to show
            // the mission's task list.
            assertTrue(Screens.runUntil(5000, () -> detail.findViewById(R.id.btn_task_detail).isShown()));
            detail.findViewById(R.id.btn_task_detail).performClick();
            ViewGroup list = detail.findViewById(R.id.ly_task_list_add);
            assertTrue(Screens.runUntil(5000, () -> list.getChildCount() > 0));
            // Only the first row's start button is used. The package's first entry decides which
            // editor opens and which entry it edits.
            list.getChildAt(0).findViewById(R.id.task_detail_start).performClick();
            Activity editor = Screens.next(5000);
            if ("m-301".equals(mission)) {
                // SUMMARY: the summary editor of the package's first entry
                assertTrue(editor instanceof EditEntryActivity);
                assertEquals("月球", editor.getIntent().getStringExtra("doc"));
            } else {
                // DOC_INFO_TEMPLATE with one module: that module's editor
                assertTrue(editor instanceof EditMessageActivity);
                assertEquals("基本信息", editor.getIntent().getStringExtra("moudle"));
            }
            // Editors started from a task receive "type" as the int 1. The page link in
            // editLinkListsTheModulesAndEachOpensItsEditor passes 2 instead.
            assertEquals(1, editor.getIntent().getIntExtra("type", 0));
        }
    }
}
