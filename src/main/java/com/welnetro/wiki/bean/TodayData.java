/*
 * Serializable holder for one day's list: one major event, a list of minor events and a title.
 */
package com.welnetro.wiki.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 历史上的今天列表
 */
public class TodayData implements Serializable {
    public TodayItemData majorEvent;//大事件
    public List<TodayItemData> normarlEvents;//小事件
    public String title;
}
