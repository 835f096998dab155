/*
 * Base RecyclerView holder whose second constructor inflates the row layout without attaching it
 * to the parent; subclasses override bind, which does nothing by default.
 */
package com.zalretro.common.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class BaseViewHolder<T> : RecyclerView.ViewHolder {
    constructor(view: View) : super(view)

    constructor(context: Context, layoutId: Int, parent: ViewGroup?) : this(LayoutInflater.from(context).inflate(layoutId, parent, false))

    open fun bind(item: T) {}
}
