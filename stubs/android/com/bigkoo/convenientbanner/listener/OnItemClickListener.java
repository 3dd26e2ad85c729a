/*
 * Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner.listener): the
 * ConvenientBanner library is not served by any registry here. Told the position of a tapped page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
