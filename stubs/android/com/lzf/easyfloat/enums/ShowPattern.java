/*
 * Stand-in for EasyFloat's ShowPattern (com.lzf.easyfloat.enums): EasyFloat is not served by any
 * registry here. Only the pattern the app uses; its floats always belong to one activity.
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY
}
