/*
 * A case-insensitive substring filter over a list that a callback supplies. performFiltering
 * builds the matching sublist from the callback's items and text, and publishResults hands it back
 * to the same callback along with the typed text.
 */
package com.zalretro.passenger.ui.view.registration

import android.widget.Filter
import java.util.Locale

/**
 * Filters the callback's items, keeping those whose text contains the typed constraint.
 */
abstract class ListFilter<T>(private val callback: ListFilterCallback<T>) : Filter() {

    interface ListFilterCallback<T> {
        fun convertResultToString(item: T): String
        fun publishResults(constraint: CharSequence, items: List<T>)
        fun getItems(): List<T>
    }

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        // Trims and lowercases in the default locale: " Fr " becomes "fr", which matches an item
        // whose text is "France". A null or blank constraint keeps every item.
        val query = constraint?.toString()?.trim()?.lowercase(Locale.getDefault()) ?: ""
        val items = callback.getItems().filter {
            query.isEmpty() || callback.convertResultToString(it).lowercase(Locale.getDefault()).contains(query)
        }
        return FilterResults().apply {
            values = items
            count = items.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        // A null constraint is passed on as an empty string and missing values as an empty list,
        // so the callback always gets non-null arguments.
        callback.publishResults(constraint ?: "", results.values as? List<T> ?: emptyList())
    }

    @Suppress("UNCHECKED_CAST")
    override fun convertResultToString(resultValue: Any?): CharSequence =
        (resultValue as? T)?.let { callback.convertResultToString(it) } ?: ""
}
