/*
 * Shows a list of legal documents as tappable rows and opens the chosen one in a web fragment.
 * When delegates are initialised, one row is added to the list container for each entry of
 * LegalLinks.INSTANCE.documents, with a divider before each row and one after the last. Each row
 * carries its LegalPage name as a view tag. The shared click listener turns that tag back into the
 * enum and hands it to openLegalPage, which builds the page URL and shows a LegalWebFragment in
 * the host activity.
 */
package com.zalretro.passenger.ui.fragment.info

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.SplytTextView
import com.zalretro.common.view.fragment.WebFragment
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.LayoutParamsHelper
import com.zalretro.passenger.util.LegalLinks
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class LegalFragment : BasePassengerFragment() {
    override val layoutId: Int get() {
        return R.layout.fragment_legal
    }

    override val statusBarColor: Int get() {
        return android.R.color.transparent
    }

    override val title: String get() {
        return getString(R.string.about_legal_terms) ?: ""
    }

    /**
     * This runs on every resume, not only the first. That makes the toolbar transparent again
     * after returning from LegalWebFragment, which sets it to the about background colour. Hosts
     * other than AboutActivity are left alone.
     */
    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen(R.string.anl_screen_legal)

        (activity as? AboutActivity)?.setToolbarColor(android.R.color.transparent)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // With the as? cast, a missing view or one that is not a ViewGroup leaves listView null,
        // and every addView below is then skipped.
        val listView = rootView.findViewById<View>(R.id.fragment_legal_list) as? ViewGroup

        // For three documents this adds divider, row, divider, row, divider, row, and then the
        // closing divider below, giving four dividers in all.
        for (page in LegalLinks.INSTANCE.documents) {
            listView?.addView(createDivider())
            listView?.addView(createRow(page))
        }
        listView?.addView(createDivider())
    }

    private fun createDivider(): View {
        val divider = View(activity)
        divider.setBackgroundColor(ViewUtils.getColor(R.color.gray_25))
        divider.layoutParams = LayoutParamsHelper.createMatchParams(height = ViewUtils.dpToPx(1))
        return divider
    }

    private fun createRow(page: LegalPage): View {
        val activity = activity
        val container = LinearLayout(activity)
        container.layoutParams = LayoutParamsHelper.createMatchParams(
            height = ViewUtils.getDimensionPixelSize(
                activity,
                R.dimen.feedback_category_height
            )
        )
        container.setOnClickListener(pageClickListener)
        container.setBackgroundResource(R.drawable.background_about_item)
        container.gravity = Gravity.CENTER_VERTICAL
        // The constant name is stored so pageClickListener can rebuild the page with
        // LegalPage.valueOf. LegalPage does not override toString, so the two match.
        container.tag = page.toString()

        val title = SplytTextView(activity)
        title.layoutParams = LayoutParamsHelper.createWrapParams()
        title.setTextColor(
            ColorStateList.createFromXml(
                resources,
                resources.getXml(R.drawable.textcolor_about_item)
            )
        )
        title.setTextAppearance(activity, R.style.textview_about_legal)
        title.setPadding(
            ViewUtils.getDimensionPixelSize(
                activity,
                R.dimen.registration_row_padding_left
            ),
            0,
            ViewUtils.getDimensionPixelSize(
                activity,
                R.dimen.registration_row_padding_right
            ),
            0
        )
        title.text = getString(page.titleId)
        container.addView(title)
        return container
    }

    /**
     * One listener is shared by all rows, and the tag set in createRow picks the page.
     */
    private val pageClickListener =
        View.OnClickListener { v ->
            openLegalPage(
                LegalPage.valueOf(v.tag as String),
                getHostActivity2()
            )
        }

    companion object {
        fun openLegalPage(legalPage: LegalPage, activity: BaseActivity?) {
            val args = WebFragment.WebArgs()

            // Joins the base with the page path; for example, a page value of eula gives
            // <base>/legal/eula.html.
            val url = String.format(
                "%s/legal/%s.html",
                "https://content.example/static",
                legalPage.page
            )
            args.setUrl(url)
            args.setTitleId(legalPage.titleId)

            val webFragment = LegalWebFragment()
            webFragment.putSharedArgument(args)
            activity?.showFragmentWith(webFragment)
        }
    }
}
