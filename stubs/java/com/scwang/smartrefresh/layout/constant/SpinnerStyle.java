// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh, JCenter only; not on Maven Central): how a header moves.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The header slides down with the content. */
    Translate
}
