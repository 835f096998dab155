/*
 * Lists every required permission with whether it is granted and asks for a missing one when
 * tapped. The list is rebuilt on resume, after each grant and after each request's callback. As
 * soon as nothing is missing, the app restarts from the splash screen and this activity closes.
 */
package com.zalretro.passenger.ui.fragment.error

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.zalretro.common.model.Permission
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.PermissionConfig
import com.zalretro.passenger.controller.permission.PermissionListAdapter
import com.zalretro.passenger.controller.permission.PermissionViewHolder
import com.zalretro.passenger.permission.PermissionState
import com.zalretro.passenger.permission.PermissionType
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.AppBuildInfo
import fr.airweb.lestaxisbleus.R

/**
 * Lists the permissions the app needs; a tap on a missing one asks for it.
 * Once all are granted the app starts again from the splash screen.
 */
class PermissionsFragment : BasePassengerFragment() {

    private val clickListener = object : PermissionViewHolder.PermissionClickListener {
        override fun onPermissionClick(permissionState: PermissionState?) {
            // The type inside the state is what gets requested. Whatever the outcome, refresh
            // rebuilds the list.
            permissionState?.let { requestPermission(it.type.type) { refresh() } }
        }
    }

    /**
     * The adapter is built on first use, when the activity exists. Thread safety is not needed
     * because it is only touched from UI callbacks.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { PermissionListAdapter(activity, clickListener) }

    override val title: String
        get() = getString(R.string.missing_perms_title)

    override val layoutId: Int
        get() = R.layout.fragment_recycler_only

    override fun onPrepareView(savedInstanceState: Bundle?) {
        super.onPrepareView(savedInstanceState)
        val list = findRecyclerView(R.id.recycler_view)
        list?.layoutManager = LinearLayoutManager(activity)
        list?.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onPermissionGranted(permission: Permission, requestCode: Int) {
        refresh()
    }

    /**
     * Restart takes priority over drawing: once missing is empty, the list is not updated.
     */
    private fun refresh() {
        val missing = AppBuildInfo.missingPermissions()
        if (missing.isEmpty()) {
            SplytApplication.getInstance().openSplash()
            finishActivity()
            return
        }
        // Rows follow the order of PermissionType and cover only the required types. For example,
        // if two types are required and one is missing, two rows appear and one is marked granted.
        adapter.setItems(PermissionType.values()
                .filter { it.type in PermissionConfig.REQUIRED_PERMISSIONS_TYPE }
                .map { PermissionState(it, it.type !in missing) })
    }
}
