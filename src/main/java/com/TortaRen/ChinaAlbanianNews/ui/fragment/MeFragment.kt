/*
 * Shows the signed-in user's avatar and nickname on a profile tab and sends each menu row to
 * another fragment through the host MainActivity. Session data comes from the injected
 * UserSettings. The view is refreshed on every resume and on an EventBus "signOut" message. To
 * change the avatar, a dialog picks the camera or the gallery through MainActivity's mediaChooser.
 * Picked images and crop results come back through onImagesPicked and handleActivityResult, then
 * go cropImage, ImagePathTask, uploadAvatar and AvatarUploadCallback. A nickname change goes from
 * a dialog to NicknameCallback, which writes the new name to the session, SharedPreferences and
 * the label.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.ui.activity.SignInActivity
import com.TortaRen.ChinaAlbanianNews.util.DisplayUtil
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader
import com.TortaRen.ChinaAlbanianNews.util.ImagePathTask
import com.TortaRen.ChinaAlbanianNews.util.SharedPrefsHelper
import com.google.android.material.snackbar.Snackbar
import com.soundcloud.android.crop.Crop
import app.account.AvatarResponse
import app.account.ModifyResponse
import app.account.UserInfo
import app.feedback.ApiMessageHelper
import app.news.UserSettings
import app.user.UserModule
import app.api.ApiCallback
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get
import pl.aprilapps.easyphotopicker.MediaFile

/**
 * Main tab for user info
 */
class MeFragment : MainActivityFragment(), View.OnClickListener {

    /**
     * Tapping it opens the camera/gallery chooser, but only while a session exists.
     */
    private lateinit var imageAvatar: ImageView

    private lateinit var textUsername: TextView

    private lateinit var textSignature: TextView

    /**
     * Opens SignInActivity only when no session exists; otherwise the tap does nothing.
     */
    private lateinit var buttonSignIn: ConstraintLayout

    /**
     * Shown only while signed in; updateUserInfo switches its visibility.
     */
    private lateinit var buttonChangeNickname: ImageView

    private lateinit var buttonHistory: LinearLayout

    private lateinit var buttonCollection: LinearLayout

    private lateinit var buttonNotification: LinearLayout

    private lateinit var buttonSetting: LinearLayout

    private lateinit var buttonMyCommunity: LinearLayout

    private lateinit var buttonCommunity: LinearLayout

    private lateinit var buttonAboutUs: LinearLayout

    /**
     * Anchor view for the snackbars shown by AvatarUploadCallback.
     */
    private lateinit var wholeView: LinearLayout

    /**
     * Resolved from Koin when the fragment is constructed and shared with both callback classes
     * through their fragment reference.
     */
    private val userSession: UserSettings = get()

    /**
     * Sends the nickname and avatar update requests, each reporting back through an ApiCallback.
     */
    private val accountRepository: UserModule = get()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    /**
     * The lateinit views are bound here, once per created view, so anything that touches them
     * before this point throws UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageAvatar = view.findViewById(R.id.image_avatar)
        imageAvatar.setOnClickListener(this)

        textUsername = view.findViewById(R.id.text_username)
        textUsername.setOnClickListener(this)

        textSignature = view.findViewById(R.id.text_signature)

        wholeView = view.findViewById(R.id.whole_view)

        buttonHistory = view.findViewById(R.id.button_history)
        buttonHistory.setOnClickListener(this)

        buttonCollection = view.findViewById(R.id.button_collection)
        buttonCollection.setOnClickListener(this)

        buttonNotification = view.findViewById(R.id.button_notifications)
        buttonNotification.setOnClickListener(this)

        buttonSetting = view.findViewById(R.id.button_setting)
        buttonSetting.setOnClickListener(this)

        buttonSignIn = view.findViewById(R.id.button_user)
        buttonSignIn.setOnClickListener(this)

        buttonMyCommunity = view.findViewById(R.id.button_my_community)
        buttonMyCommunity.setOnClickListener(this)

        buttonCommunity = view.findViewById(R.id.button_community)
        buttonCommunity.setOnClickListener(this)

        buttonChangeNickname = view.findViewById(R.id.button_change_nickname)
        buttonChangeNickname.setOnClickListener(this)

        buttonAboutUs = view.findViewById(R.id.button_about)
        buttonAboutUs.setOnClickListener(this)
    }

    /**
     * Has three outcomes: no session shows the bundled head image and a sign-in prompt; an avatar
     * value starting with "default" shows the bundled image; otherwise a non-empty localAvatar
     * wins over the remote avatar URL, so a just-cropped picture appears before its upload
     * finishes.
     */
    private fun updateUserInfo() {
        if (userSession.hasSession()) {
            buttonChangeNickname.visibility = View.VISIBLE
            if (userSession.avatar.startsWith("default")) {
                GlideImageLoader.loadResImageCenterCrop(R.mipmap.head, imageAvatar)

            } else {
                imageAvatar.context.resources.getDimensionPixelSize(R.dimen.avatarCornerRadius)

                if (TextUtils.isEmpty(userSession.localAvatar)) {
                    GlideImageLoader.loadUrlImageCenterCrop(userSession.avatar, imageAvatar)
                } else {
                    GlideImageLoader.loadUrlImageCenterCrop(userSession.localAvatar, imageAvatar)
                }

            }
            textUsername.text = userSession.username
        } else {
            buttonChangeNickname.visibility = View.GONE
            textUsername.text = getString(R.string.click_to_sign_in)
            GlideImageLoader.loadResImageCenterCrop(R.mipmap.head, imageAvatar)
        }
    }

