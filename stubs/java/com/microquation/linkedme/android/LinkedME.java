// Stand-in for the LinkedME deep-link SDK (vendor jar; not on Maven Central): plain, no link service behind it.
package com.microquation.linkedme.android;

/** Keeps the immediate-jump flag; with no link service no deep link ever arrives. */
public class LinkedME {

    private static LinkedME linkedME;

    private boolean immediate = true;

    public static synchronized LinkedME getInstance() {
        if (linkedME == null) {
            linkedME = new LinkedME();
        }
        return linkedME;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }
}
