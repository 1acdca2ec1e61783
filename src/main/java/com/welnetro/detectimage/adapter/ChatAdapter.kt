/*
 * Renders a chat list in which each ChatItemBean's integer type picks both a row layout and a
 * binding branch in convert. Button rows only wire their buttons to the adapter itself, and its
 * onClick either opens the photo page through ARouter or posts an EventBus event under a string
 * tag. Robot rows of types 2, 9 and 19 turn keywords found in the message into tappable spans that
 * open the search page, and user rows also load the stored avatar. Every convert call binds from
 * scratch, so listeners and spans are set again each time a row view is reused.
 */
package com.welnetro.detectimage.adapter

import android.graphics.drawable.AnimationDrawable
import android.support.v4.app.ActivityCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.welnetro.base.BaseApplication
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.detectimage.R
import com.welnetro.detectimage.bean.ChatItemBean
import com.welnetro.detectimage.bean.User
import com.logging.core.LogPrinter

import org.simple.eventbus.EventBus

/**
 * One instance is the click listener for every button bound in convert, so onClick tells buttons
 * apart only by view id, never by row.
 */
class ChatAdapter(list: List<ChatItemBean>?) : BaseMultiItemQuickAdapter<ChatItemBean, BaseViewHolder>(list), View.OnClickListener {

    /**
     * Codes 2, 9 and 19 share the robot layout and -3 and -4 share the user layout, so within each
     * group only convert's branch differs. Code 7 has no branch in convert, so its layout shows
     * just as inflated.
     */
    init {
        addItemType(-1, R.layout.chat_item_greetings_layout)
        addItemType(8, R.layout.chat_item_query)
        addItemType(1, R.layout.chat_item_detect_plant_layout)
        addItemType(2, R.layout.chat_item_robot_layout)
        addItemType(21, R.layout.chat_item_robot_loading_layout)
        addItemType(9, R.layout.chat_item_robot_layout)
        addItemType(19, R.layout.chat_item_robot_layout)
        addItemType(3, R.layout.chat_item_cha_baike_layout)
        addItemType(4, R.layout.chat_item_plant_shishi_layout)
        addItemType(5, R.layout.chat_item_detect_text_layout)
        addItemType(6, R.layout.chat_item_detect_face_layout)
        addItemType(-3, R.layout.chat_item_user_layout)
        addItemType(-4, R.layout.chat_item_user_layout)
        addItemType(7, R.layout.chat_item_history_layout)
        addItemType(10, R.layout.chat_detect_face_nooperation_type10)
        addItemType(11, R.layout.chat_detect_face_nooperation_type11)
        addItemType(12, R.layout.chat_detect_plant_nooperation_type)
        addItemType(13, R.layout.chat_detect_text_nooperation_type)
        addItemType(20, R.layout.chat_apply_for_location_layout)

    }

