/*
 * Picks bottom gaps by adapter position: 5 dp after item 0, none after items 1 and 2, and 8 dp
 * after every later item. All use the c_edeeeee colour, and there is no right line.
 */
package com.welnetro.lore.view;

import android.content.Context;

import com.welnetro.base.util.AppUtils;
import com.welnetro.lore.R;

public class PositionSpacingDecorationProvider extends DecorationItemDecoration.EmptyDecorationProvider {

    private Context context;
    private int spacing;

    public PositionSpacingDecorationProvider(Context context) {
        this.context = context;
        spacing = AppUtils.dpToPx(context, 13);
    }

    @Override
    public DecorationSpec getBottomDecoration(int position) {
        if (position ==0){
            return new DecorationSpec.DecorationSpecBuilder()
                    .setThickness(AppUtils.dpToPx(context,5))
                    .setColor(context.getResources().getColor(R.color.c_edeeeee))
                    .build();
        }else if (position == 1||position==2){
            // Items 1 and 2 get a zero-thickness spec rather than null, so no gap is reserved and
            // the drawn band has no height.
            return new DecorationSpec.DecorationSpecBuilder()
                    .setThickness(AppUtils.dpToPx(context,0))
                    .setColor(context.getResources().getColor(R.color.c_edeeeee))
                    .build();
        }else{
            // Every other position, including a negative one, falls here.
            return new DecorationSpec.DecorationSpecBuilder()
                    .setThickness(AppUtils.dpToPx(context,8))
                    .setColor(context.getResources().getColor(R.color.c_edeeeee))
                    .build();
        }
    }
}
