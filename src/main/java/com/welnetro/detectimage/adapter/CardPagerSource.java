/*
 * Lets a card pager read the shared base elevation, each position's card and the page count.
 */
package com.welnetro.detectimage.adapter;

import android.support.v7.widget.CardView;

public interface CardPagerSource {

    float getElevation();

    CardView getCardView(int position);

    int getCount();
}
