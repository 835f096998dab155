/*
 * Gathers the common module's resource ids under nested objects by kind, each entry copying the
 * matching value of the package's R class so the ids can be used under these names. Styleable
 * attribute sets come as an array followed by the index of each attribute in it, read together
 * through a TypedArray.
 */
package com.zalretro.common

/**
 * The resources of the common views, by the names they use.
 */
object ResourceIds {

    /**
     * Ids of views in the common layouts, among them the toolbar, its two title views and the
     * switcher holding them.
     */
    object ViewIds {
        const val fragment_container = R.id.fragment_container
        const val toolbar = R.id.toolbar
        const val view_toolbar = R.id.view_toolbar
        const val toolbar_title_a = R.id.toolbar_title_a
        const val toolbar_title_b = R.id.toolbar_title_b
        const val toolbar_title_switcher = R.id.toolbar_title_switcher
        const val drawer_layout = R.id.drawer_layout
    }

    /**
     * Layout resource of the toolbar view, to be inflated by that id.
     */
    object LayoutIds {
        const val view_toolbar = R.layout.view_toolbar
    }

    /**
     * Each group pairs a styleable array with the indexes of its attributes; an index only means
     * something in a TypedArray obtained with that same array, e.g.
     * getColor(CircleProgressView_cpv_dot_color, default).
     */
    object StyleIds {
        /**
         * A plain val rather than const because the styleable is an IntArray, and Kotlin allows
         * const only for primitives and strings.
         */
        val CircleProgressView = R.styleable.CircleProgressView
        const val CircleProgressView_cpv_baked_gradient = R.styleable.CircleProgressView_cpv_baked_gradient
        const val CircleProgressView_cpv_dot_color = R.styleable.CircleProgressView_cpv_dot_color
        const val CircleProgressView_cpv_dot_cycle_duration = R.styleable.CircleProgressView_cpv_dot_cycle_duration
        const val CircleProgressView_cpv_dot_padding = R.styleable.CircleProgressView_cpv_dot_padding
        const val CircleProgressView_cpv_dot_radius = R.styleable.CircleProgressView_cpv_dot_radius
        const val CircleProgressView_cpv_initial_value = R.styleable.CircleProgressView_cpv_initial_value
        const val CircleProgressView_cpv_show_dot = R.styleable.CircleProgressView_cpv_show_dot
        const val CircleProgressView_cpv_track_color = R.styleable.CircleProgressView_cpv_track_color
        const val CircleProgressView_cpv_track_width = R.styleable.CircleProgressView_cpv_track_width
        val PageDotView = R.styleable.PageDotView
        const val PageDotView_pdv_dot_colour = R.styleable.PageDotView_pdv_dot_colour
        const val PageDotView_pdv_dot_colour_selected = R.styleable.PageDotView_pdv_dot_colour_selected
        const val PageDotView_pdv_dot_size = R.styleable.PageDotView_pdv_dot_size
        const val PageDotView_pdv_dot_size_selected = R.styleable.PageDotView_pdv_dot_size_selected
        val SplytEditText = R.styleable.SplytEditText
        const val SplytEditText_set_disable_touch = R.styleable.SplytEditText_set_disable_touch
        const val SplytEditText_set_draw_underline = R.styleable.SplytEditText_set_draw_underline
        const val SplytEditText_set_underline_colour = R.styleable.SplytEditText_set_underline_colour
        val SplytToolbar = R.styleable.SplytToolbar
        const val SplytToolbar_title_font = R.styleable.SplytToolbar_title_font
        const val SplytToolbar_title_gravity = R.styleable.SplytToolbar_title_gravity
        val ValidationEditText = R.styleable.ValidationEditText
        const val ValidationEditText_vet_show_error_dot = R.styleable.ValidationEditText_vet_show_error_dot
    }

    /**
     * A theme attribute, so its value depends on the context's theme; ThemeUtil.getColorAttr
     * resolves such a colour attribute.
     */
    object attr {
        const val colorControlNormal = R.attr.colorControlNormal
    }

    object color {
        const val label_background_active = R.color.label_background_active
        const val label_default = R.color.label_default
        const val label_default_active = R.color.label_default_active
        const val label_error = R.color.label_error
        const val label_hint_default = R.color.label_hint_default
    }

    object drawable {
        const val circle_red = R.drawable.circle_red
    }

    object integer {
        /**
         * An integer resource, read through resources.getInteger.
         */
        const val min_length_password = R.integer.min_length_password
    }
}
