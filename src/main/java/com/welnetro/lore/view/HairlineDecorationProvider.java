/*
 * Gives every item a bottom hairline 0.5 dp thick in the c_edeeeee colour, inset 13 dp from both
 * sides, and no right line.
 */
package com.welnetro.lore.view;

import android.content.Context;

import com.welnetro.base.util.AppUtils;
import com.welnetro.lore.R;

public class HairlineDecorationProvider extends DecorationItemDecoration.EmptyDecorationProvider {

    private Context context;
    private int sideMargin;

    public HairlineDecorationProvider(Context context) {
        this.context = context;
        sideMargin = AppUtils.dpToPx(context, 13);
    }

    /**
     * A new spec is built on every call, so each offset query and each draw allocates one and
     * resolves the colour again.
     */
    @Override
    public DecorationSpec getBottomDecoration(int position) {
        return new DecorationSpec.DecorationSpecBuilder()
                .setThickness(AppUtils.dpToPx(context, 0.5f))
                .setOffsets(sideMargin, sideMargin)
                .setColor(context.getResources().getColor(R.color.c_edeeeee))
                .build();
    }
}
