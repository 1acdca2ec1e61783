/*
 * Has the same shape as TodayData, with a title, one major event and a list of minor events, but
 * keeps the fields private behind getters and setters and is not Serializable. The list setter
 * stores the caller's reference, so later changes to that list show through.
 */
package com.welnetro.wiki.bean;

import java.util.List;

public class Value {
    private String title;
    private TodayItemData majorEvent;
    private List<TodayItemData> normarlEvents;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TodayItemData getMajorEvent() {
        return majorEvent;
    }

    public void setMajorEvent(TodayItemData majorEvent) {
        this.majorEvent = majorEvent;
    }

    public List<TodayItemData> getNormarlEvents() {
        return normarlEvents;
    }

    public void setNormarlEvents(List<TodayItemData> normarlEvents) {
        this.normarlEvents = normarlEvents;
    }
}
