/*
 * Builds placeholder views for empty lists by inflating a full-size or small empty layout and
 * setting its tv_msg text to the given message.
 */
package com.selmeria.base.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.selmeria.base.R

object EmptyUtil {

    @JvmStatic
    fun getView(context: Context,string: String):View{

        val layoutInflater = LayoutInflater.from(context)
        // Inflated without a parent, so the root's layout params from the XML are dropped and the
        // container the caller adds it to decides its size.
        val view = layoutInflater.inflate(R.layout.layout_empty,null)
        view.findViewById<TextView>(R.id.tv_msg).text = string
        return view

    }

    @JvmStatic
    fun getViewSmall(context: Context,string: String):View{

        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_empty_small,null)
        view.findViewById<TextView>(R.id.tv_msg).text = string
        return view

    }

}
