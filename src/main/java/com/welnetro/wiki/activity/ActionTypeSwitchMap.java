/*
 * Array indexed by ActionType ordinal: BOLD yields 1, UNORDERED yields 2, and every other constant
 * keeps Java's default 0.
 */
package com.welnetro.wiki.activity;

import com.even.mricheditor.ActionType;

// ActionType 序号到分支编号的映射
public final class ActionTypeSwitchMap {
    public static final int[] ACTION_TYPE_BRANCH = new int[ActionType.values().length];

    static {
        ACTION_TYPE_BRANCH[ActionType.BOLD.ordinal()] = 1;
        ACTION_TYPE_BRANCH[ActionType.UNORDERED.ordinal()] = 2;
    }
}
