/*
 * Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder): the
 * ConvenientBanner library is not served by any registry here. Gives the page layout and builds a
 * Holder for each inflated page.
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder<?> createHolder(View itemView);

    int getLayoutId();
}
