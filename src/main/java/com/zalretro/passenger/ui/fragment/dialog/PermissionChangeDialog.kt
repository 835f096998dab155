package com.zalretro.passenger.ui.fragment.dialog

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.CarType as FeatureCarType
import com.zalretro.passenger.booking.types.PaymentType as FeaturePaymentType
import com.zalretro.passenger.booking.types.PricingType as FeaturePricingType
import com.zalretro.passenger.booking.types.TypeKind
import com.zalretro.passenger.booking.types.TypedName
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.PaymentTypeUtil
import fr.airweb.lestaxisbleus.R
import java.util.BitSet

/**
 * This class represents a dialog that shows the conflicts caused by selecting a permission.
 */
open class PermissionChangeDialog : BaseDialogFragment() {

    /**
     * Looked up from the fragment view on first access, so it must not be read before the view
     * exists. NONE skips locking, so access must stay on one thread.
     */
    private val titleInner: TextView by lazy(LazyThreadSafetyMode.NONE) {
        view.findViewById<View>(R.id.dialog_permission_change_title) as TextView
    }

    private val wrapper: ViewGroup by lazy(LazyThreadSafetyMode.NONE) {
        view.findViewById<View>(R.id.dialog_permission_change_permissions_wrapper) as ViewGroup
    }

    /** The list of conflicting items generated when selecting this bitset combination. */
    private val conflicts: MutableList<ConflictItem> = ArrayList()
    /** The permission type that was selected by the user. */
    private lateinit var selectedPermission: TypedName
    /** The current configuration of the features.
     * This bitset is passed from somewhere else so that we can compute modifications from it.
     */
    private lateinit var bitSet: BitSet

    override fun onViewReady() {
        super.onViewReady()
        // Let's get the bitset and selected permission that were passed into this fragment.

        val initialConfig = arguments.getSerializable(KEY_BITSET) as? BitSet
        val permission = arguments.getSerializable(KEY_SELECTED_PERMISSION) as? TypedName
        // If either argument is missing, the dialog closes as successful without showing
        // conflicts.
        if (initialConfig != null && permission != null) {
            // Store the data and continue computing the conflicts and changes.
            this.selectedPermission = permission
            this.bitSet = initialConfig
            updateTitle()
        } else {
            // We have no permission to change,
            // but we can validate the dialog and proceed as if everything was
            // successful.
            updatePositiveButton()
        }
    }

    /**
     * The dialog conflict title and changes are generated here. The conflicts list is generated as well.
     * Usually these steps are coherent, but they can be different in developed classes.
     */
    protected open fun updateTitle() {
        // Must run first: the title and item views are both built from the conflicts it fills.
        // When it finds none it already closes the dialog, and the loop below then has nothing to
        // add.
        resolveConflicts()
        updateNegativeButton()
        // Let's add a view for each of the conflicting items.
        for (item in conflicts) {
            setResultCallback(item)
        }
    }

    /**
     * Format the title text. This includes a summary of the
     * selected feature and various alternatives that appeared during the computations.
     */
    protected fun updateNegativeButton() {
        // First, we need to generate a summary header based on the feature that was picked.
        val title = getConflictTypeLabel(selectedPermission.innerType)
        // Then, we map the conflicts list (and filter only the relevant items).
        val items = conflicts
            .map { conflict -> conflict.alternative }
            .filterNotNull()
            .map { feature -> getConflictTypeLabel(feature.innerType) }
        // Finally, let's put everything in the title.
        val joinedFeatures = items.joinToString(" " +
            getString(R.string.feature_permissions_conflict_feature_and) + " ")
        // For example, the selected type label followed by "<alt1> and <alt2>". Conflicts without
        // an alternative add nothing here.
        titleInner.text = getString(R.string.feature_permissions_conflict_feature_text, title) +
            " " + joinedFeatures
    }

    /**
     * Compute the conflicts and generate the changed features behaviors, if any.
     */
    private fun resolveConflicts() {
        val others = getOtherKeys()
        // Starting from an empty configuration, each pair of values is checked
        // one by one for a conflict in the configuration.
        val tupleList = buildConflictPairs(others)
        // Each pair is tested alone against an otherwise empty configuration, not against the full
        // bitset.
        var dummyConfig = ChoiceConfiguration(BitSet(0))
        for (tuple in tupleList) {
            // Reset the dummy configuration for each pair.
            dummyConfig.clear()
            // A first element that is refused is recorded as a conflict, and its partner is then
            // never checked.
            if (checkPermissionConflict(dummyConfig, tuple.first)) {
                // Only if the first element fits, the second element is checked too.
                checkPermissionConflict(dummyConfig, tuple.second)
            }
        }
        // And if we have no conflicts, the dialog should reflect this too.
        if (conflicts.isEmpty()) {
            updatePositiveButton()
        }
    }

