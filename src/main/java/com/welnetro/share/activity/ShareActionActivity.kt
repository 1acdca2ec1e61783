/*
 * Reads share parameters from the launching intent, chooses a platform by index, builds one kind
 * of media and starts a Umeng share. onCreate tries the cases in a fixed order: raw image bytes,
 * WeChat picture, WeChat GIF, the two Sina FM text formats, then a music or web card. Each outcome
 * of the share listener shows a toast and finishes the activity, and onResume also finishes it
 * when the user comes back from the platform screen. UMShareAPI gets activity results forwarded
 * and is released in onDestroy.
 */
package com.welnetro.share.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.ShareUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.share.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMEmoji
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.media.UMusic

/*
 * 调用显示分享面板后，调起对应的平台分享界面。
 */
@Route(path = "/share/ShareActionActivity")
class ShareActionActivity : BaseActivity() {

    /**
     * The first onResume comes right after onCreate, so only a later resume, after leaving for the
     * platform screen, closes the activity.
     */
    private var firstResume = true
    /**
     * When set and non-empty, this takes priority over imageResource in createImage.
     */
    private var imageUrl: String? = null
    private var imageResource = -1 // 指向一张本地的图片

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Turns off the enter transition, and finish() turns off the exit transition too.
        overridePendingTransition(0, 0)
        val position = intent.getIntExtra("position", -1)
        // position indexes both platforms and platformKeys, and -1 is the value used when the
        // extra is absent.
        if (position == -1 || !ShareUtils.isValidChannel(position)) {
            finish()
            return
        }

        // Index 2 in platforms is SINA.
        if (position == 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ToastUtils.showToast("在Android版本低于4.4的手机上无法进行微博分享")
            finish()
            return
        }

        imageUrl = intent.getStringExtra("image_url")
        imageResource = intent.getIntExtra("image_resource", -1)

        // 直接是图片的情况
        val bytes = intent.getByteArrayExtra("bitmap")
        // Raw image bytes win over every other extra, and only the platform and the image are
        // used.
        if (bytes != null) {
            ShareAction(this)
                    .setPlatform(platforms[position])
                    .setCallback(shareListener)
                    .withMedia(UMImage(this@ShareActionActivity, bytes))
                    .share()
            return
        }

        val weixinPicMode = intent.getBooleanExtra("weixin_pic_mode", false)
        // This mode ignores position and always shares to WEIXIN.
        if (weixinPicMode) {
            ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .withMedia(createImage())
                    .share()
            return
        }

        val weixinGifMode = intent.getBooleanExtra("weixin_gif_mode", false)
        if (weixinGifMode) {
            // The GIF is built from imageUrl, with createImage supplying its thumbnail.
            val emoji = UMEmoji(this, imageUrl)
            emoji.setThumb(createImage())
            ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .withMedia(emoji)
                    .share()
            return
        }

        var title: String? = intent.getStringExtra("title")
        var content: String? = intent.getStringExtra("content")
        val musicUrl = intent.getStringExtra("music_url")
        var targetUrl = intent.getStringExtra("target_url")
        val fmShare = intent.getBooleanExtra("fm_share", false)
        val fmProgramShare = intent.getBooleanExtra("fm_program_share", false)
        if (fmShare) {
            // Tags the link with the chosen channel. For example, position 1 appends
            // "&applink_channel=weixin_pengyouquan".
            targetUrl = targetUrl + "&applink_channel=" + platformKeys[position]
        }

        if (TextUtils.isEmpty(title)) {
            title = "示例应用"
        }
        // Caps content at 140 characters, so 200 characters of content keep only the first 140.
        if (TextUtils.isEmpty(content)) {
            content = "示例应用"
        } else if (content!!.length > 140) {
            content = content.substring(0, 140)
        }

        // fmShare is checked before fmProgramShare, so when both are set this text format is used.
        if (fmShare && platforms[position] == SHARE_MEDIA.SINA) {
            ShareAction(this)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(shareListener)
                    .withText(title + targetUrl + " @示例应用 《" + intent.getStringExtra("program_name") + "》")
                    .withMedia(createImage())
                    .share()
            return
        }

        if (fmProgramShare && platforms[position] == SHARE_MEDIA.SINA) {
            ShareAction(this)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(shareListener)
                    .withText(title + "-" + content + " " + targetUrl + " @示例应用")
                    .withMedia(createImage())
                    .share()
            return
        }

        // In the general case the content is the text, and a music card is attached when music_url
        // is non-empty, otherwise a web card.
        val shareAction = ShareAction(this).setPlatform(platforms[position])
                .setCallback(shareListener)
                .withText(content)
        if (!TextUtils.isEmpty(musicUrl)) {
            val music = UMusic(musicUrl)
            music.setThumb(createImage())
            music.title = title
            music.description = content
            music.setmTargetUrl(targetUrl)
            shareAction.withMedia(music)
        } else {
            val web = UMWeb(targetUrl)
            web.title = title
            web.description = content
            web.setThumb(createImage())
            shareAction.withMedia(web)
        }
        shareAction.share()
    }

    /**
     * Picks the image in order: imageUrl if it is non-empty, then imageResource if it is not -1,
     * then the bundled icon.
     */
    private fun createImage(): UMImage {
        return if (!TextUtils.isEmpty(imageUrl)) {
            UMImage(this, imageUrl)
        } else if (imageResource != -1) {
            UMImage(this, imageResource)
        } else {
            UMImage(this, R.drawable.icon)
        }
    }

    /**
     * Only onResult sets RESULT_OK, so an error or a cancel leaves the caller with the default
     * result.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(media: SHARE_MEDIA) {
        }

        override fun onResult(platform: SHARE_MEDIA) {
            ToastUtils.showToast("分享成功")
            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            ToastUtils.showToast("分享失败")
            finish()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            ToastUtils.showToast("分享取消")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results from screens the SDK launched back to it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // 从分享界面再次回到此 Activity 时关闭它
        if (firstResume) {
            firstResume = false
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the SDK instance tied to this activity once it is gone.
        UMShareAPI.get(this).release()
    }

    override fun finish() {
        // Returns early when ActivityUtils reports the activity destroyed, so a late callback or
        // resume does not finish it again.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object {

        /**
         * The order must match the first five entries of the share panel and platformKeys, because
         * one index selects from all three.
         */
        private val platforms = arrayOf(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
        private val platformKeys = arrayOf("weixin_haoyou", "weixin_pengyouquan", "weibo", "qq_haoyou", "qq_kongjian")
    }
}
