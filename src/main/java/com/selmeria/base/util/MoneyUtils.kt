/*
 * Does money arithmetic and formatting on decimal strings. BigDecimal handles add, subtract and
 * divide, and DecimalFormat renders the results with two decimals or grouped thousands.
 */
package com.selmeria.base.util

import android.text.TextUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object MoneyUtils {


    /**
     * 返回2位小数点的字符串
     * @param money
     * @return
     */
    fun getMoney(money: Double): String {
        // Rounds to two places, e.g. 3.456 gives "3.46".
        return String.format("%.2f", money)
    }
    /**
     * 除法运算
     * @param a 被除数
     * @param b 除数
     * @param pattern 保留几位小数，默认保留2位小数
     * @return
     */
    @JvmOverloads
    fun divide(a: String, b: String, pattern: Int = 2): String {
        val bigDecimal = BigDecimal(a)
        // The result scale is fixed to pattern digits with half-up rounding, e.g. divide("10",
        // "3") gives "3.33". A zero divisor throws ArithmeticException.
        val c = bigDecimal.divide(BigDecimal(b), pattern, RoundingMode.HALF_UP)
        return c.toString()
    }
    /**
     * 减法运算
     * @param a
     * @param b
     * @return
     */
    fun subtract(a: String, b: String): String {
        var a = a
        val bigDecimalA = BigDecimal(a)
        val bigDecimalB = BigDecimal(b)
        a = bigDecimalA.subtract(bigDecimalB).toString()
        // Pads or rounds to exactly two places, e.g. "5" minus "1.5" gives "3.50".
        val format = DecimalFormat("0.00")
        a = format.format(BigDecimal(a))
        return a
    }


    /**
     * 加法运算
     * @param a
     * @param b
     * @return
     */
    fun add(a: String, b: String): String {
        var a = a
        // Here empty or null inputs count as zero, while subtract and divide pass them to
        // BigDecimal, which throws NumberFormatException.
        if (TextUtils.isEmpty(a)) a = "0.00"
        var b = b
        if (TextUtils.isEmpty(b)) b = "0.00"
        val bigDecimalA = BigDecimal(a)
        val bigDecimalB = BigDecimal(b)
        a = bigDecimalA.add(bigDecimalB).toString()
        val format = DecimalFormat("0.00")
        a = format.format(BigDecimal(a))
        return a
    }

    /**
     * 金额千位分割，保留几位小数
     * @param sMoney
     * @param digits  保留几位小数
     * @return
     */
    fun getMoneyWithFormat(sMoney: String?, digits: Int): String {
        if (sMoney == null || sMoney.length < 1) return ""
        // Text that is not a number throws NumberFormatException.
        val money = sMoney.toDouble()
        val df: DecimalFormat
        // Zero digits drops the fraction. Otherwise the pattern is "###,##0." plus that many
        // zeros, so with digits 2, 1234567.891 formats as "1,234,567.89".
        if (digits == 0) {
            df = DecimalFormat("###,###")
        } else {
            val sb = StringBuilder("###,##0.")
            for (i in 0 until digits) {
                sb.append("0")
            }
            df = DecimalFormat(sb.toString())
        }
        return df.format(money)
    }


}
