/*
 * Names the keys for values passed between screens; each constant's value equals its own name.
 */
package com.selmeria.base

object RouteConstant {
    const val TYPE = "TYPE"
    const val TITLE = "TITLE"
    const val NAME = "NAME"
    const val URL = "URL"
    const val DATA = "DATA"
    const val POS = "POS"

    const val ID = "ID"
    const val LAT_LNG = "LAT_LNG"

    const val ADDRESS = "ADDRESS"

    const val ADDRESS_DTO = "ADDRESS_DTO"

    const val ORDER_NO = "ORDER_NO"

    const val USER_ORDER_STATUS = "USER_ORDER_STATUS"
}
