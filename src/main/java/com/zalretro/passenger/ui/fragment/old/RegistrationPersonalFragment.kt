/*
 * Collects first name, last name and an optional profile photo during registration, then sends
 * them in one profile update. Setup wires the views, attaches length validators to both name
 * fields and registers them with a SubmitButtonController that gates the next button. It then
 * pre-fills the form from the host activity's RegistrationPrePop. Photos from the camera, the
 * gallery or the pre-fill data end up in photoFile plus a square-cropped bitmap in the image view.
 * A three-value PhotoState decides which ViewFlipper child is shown and whether the cancel button
 * appears.
 */
package com.zalretro.passenger.ui.fragment.old

import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ViewFlipper
import com.zalretro.common.validation.EditTextLengthValidator
import com.zalretro.common.validation.button.SubmitButtonController
import com.zalretro.common.model.Permission
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.edittext.SplytEditText
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.controller.account.PhotoCompressionController
import com.zalretro.passenger.controller.account.ProfileUpdateController
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest
import com.zalretro.passenger.model.TempFile
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.ui.activity.old.OldRegistrationActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PhotoUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R
import java.io.File
import java.io.IOException

class RegistrationPersonalFragment : BasePassengerFragment() {

    // The currently selected photo image.
    private var photoFile: File? = null

    /**
     * Starts at NO_PHOTO, so setPhotoState(NO_PHOTO) does nothing until another state has been
     * set; setup never switches the flipper itself.
     */
    private var photoState = PhotoState.NO_PHOTO

    private lateinit var formValidator: SubmitButtonController

    private lateinit var photoFlipper: ViewFlipper
    private lateinit var noPhotoView: View
    private lateinit var nextButton: Button
    private lateinit var cameraButton: ImageButton
    private lateinit var galleryButton: ImageButton
    private lateinit var cancelButton: FloatingActionButton
    private lateinit var firstNameText: ValidationEditText
    private lateinit var lastNameText: ValidationEditText
    private lateinit var firstNameRow: View
    private lateinit var lastNameRow: View
    private lateinit var profileImageView: UserPhotoImageView

    /**
     * Each value maps to one flipper child: layout_no_photo, layout_select_photo or layout_photo.
     */
    enum class PhotoState {
        NO_PHOTO, SELECT_PHOTO, PHOTO
    }

    override val title: String get() = getString(R.string.registration_personal_title).orEmpty()

    override val isFullscreen: Boolean get() = true

