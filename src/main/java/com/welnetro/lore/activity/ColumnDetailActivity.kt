package com.welnetro.lore.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.h
import com.google.gson.reflect.TypeToken
import com.welnetro.base.service.UserService
import com.welnetro.base.util.VolleyUtils
import com.welnetro.lore.bean.FeedBean

/**
 * 专栏详情页面<br></br>
 */
class ColumnDetailActivity
{

    // Resolved through ARouter on first access; the cast throws if the route yields no
    // UserService.
    val userService: UserService by lazy {
        ARouter.getInstance()
                .build("/app/UserService")
                .navigation() as UserService
    }

    /**
     * 填充数据
     */
    internal class ColumnEventFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            // A null bean or id gives the text "null" here, while name and title fall back to
            // empty.
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnReportFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnTrackFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnStatsFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnInfoFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 请求队列
     */
    private object RequestQueueProvider : () -> h? {
        /**
         * Hands back whatever queue VolleyUtils holds at call time, which may be null.
         */
        override fun invoke(): h? = VolleyUtils.requestQueue
    }

    /**
     * FeedBean.DataBean列表的Gson类型
     */
    class ColumnFeedTypeToken : TypeToken<List<FeedBean.DataBean>>()

    /**
     * FeedBean.DataBean列表的Gson类型
     */
    class FeedListTypeToken : TypeToken<List<FeedBean.DataBean>>()
}
