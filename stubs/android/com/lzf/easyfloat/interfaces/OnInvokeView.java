/*
 * Stand-in for EasyFloat's OnInvokeView (com.lzf.easyfloat.interfaces): EasyFloat is not served by any
 * registry here. Called with the float's view once it has been added.
 */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