    /**
     * Get the types that are not the selected value.
     */
    private fun getOtherKeys(): List<TypedName> {
        val keys = ChoiceConfiguration.getKeysInConfiguration(bitSet)
        // Drops the selected permission so it is never paired with itself.
        return keys.filterNot { it == selectedPermission }
    }

    /**
     * This builds a list of pairs from the original list supplied.
     */
    private fun buildConflictPairs(others: List<TypedName>): List<Pair<TypedName, TypedName>> {
        val tupleList = ArrayList<Pair<TypedName, TypedName>>()
        // First, add the current pair in reverse order
        for (other in others) {
            // Inserting at index 0 puts pairs with the selected permission first, in reverse
            // order. For others [A, B] the result is [(S,B), (S,A), (A,B)]; (B,A) is skipped as
            // the reverse of (A,B). Hence n others give n + n(n-1)/2 pairs.
            tupleList.add(0, selectedPermission to other)
        }
        // Then, iterate over all the available values.
        for (element1 in others) {
            for (element2 in others) {
                // Skip over elements that are the same
                if (element1 != element2) {
                    // Do nothing if the pair already exists
                    val opposite = tupleList.find { it.first == element2 &&
                        it.second == element1 }
                    if (opposite == null) {
                        // Add the original pair
                        tupleList.add(element1 to element2)
                    }
                }
            }
        }
        return tupleList
    }

    /**
     * Check if a permission conflict exists for a given configuration.
     * If the item should be included, it is added into the configuration. Else, a conflict with
     * a possible alternative is recorded, unless one with the same alternative already exists.
     */
    private fun checkPermissionConflict(config: ChoiceConfiguration, element: TypedName): Boolean {
        if (config.checkPermission(element)) {
            // The element does not conflict in the current configuration!
            config.addToConfiguration(element)
            return true
        } else {
            // We have a conflict!
            // We have to identify if it is part of existing conflicts or if it is a new one.
            val newConflict = createConflict(config, element)
            // Conflicts are deduplicated by alternative only. Two different features with the same
            // alternative, or both with none, keep only the first entry.
            val existingItem = conflicts.find { it.alternative == newConflict.alternative }
            if (existingItem == null) {
                conflicts.add(newConflict)
            }
            return false
        }
    }

    /**
     * Create a ConflictItem after getting a potential alternative to a permission.
     */
    private fun createConflict(config: ChoiceConfiguration, element: TypedName) = ConflictItem(
        conflictFeature = element,
        alternative = findAlternativeFeature(config, element)
    )

    private fun findAlternativeFeature(
        config: ChoiceConfiguration,
        element: TypedName
    ): TypedName? = when (element.innerType) {
        // Kinds other than these three never get an alternative.
        TypeKind.CAR -> firstAllowedFeature<FeatureCarType>(config)
        TypeKind.PAYMENT -> firstAllowedFeature<FeaturePaymentType>(config)
        TypeKind.PRICING -> firstAllowedFeature<FeaturePricingType>(config)
        else -> null
    }

    private inline fun <reified T> firstAllowedFeature(config: ChoiceConfiguration): T?
        where T : Enum<T>, T : TypedName {
        // Enum declaration order decides which allowed value is offered. The value is not added to
        // the configuration.
        return enumValues<T>().firstOrNull { config.checkPermission(it) }
    }

    /**
     * Here, we add a view showing the alternative of the conflict to the wrapper.
     * If the type of the alternative cannot be determined, the dialog is closed as validated.
     */
    private fun setResultCallback(item: ConflictItem) {
        val element = item.alternative
        // The view is added before its type is known. In the else branch it stays empty while the
        // dialog closes.
        val itemView = ViewUtils.inflateView(wrapper, R.layout.view_permission,
            false) as TextView
        wrapper.addView(itemView)
        // We will generate the values accordingly to the type
        when (element?.innerType) {
            TypeKind.CAR -> {
                // These casts assume innerType always matches the enum class; any other TypedName
                // with this kind throws ClassCastException.
                val carValue = element as FeatureCarType
                itemView.setIcon(carValue.icon, true)
                val carElement = ChoiceConfiguration.getAllowedCar(carValue)
                // Falls back to the raw inner name when no allowed car or translation is found.
                itemView.text = carElement?.i18n?.name ?: carValue.innerName
            }
            TypeKind.PRICING -> {
                val toggle = element as FeaturePricingType
                itemView.setIcon(toggle.iconRes, true)
                itemView.text = SplytApplication.getInstance().getString(toggle.titleRes)
            }
            TypeKind.PAYMENT -> {
                val payment = element as FeaturePaymentType
                val paymentItem = PaymentTypeUtil.paymentMethodFor(payment)
                if (paymentItem != null) {
                    itemView.setIcon(paymentItem.icon, false)
                } else {
                    itemView.setIcon(R.drawable.icon_card_default, false)
                }
                itemView.text = getPaymentLabel(payment)
            }
            else -> {
                // If we cannot determine the item type
                // at this point, we do not want to continue,
                // since we do not know where to continue.
                // We have to do the default behavior and do not
                // block the current transition.
                updatePositiveButton()
                return
            }
        }
    }

