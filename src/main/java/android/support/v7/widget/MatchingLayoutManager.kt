package android.support.v7.widget

import android.content.Context

/**
 * Layout manager of the matching cards (MatchingRecyclerView): a linear one, scrolled by the snap helper.
 */
class MatchingLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
