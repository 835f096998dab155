/*
 * A tappable address field that every constructor builds by inflating view_address_selector into
 * this FrameLayout and binding its children. It then applies optional XML attributes for the hint,
 * the top background and the location button's visibility. Callers set the main and secondary
 * address lines and switch between the content and a loading indicator. A tap on the inflated root
 * goes to this view's own click listener, and the location button goes to onLocationClickListener.
 */
package com.zalretro.passenger.ui.view.booking

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zalretro.common.util.TextUtils2
import com.zalretro.common.util.ViewUtils
import fr.airweb.lestaxisbleus.R.styleable as StyleableAttrs
import fr.airweb.lestaxisbleus.R

class AddressSelectorView : FrameLayout {
    private lateinit var subAddressView: TextView
    private lateinit var addressView: TextView
    private lateinit var rootAddressView: View
    private lateinit var locationButton: View
    private lateinit var loadingView: View
    private lateinit var wrapperView: View

    /**
     * Called when the location button is clicked.
     */
    var onLocationClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // Inflated with this as parent for the layout params but not attached, then added by hand.
        // bindViews must come after, because it reads rootAddressView.
        rootAddressView = LayoutInflater.from(context).inflate(R.layout.view_address_selector, this, false)
        addView(rootAddressView)
        bindViews()

        if (attrs != null) {
            val styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.AddressSelectorView)
            // These are indices into the AddressSelectorView styleable array. All values are read
            // before recycle, since the TypedArray must not be used after it.
            val hint = styledAttributes.getString(2)
            val topBackground = styledAttributes.getDrawable(1)
            // When attrs exist but lack this value, the location button defaults to shown. With no
            // attrs, its visibility is left as the layout sets it.
            val locationButtonEnabled = styledAttributes.getBoolean(0, true)
            styledAttributes.recycle()
            if (hint != null) {
                setHint(hint)
            }
            if (topBackground != null) {
                setTopBackground(topBackground)
            }
            setLocationButtonIsEnabled(locationButtonEnabled)
        }
    }

    private fun bindViews() {
        // callOnClick fires whatever OnClickListener is set on this view, so clients listen on the
        // selector rather than on its children.
        rootAddressView.setOnClickListener { callOnClick() }
        wrapperView = rootAddressView.findViewById(R.id.view_address_selector_wrapper)
        loadingView = rootAddressView.findViewById(R.id.view_address_selector_loading)
        locationButton = rootAddressView.findViewById(R.id.view_address_selector_user_location)
        // The listener is looked up at click time, so it can be set after construction. While it
        // is null, a tap does nothing.
        locationButton.setOnClickListener { view -> onLocationClickListener?.onClick(view) }
        addressView = rootAddressView.findViewById(R.id.view_address_selector_address)
        subAddressView = rootAddressView.findViewById(R.id.view_address_selector_sub_address)
    }

    fun setHint(text: String) {
        addressView.hint = text
    }

    /**
     * first fills the main line and second fills the sub line. The sub line hides when second is
     * null or empty.
     */
    fun setAddress(text: TextUtils2.SplitParts) {
        setAddressText(text.first)
        setSubAddress(text.second)
    }

    fun setSubAddress(address: String?) {
        if (address.isNullOrEmpty()) {
            subAddressView.visibility = View.GONE
        } else {
            subAddressView.text = address
            subAddressView.visibility = View.VISIBLE
        }
    }

    /**
     * With beforeComma, the text goes through TextUtils2.stripAfterComma first. Otherwise it is
     * shown as given, null included.
     */
    fun setAddressText(address: String?, beforeComma: Boolean = false) {
        addressView.text = if (beforeComma) TextUtils2.stripAfterComma(address) else address
    }

    fun setTopBackground(background: Drawable) {
        rootAddressView.background = background
    }

    fun setTopBackground(resId: Int) {
        rootAddressView.background = ContextCompat.getDrawable(context, resId)
    }

    fun setLocationButtonIsEnabled(isEnabled: Boolean) {
        ViewUtils.setVisibleOrGone(locationButton, isEnabled)
    }

    /**
     * The loading indicator and the content wrapper get opposite flags, so only one of them is
     * shown at a time.
     */
    fun setIsLoading(isLoading: Boolean) {
        ViewUtils.setVisibleOrGone(loadingView, isLoading)
        ViewUtils.setVisibleOrGone(wrapperView, !isLoading)
    }
}