    /**
     * The drawable goes in the top slot. isStatus picks the status icon over the plain drawable.
     */
    private fun TextView.setIcon(@DrawableRes idRes: Int, isStatus: Boolean) {
        setCompoundDrawablesWithIntrinsicBounds(null,
            if (isStatus) {
                DrawableUtils.getStatusIcon(idRes, false)
            } else {
                DrawableUtils.loadDrawable(idRes)
            }, null, null)
    }

    /**
     * Get the label string for a payment associated with this type.
     */
    private fun getPaymentLabel(payment: FeaturePaymentType): String = getString(when (payment) {
        FeaturePaymentType.ON_BOARD_CARD -> R.string.payment_pay_on_board_card
        FeaturePaymentType.ON_BOARD_CASH -> R.string.payment_pay_on_board_cash
        else -> R.string.payment_online
    }).orEmpty()

    private fun closeDialog(success: Boolean) {
        setShowsDialog(false)
        // The result callback, if any, runs before the dialog is dismissed.
        onMapStop()?.invoke(success)
        dismiss()
    }

    fun updatePositiveButton() = closeDialog(true)

    fun notifyDelegatesReady() = closeDialog(false)

    override fun onClick(v: View) {
        // Identity comparison: only the onMapStart view counts as confirmation; any other click
        // closes with false.
        if (v === onMapStart) {
            // Order: the selected item is applied, then each alternative, and finally permissions
            // are reset from the original bitset.
            applySelected()
            for (conflict in conflicts) {
                PaymentTypeUtil.applyFeature(conflict.alternative)
            }
            // Collect the types of the selected feature and of the conflicting features.
            val features = ArrayList<TypeKind>().apply {
                add(selectedPermission.innerType)
                // For example, a selected PAYMENT with one CAR conflict gives [PAYMENT, CAR].
                // Duplicate kinds are kept.
                addAll(conflicts.map { it.conflictFeature.innerType })
            }
            PaymentTypeUtil.resetPermissions(ChoiceConfiguration(bitSet), features)
            updatePositiveButton()
        } else {
            notifyDelegatesReady()
        }
    }

    protected open fun applySelected() {
        PaymentTypeUtil.applyFeature(selectedPermission)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_part_permission_change, container, true)

    /**
     * Simple data structure used internally by the resolution algorithm.
     * @property conflictFeature A feature of the configuration that conflicts.
     * @property alternative An allowed alternative for the feature, if any.
     */
    inner class ConflictItem(
        val conflictFeature: TypedName,
        val alternative: TypedName?
    )

    companion object {

        internal const val KEY_BITSET = "KEY_BITSET"
        internal const val KEY_SELECTED_PERMISSION = "KEY_SELECTED_PERMISSION"

        // BitSet and TypedName are stored as Serializable, so the base onViewReady can read them
        // back.
        fun newInstance(bitSet: BitSet, selectedPermission: TypedName): PermissionChangeDialog = PermissionChangeDialog().apply {
            val args = android.os.Bundle()
            args.putSerializable(KEY_BITSET, bitSet)
            args.putSerializable(KEY_SELECTED_PERMISSION, selectedPermission)
            this.arguments = args
        }

        /**
         * Returns the conflict type label with prefix.
         */
        fun getConflictTypeLabel(type: TypeKind?): String {
            val name = getConflictTypeName(type)
            return SplytApplication.getInstance().getString(R.string.feature_permissions_conflict_feature_type, name)
                .orEmpty()
        }

        /**
         * Returns the conflict type name from string resources.
         * @see getConflictTypeLabel
         */
        fun getConflictTypeName(type: TypeKind?): String {
            val application = SplytApplication.getInstance()
            // A null type or any unlisted kind falls back to the generic unknown name.
            val nameRes = when (type) {
                TypeKind.CAR -> R.string.feature_permissions_conflict_feature_car
                TypeKind.BOOKING -> R.string.feature_permissions_conflict_feature_booking
                TypeKind.JOURNEY -> R.string.feature_permissions_conflict_feature_journey
                TypeKind.PRICING -> R.string.feature_permissions_conflict_feature_pricing
                TypeKind.PAYMENT -> R.string.feature_permissions_conflict_feature_payment
                else -> R.string.generic_unknown
            }
            return application.getString(nameRes)
                .orEmpty()
        }
    }
}
