/*
 * Collects the first name, last name and optional profile photo in the personal step of
 * registration, then sends them in an UpdateProfileRequest. The photo comes from the camera after
 * a permission request, from the gallery, or from a prefill image path. Each source compresses the
 * photo, stores the resulting file in photoFile and shows a square-cropped preview. The next
 * button reads photoFile, so whatever photo was processed last is uploaded. FormValidator gates
 * the submit on both name fields passing their length rules, and a successful update asks
 * RegistrationActivity to show its standard dialog.
 */
package com.zalretro.passenger.ui.fragment.registration

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zalretro.common.model.Permission
import com.zalretro.common.validation.EditTextLengthValidator
import com.zalretro.common.view.edittext.SplytEditText
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest
import com.zalretro.passenger.controller.account.PhotoCompressionController
import com.zalretro.passenger.controller.account.ProfileUpdateController
import com.zalretro.passenger.model.TempFile
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.view.FormValidator
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PhotoUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R
import java.io.File
import java.io.IOException

class RegistrationPersonalFragment : BasePassengerFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_registration_personal

    override val title: String
        get() = getString(R.string.registration_personal_title)

    private lateinit var nextButton: Button
    private lateinit var textFirstName: ValidationEditText
    private lateinit var textLastName: ValidationEditText
    private lateinit var profileImageView: UserPhotoImageView
    /**
     * Null until a photo is processed. Each later photo replaces it.
     */
    private var photoFile: File? = null
    private lateinit var formValidator: FormValidator

    private val nextClickListener = View.OnClickListener {
        if (formValidator.validate()) {
            if (photoFile != null) {
                if (!photoFile!!.exists()) {
                }
            }

            // Parameters are built from the current field text at click time.
            val parameters = UpdateProfileRequest.Parameters()
            parameters.firstName = textFirstName.text.toString()
            parameters.lastName = textLastName.text.toString()

            if (photoFile != null) {
                // profilePicture is set only when a photo file exists; otherwise it is left unset.
                parameters.profilePicture = TempFile(photoFile!!)
            }

            val controller = ProfileUpdateController(activity, updateProfileListener)
            controller.updateProfile(parameters)
        }
    }

    override val isFullscreen: Boolean
        get() = true

    /**
     * Only success is handled here. The dialog is shown only when the host is a
     * RegistrationActivity.
     */
    private val updateProfileListener = object : UpdateProfileRequest.Listener() {
        override fun onSuccess(request: UpdateProfileRequest, data: UpdateProfileRequest.ResponseData?) {
            (activity as? RegistrationActivity)?.showStandardDialog()
        }
    }

    /**
     * Shared by the camera and gallery paths. The file is stored even when there is no bitmap, so
     * a photo can be uploaded without a preview.
     */
    private val compressListener = object : PhotoUtils.PhotoCallback {
        override fun onPhotoProcessed(compressImageWrapper: PhotoUtils.PhotoResult) {
            photoFile = compressImageWrapper.file

            compressImageWrapper.bitmap?.let {
                try {
                    showProfileImage(it)
                } catch (e: Exception) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
                    // Either failure leaves the preview unchanged but keeps photoFile.
                    Logger.error("Out of memory error when trying to create user profile photo thumbnail.", e)
                } catch (e: OutOfMemoryError) {
                    Logger.error("Out of memory error when trying to create user profile photo thumbnail.", e)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_register_personal)
    }

    override fun notifyDelegatesInit(bundle: Bundle?) {
        super.notifyDelegatesInit(bundle)

        nextButton = rootView.findViewById<Button>(R.id.registration_button_next)!!
        // The !! throws a NullPointerException when the view is missing or has another type, so
        // the layout must contain these exact view types.
        textFirstName = (rootView.findViewById(R.id.registration_text_first_name) as? ValidationEditText)!!
        textLastName = (rootView.findViewById(R.id.registration_text_last_name) as? ValidationEditText)!!
        profileImageView = (rootView.findViewById(R.id.profile_photo) as? UserPhotoImageView)!!
        profileImageView.setOnClickListener { showPhotoSourceDialog() }
        nextButton.setOnClickListener(nextClickListener)
        textFirstName.setTextValidator(EditTextLengthValidator(textFirstName, validatorCallback))
        textLastName.setTextValidator(EditTextLengthValidator(textLastName, validatorCallback))

        // Both fields are registered, so validate() is true only when first and last name each
        // pass their length rule.
        formValidator = FormValidator(activity, nextButton,
                mutableListOf<ValidationEditText>(textFirstName, textLastName))

        populateFromRegistration()
    }

    override fun onBackPressed(secondTry: Boolean): Boolean {
        // Inside the registration flow, back shows the cancel dialog and returns true as handled.
        // In any other host, the base fragment decides.
        if (activity is RegistrationActivity) {
            // The registration activity handles going back
            (activity as RegistrationActivity).showCancelDialog()
        } else {
            return super.onBackPressed(secondTry)
        }
        return true
    }

    private fun populateFromRegistration() {
        var prefilledCredentials: RegistrationPrePop? = null

        (activity as? RegistrationActivity)?.let {
            prefilledCredentials = it.getRegistrationPrePop()
        }

        // The prefill exists only when the host is a RegistrationActivity that supplies one.
        // Otherwise the fields stay empty.
        prefilledCredentials?.let { prefill ->
            textFirstName.setText(prefill.firstName)
            textLastName.setText(prefill.lastName)

            val imagePath = prefill.profileImagePath

            // A null or empty path skips compression entirely.
            if (imagePath != null && imagePath.isNotEmpty()) {
                PhotoCompressionController(activity, object : PhotoCompressionController.CompressionListener {
                    override fun onCompressed(result: PhotoUtils.PhotoResult?) {
                        if (result != null) {
                            result.bitmap?.let { bitmap ->
                                showProfileImage(bitmap)
                                // Unlike compressListener, this path stores the file only when a
                                // bitmap was produced.
                                photoFile = result.file
                            }
                        }
                    }

                    // A compression failure leaves photoFile null, so the profile is submitted
                    // without a photo.
                    override fun onCompressionFailed(e: Throwable?) {
                        // ignored
                    }
                }).compressPhoto(File(imagePath))
            }
        }
    }

    private fun showProfileImage(bitmap: Bitmap) {
        // The bitmap is cropped to a square before display, while the uploaded file is left as
        // compressed.
        profileImageView.setBitmap(PhotoUtils.cropToSquare(bitmap))
    }

    private fun showPhotoSourceDialog() {
        DialogFactory.createPhotoEditDialog { dialog, which ->
            when (which) {
                0 -> openCamera()
                1 -> ensureArguments()
            }
        }.show(fragmentManager, DialogFactory.DialogType.PHOTO_EDIT.toString())
    }

    private fun openCamera() {
        try {
            AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_camera)
            // The camera can start both from the lambda passed here and from onPermissionGranted.
            // Both routes go through unregisterEventBus.
            requestPermission(Permission.CAMERA) { unregisterEventBus() }
        } catch (e: IOException) {
            Logger.error("Failed to select image.", e)
        }
    }

    private fun ensureArguments() {
        try {
            AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_gallery)
            // The !! throws a NullPointerException if the fragment has no host activity when the
            // gallery is chosen.
            PhotoUtils.startPhotoIntent(PhotoUtils.PhotoSource.GALLERY, hostActivity!!, compressListener)
        } catch (e: IOException) {
            Logger.error("Failed to open Gallery.", e)
        }
    }

    private fun unregisterEventBus() {
        PhotoUtils.startPhotoIntent(PhotoUtils.PhotoSource.CAMERA, hostActivity!!,
                compressListener)
    }

    override fun onPermissionGranted(permission: Permission, requestCode: Int) {
        // Only the camera permission triggers an action, and it starts the camera capture.
        if (permission == Permission.CAMERA) {
            unregisterEventBus()
        }
    }

    /**
     * Property initializers run at construction, so this is set before notifyDelegatesInit uses it
     * even though it is declared later. Both names are required with a minimum length of 2, so a
     * one-letter name such as "A" is below the minimum.
     */
    private val validatorCallback = object : EditTextLengthValidator.EditTextRules {
        override fun isRequired(editText: SplytEditText): Boolean {
            return true
        }

        override fun getMinLength(editText: SplytEditText): Int {
            return 2
        }
    }
}