    /**
     * The detection buttons open the photo page with 1 for plant, 2 for text and 3 for face. The
     * fortune and weather buttons post true, while FortuneQuerySpan and WeatherQuerySpan post
     * false under the same tags, so subscribers can tell the two sources apart. Unlisted ids do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_detect_plant -> {
                openTakePhotoPage(1)
            }
            R.id.tv_detect_text -> {
                openTakePhotoPage(2)
            }
            R.id.tv_detect_face -> {
                openTakePhotoPage(3)
            }
            R.id.tv_baike -> {
                EventBus.getDefault().post("", "finish_page")
            }
            R.id.tv_fortune -> {
                EventBus.getDefault().post(true, "query_fortune")
            }
            R.id.tv_weather -> {
                EventBus.getDefault().post(true, "query_weather")
            }
            R.id.tv_consent -> {
                EventBus.getDefault().post("", "agree_location")
            }
            R.id.tv_not_consent -> {
                EventBus.getDefault().post("", "refuse_location")
            }
        }
    }

    /**
     * Each branch looks up ids in the reused row view and uses them without null checks, so the
     * layout registered for that type must contain them.
     */
    override fun convert(helper: BaseViewHolder, item: ChatItemBean) {
        val itemView = helper.itemView
        when (item.type) {
            -1 -> {
                val tvDetectPlant = itemView.findViewById<TextView>(R.id.tv_detect_plant)
                val tvDetectFace = itemView.findViewById<TextView>(R.id.tv_detect_face)
                val tvDetectText = itemView.findViewById<TextView>(R.id.tv_detect_text)
                tvDetectPlant.setOnClickListener(this)
                tvDetectFace.setOnClickListener(this)
                tvDetectText.setOnClickListener(this)
            }

            8 -> {
                val tvFortune = itemView.findViewById<TextView>(R.id.tv_fortune)
                val tvWeather = itemView.findViewById<TextView>(R.id.tv_weather)
                tvFortune.setOnClickListener(this)
                tvWeather.setOnClickListener(this)
            }

            // These three types show only the plant button, and a tap still opens the photo page
            // with type 1.
            1, 12, 4 -> {
                val tvDetectPlant = itemView.findViewById<TextView>(R.id.tv_detect_plant)
                tvDetectPlant.setOnClickListener(this)
            }

            6, 10, 11 -> {
                val tvDetectFace = itemView.findViewById<TextView>(R.id.tv_detect_face)
                tvDetectFace.setOnClickListener(this)
            }

            5, 13 -> {
                val tvDetectText = itemView.findViewById<TextView>(R.id.tv_detect_text)
                tvDetectText.setOnClickListener(this)
            }

            3 -> {
                val tvBaike = itemView.findViewById<TextView>(R.id.tv_baike)
                tvBaike.setOnClickListener(this)
            }

            // Keywords come from docs when it is non-empty, otherwise from the comma-separated
            // otherDoc; with neither, the message is plain text without spans.
            2 -> {
                val tvRobot = itemView.findViewById<TextView>(R.id.tv_robot_text)
                val docs = item.docs
                if (docs != null && docs.isNotEmpty()) {
                    LogPrinter.log("docs:${item.docs}")
                    val ssb = SpannableString(item.text)
                    for (i in docs.indices) {
                        val text = docs[i]
                        // indexOf finds only the first occurrence, so a repeated keyword is linked
                        // once. Example: text "see Rose info" and keyword "Rose" give index 4 and
                        // a span over [4, 8). An absent keyword gives -1, setSpan throws
                        // IndexOutOfBoundsException, and the catch skips just that keyword.
                        val index = item.text.indexOf(text)
                        try {
                            ssb.setSpan(DocSearchSpan(text), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // The color span covers the same range as the link span, so the
                            // keyword is drawn in colorPrimary.
                            val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                            ssb.setSpan(ForegroundColorSpan(color), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } catch (e: IndexOutOfBoundsException) {
                        }
                    }
                    tvRobot.text = ssb
                    // LinkMovementMethod is what routes taps on the TextView to its
                    // ClickableSpans.
                    tvRobot.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    LogPrinter.log("docs: null")
                    val otherDoc = item.otherDoc
                    if (otherDoc == null) {
                        tvRobot.text = item.text
                    } else {
                        LogPrinter.log("otherDoc:${item.otherDoc}")
                        // Example: "Rose,Tulip" yields "Rose" and "Tulip", each searched for
                        // separately; spaces next to a comma stay part of the keyword, so " Tulip"
                        // only matches with its leading space.
                        val split = otherDoc.split(",")
                        val ssb = SpannableString(item.text)
                        for (i in split.indices) {
                            val text = split[i]
                            val index = item.text.indexOf(text)
                            try {
                                ssb.setSpan(OtherDocSearchSpan(text), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                                ssb.setSpan(ForegroundColorSpan(color), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                        tvRobot.text = ssb
                        tvRobot.movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }

            21 -> {
                // The resource is set again on every bind and its drawable cast to
                // AnimationDrawable, so anim_chat_robot_loading must be a frame animation or the
                // cast fails.
                val ivLoading = itemView.findViewById<ImageView>(R.id.iv_loading)
                ivLoading.setImageResource(R.drawable.anim_chat_robot_loading)
                (ivLoading.drawable as AnimationDrawable).start()
            }

            -3, -4 -> {
                val tvUserText = itemView.findViewById<TextView>(R.id.tv_user_text)
                // Type -3 turns the whole message into one white link that searches for the
                // message text; type -4 shows it as plain text.
                if (item.type == -3) {
                    //查找
                    val ssb = SpannableString(item.text)
                    ssb.setSpan(ItemTextSearchSpan(item), 0, item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val color = ActivityCompat.getColor(itemView.context, R.color.white)
                    ssb.setSpan(ForegroundColorSpan(color), 0, item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvUserText.text = ssb
                    tvUserText.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    tvUserText.text = item.text
                }

                // The user JSON is read and parsed with Gson on every bind; when it is empty or
                // has no smallPortrait, the avatar view keeps whatever image it already had.
                val json = PreferenceUtils.getString2("USER_INFO_KEY")
                if (json.isNotEmpty()) {
                    val user = Gson().fromJson(json, User::class.java)
                    if (user != null && !TextUtils.isEmpty(user.smallPortrait)) {
                        val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_user_avatar)
                        // Glide is given the application instance, not the row's context, and
                        // shows the default avatar both while loading and when the load fails.
                        Glide.with(BaseApplication.getInstance()).load(user.smallPortrait)
                                .placeholder(R.drawable.icon_user_default_avatar)
                                .error(R.drawable.icon_user_default_avatar)
                                .into(ivAvatar)
                    }
                }

            }

            // Keyword spans work as in type 2, but the SpannableString is always built, so the
            // trailing fortune link is added even when there are no keywords.
            9 -> {
                val tvRobot = itemView.findViewById<TextView>(R.id.tv_robot_text)
                LogPrinter.log(item.text)
                val ssb = SpannableString(item.text)
                val docs = item.docs
                if (docs != null && docs.isNotEmpty()) {
                    for (i in docs.indices) {
                        val text = docs[i]
                        val index = item.text.indexOf(text)
                        try {
                            ssb.setSpan(DocSearchSpan9(text), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                            ssb.setSpan(ForegroundColorSpan(color), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } catch (e: IndexOutOfBoundsException) {
                        }
                    }
                } else {
                    val otherDoc = item.otherDoc
                    if (otherDoc != null) {
                        val split = otherDoc.split(",")
                        for (i in split.indices) {
                            val text = split[i]
                            val index = item.text.indexOf(text)
                            try {
                                ssb.setSpan(OtherDocSearchSpan9(text), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                                ssb.setSpan(ForegroundColorSpan(color), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                    }
                }

                //星座运势解析
                ssb.setSpan(FortuneQuerySpan(), item.text.length - "不是我的星座?".length, item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The trailing link and its color cover the last seven characters, the length of
                // the fixed suffix literal, whatever they contain. A 30-character text gets [23,
                // 30), so the text must end with that suffix.
                val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                ssb.setSpan(ForegroundColorSpan(color), item.text.length - "不是我的星座?".length, item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvRobot.text = ssb
                tvRobot.movementMethod = LinkMovementMethod.getInstance()
            }

            // The row keeps no record of the choice; onClick only posts agree_location or
            // refuse_location.
            20 -> {
                val tvConsent = itemView.findViewById<TextView>(R.id.tv_consent)
                val tvNotConsent = itemView.findViewById<TextView>(R.id.tv_not_consent)
                tvConsent.setOnClickListener(this)
                tvNotConsent.setOnClickListener(this)
            }
            // Type 19 follows type 9 with its own span classes, and its trailing link asks for the
            // weather instead of the fortune.
            19 -> {
                val tvRobot = itemView.findViewById<TextView>(R.id.tv_robot_text)
                val ssb = SpannableString(item.text)
                LogPrinter.log(item.toString())
                val docs = item.docs
                if (docs != null && docs.isNotEmpty()) {
                    for (i in docs.indices) {
                        val text = docs[i]
                        val index = item.text.indexOf(text)
                        try {
                            ssb.setSpan(DocSearchSpan19(text), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                            ssb.setSpan(ForegroundColorSpan(color), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } catch (e: IndexOutOfBoundsException) {
                        }
                    }
                } else {
                    val otherDoc = item.otherDoc
                    if (otherDoc != null) {
                        val split = otherDoc.split(",")
                        for (i in split.indices) {
                            val text = split[i]
                            val index = item.text.indexOf(text)
                            try {
                                ssb.setSpan(OtherDocSearchSpan19(text), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                                ssb.setSpan(ForegroundColorSpan(color), index, index + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                    }
                }
                //查询天气
                ssb.setSpan(WeatherQuerySpan(), item.text.length - "不是我的城市?".length, item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // As in type 9, the last seven characters become the link, matching the suffix
                // literal's length, so the text must end with it.
                val color = ActivityCompat.getColor(itemView.context, R.color.colorPrimary)
                ssb.setSpan(ForegroundColorSpan(color), item.text.length - "不是我的城市?".length, item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                tvRobot.text = ssb
                tvRobot.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * The code from onClick goes into the int extra "type", and navigation starts at once.
     */
    private fun openTakePhotoPage(type: Int) {
        val intent = ARouter.getInstance()
                .build("/discern/TakePhotoActivity")
                .withInt("type", type)
        intent.navigation()
    }


    /**
     * Opens the search page with the keyword in the "entry" extra. The other keyword span classes
     * below do exactly the same and differ only in class name.
     */
    class DocSearchSpan(val keyword: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/app/SearchResultActivity")
                    .withString("entry", keyword)
                    .navigation()
        }
    }

    class OtherDocSearchSpan(val keyword: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/app/SearchResultActivity")
                    .withString("entry", keyword)
                    .navigation()
        }
    }

    class DocSearchSpan9(val keyword: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/app/SearchResultActivity")
                    .withString("entry", keyword)
                    .navigation()
        }
    }

    class OtherDocSearchSpan9(val keyword: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/app/SearchResultActivity")
                    .withString("entry", keyword)
                    .navigation()
        }
    }

    /**
     * Only convert's type 9 branch attaches this span, over the message's trailing suffix.
     */
    class FortuneQuerySpan : ClickableSpan() {
        override fun onClick(widget: View) {
            //星座运势解析
            EventBus.getDefault().post(false, "query_fortune")
        }
    }

    class DocSearchSpan19(val keyword: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/app/SearchResultActivity")
                    .withString("entry", keyword)
                    .navigation()
        }
    }

    class OtherDocSearchSpan19(val keyword: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/app/SearchResultActivity")
                    .withString("entry", keyword)
                    .navigation()
        }
    }

    /**
     * Only the type 19 branch attaches this span, over the trailing suffix; unlike the keyword
     * spans it carries no keyword.
     */
    class WeatherQuerySpan : ClickableSpan() {
        override fun onClick(widget: View) {
            EventBus.getDefault().post(false, "query_weather")
        }
    }

    /**
     * The span keeps the whole bean and reads its text only when tapped, so the search uses the
     * text the bean has at click time.
     */
    class ItemTextSearchSpan(val bean: ChatItemBean) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/app/SearchResultActivity")
                    .withString("entry", bean.text)
                    .navigation()
        }
    }
}
