/*
 * Shows one account-detail record per row: a title chosen by ACTION_TYPE (and CASH_TYPE within
 * bonuses), an amount taken from CASH_ACCOUNT, the creation time, and a state label coloured by
 * CASH_STATE. Every field arrives as a string and is parsed with toIntOrNull or toFloatOrNull, so
 * missing or non-numeric values fall into the else branches or null text. The three colours are
 * shared by all rows.
 */
package com.welnetro.rank.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.rank.R
import com.welnetro.rank.bean.RankMoneyDetail

class RankMoneyDetailAdapter : BaseQuickAdapter<RankMoneyDetail.AccountDetailsListBean, BaseViewHolder>(R.layout.recycler_view_item_rank_money_detail) {

    override fun convert(helper: BaseViewHolder,bean: RankMoneyDetail.AccountDetailsListBean?){
        // A null bean or an unparseable ACTION_TYPE reaches the else branch and gets the generic
        // title.
        when(bean?.ACTION_TYPE?.toIntOrNull()){
            0 -> helper.setText(R.id.tv_title,"知识大淘金奖金提现")
            1 -> {
                // Only CASH_TYPE 3 picks the separate title; any other or missing value uses the
                // plain bonus title.
                when(bean.CASH_TYPE?.toIntOrNull()){
                    3 -> helper.setText(R.id.tv_title,"知识大淘金奖金(补发)")
                    else -> helper.setText(R.id.tv_title,"知识大淘金奖金")
                }
            }
            2 -> helper.setText(R.id.tv_title,"S1赛季红包")
            3 -> helper.setText(R.id.tv_title,"S2赛季红包")
            4 -> {
                // Types 4 and 5 build the title around SHARED_PERSON_NAME; if it is null, the
                // title is cleared instead of showing the sentence without a name.
                bean.SHARED_PERSON_NAME?.also { name ->
                    val str = "$name 填写邀请码分红"
                    // Highlight only the person's name
                    helper.setText(R.id.tv_title,SpannableStringBuilder(str).also {
                        // The span runs from 0 to name.length, so for the name "Li" characters 0
                        // and 1 are coloured and the rest keeps the view's colour.
                        it.setSpan(ForegroundColorSpan(colorPerson),0,name.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    })
                }?:let {
                    helper.setText(R.id.tv_title,null)
                }

            }
            5 -> {
                bean.SHARED_PERSON_NAME?.also { name ->
                    val str = "$name 参与答题分红"
                    // Highlight only the person's name
                    helper.setText(R.id.tv_title,SpannableStringBuilder(str).also {
                        it.setSpan(ForegroundColorSpan(colorPerson),0,name.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    })
                }?:let {
                    helper.setText(R.id.tv_title,null)
                }
            }
            6 -> helper.setText(R.id.tv_title,"新人红包")
            else -> {
                helper.setText(R.id.tv_title,"红包")
            }
        }

        // The amount is divided by 100 as a float, so "1550" shows "15.5" and "100" shows "1.0"; a
        // missing or non-numeric value gives null text.
        helper.setText(R.id.tv_money,bean?.CASH_ACCOUNT?.toFloatOrNull()?.let { (it/100).toString() })

        helper.setText(R.id.tv_date,bean?.CREATE_TIME)

        // Each known state sets both text and colour; an unknown or missing state only clears the
        // text.
        when(bean?.CASH_STATE?.toIntOrNull()){
            0 -> {
                helper.setText(R.id.tv_state,"提现失败")
                helper.setTextColor(R.id.tv_state,colorFail)
            }
            1 -> {
                helper.setText(R.id.tv_state,"已到账")
                helper.setTextColor(R.id.tv_state,colorNormal)
            }
            2 -> {
                helper.setText(R.id.tv_state,"发放中")
                helper.setTextColor(R.id.tv_state,colorNormal)
            }
            else -> helper.setText(R.id.tv_state,null)
        }

    }

    /**
     * Parsed on first use, then reused for every row this adapter binds.
     */
    private val colorPerson by lazy {
        Color.parseColor("#734DF2")
    }

    private val colorNormal by lazy {
        Color.parseColor("#333333")
    }

    private val colorFail by lazy {
        Color.parseColor("#FF2B63")
    }

}
