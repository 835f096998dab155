/*
 * Hosts either a list of promo codes or the free rides screen, chosen by args that launch attaches
 * to the intent. onCreate reads them after super.onCreate and shows one fragment for the state.
 * Without args it returns early, leaving data unset and no fragment shown. New intents delivered
 * to a running instance are forwarded to the list fragment when that fragment is showing.
 */
package com.zalretro.passenger.ui.activity.promocode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.ResourceIds
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.promo.PromoCode
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.promocode.FreeRidesFragment
import com.zalretro.passenger.ui.fragment.promocode.PromoCodeListFragment
import fr.airweb.lestaxisbleus.R

class PromoCodeListActivity : BaseActivity() {

    /**
     * Set only when args are present; createFragment reads its codes only for the list state.
     */
    private lateinit var data: PromoCodeListArgs

    override fun getLayoutResId(): Int =
        R.layout.activity_generic_fragment_toolbar

    override fun usesStatusBarColor(): Boolean =
        true

    override fun shouldShowUpButton(): Boolean =
        true

    override fun getStatusBarColorRes(): Int =
        R.color.address_search_statusbar

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val result = getResult<PromoCodeListArgs>()

        // Early return leaves data uninitialised and shows no fragment.
        if (result == null) {
            return
        }

        data = result
        showState(data.state)
    }

    fun showState(state: PromoCodeListState) {
        // Each call builds a fresh fragment for the state.
        showFragmentWith(createFragment(state))
    }

    private fun createFragment(state: PromoCodeListState): BasePassengerFragment {
        return when (state) {
            PromoCodeListActivity.PromoCodeListState.STATE_LIST_OF_CODES -> {
                val listData = PromoCodeListFragment.PromoCodeListData()
                val codeList = listData.promoCodes
                // Codes are appended to the fragment's data; e.g. three codes passed to launch
                // give three added entries.
                codeList.addAll(data.codes)
                PromoCodeListFragment().apply {
                    putItemArgument(listData)
                }
            }
            PromoCodeListActivity.PromoCodeListState.STATE_GET_FREE_RIDES -> {
                // Free rides needs no codes, so data.codes is not read here.
                FreeRidesFragment()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads return this new intent; the safe cast skips
        // forwarding when the container holds a different fragment, such as FreeRidesFragment.
        setIntent(intent)
        (fragmentManager.findFragmentById(ResourceIds.ViewIds.fragment_container) as? PromoCodeListFragment)?.onPromoCodeAdded(intent)
    }

    enum class PromoCodeListState {
        STATE_LIST_OF_CODES, STATE_GET_FREE_RIDES
    }

    private class PromoCodeListArgs(val state: PromoCodeListState, val codes: List<PromoCode>)

    companion object {
        /**
         * listOfCodes defaults to empty, which is what the free-rides launch from
         * PromoCodeActivity relies on.
         */
        fun launch(context: Context, state: PromoCodeListState, listOfCodes: List<PromoCode> = emptyList()) {
            // The intent passes through ViewUtils.addNewTaskFlags before the args are attached.
            val intent = ViewUtils.addNewTaskFlags(Intent(context, PromoCodeListActivity::class.java))
            SharedObjectHelper.putSharedObject(intent, PromoCodeListArgs(state, listOfCodes))
            context.startActivity(intent)
        }
    }
}
