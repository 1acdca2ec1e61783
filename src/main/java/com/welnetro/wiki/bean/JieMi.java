package com.welnetro.wiki.bean;

import java.util.List;

/**
 * A page of the JieMi article list.
 */
public class JieMi {
    private List<JieMiResult> result;

    public List<JieMiResult> getResult() {
        return result;
    }
}