    /**
     * Refreshing on every resume picks up a session created in SignInActivity as soon as the user
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        updateUserInfo()
    }

    /**
     * Views are matched by reference against the bound fields, so a clicked view that is not one
     * of them is ignored.
     */
    override fun onClick(view: View?) {
        if (view == buttonSignIn) {
            if (!userSession.hasSession()) {
                startActivity(Intent(activity, SignInActivity::class.java))
            }
        } else if (view == imageAvatar) {
            if (userSession.hasSession()) {
                activity?.let {
                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(R.string.set_avatar)
                    // The index `which` follows the order of the items array: 0 is camera, 1 is
                    // gallery.
                    builder.setItems(arrayOf(getString(R.string.camera), getString(R.string.photo))) { _, which ->
                        when (which) {
                            0 -> {
                                if (it is MainActivity) {
                                    // Without the permission this tap only asks for it and
                                    // returns, so no photo is taken until the user picks camera
                                    // again.
                                    if (!it.permissionHelper.hasPermission()) {
                                        it.permissionHelper.checkPermission()
                                        return@setItems
                                    }
                                }
                                if (activity is MainActivity) {
                                    (activity as MainActivity).mediaChooser?.takePhoto(requireActivity())
                                }
                            }
                            1 -> {
                                if (activity is MainActivity) {
                                    (activity as MainActivity).mediaChooser?.pickFromGallery(requireActivity())
                                }
                            }
                        }
                    }
                    builder.show()
                }
            }
        } else if (view == buttonCollection) {
            // The second argument is the tag under which MainActivity shows the fragment.
            getMainActivity()?.showFragment(FavoriteFragment.newInstance(), "collection")
        } else if (view == buttonHistory) {
            getMainActivity()?.showFragment(HistoryFragment.newInstance(), "history")
        } else if (view == buttonNotification) {
            getMainActivity()?.showFragment(NotificationFragment.newInstance(), "notification")
        } else if (view == buttonSetting) {
            getMainActivity()?.showFragment(SettingFragment.newInstance(), "setting")
        } else if (view == buttonMyCommunity) {
            // The community list needs a session; without one only a toast is shown.
            if (!userSession.hasSession()) {
                Toast.makeText(buttonCollection.context, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
            } else {
                getMainActivity()?.showFragment(CommunityListFragment.newInstance(), "myCommunity")
            }
        } else if (view == buttonCommunity) {
            getMainActivity()?.showFragment(CommunityFragment.newInstance(), "community")
        } else if (view == buttonChangeNickname
                || view == textUsername) {
            // Both the pencil icon and the name label open the nickname dialog, and only while
            // signed in.
            if (userSession.hasSession()) {
                showNicknameDialog()
            }
        } else if (view == buttonAboutUs) {
            getMainActivity()?.showFragment(AboutUsFragment.newInstance(), "aboutUs")
        }
    }

    /**
     * Does nothing unless getMainActivity returns a host. The input is capped at 10 characters and
     * given margins of 30dp on the sides and 10dp above and below.
     */
    private fun showNicknameDialog() {
        getMainActivity()?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.nickname)
            val editText = EditText(it)
            editText.filters = arrayOf(InputFilter.LengthFilter(10))
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val margin30Px = DisplayUtil.dpToPx(it, 30f)
            val margin10Px = DisplayUtil.dpToPx(it, 10f)
            layoutParams.setMargins(margin30Px, margin10Px, margin30Px, margin10Px)
            editText.layoutParams = layoutParams
            builder.setView(editText)
            builder.setPositiveButton(R.string.confirm) { _, _ -> submitNickname(editText, this, it) }
            builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            builder.show()
        }
    }

    /**
     * Empty text is dropped without a message, and the dialog still closes on confirm. The request
     * carries the current session token.
     */
    private fun submitNickname(editText: EditText, fragment: MeFragment, activity: MainActivity) {
        val newNickname = editText.text.toString()
        if (!TextUtils.isEmpty(newNickname)) {
            fragment.accountRepository.updateNickname(activity, fragment.userSession.session, newNickname, NicknameCallback(fragment, newNickname, activity))
        }
    }

    /**
     * Holds strong references to the fragment and activity until the request answers, and writes
     * into the fragment's views at that point.
     */
    class NicknameCallback internal constructor(val fragment: MeFragment, val newNickname: String, val activity: MainActivity) : ApiCallback<ModifyResponse> {
        override fun onSuccess(response: ModifyResponse?) {
            response ?: return
            // Only state "0" counts as success. The name is then updated in memory, in the
            // "username" preference and on screen, in that order.
            if (response.state == "0") {
                fragment.userSession.username = newNickname
                SharedPrefsHelper.putString(activity, "username", newNickname)
                fragment.textUsername.text = newNickname
            }
            // Runs for success and failure alike, so the server's message is always shown when a
            // response exists; a null response shows nothing.
            ApiMessageHelper.showToastForResponse(activity, response)
        }

        override fun onError(e: Throwable?) {
            Toast.makeText(activity, e?.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the "signOut" string is acted on; any other String event is ignored. It is delivered on
     * the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: String?) {
        when (message) {
            "signOut" -> {
                updateUserInfo()
            }
        }
    }

    /**
     * Registered only between onStart and onStop, so a signOut posted while stopped is missed
     * here; the next onResume refreshes the view anyway.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Takes no arguments; the empty apply block sets nothing.
     */
    companion object {
        @JvmStatic
        fun newInstance() = MeFragment().apply {}
    }

    /**
     * Only a successful crop request is handled; cancelled crops and other request codes fall
     * through silently.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            handleCropResult(resultCode, result)
        }
    }

    fun handleCropResult(resultCode: Int, result: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Reads the destination Uri that cropImage passed to Crop. ImagePathTask turns its
            // path into the path handed to uploadAvatar.
            val resultUri = Crop.getOutput(result)
            ImagePathTask { hasInternetPath: Boolean, path: String? ->
                uploadAvatar(this@MeFragment, hasInternetPath, path)

            }.execute(resultUri.path)
        }
    }

    /**
     * Only the first picked file is used; an empty array does nothing.
     */
    fun onImagesPicked(imageFiles: Array<out MediaFile>) {
        if (imageFiles.isNotEmpty()) {
            val file = imageFiles[0].file
            val fileUri = Uri.fromFile(file)
            cropImage(fileUri)
        }
    }

    /**
     * Every crop reuses the same cropped.jpg in the external cache. The old file is deleted first
     * so the new output replaces it. If creating the file throws, the error is only printed and
     * the crop still starts, limited to 1024x1024 pixels.
     */
    fun cropImage(uri: Uri) {
        val file = File(activity?.externalCacheDir, "cropped.jpg")
        if (file.exists()) {
            file.delete()
        }
        try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val destinationUri = Uri.fromFile(file)
        Crop.of(uri, destinationUri).withMaxSize(1024, 1024).start(activity)
    }

    /**
     * A null or empty path does nothing. Otherwise the path is saved as the local avatar and the
     * view is refreshed before the upload starts, so the new picture shows at once whatever the
     * server answers. The same path is also sent as headiconURL.
     */
    private fun uploadAvatar(fragment: MeFragment, hasInternetPath: Boolean, path: String?) {
        if (!TextUtils.isEmpty(path)) {
            val user = UserInfo()
            user.headiconURL = path!!
            val progressDialog = ProgressDialog.show(fragment.activity, "", fragment.getString(R.string.uploading))
            progressDialog.show()
            val file = File(path)

            fragment.userSession.saveLocalAvatar(fragment.context, path)
            fragment.updateUserInfo()

            if (file.exists()) {
                val hostActivity = fragment.activity
                if (hostActivity != null) {
                    fragment.accountRepository.updateAvatar(hostActivity, fragment.userSession.session, user, file, AvatarUploadCallback(hostActivity, progressDialog, fragment))
                }
            }
        }
    }

    /**
     * Closes the progress dialog opened in uploadAvatar on both the error path and the success
     * path.
     */
    class AvatarUploadCallback internal constructor(val activity: FragmentActivity, val dialog: ProgressDialog, val fragment: MeFragment) : ApiCallback<AvatarResponse> {
        override fun onError(e: Throwable?) {
            dialog.dismiss()
            // The snackbar needs a non-null text; an error without a message shows the network error.
            Snackbar.make(fragment.wholeView, e?.message ?: activity.getString(R.string.net_error), Snackbar.LENGTH_SHORT).show()
        }

        override fun onSuccess(response: AvatarResponse?) {
            // The success callback may arrive off the main thread, so the dialog and snackbar work
            // is posted to the UI thread.
            activity.runOnUiThread {
                updateAvatarResult(dialog, response, fragment)
            }
        }

        /**
         * The dialog is dismissed before the null check, so it closes even when no response body
         * came back.
         */
        private fun updateAvatarResult(dialog: ProgressDialog,
                                       response: AvatarResponse?,
                                       fragment: MeFragment) {
            dialog.dismiss()
            response ?: return
            ApiMessageHelper.showSnackbarForResponse(fragment.wholeView, response)
        }
    }
}
