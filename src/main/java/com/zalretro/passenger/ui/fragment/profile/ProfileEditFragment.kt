/*
 * Screen for editing a passenger's profile. It keeps two copies of the passed profile: an original
 * and an edited one. Name and gender are flippers that switch between a read view and an edit
 * layout, and a floating button toggles a camera/gallery photo picker. Focus and click listeners
 * write field text into the edited copy and call notifyDelegatesReady, which refills the views
 * from it. showOnly collapses every other flipper and the photo picker so that only one section
 * stays open. On save, saveProfile compares fields with the original copy and sends differing
 * values, a picked photo and any typed password through ProfileUpdateController; both the success
 * listener and the no-change path end in finishEditing.
 */
package com.zalretro.passenger.ui.fragment.profile

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewFlipper
import com.zalretro.common.model.Permission
import com.zalretro.common.model.User2 as User
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.getColor
import com.zalretro.common.util.pauseView
import com.zalretro.common.util.resumeView
import com.zalretro.common.util.ViewUtils.setVisibleOrGone
import com.zalretro.common.util.shared.SimpleTextWatcher
import com.zalretro.common.validation.MinLengthValidator
import com.zalretro.common.validation.Validator
import com.zalretro.common.validation.button.SubmitButtonController
import com.zalretro.common.validation.button.TextMatchValidator
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest
import com.zalretro.passenger.controller.account.ProfileUpdateController
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.model.PhoneNumber
import com.zalretro.passenger.model.TempFile
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.ViewUtils as AnimatorUtils
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.JsonUtils
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PassengerUtils
import com.zalretro.passenger.util.PhotoUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R
import java.io.File
import java.io.IOException
import java.util.Arrays

/**
 * onCreate must fill both profile copies first, because notifyDelegatesInit reads them through
 * fillFields, setUser and the gender row check.
 */
class ProfileEditFragment : BasePassengerFragment() {

    /**
     * PHOTO shows the current photo with an edit icon on the floating button; SELECT shows the
     * camera/gallery choice with a cancel icon, as set in applyPhotoState.
     */
    enum class PhotoMode {
        PHOTO, SELECT
    }

    /**
     * Read from the fragment arguments. onCreate instantiates it reflectively, so it needs a
     * no-argument constructor; its profile defaults to an empty Passenger.
     */
    class ProfileHolder {
        var profile: Passenger? = Passenger()
    }

    private lateinit var nameEditView: View
    private lateinit var viewFlipperName: ViewFlipper
    private lateinit var viewGenderFemale: View
    private lateinit var viewGenderMale: View
    private lateinit var viewGenderOther: View
    private lateinit var genderEditView: View
    private lateinit var genderRow: View
    private lateinit var fabSelectPhoto: FloatingActionButton
    private lateinit var viewFlipperGender: ViewFlipper
    private lateinit var buttonCamera: ImageButton
    private lateinit var buttonGallery: ImageButton
    private lateinit var scrollView: NestedScrollView
    private lateinit var photoLayoutSwitcher: ViewFlipper
    private lateinit var profileImageView: UserPhotoImageView
    private lateinit var passwordRow: View
    private lateinit var phoneNumberRow: View
    private lateinit var newPasswordRow: View
    private lateinit var confirmNewPasswordRow: View
    private lateinit var emailRow: View
    private lateinit var imageGender: ImageView
    private lateinit var textGender: TextView
    private lateinit var textFullName: ValidationEditText
    private lateinit var textFirstName: ValidationEditText
    private lateinit var textSurname: ValidationEditText
    private lateinit var textEmail: ValidationEditText
    /**
     * The two flippers that showOnly resets to child 0. It is null until notifyDelegatesInit sets
     * it, and while null showOnly skips the reset loop.
     */
    private var animators: Array<ViewAnimator>? = null
    /**
     * Baseline for change detection in saveProfile, and the source of whether a gender may still
     * be chosen.
     */
    private var originalProfile: Passenger? = null
    /**
     * Copy that the focus and gender listeners modify; fillFields reads it back into the views.
     */
    private var editedProfile: Passenger? = null
    private lateinit var textPassword: ValidationEditText
    private lateinit var textNewPassword: ValidationEditText
    private lateinit var textConfirmNewPassword: ValidationEditText
    private lateinit var buttonSave: Button
    private var primaryPhone: PhoneNumber? = null
    private var countryCode: CountryConfig? = null
    private lateinit var textPrefix: ValidationEditText
    private lateinit var textPhoneNumber: ValidationEditText
    /**
     * applyPhotoState is the only writer, so the floating button toggle and showOnly see the mode
     * the picker was last switched to.
     */
    private var photoMode = PhotoMode.PHOTO
    /**
     * Null until initSaveButtonState runs; callers use safe calls, so refreshes before then do
     * nothing.
     */
    private var saveButtonState: SubmitButtonController? = null
    /**
     * Compressed file from the last photo pick; when set, saveProfile uploads it and counts the
     * profile as changed.
     */
    private var photoFile: File? = null

