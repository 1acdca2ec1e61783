package com.welnetro.base.view;

/**
 * The grid gaps of GridDividerDecoration under the name part of the callers use.
 */
public class SpacingItemDecoration extends GridDividerDecoration {

    public SpacingItemDecoration(int spacing, int color) {
        super(spacing, color);
    }
}
