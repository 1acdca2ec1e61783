/*
 * Exercises FMProgramFragment inside FMProgramActivity with StandInServer started before each
 * test, whose data arrays the tests read and edit. open builds the activity for a programme id and
 * calls the fragment's init() itself, and later steps call loadSuccess() in the same way.
 * Programme 301 covers the free path: details, episode paging, subscribing, the share panel, and
 * the case where PAYMENT_FORM is missing. Programme 302 covers the paid path, where a tap without
 * a signed-in user goes to LoginActivity and a RESULT_OK answer leads on to ConfirmOrderActivity.
 */
package com.welnetro.fm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.google.gson.JsonElement;
import com.welnetro.baike3g.R;
import com.welnetro.fm.activity.ConfirmOrderActivity;
import com.welnetro.fm.activity.FMProgramActivity;
import com.welnetro.fm.activity.MySubscriptionActivity;
import com.welnetro.fm.FmTesting;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import static org.robolectric.Shadows.shadowOf;

import com.welnetro.wiki.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The programme page, its button: subscribe to a free programme, check and order a paid one; its share panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class FMProgramFragmentTest {
    /**
     * Set in setUp from StandInServer.start() before each test; tests that need to read or edit
     * the server's data reach it through this field.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    /** The programme page as My subscriptions / Order centre open it; its page calls init() once loaded (no JS here). */
    private FMProgramActivity open(String programId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMProgramActivity.class).putExtra("program_id", programId);
        FMProgramActivity activity = Robolectric.buildActivity(FMProgramActivity.class, intent).setup().get();
        // The fragment is found by its container id, fl_container, once setup() has added it.
        FMProgramFragment fragment = (FMProgramFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        fragment.init();
        return activity;
    }

    /**
     * Reads the current text of the TextView with that id; it throws if the view is missing or is
     * not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void programmePageShowsInfoAndPagedEpisodes() {
        FMProgramActivity page = open("301");
        // The subscriber count is the first sign the programme info has arrived.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(page).contains("1280人订阅")));
        // the description page has rendered the programme's HTML: it calls loadSuccess()
        ((FMProgramFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_container)).loadSuccess();
        // The 700 ms pause lets the work set off by loadSuccess() run before the fields are read.
        Screens.runUntil(700, () -> false);
        assertEquals("宇宙简史", text(page, R.id.tv_program_name));
        assertEquals("从大爆炸到今天的星空", text(page, R.id.tv_program_desc));
        assertEquals("订阅", text(page, R.id.tv_subscribe));
        // rb_list switches the page from the description to the episode list.
        page.findViewById(R.id.rb_list).performClick();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(Screens.runUntil(3000, () -> Screens.texts(page).contains("第1期 宇宙的诞生")));
        // scrolled to its end, the list asks for the next page: episodes 11 and 12 come from fmAppProgramAudioQuery
        BaseQuickAdapter<?, ?> episodes = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first page holds 10 episodes; 12 are expected in all, so one more page of 2 is left.
        assertEquals(10, episodes.getData().size());
        // Scrolling to the last item makes the adapter's load-more ask for the next page; it is
        // done again after the list grows to 12 so that row 12 is laid out and its title can be
        // read.
        list.scrollToPosition(episodes.getItemCount() - 1);
        assertTrue(Screens.runUntil(5000, () -> episodes.getData().size() == 12));
        list.scrollToPosition(episodes.getItemCount() - 1);
        assertTrue(Screens.runUntil(3000, () -> Screens.texts(page).contains("第12期 宇宙未来")));
    }

    @Test
    public void subscribingAFreeProgrammeListsIt() {
        FmTesting.signedIn();
        FMProgramActivity page = open("301");
        // For a free programme the button reads "订阅" before the user subscribes.
        assertTrue(Screens.runUntil(5000, () -> "订阅".equals(text(page, R.id.tv_subscribe))));
        page.findViewById(R.id.tv_subscribe).performClick();
        assertTrue(Screens.runUntil(5000, () -> "收听".equals(text(page, R.id.tv_subscribe))));
        // 1280 becomes 1281: the shown count goes up by one after a successful subscribe.
        assertEquals("1281人订阅", text(page, R.id.tv_subscribe_count));
        // held is ORed over every row, so a 301 row anywhere in fm_subscriptions passes, whatever
        // its user.
        boolean held = false;
        for (JsonElement e : server.data.getAsJsonArray("fm_subscriptions")) {
            held |= "301".equals(e.getAsJsonObject().get("programId").getAsString());
        }
        assertTrue(held);
        // A new list screen loads from the server, which shows the subscription is stored there
        // and not only shown on this page.
        Activity list = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(list).contains("宇宙简史")));
    }

    @Test
    public void buyingAPaidProgrammeChecksThePurchaseAfterLogin() {
        FMProgramActivity page = open("302");
        assertTrue(Screens.runUntil(5000, () -> "￥9.9".equals(text(page, R.id.tv_subscribe))));
        // FmTesting.signedIn() has not been called in this test yet, so the tap must go to
        // LoginActivity first.
        FmTesting.forgetStartedActivities();
        page.findViewById(R.id.tv_subscribe).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // the login screen signs the user in and answers RESULT_OK; the page then asks whether the programme is bought
        FmTesting.signedIn();
        // receiveResult delivers RESULT_OK for the login intent, with no data, as the page's
        // activity result.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        Activity order = Screens.next(5000);
        assertEquals(ConfirmOrderActivity.class, order.getClass());
        assertTrue(Screens.texts(order).contains("博物学笔记"));
        assertTrue(Screens.texts(order).contains("￥9.9"));
    }

    @Test
    public void programmeWithoutPaymentFormOffersToSubscribe() {
        for (JsonElement e : server.data.getAsJsonArray("fm_programs")) {
            // Dropping PAYMENT_FORM from programme 301's row in the live data makes the page load
            // a programme without that field; it must still offer to subscribe.
            if ("301".equals(e.getAsJsonObject().get("ID").getAsString())) e.getAsJsonObject().remove("PAYMENT_FORM");
        }
        FMProgramActivity page = open("301");
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(page).contains("1280人订阅")));
        assertEquals("订阅", text(page, R.id.tv_subscribe));
    }

    @Test
    public void sharePanelCopiesTheLinkAndSharesTheProgramme() {
        FMProgramActivity page = open("301");
        assertTrue(Screens.runUntil(5000, () -> "宇宙简史".equals(text(page, R.id.tv_program_name))));
        page.findViewById(R.id.iv_share).performClick();
        // getLatestPopupWindow returns the share panel the tap just showed.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView items = panel.getContentView().findViewById(R.id.gv_share);
        // performItemClick needs an item view, so one is made from the adapter for position 6, and
        // 6 is also passed as the row id.
        items.performItemClick(items.getAdapter().getView(6, null, items), 6, 6); // 复制链接
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the programme's share link, ending in programId=301.
        assertEquals("http://fm.encyclopedia.example/fmInfo.do?action=show&programId=301", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The panel is opened and fetched anew for the second choice rather than reused from the
        // copy step.
        page.findViewById(R.id.iv_share).performClick();
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        items = panel.getContentView().findViewById(R.id.gv_share);
        // Clears earlier starts so the next started intent is the one from the share item.
        FmTesting.forgetStartedActivities();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0); // 微信好友
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.welnetro.share.activity.ShareActionActivity", share.getComponent().getClassName());
        assertEquals("宇宙简史", share.getStringExtra("title"));
        assertEquals("http://fm.encyclopedia.example/fmInfo.do?action=show&programId=301", share.getStringExtra("target_url"));
        // "position" carries the grid index chosen, 0 here; the fallback of -1 would show the
        // extra was missing.
        assertEquals(0, share.getIntExtra("position", -1));
    }
}
