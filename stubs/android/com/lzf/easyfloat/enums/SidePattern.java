/*
 * Stand-in for EasyFloat's SidePattern (com.lzf.easyfloat.enums): EasyFloat is not served by any
 * registry here. Only the value the app passes; the stand-in's floats are not draggable, so it is kept
 * but has no effect.
 */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    RESULT_HORIZONTAL
}
