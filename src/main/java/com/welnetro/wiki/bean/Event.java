package com.welnetro.wiki.bean;

/**
 * Answer of the "history today" service; status 1 means value holds the day's events.
 */
public class Event {
    private int status;
    private Value value;

    public int getStatus() {
        return status;
    }

    public Value getValue() {
        return value;
    }
}