    /**
     * Only success is handled here, and it closes the screen with a positive result.
     */
    private val updateProfileListener = object : UpdateProfileRequest.Listener() {
        override fun onSuccess(request: UpdateProfileRequest, data: UpdateProfileRequest.ResponseData?) {
            finishEditing(true)
        }
    }

    /**
     * The camera path waits for the CAMERA permission before launching, while the gallery launches
     * directly. An IOException from either is logged, and the picker stays open.
     */
    private val photoClickListener = View.OnClickListener { v ->
        try {
            if (v == buttonCamera) {
                AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_camera)
                requestPermission(Permission.CAMERA) { launchCamera() }
            } else if (v == buttonGallery) {
                AnalyticsTracker.trackEvent(R.string.anl_event_select_photo_gallery)
                launchGallery()
            }
        } catch (ex: IOException) {
            Logger.error("Failed to select image.", ex)
        }

    }

    /**
     * The gender editor opens only when the original profile has no gender, so a gender that was
     * already saved cannot be changed here; saveProfile applies the same rule.
     */
    private val genderClickListener = View.OnClickListener {
        val original = originalProfile
        if (original != null) {
            if (!original.hasGender()) {
                showAnimatorChild(viewFlipperGender, R.id.layout_profile_gender_edit)
            }
        }
    }
    /**
     * Tapping the read-only name (the flipper or the full-name field) refills the fields and opens
     * the edit layout. Tapping the edit layout itself switches back to the read view.
     */
    private val nameClickListener = View.OnClickListener { view ->
        val isViewName = view == viewFlipperName || view == textFullName
        if (isViewName) {
            fillFields()
        }
        showAnimatorChild(viewFlipperName, if (isViewName) R.id.layout_profile_name_edit else R.id.layout_profile_name_view)
        if (isViewName) {
            // Posted so that the scroll, focus and resumeView run after this click handler
            // returns, once the flipper has already switched.
            MainThreadHelper.postToMainThread {
                scrollView.smoothScrollTo(0, scrollView.bottom)
                textFirstName.requestFocus()
                resumeView(textFirstName)
            }
        }
    }
    /**
     * Female and male are matched by view identity; any other view counts as OTHER. Only the
     * edited copy changes. showOnly then refreshes the gender text and icon through
     * notifyDelegatesReady and closes the gender flipper.
     */
    private val genderOptionClickListener = View.OnClickListener { view ->
        val original = editedProfile
        if (original != null) {
            val gender: User.Gender
            when (view) {
                viewGenderFemale -> {
                    gender = User.Gender.FEMALE
                }
                viewGenderMale -> {
                    gender = User.Gender.MALE
                }
                else -> {
                    gender = User.Gender.OTHER
                }
            }
            original.gender = gender
        }
        showOnly()
    }

    /**
     * Attached to the phone, email and all password fields. Gaining focus in any of them collapses
     * open flippers and returns the photo picker to PHOTO.
     */
    private val passwordFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        if (hasFocus) {
            showOnly()
        }
        // When the current-password field loses focus, the new and confirm fields are revalidated,
        // because their validators accept empty text only while the current password is empty.
        if (view == textPassword) {
            if (!hasFocus) {
                textNewPassword.validate()
                textConfirmNewPassword.validate()
            }
            val hint = if (hasFocus)
                R.string.profile_edit_cur_password_hint
            else
                R.string.profile_edit_password_hint
            textPassword.setHint(hint)
        }
        // Leaving the current or new password field with invalid content shows the password
        // requirements dialog. The confirm field never triggers it.
        if (view == textPassword || view == textNewPassword) {
            if (!hasFocus) {
                if (!(view as ValidationEditText).isValid) {
                    DialogHelper.showError(R.string.registration_user_password_requirements)
                }
            }
        }
    }
    /**
     * On focus loss, commits the field to the edited profile; notifyDelegatesReady then refills
     * every field from that profile. The full-name field is revalidated because nameValidator
     * reads the profile's names, not the field text.
     */
    private val nameFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        if (!hasFocus) {
            if (view == textFirstName) {
                editedProfile?.firstName = textFirstName.text.toString()
                notifyDelegatesReady()
                textFullName.validate()
            } else if (view == textSurname) {
                editedProfile?.lastName = textSurname.text.toString()
                notifyDelegatesReady()
                textFullName.validate()
            } else if (view == textEmail) {
                editedProfile?.email = textEmail.text.toString()
                notifyDelegatesReady()
            }
        }
    }
    /**
     * On Done, hides the keyboard and clears focus, which fires nameFocusListener and commits the
     * surname, then collapses the name editor. Other IME actions return false and are not
     * consumed.
     */
    private val surnameEditorListener = TextView.OnEditorActionListener { textView, i, keyEvent ->
        var consumed = false
        if (i == EditorInfo.IME_ACTION_DONE) {
            // Close keyboard
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(textView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            textView.clearFocus()
            showOnly()
            consumed = true
        }
        consumed
    }
    /**
     * The file is stored even when no bitmap comes back, so saveProfile can upload it without a
     * preview. The bitmap is cropped square for display and the picker flips back to PHOTO.
     * Exceptions and out-of-memory errors are logged and leave the picker as it was.
     */
    private val imageCompressListener = object : PhotoUtils.PhotoCallback {
        override fun onPhotoProcessed(compressImageWrapper: PhotoUtils.PhotoResult) {
            photoFile = compressImageWrapper.file
            val bitmap = compressImageWrapper.bitmap
            if (bitmap != null) {
                try {
                    val squareBitmap = PhotoUtils.cropToSquare(bitmap)
                    profileImageView.setBitmap(squareBitmap)
                    setPhotoState(PhotoMode.PHOTO)
                } catch (e: Exception) {
                    Logger.logError(false, "Out of memory error when trying to create user profile photo thumbnail.", e)
                } catch (e: OutOfMemoryError) {
                    Logger.logError(false, "Out of memory error when trying to create user profile photo thumbnail.", e)
                }

            }
        }
    }
    /**
     * The new and confirm rows and their separators are visible only while the current password
     * has text. Clearing it refreshes the save button, because the two new-password validators
     * then accept empty input.
     */
    private val passwordTextWatcher = object : SimpleTextWatcher() {

        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            if (s == null) {
                return
            }
            val hasText = s.length > 0
            setVisibleOrGone(newPasswordRow, hasText)
            setVisibleOrGone(confirmNewPasswordRow, hasText)
            // Separators are looked up on every change and may be absent from the layout, hence
            // the null-safe calls.
            val sepNewPassword = rootView.findViewById<View>(R.id.sep_new_password)
            sepNewPassword?.let { setVisibleOrGone(it, hasText) }
            val sepConfirmNewPassword = rootView.findViewById<View>(R.id.sep_confirm_new_password)
            sepConfirmNewPassword?.let { setVisibleOrGone(it, hasText) }
            if (!hasText) {
                saveButtonState?.refreshIfNeeded()
            }
        }
    }
    /**
     * Next moves to the new password only when a current password was typed. With an empty field
     * it calls pauseView instead, since the new-password rows are hidden then. Next is always
     * consumed.
     */
    private val passwordEditorListener = TextView.OnEditorActionListener { textView, i, keyEvent ->
        var consumed = false
        if (i == EditorInfo.IME_ACTION_NEXT) {
            if (textView.length() > 0) {
                textNewPassword.requestFocus()
            } else {
                pauseView(textView)
            }
            consumed = true
        }
        consumed
    }
    private val passwordValidator = MinLengthValidator(0)
    /**
     * Requires at least six characters, but empty text passes while the current password is empty,
     * meaning no password change is being made.
     */
    private val newPasswordValidator = object : MinLengthValidator(6) {

        override fun allowsEmpty(): Boolean {
            return textPassword.text.length == 0
        }
    }
    /**
     * Lazy because the constructor receives textNewPassword, a lateinit view that is only assigned
     * in notifyDelegatesInit. It is first read there, after that assignment.
     */
    private val confirmNewPasswordValidator by lazy(LazyThreadSafetyMode.NONE) {
        object : TextMatchValidator(6, textNewPassword) {

            override fun allowsEmpty(): Boolean {
                return textPassword.text.length == 0
            }
        }
    }
    /**
     * Ignores the passed text and checks the edited profile instead. It is valid only when both
     * the first and last name are non-empty; a null profile or null name gives false. Example:
     * first name Ana with an empty last name fails.
     */
    private val nameValidator = object : Validator() {
        override fun isValid(s: String?): Boolean {
            var valid = (editedProfile?.firstName ?: return false).isNotEmpty()
            valid = valid && editedProfile?.lastName?.isNotEmpty() ?: return false
            return valid
        }
    }

    /**
     * Every view is bound with a non-null cast, so a missing id or a wrong view type throws here.
     * Views must be bound before bindListeners and the validator setup, which reference them.
     */
    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        scrollView = (rootView.findViewById<View>(R.id.scroll_view) as? NestedScrollView)!!
        fabSelectPhoto = (rootView.findViewById<View>(R.id.profile_button_photo_edit) as? FloatingActionButton)!!
        buttonCamera = (rootView.findViewById<View>(R.id.button_camera) as? ImageButton)!!
        buttonGallery = (rootView.findViewById<View>(R.id.button_gallery) as? ImageButton)!!
        profileImageView = (rootView.findViewById<View>(R.id.profile_photo) as? UserPhotoImageView)!!
        textEmail = (rootView.findViewById<View>(R.id.text_email) as? ValidationEditText)!!
        textFullName = (rootView.findViewById<View>(R.id.text_name_view) as? ValidationEditText)!!
        textFirstName = (rootView.findViewById<View>(R.id.text_name) as? ValidationEditText)!!
        textSurname = (rootView.findViewById<View>(R.id.text_surname) as? ValidationEditText)!!
        textPassword = (rootView.findViewById<View>(R.id.text_password) as? ValidationEditText)!!
        textNewPassword = (rootView.findViewById<View>(R.id.text_new_password) as? ValidationEditText)!!
        textConfirmNewPassword = (rootView.findViewById<View>(R.id.text_confirm_new_password) as? ValidationEditText)!!
        textPrefix = (rootView.findViewById<View>(R.id.text_prefix) as? ValidationEditText)!!
        textPhoneNumber = (rootView.findViewById<View>(R.id.text_phone_number) as? ValidationEditText)!!
        imageGender = (rootView.findViewById<View>(R.id.image_gender) as? ImageView)!!
        textGender = (rootView.findViewById<View>(R.id.text_gender_view) as? TextView)!!
        photoLayoutSwitcher = (rootView.findViewById<View>(R.id.personal_photo_flipper) as? ViewFlipper)!!

        viewFlipperGender = (rootView.findViewById<View>(R.id.view_flipper_gender) as? ViewFlipper)!!
        viewFlipperName = (rootView.findViewById<View>(R.id.view_flipper_name) as? ViewFlipper)!!
        phoneNumberRow = rootView.findViewById<View>(R.id.view_phone_number)!!
        emailRow = rootView.findViewById<View>(R.id.row_email)!!
        genderEditView = rootView.findViewById<View>(R.id.layout_profile_gender_edit)!!
        genderRow = rootView.findViewById<View>(R.id.row_gender)!!
        viewGenderMale = rootView.findViewById<View>(R.id.view_male)!!
        viewGenderFemale = rootView.findViewById<View>(R.id.view_female)!!
        viewGenderOther = rootView.findViewById<View>(R.id.view_other)!!
        nameEditView = rootView.findViewById<View>(R.id.layout_profile_name_edit)!!
        passwordRow = rootView.findViewById<View>(R.id.row_password)!!
        newPasswordRow = rootView.findViewById<View>(R.id.row_new_password)!!
        confirmNewPasswordRow = rootView.findViewById<View>(R.id.row_confirm_new_password)!!
        buttonSave = findButton(R.id.button_save)!!

        AnimatorUtils.setAnimationType(photoLayoutSwitcher, AnimatorUtils.AnimationType.FADE)
        animators = arrayOf(viewFlipperGender, viewFlipperName)
        animators?.forEach { animator -> checkNameAnimator(animator) }
        bindListeners()
        textFullName.setTextValidator(nameValidator)
        textPassword.setTextValidator(passwordValidator)
        textNewPassword.setTextValidator(newPasswordValidator)
        textConfirmNewPassword.setTextValidator(confirmNewPasswordValidator)
        textEmail.setBackgroundActiveView(emailRow)
        textPhoneNumber.setBackgroundActiveView(phoneNumberRow)
        passwordRow.setBackgroundColor(getColor(android.R.color.white))
        textPassword.setBackgroundActiveView(passwordRow)
        // A profile that already has a gender hides the gender row completely. This matches
        // genderClickListener and saveProfile, which only allow setting a missing gender.
        originalProfile?.gender?.let { genderRow.visibility = View.GONE }
        fillFields()
        profileImageView.setUser(editedProfile)

        initSaveButtonState()
        // Returning false leaves touches to the default handling, so the click listener still
        // fires.
        textFullName.setOnTouchListener { _, _ -> false }
        setHasOptionsMenu(true)
    }

    private fun bindListeners() {
        textPhoneNumber.onFocusChangeListener = passwordFocusListener
        textPassword.onFocusChangeListener = passwordFocusListener
        textNewPassword.onFocusChangeListener = passwordFocusListener
        textConfirmNewPassword.onFocusChangeListener = passwordFocusListener
        textEmail.onFocusChangeListener = passwordFocusListener
        bindClickListeners()
        textFirstName.onFocusChangeListener = nameFocusListener
        textSurname.onFocusChangeListener = nameFocusListener
        textEmail.onFocusChangeListener = nameFocusListener
        textSurname.setOnEditorActionListener(surnameEditorListener)
        textPassword.setOnEditorActionListener(passwordEditorListener)
        textPassword.addTextChangedListener(passwordTextWatcher)
        // The email field cannot be focused or clicked, so the user cannot type into it on this
        // screen.
        textEmail.isFocusable = false
        textEmail.isClickable = false
    }

    private fun bindClickListeners() {
        // Toggles between showing the photo and showing the camera/gallery picker.
        fabSelectPhoto.setOnClickListener {
            if (photoMode == PhotoMode.PHOTO) {
                setPhotoState(PhotoMode.SELECT)
            } else {
                setPhotoState(PhotoMode.PHOTO)
            }
        }
        passwordRow.setOnClickListener {
            textPassword.requestFocus()
            resumeView(textPassword)
        }
        buttonSave.setOnClickListener {
            // A true result from updateButton saves. A false result, or a controller that is still
            // null, scrolls to the bottom of the form instead.
            if (saveButtonState?.updateButton() ?: false) {
                saveProfile()
            } else {
                scrollView.smoothScrollTo(0, scrollView.bottom)
            }
        }
        buttonCamera.setOnClickListener(photoClickListener)
        buttonGallery.setOnClickListener(photoClickListener)
        // Tapping the gender edit layout itself returns the flipper to the read view.
        genderEditView.setOnClickListener { showAnimatorChild(viewFlipperGender, R.id.layout_profile_gender_view) }
        genderRow.setOnClickListener(genderClickListener)
        textGender.setOnClickListener(genderClickListener)
        viewGenderMale.setOnClickListener(genderOptionClickListener)
        viewGenderFemale.setOnClickListener(genderOptionClickListener)
        viewGenderOther.setOnClickListener(genderOptionClickListener)
        viewFlipperName.setOnClickListener(nameClickListener)
        textFullName.setOnClickListener(nameClickListener)
        nameEditView.setOnClickListener(nameClickListener)
    }

    /**
     * Starts from an empty holder and replaces it with the shared object from the arguments when
     * one exists. Each profile comes from its own convertViaJson call on the holder's profile.
     * This runs before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        var data: Any? = ProfileHolder::class.java.newInstance()
        data = SharedObjectHelper.getSharedObjectFromBundle(arguments) ?: data
        if (data == null) {
            Logger.warn("Data was null")
            finishActivity()
            data = ProfileHolder::class.java.newInstance()
        }
        data?.let {
            editedProfile = JsonUtils.convertViaJson((data as ProfileHolder).profile, Passenger::class.java)
            originalProfile = JsonUtils.convertViaJson((data as ProfileHolder).profile, Passenger::class.java)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Back unwinds one layer at a time: first the gender editor, then the name editor, then the
     * photo picker. Only when all are at their first child does the base class handle it. The
     * return value reports whether the press was consumed.
     */
    override fun onBackPressed(isClose: Boolean): Boolean {
        var pressed = true
        when {
            viewFlipperGender.displayedChild != 0 -> viewFlipperGender.displayedChild = 0
            viewFlipperName.displayedChild != 0 -> viewFlipperName.displayedChild = 0
            photoLayoutSwitcher.displayedChild != 0 -> applyPhotoState(PhotoMode.PHOTO, true)
            else -> pressed = super.onBackPressed(isClose)
        }

        return pressed
    }

    /**
     * Phone and prefix fields are not registered, so they have no effect on the save button's
     * state.
     */
    private fun initSaveButtonState() {
        val controller = SubmitButtonController(activity, buttonSave)
        controller.addEditText(textFullName)
        controller.addEditText(textFirstName)
        controller.addEditText(textSurname)
        controller.addEditText(textEmail)
        controller.addEditText(textPassword)
        controller.addEditText(textNewPassword)
        controller.addEditText(textConfirmNewPassword)
        saveButtonState = controller
    }

    /**
     * Overwrites the name, email, gender and phone views from the edited profile, replacing any
     * text that a focus listener has not yet committed. It also caches the primary phone and its
     * country for notifyDelegatesReady. The full name is trimmed of leading and trailing
     * characters at or below a space.
     */
    private fun fillFields() {
        primaryPhone = editedProfile?.primaryPhone
        countryCode = primaryPhone?.countryCodeObject
        var s: String? = editedProfile?.fullName
        s = s?.trim { it <= ' ' }
        textFullName.setText(s)
        textEmail.setText(editedProfile?.email)
        textGender.text = editedProfile?.getGenderString(activity)
        textFirstName.setText(editedProfile?.firstName)
        textSurname.setText(editedProfile?.lastName)
        textPhoneNumber.setText(primaryPhone?.number)
    }

    /**
     * Runs from many listeners, not just setup. Each call refreshes the fields, the gender icon
     * and the dial prefix from the edited profile.
     */
    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        fillFields()
        editedProfile?.let { imageGender.setImageResource(PassengerUtils.getGenderResId(it)) }
        countryCode?.let { textPrefix.setText(it.formattedDial) }
    }

    /**
     * User-driven switch: animated through showAnimatorChild, which also collapses the other
     * sections. Entering SELECT scrolls to the top.
     */
    private fun setPhotoState(b: PhotoMode) {
        applyPhotoState(b, false)
        if (b == PhotoMode.SELECT) {
            scrollView.smoothScrollTo(0, 0)
        }
    }

    /**
     * Sets the mode, then the floating button's icon and tint: SELECT uses the cancel icon on
     * carnation, PHOTO the edit icon on masala. With automatic true, the child is shown directly,
     * without pausing the focused view or running showOnly.
     */
    private fun applyPhotoState(e: PhotoMode, automatic: Boolean) {
        photoMode = e
        val viewId: Int
        val backgroundColor: Int
        val drawableId: Int
        when (e) {
            ProfileEditFragment.PhotoMode.SELECT -> {
                viewId = R.id.layout_select_photo
                backgroundColor = R.color.carnation
                drawableId = R.drawable.icon_cancel_white_42
            }
            else -> {
                viewId = R.id.layout_profile_photo
                backgroundColor = R.color.masala
                drawableId = R.drawable.icon_photoedit_42_white
            }
        }
        val button: Drawable? = ContextCompat.getDrawable(activity, drawableId)
        fabSelectPhoto.setImageDrawable(button)
        fabSelectPhoto.backgroundTintList = resources.getColorStateList(backgroundColor)
        if (automatic) {
            AnimatorUtils.showChildWithId(photoLayoutSwitcher, viewId)
        } else {
            showAnimatorChild(photoLayoutSwitcher, viewId)
        }
    }

    /**
     * Builds request parameters from the fields that differ from the original copy. Example: for
     * an original with no gender, where the user picks FEMALE and leaves every other field as it
     * was, only gender is set and the request is sent. With no edits, no photo and no password,
     * finishEditing(false) closes without a request.
     */
    private fun saveProfile() {
        var changed = false
        val params = UpdateProfileRequest.Parameters()
        val newFirstName = textFirstName.text.toString()
        val newSurname = textSurname.text.toString()
        val newEmail = textEmail.text.toString()
        if (originalProfile?.gender == null) {
            if (editedProfile?.gender != null) {
                params.gender = editedProfile?.gender
                changed = true
            }
        }
        if (newFirstName != originalProfile?.firstName) {
            params.firstName = newFirstName
            changed = true
        }
        if (newSurname != originalProfile?.lastName) {
            params.lastName = newSurname
            changed = true
        }
        photoFile?.let {
            params.profilePicture = TempFile(it)
            changed = true
        }
        if (newEmail != originalProfile?.email) {
            params.email = newEmail
            changed = true
        }
        // Any current-password text counts as a change and sends the current and confirm field
        // texts.
        if (textPassword.length() > 0) {
            val password = textPassword.text.toString()
            val confirmPassword = textConfirmNewPassword.text.toString()
            changed = true
            params.password = UpdateProfileRequest.UpdatePassword(password, confirmPassword, true)
        }
        if (changed) {
            val controller = ProfileUpdateController(activity, updateProfileListener)
            controller.updateProfile(params)
        } else {
            finishEditing(false)
        }
    }

    /**
     * Acts only when hosted by ProfileActivity: it reports the result and then sets the activity's
     * mode back to VIEW. Under any other host it does nothing.
     */
    private fun finishEditing(registered: Boolean) {
        val activity = activity
        val profileActivity: ProfileActivity?
        if (activity is ProfileActivity) {
            profileActivity = activity as ProfileActivity?
        } else {
            profileActivity = null
        }
        profileActivity?.finishWithResult(registered)
        profileActivity?.callback = ProfileActivity.ProfileMode.VIEW
    }

    override val layoutId: Int get() {
        return R.layout.fragment_profile_edit
    }

    override val title: String get() {
        return getString(R.string.default_title)
    }

    private fun checkNameAnimator(viewAnimator: ViewAnimator) {
        if (viewAnimator == viewFlipperName) {
            // Intentionally left empty.
        }
    }

    /**
     * Pauses the view that currently has focus, collapses every other section, then shows the
     * child with the given id.
     */
    private fun showAnimatorChild(viewAnimator: ViewAnimator, childId: Int) {
        val currentFocus = activity?.currentFocus
        pauseView(currentFocus)
        showOnly(viewAnimator)
        AnimatorUtils.showChildWithId(viewAnimator, childId)
    }

    /**
     * Refreshes the views from the edited profile, then resets each flipper not listed to its
     * first child and returns the photo picker to PHOTO unless it is listed. With no arguments, it
     * closes everything. Example: showOnly(viewFlipperName) leaves the name editor alone, resets
     * gender to child 0 and, if the picker is in SELECT, switches it back.
     */
    private fun showOnly(vararg visible: ViewAnimator) {
        notifyDelegatesReady()
        val animatorsList = Arrays.asList<ViewAnimator>(*visible)
        animators?.forEach { animator ->
            if (!animatorsList.contains(animator)) {
                if (animator.displayedChild != 0) {
                    animator.displayedChild = 0
                }
            }
        }
        if (!animatorsList.contains(photoLayoutSwitcher) && photoMode != PhotoMode.PHOTO) {
            applyPhotoState(PhotoMode.PHOTO, true)
        }
    }

    /**
     * The non-null assertion throws if no host activity is available. The picked image comes back
     * through imageCompressListener.
     */
    private fun launchGallery() {
        val callback = getHostActivity2()!!
        PhotoUtils.startPhotoIntent(PhotoUtils.PhotoSource.GALLERY, callback, imageCompressListener)
    }

    private fun launchCamera() {
        val callback = getHostActivity2()!!
        PhotoUtils.startPhotoIntent(PhotoUtils.PhotoSource.CAMERA, callback, imageCompressListener)
    }

    /**
     * A CAMERA grant launches the camera; other permissions are ignored.
     */
    override fun onPermissionGranted(permission: Permission, requestCode: Int) {
        if (permission == Permission.CAMERA) {
            launchCamera()
        }
    }
}
