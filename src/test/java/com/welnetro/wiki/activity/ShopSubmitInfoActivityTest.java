/*
 * Fills in the postal address form for gift 9001 and follows it to the exchange on the server,
 * then checks that a new form starts prefilled with what was sent. Validation is checked by
 * submitting early, first with no name and then with no area. The area comes from a popup with
 * three RecyclerView columns, each chosen by clicking its first row once that row is bound. The
 * second test checks that the popup shows when no field has focus.
 */
package com.welnetro.wiki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.ContentTesting;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.view.ExchangeSuccessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A gift sent by post asks for the address; the form checks it, picks the area, exchanges on the server and is remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ShopSubmitInfoActivityTest {

    /**
     * Focuses the field, sets its text, then records it as the activity's current focus in the
     * shadow, so code reading getCurrentFocus sees the field just typed into.
     */
    private static void type(Activity form, int id, String text) {
        EditText field = form.findViewById(id);
        field.requestFocus();
        field.setText(text);
        // the field typed into has the window's focus (Robolectric keeps it apart)
        shadowOf(form).setCurrentFocus(field);
    }

    /**
     * Waits up to 2000 ms for the column's first row to be bound and clicks it; the three calls
     * below run province, city, area in order, each waiting for its own column.
     */
    private static void pickFirst(PopupWindow popup, int list) {
        RecyclerView column = popup.getContentView().findViewById(list);
        Screens.runUntil(2000, () -> column.findViewHolderForAdapterPosition(0) != null);
        column.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void addressFormExchangesTheGiftAndIsRemembered() throws Exception {
        StandInServer server = StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsDetailActivity.class).putExtra("gift_id", "9001");
        ShopGoodsDetailActivity gift = Robolectric.buildActivity(ShopGoodsDetailActivity.class, intent).setup().get();
        // Waits for both the gift's name and an enabled button before tapping, since a tap on a
        // disabled button would open nothing.
        assertTrue(Screens.runUntil(5000, () -> Screens.texts(gift).contains("天文图鉴") && gift.findViewById(R.id.btn).isEnabled()));
        Activity form = MyTab.tap(gift, R.id.btn);
        assertTrue(form instanceof ShopSubmitInfoActivity);

        form.findViewById(R.id.btn_submit).performClick();
        // The first submit, with nothing typed, stops at the missing name.
        assertEquals("请输入收货人姓名", MyTab.toast());
        type(form, R.id.et_name, "小红");
        type(form, R.id.et_phone_number, "13800138000");
        type(form, R.id.et_email, "xiaohong@example.com");
        form.findViewById(R.id.btn_submit).performClick();
        // With name, phone and email filled, the submit now stops at the area.
        assertEquals("请选择地区", MyTab.toast());
        form.findViewById(R.id.tv_area).performClick();
        PopupWindow areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pickFirst(areas, R.id.rv_province);
        pickFirst(areas, R.id.rv_city);
        pickFirst(areas, R.id.rv_area);
        // The picked names are shown joined without separators in tv_area.
        assertEquals("北京市市辖区东城区", ((TextView) form.findViewById(R.id.tv_area)).getText().toString());
        type(form, R.id.et_detail, "天坛路1号");
        type(form, R.id.et_postcode, "100010");
        type(form, R.id.et_remark, "工作日送货");
        form.findViewById(R.id.btn_submit).performClick();

        // The success dialog and the server's new balance of 100 are separate signals, so the wait
        // covers both before the stored exchange is read.
        assertTrue(Screens.runUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof ExchangeSuccessDialog
                && ShadowDialog.getLatestDialog().isShowing() && server.data.getAsJsonObject("content_coins").get("iden-2001").getAsInt() == 100));
        JsonArray exchanges = server.data.getAsJsonArray("content_exchanges");
        // The last entry of content_exchanges is taken as the one just made.
        JsonObject address = exchanges.get(exchanges.size() - 1).getAsJsonObject().getAsJsonObject("address");
        // The area text and the detail line are stored together as one address string.
        assertEquals("北京市市辖区东城区天坛路1号", address.get("address").getAsString());
        assertEquals("工作日送货", address.get("remarksreason").getAsString());

        // the next form starts with what was sent
        Intent again = new Intent(RuntimeEnvironment.getApplication(), ShopSubmitInfoActivity.class).putExtra("gift_id", "9002");
        // A form for a different gift, 9002, still starts with phone, area and postcode, so the
        // saved address is not tied to the gift.
        Activity next = Robolectric.buildActivity(ShopSubmitInfoActivity.class, again).setup().get();
        assertEquals("13800138000", ((EditText) next.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals("北京市市辖区东城区", ((TextView) next.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("100010", ((EditText) next.findViewById(R.id.et_postcode)).getText().toString());
    }

    @Test
    public void areaPickerOpensWithNoFieldFocused() throws Exception {
        StandInServer.start();
        ContentTesting.signedIn("iden-2001", "小红");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopSubmitInfoActivity.class).putExtra("gift_id", "9001");
        Activity form = Robolectric.buildActivity(ShopSubmitInfoActivity.class, intent).setup().get();
        // No field has been typed into here, so nothing holds focus when the area is tapped.
        form.findViewById(R.id.tv_area).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
