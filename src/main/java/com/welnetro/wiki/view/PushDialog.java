/*
 * Shows a push notification as a full-width dialog whose content depends on the numeric push type.
 * The constructor inflates the layout, binds the common views, fills the phone and a message with
 * a tappable link, and, for types 2, 3 and 4, sets the title and button text. For those types it
 * also reveals the matching rows and binds a small holder class to fill them. onClick handles the
 * close, ok and dial views; what the ok view does depends on the same type.
 */
package com.welnetro.wiki.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnetro.lore.R;
import com.welnetro.wiki.activity.SimpleWebViewActivity;
import com.welnetro.wiki.bean.PushInfo;

public class PushDialog extends Dialog implements View.OnClickListener {

    /**
     * These fields are filled by PushDialog_ViewBinding when ButterKnife.bind(this) runs in the
     * constructor.
     */
    @BindView(com.welnetro.baike3g.R.id.tv_title) TextView tvTitle;
    @BindView(com.welnetro.baike3g.R.id.tv_phone) TextView tvPhone;
    @BindView(com.welnetro.baike3g.R.id.tv_message) TextView tvMessage;
    @BindView(com.welnetro.baike3g.R.id.tv_ok) TextView tvOk;
    /**
     * Push kind parsed from PushInfo. It picks the visible rows in the constructor and the
     * ok-button action in onClick.
     */
    private int type;

    public PushDialog(@NonNull Context context, PushInfo pushInfo) {
        super(context, R.style.CustomProgressDialog);
        setContentView(com.welnetro.baike3g.R.layout.dialog_push);
        ButterKnife.bind(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog is full width and as tall as its
        // content.
        getWindow().setLayout(-1, -2);
        setCanceledOnTouchOutside(false);
        // parseInt throws NumberFormatException when the type string is not a decimal integer, so
        // the dialog is never built.
        type = Integer.parseInt(pushInfo.getType());
        tvPhone.setText(pushInfo.getTelphone());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("请登录企业服务平台(ads.wiki.example)查看！");
        // The span starts at index 10, after the nine-character prefix and the opening
        // parenthesis. It ends 16 characters later at 26, just before the closing parenthesis, so
        // only the host text is tappable.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.wiki.example")));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set. Because super is not called, the default link underline
                // is not applied.
                ds.setColor(Color.parseColor("#008CDA"));
            }
        }, 10, 10 + "ads.wiki.example".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMessage.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // A type outside 2 to 4 matches no case, so the title, the button and the extra rows keep
        // their layout defaults.
        switch (type) {
            case 2:
                tvTitle.setText("百科倾听");
                tvOk.setText("去看看");
                findViewById(com.welnetro.baike3g.R.id.rl_person).setVisibility(View.VISIBLE);
                findViewById(com.welnetro.baike3g.R.id.rl_question).setVisibility(View.VISIBLE);
                BaiKeQingTingView ll_bkqt = new BaiKeQingTingView();
                // The holder is bound against the dialog, so its fields point at views inside this
                // dialog's content, and their rows were made visible just above.
                ButterKnife.bind(ll_bkqt, this);
                ((BaiKeQingTingView) ll_bkqt).tvPerson.setText(pushInfo.getName());
                ((BaiKeQingTingView) ll_bkqt).tvQuestion.setText(pushInfo.getQuestion());
                break;
            case 3:
                tvTitle.setText("流量红包");
                tvOk.setText("我知道了");
                findViewById(com.welnetro.baike3g.R.id.rl_red_packet).setVisibility(View.VISIBLE);
                findViewById(com.welnetro.baike3g.R.id.rl_mvno).setVisibility(View.VISIBLE);
                LiuLiangHongBaoView liuLiangHongBaoView = new LiuLiangHongBaoView();
                ButterKnife.bind(liuLiangHongBaoView, this);
                ((LiuLiangHongBaoView) liuLiangHongBaoView).tvRedPacket.setText(pushInfo.getRedPacket());
                ((LiuLiangHongBaoView) liuLiangHongBaoView).tvMvno.setText(pushInfo.getOperator());
                break;
            case 4:
                tvTitle.setText("知晓企业问答");
                tvOk.setText("我知道了");
                findViewById(com.welnetro.baike3g.R.id.rl_person).setVisibility(View.VISIBLE);
                findViewById(com.welnetro.baike3g.R.id.rl_qa).setVisibility(View.VISIBLE);
                ZhiXiaoQiYeWenDaView ll_zxqywd = new ZhiXiaoQiYeWenDaView();
                ButterKnife.bind(ll_zxqywd, this);
                ((ZhiXiaoQiYeWenDaView) ll_zxqywd).tvPerson.setText(pushInfo.getName());
                ((ZhiXiaoQiYeWenDaView) ll_zxqywd).tvQa.setText(pushInfo.getQuestion());
                break;
        }
    }

    /**
     * Reached through the debouncing listeners that PushDialog_ViewBinding attaches for these
     * three ids.
     */
    @OnClick({ com.welnetro.baike3g.R.id.ib_close, com.welnetro.baike3g.R.id.tv_ok, com.welnetro.baike3g.R.id.tv_dial })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.welnetro.baike3g.R.id.ib_close:
                dismiss();
                break;
            case com.welnetro.baike3g.R.id.tv_ok:
                Intent intent;
                // For type 2 the web page is opened and the dialog stays open. Types 3 and 4 only
                // close it, and any other type does nothing.
                switch (type) {
                    case 2:
                        intent = new Intent(getContext(), SimpleWebViewActivity.class);
                        intent.putExtra("url", "http://www.wiki.example/qingting/h5.html#/login");
                        getContext().startActivity(intent);
                        break;
                    case 3:
                    case 4:
                        dismiss();
                        break;
                }
                break;
            case com.welnetro.baike3g.R.id.tv_dial:
                // The dialer is prefilled with the text tvPhone shows, which the constructor set
                // from the push info.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + tvPhone.getText().toString())));
                break;
        }
    }

    /**
     * Each holder groups the extra row views for one push type. The same tv_person id is bound by
     * two different holders.
     */
    class BaiKeQingTingView {
        @BindView(com.welnetro.baike3g.R.id.tv_person) TextView tvPerson;
        @BindView(com.welnetro.baike3g.R.id.tv_question) TextView tvQuestion;
    }

    class LiuLiangHongBaoView {
        @BindView(com.welnetro.baike3g.R.id.tv_red_packet) TextView tvRedPacket;
        @BindView(com.welnetro.baike3g.R.id.tv_mvno) TextView tvMvno;
    }

    class ZhiXiaoQiYeWenDaView {
        @BindView(com.welnetro.baike3g.R.id.tv_person) TextView tvPerson;
        @BindView(com.welnetro.baike3g.R.id.tv_qa) TextView tvQa;
    }
}
