/*
 * Fills a mutual-friends block inside a given frame with a plural count title and a row of faces
 * laid out from the right edge of a container. The container's tag chooses between compact and
 * regular resources for the face limit, face size and spacing. Each bind call rebuilds the row
 * from scratch, adding a "more" icon first when friends exceed the limit and then one photo per
 * shown friend. Each new face takes its id and its right margin from how many children the
 * container already holds.
 */
package com.zalretro.passenger.ui.view.matching

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zalretro.common.util.UiUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ui.view.imageview.UrlImageView
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.DrawableUtils as DrawableHelper
import fr.airweb.lestaxisbleus.R
import kotlin.math.min

class MutualFriendsView(val frame: View) {

    private val titleView = frame.findViewById(R.id.mutual_friends_title) as TextView
    private val facesContainer = frame.findViewById(R.id.mutual_friends_faces) as ViewGroup
    /**
     * Any tag other than the string "compact", including no tag, selects the regular resources.
     */
    private val compact = (facesContainer.tag as? String) == "compact"

    private val maxCount by lazy(LazyThreadSafetyMode.NONE) {
        frame.context.resources.getInteger(if (compact) R.integer.matching_faces_max_compact else R.integer.matching_faces_max)
    }
    private val itemSize by lazy(LazyThreadSafetyMode.NONE) {
        UiUtils.dimensionPixelSize(frame.context,
                if (compact) R.dimen.matching_faces_item_size_compact else R.dimen.matching_faces_item_size)
    }
    private val itemDistance by lazy(LazyThreadSafetyMode.NONE) {
        UiUtils.dimensionPixelSize(frame.context,
                if (compact) R.dimen.matching_faces_distance_compact else R.dimen.matching_faces_distance)
    }

    private val faceIds by lazy(LazyThreadSafetyMode.NONE) {
        intArrayOf(R.id.mutual_1, R.id.mutual_2, R.id.mutual_3, R.id.mutual_4, R.id.mutual_5,
                R.id.mutual_6, R.id.mutual_7, R.id.mutual_8, R.id.mutual_9, R.id.mutual_10,
                R.id.mutual_11)
    }

    // Faces are stacked from the right edge, each shifted by one item plus spacing
    private fun createFaceView(): UrlImageView {
        with (UserPhotoImageView(facesContainer.context)) {
            borderColor = android.R.color.white
            borderWidth = R.dimen.matching_faces_item_border
            // Ids are picked by the current child count, so the more icon plus the photos must
            // number eleven or fewer.
            id = faceIds[facesContainer.childCount]
            layoutParams = FrameLayout.LayoutParams(itemSize, itemSize, Gravity.END)
                .apply {
                    // With an item size of 40 and spacing of 8, the third face added, with two
                    // children already present, gets a right margin of 96.
                    rightMargin = facesContainer.childCount * (itemSize + itemDistance)
                }
            facesContainer.addView(this)
            return this
        }
    }

    fun bind(ride: RideMatch?) {
        val friends = ride?.mutualFriends
        val count = friends?.total ?: 0
        // A null ride, missing friends or a zero total hides the whole frame and leaves the
        // previous title and faces in place.
        val visible = count > 0
        UiUtils.setVisible(frame, visible)
        if (visible) {
            titleView.text = SplytApplication.instance.resources.getQuantityString(
                R.plurals.booking_splyt_match_shared_mutual_friends, count, count)
            facesContainer.removeAllViews()
            val jsplytFacebookFriends = friends?.getFriends()
            if (jsplytFacebookFriends != null) {
                // This view is added first, so the more icon sits at the right edge and the photos
                // follow to its left. For example, with a limit of 4 and 7 friends, the row holds
                // the icon and four photos.
                if (count > maxCount) {
                    createFaceView().apply {
                        val borderWidth = UiUtils.dimenPx(R.dimen.matching_faces_item_border)
                        setPadding(borderWidth, borderWidth, borderWidth, borderWidth)
                        setImageDrawable(DrawableHelper.loadDrawable(R.drawable.icon_match_mutual_more))
                    }
                }
                for (i in 0..min(count, maxCount) - 1) {
                    createFaceView().setDirectUrl(jsplytFacebookFriends[i].profilePhotoURL)
                }
            }
        }
    }
}
