/*
 * Pairs a nullable view with a nullable title, both readable only through getters.
 */
package com.zalretro.common.view.fragment

import android.view.View

class Page {

    private var view: View? = null
    private var title: String? = null

    fun getView(): View? {
        return this.view
    }

    fun getTitle(): String? {
        return this.title
    }

}
