/*
 * Mutable holder for how a fragment is to be shown: whether it animates, its enter and exit
 * animation resources, whether it goes on the back stack, whether the toolbar shows, which
 * container it goes into and the transition mode. Each field has a getter, and every field except
 * mode and pages also has a setter.
 */
package com.zalretro.common.view.fragment

import com.zalretro.common.R

open class FragmentConfig {

    private var animated = false
    private var addToBackStack = false
    /**
     * Both animation resources stay -1 until set.
     */
    private var enterAnimRes = -1
    private var exitAnimRes = -1
    private var showToolbar: Boolean = true
    /**
     * Defaults to the common module's fragment_container id.
     */
    private var containerId: Int = R.id.fragment_container
    private var mode = TransitionMode.REPLACE
    val pages: List<Page>? = null

    fun setAnimated(value: Boolean) {
        this.animated = value
    }

    fun isAnimated(): Boolean {
        return this.animated
    }

    fun setEnterAnimRes(enterAnimRes: Int) {
        this.enterAnimRes = enterAnimRes
    }

    fun getEnterAnimRes(): Int {
        return this.enterAnimRes
    }

    fun setAddToBackStack(value: Boolean) {
        this.addToBackStack = value
    }

    fun setExitAnimRes(exitAnimRes: Int) {
        this.exitAnimRes = exitAnimRes
    }

    fun getExitAnimRes(): Int {
        return this.exitAnimRes
    }

    fun setShowToolbar(value: Boolean) {
        this.showToolbar = value
    }

    fun isShowToolbar(): Boolean {
        return this.showToolbar
    }

    fun setContainerId(value: Int) {
        this.containerId = value
    }

    fun getContainerId(): Int {
        return this.containerId
    }

    fun getMode(): TransitionMode? {
        return this.mode
    }

    fun isAddToBackStack(): Boolean {
        return this.addToBackStack
    }

    enum class TransitionMode {
        ADD,
        REPLACE
    }

}
