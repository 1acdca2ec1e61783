package com.welnetro.wiki.bean;

/**
 * One row of the local browse history or collection. Rows are equal when their doc is equal, so a
 * revisited doc replaces its old row in a list.
 */
public class Entry {
    public Long id;
    public String doc;
    public Long time;
    public String userNick;

    public Entry() {
    }

    public Entry(Long id, String doc, Long time) {
        this.id = id;
        this.doc = doc;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Entry)) return false;
        Entry entry = (Entry) o;
        return doc != null ? doc.equals(entry.doc) : entry.doc == null;
    }

    @Override
    public int hashCode() {
        return doc != null ? doc.hashCode() : 0;
    }
}