    override val layoutId: Int get() = R.layout.old_fragment_registration_personal

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_register_personal)
    }

    override fun notifyDelegatesInit(savedState: Bundle?) {
        super.notifyDelegatesInit(savedState)

        // Each lookup uses as? with !!, so a missing id or a view of another type throws during
        // setup.
        photoFlipper = (rootView.findViewById<View>(R.id.personal_photo_flipper) as? ViewFlipper)!!
        noPhotoView = rootView.findViewById<View>(R.id.view_no_photo)!!
        cancelButton = (rootView.findViewById<View>(R.id.profile_photo_cancel) as? FloatingActionButton)!!
        nextButton = rootView.findViewById(R.id.registration_button_next)!!
        cameraButton = (rootView.findViewById<View>(R.id.button_camera) as? ImageButton)!!
        galleryButton = (rootView.findViewById<View>(R.id.button_gallery) as? ImageButton)!!
        firstNameText = (rootView.findViewById<View>(R.id.registration_text_first_name) as? ValidationEditText)!!
        lastNameText = (rootView.findViewById<View>(R.id.registration_text_last_name) as? ValidationEditText)!!
        firstNameRow = rootView.findViewById<View>(R.id.row_name)!!
        lastNameRow = rootView.findViewById<View>(R.id.row_surname)!!

        profileImageView = (rootView.findViewById<View>(R.id.profile_photo) as? UserPhotoImageView)!!

        firstNameText.setBackgroundActiveView(firstNameRow)
        lastNameText.setBackgroundActiveView(lastNameRow)

        photoFlipper.inAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in)
        photoFlipper.outAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out)

        noPhotoView.setOnClickListener(noPhotoClickListener)
        // Tapping the placeholder or an existing photo both open the picker layout, so a chosen
        // photo can be replaced.
        profileImageView.setOnClickListener(noPhotoClickListener)

        // Returns to PHOTO if a file was already chosen, else to NO_PHOTO. For example, tapping a
        // shown photo and then cancel keeps that photo on screen.
        cancelButton.setOnClickListener(
            View.OnClickListener { setPhotoState(if (photoFile == null) PhotoState.NO_PHOTO else PhotoState.PHOTO) }
        )

        nextButton.setOnClickListener(nextClickListener)
        cameraButton.setOnClickListener(pickerClickListener)
        galleryButton.setOnClickListener(pickerClickListener)

        // Both fields share one NameRules instance: required, and at least 2 characters long, so a
        // one-letter name fails.
        firstNameText.setTextValidator(EditTextLengthValidator(firstNameText, nameRules))
        lastNameText.setTextValidator(EditTextLengthValidator(lastNameText, nameRules))

        // The controller watches both fields, and its updateButton result decides whether the next
        // click sends anything.
        formValidator = SubmitButtonController(activity, nextButton)
        formValidator.addEditText(firstNameText)
        formValidator.addEditText(lastNameText)

        // Runs after the validators and the form controller are attached, so any pre-filled text
        // is set on fully wired fields.
        populateFields()
    }

    /**
     * Same handling as the gender step: with OldRegistrationActivity as host and no skip, it calls
     * getSensorManager and consumes the press.
     */
    override fun onBackPressed(skipStepBack: Boolean): Boolean {
        if (!skipStepBack) {
            if (activity is OldRegistrationActivity) {
                (activity as OldRegistrationActivity).getSensorManager()
                return true
            }
        }
        return super.onBackPressed(skipStepBack)
    }

    private fun populateFields() {
        var prePop: RegistrationPrePop? = null

        if (activity is OldRegistrationActivity) {
            // The host's setupNavigation supplies the pre-fill data; with another host or a null
            // result, the fields stay empty.
            prePop = (activity as OldRegistrationActivity).setupNavigation()
        }

        if (prePop != null) {
            firstNameText.setText(prePop.firstName)
            lastNameText.setText(prePop.lastName)

            // If prepop data includes image, compress and show it to the user.
            val profileImagePath = prePop.profileImagePath
            // A null or empty path skips the photo; otherwise the file is handed to
            // PhotoCompressionController, and only a returned bitmap is shown.
            if (profileImagePath != null && profileImagePath.isNotEmpty()) {
                val imageFile = File(profileImagePath)
                PhotoCompressionController(activity,
                    object : PhotoCompressionController.CompressionListener {
                        override fun onCompressed(imageWrapper: PhotoUtils.PhotoResult?) {
                            // Without a bitmap the result is dropped and photoFile keeps its old
                            // value; with one, the photo is shown first and photoFile is then set
                            // from the result.
                            imageWrapper?.bitmap?.let {
                                showPhoto(it)
                                photoFile = imageWrapper.file
                            }
                        }

                        // A failed compression leaves the form without a pre-filled photo and
                        // still usable.
                        override fun onCompressionFailed(e: Throwable?) {
                            // Do nothing.
                        }
                    }).compressPhoto(imageFile)
            }
        }
    }

    class NameRules : EditTextLengthValidator.EditTextRules {

        override fun isRequired(editText: SplytEditText): Boolean = true

        override fun getMinLength(editText: SplytEditText): Int = 2
    }

    private val nameRules = NameRules()

    /**
     * Only success is overridden, so failures fall to the base Listener's handling.
     */
    private val registrationListener = object : UpdateProfileRequest.Listener() {
        // If update is successful go to next registration step.
        override fun onSuccess(request: UpdateProfileRequest, data: UpdateProfileRequest.ResponseData?) {
            if (activity is OldRegistrationActivity) {
                (activity as OldRegistrationActivity).showStandardDialog()
            }
        }
    }

    /**
     * Click listener for the next button.
     */
    private val nextClickListener = View.OnClickListener {
        // When updateButton returns false, no request is built or sent.
        if (formValidator.updateButton()) {
            val file = photoFile
            if (file != null && !file.exists()) {
                // A missing file is still sent with the request.
            }

            // Names go out exactly as typed, without trimming; a picture is attached only when
            // photoFile is set, wrapped in TempFile.
            val parameters = UpdateProfileRequest.Parameters()
            parameters.firstName = firstNameText.text.toString()
            parameters.lastName = lastNameText.text.toString()
            if (file != null) {
                parameters.profilePicture = TempFile(file)
            }

            ProfileUpdateController(activity, registrationListener).updateProfile(parameters)
        }
    }

    /**
     * Click listener for photo picking buttons.
     */
    private val pickerClickListener = View.OnClickListener { view ->
        try {
            // Buttons are matched by identity. The camera path first requests the CAMERA
            // permission, and onPermissionGranted below also opens the camera when that grant
            // arrives. The gallery opens directly.
            if (view === cameraButton) {
                AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_camera)
                requestPermission(Permission.CAMERA) { pickFromCamera() }
            } else if (view === galleryButton) {
                AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_gallery)
                pickFromGallery()
            }
        } catch (e: IOException) {
            // Only IOException is caught, and it is just logged; the photo state is left
            // unchanged.
            Logger.log("Failed to select image.", e)
        }
    }

    /**
     * Click listener for the "no photo" view and the profile photo.
     */
    private val noPhotoClickListener = View.OnClickListener { setPhotoState(PhotoState.SELECT_PHOTO) }

    /**
     * Start the photo selection process.
     */
    private fun pickFromGallery() =
            PhotoUtils.startPhotoIntent(PhotoUtils.PhotoSource.GALLERY, getHostActivity2()!!, compressCallback)

    /**
     * Open the camera and take a picture.
     */
    private fun pickFromCamera() =
            PhotoUtils.startPhotoIntent(PhotoUtils.PhotoSource.CAMERA, getHostActivity2()!!, compressCallback)

    /**
     * Any permission other than CAMERA is ignored.
     */
    override fun onPermissionGranted(permission: Permission, requestCode: Int) {
        if (permission == Permission.CAMERA) {
            pickFromCamera()
        }
    }

    /**
     * Photo selection callback. This is called when a photo has been selected be it from the gallery or
     * camera.
     */
    private val compressCallback = object : PhotoUtils.PhotoCallback {
        override fun onPhotoProcessed(compressImageWrapper: PhotoUtils.PhotoResult) {
            // photoFile is set before the bitmap check, so a result that has a file but no bitmap
            // is still uploaded, while the view keeps its previous state.
            photoFile = compressImageWrapper.file

            compressImageWrapper.bitmap?.let {
                // Both Exception and OutOfMemoryError from building the thumbnail are logged;
                // photoFile stays set even if showing the photo fails.
                try {
                    showPhoto(it)
                } catch (e1: Exception) {
                    // Error creating user photo thumb
                    Logger.log("Out of memory error when trying to create user profile photo thumbnail.", e1)
                } catch (e1: OutOfMemoryError) {
                    Logger.log("Out of memory error when trying to create user profile photo thumbnail.", e1)
                }
            }
        }
    }

    private fun showPhoto(bitmap: Bitmap) {
        // The bitmap is cropped to a square before display, then the view switches to the PHOTO
        // layout.
        profileImageView.setBitmap(PhotoUtils.cropToSquare(bitmap))
        setPhotoState(PhotoState.PHOTO)
    }

    /**
     * Switch the photo flipper to the layout of the given state.
     *
     * @param state the state to show.
     */
    private fun setPhotoState(state: PhotoState) {
        // A call with the current state returns early, leaving the flipper and the cancel button
        // untouched.
        if (photoState != state) {
            photoState = state

            val showCancelButton = state == PhotoState.SELECT_PHOTO

            var layout: View? = null
            when (state) {
                RegistrationPersonalFragment.PhotoState.SELECT_PHOTO -> {
                    layout = rootView.findViewById(R.id.layout_select_photo)
                }
                RegistrationPersonalFragment.PhotoState.NO_PHOTO -> {
                    layout = rootView.findViewById(R.id.layout_no_photo)
                }
                RegistrationPersonalFragment.PhotoState.PHOTO -> {
                    layout = rootView.findViewById(R.id.layout_photo)
                }
            }

            // If a layout id is not found, the flipper keeps its child, but the cancel button
            // visibility is still updated below.
            if (layout != null) {
                photoFlipper.displayedChild = photoFlipper.indexOfChild(layout)
            }

            // The cancel button shows only in SELECT_PHOTO and is gone in both other states.
            ViewUtils.setVisibleOrGone(cancelButton, showCancelButton)
        }
    }

}
