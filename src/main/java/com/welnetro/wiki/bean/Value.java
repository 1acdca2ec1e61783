package com.welnetro.wiki.bean;

import java.util.List;

/**
 * Getter and setter form of the same title and event data. getNormarlEvents returns the stored
 * list itself, so changes made through it reach this object.
 */
public class Value {
    private String title;
    private MajorEvent majorEvent;
    private List<NormarlEvents> normarlEvents;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MajorEvent getMajorEvent() {
        return majorEvent;
    }

    public void setMajorEvent(MajorEvent majorEvent) {
        this.majorEvent = majorEvent;
    }

    public List<NormarlEvents> getNormarlEvents() {
        return normarlEvents;
    }

    public void setNormarlEvents(List<NormarlEvents> normarlEvents) {
        this.normarlEvents = normarlEvents;
    }
}
