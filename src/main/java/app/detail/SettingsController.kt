/*
 * Backs a settings screen: bindViews looks up widgets in an inflated layout and registers this
 * object as their click and check listener, and refreshViews fills them from the cache size,
 * stored preferences and session state. Later user actions come back through onClick and
 * onCheckedChanged, which pick the action by comparing the source view by reference with the bound
 * fields. Every view field is lateinit, so bindViews must run before refreshViews or any callback.
 * Logout and account deletion go through UserModule with the session from UserSettings. On success
 * they clear the login, hide both account buttons, log out of Facebook login and navigate back.
 */
package app.detail

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView

import app.account.DeleteAccountResult
import app.account.LogoutResult
import app.news.UserSettings
import app.api.ApiClient
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.activity.WebActivity
import com.TortaRen.ChinaAlbanianNews.ui.fragment.AboutUsFragment
import com.TortaRen.ChinaAlbanianNews.util.CacheManager
import com.TortaRen.ChinaAlbanianNews.util.DisplayUtil
import com.TortaRen.ChinaAlbanianNews.util.FileSizeUtil
import com.TortaRen.ChinaAlbanianNews.util.SharedPrefsHelper
import com.facebook.login.LoginManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging

import app.user.UserModule

import app.api.ApiCallback

import analytics.Analytics

/**
 * 设置界面
 */
class SettingsController(
    private val activity: MainActivity?,
    private val tempManager: UserSettings, private val networkManager: ApiClient, private val userPlatform: UserModule) : View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Anchor view for every Snackbar this controller shows, including those raised from network
     * callbacks.
     */
    private lateinit var wholeView: NestedScrollView
    private lateinit var notificationSwitch: SwitchCompat
    private lateinit var buttonClearCache: LinearLayout
    private lateinit var textCacheSize: TextView
    private lateinit var buttonTermUsage: LinearLayout
    private lateinit var buttonPrivacyPolicy: LinearLayout
    private lateinit var buttonAboutUs: LinearLayout
    private lateinit var buttonVersion: LinearLayout
    private lateinit var textVersion: TextView

    /**
     * 登出按钮
     */
    private lateinit var buttonLogout: AppCompatButton

    /**
     * 删除账户按钮
     */
    private lateinit var buttonDeleteAccount: TextView

    /**
     * Bind view
     *
     * @param view View
     */
    fun bindViews(view: View) {
        // The checked listener is attached here, before refreshViews assigns isChecked. So when
        // the stored value differs from the switch's current state, that assignment also runs
        // onCheckedChanged, which rewrites the preference and repeats the topic call.
        wholeView = view.findViewById(R.id.whole_view)
        notificationSwitch = view.findViewById(R.id.switch_notification)
        notificationSwitch.setOnCheckedChangeListener(this)
        buttonClearCache = view.findViewById(R.id.button_clear_cache)
        buttonClearCache.setOnClickListener(this)
        textCacheSize = view.findViewById(R.id.text_cache_size)
        buttonTermUsage = view.findViewById(R.id.button_term_usage)
        buttonTermUsage.setOnClickListener(this)
        buttonPrivacyPolicy = view.findViewById(R.id.button_privacy_policy)
        buttonPrivacyPolicy.setOnClickListener(this)
        buttonAboutUs = view.findViewById(R.id.button_about_us)
        buttonAboutUs.setOnClickListener(this)
        textVersion = view.findViewById(R.id.text_version)
        buttonLogout = view.findViewById(R.id.buttonLogout)
        buttonLogout.setOnClickListener(this)
        buttonDeleteAccount = view.findViewById(R.id.button_delete_account)
        buttonDeleteAccount.setOnClickListener(this)
        buttonVersion = view.findViewById(R.id.button_current_version)
        // The version row gets only a long-click listener, so a plain tap on it does nothing.
        buttonVersion.setOnLongClickListener { show() }
    }

    /**
     * 更新UI
     */
    fun refreshViews() {
        // The version label is a fixed literal here rather than a value read from the package.
        textVersion.text = "4.2.7"
        textCacheSize.text = FileSizeUtil.formatSize(CacheManager.getCacheSize(textCacheSize.context))
        // When the preference was never written, the default of true shows notifications as
        // enabled.
        notificationSwitch.isChecked = SharedPrefsHelper.getBoolean(notificationSwitch.context, "allow_notification", true)
        // Both account buttons follow the same session check, so they are always shown or hidden
        // together.
        val hasSession = tempManager.hasSession()
        buttonDeleteAccount.visibility = if (hasSession) View.VISIBLE else View.GONE
        buttonLogout.visibility = if (tempManager.hasSession()) View.VISIBLE else View.GONE
    }

    /**
     * Show a dialog to toggle TestMode
     */
    fun showTestDialog() {
        // Without a host activity there is nothing to build a dialog on, so the call is a no-op.
        if (activity == null) return
        // The current flag chooses the dialog: a confirmation to leave test mode, or a code prompt
        // to enter it.
        if (tempManager.testMode) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("TEST MODE")
            builder.setMessage("Are you sure to exit test mode?")
            builder.setPositiveButton(R.string.yes) { dialog: DialogInterface, which: Int ->
                // exit testMode
                SharedPrefsHelper.putBoolean(activity, "testMode", false)
                // The flag is stored first. The process is then ended one second later by a task
                // posted to the calling thread's looper, which here is the UI thread.
                Handler().postDelayed({
                    System.exit(1)
                }, 1000)
            }
            builder.setNegativeButton(R.string.no) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            builder.show()
        } else {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Access Code")
            val editText = EditText(activity)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The margins are given in dp (30 left and right, 10 top and bottom) and converted to
            // pixels for the current display.
            params.setMargins(DisplayUtil.dpToPx(activity, 30f), DisplayUtil.dpToPx(activity, 10f), DisplayUtil.dpToPx(activity, 30f), DisplayUtil.dpToPx(activity, 10f))
            editText.layoutParams = params
            builder.setView(editText)
            // Only an exact match of the typed text against the fixed code sets the flag and ends
            // the process. Any other input closes the dialog without a message.
            builder.setPositiveButton(R.string.yes) { dialog: DialogInterface, which: Int ->
                if (editText.text.toString() == "swahilifm") {
                    // enable testMode
                    SharedPrefsHelper.putBoolean(activity, "testMode", true)
                    Handler().postDelayed({
                        System.exit(1)
                    }, 1000)
                }
            }
            builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            builder.show()
        }
    }

    /**
     * Adapts showTestDialog to the long-click contract. Returning true consumes the long press.
     */
    private fun show(): Boolean {
        showTestDialog()
        return true
    }

    /**
     * Only the notification switch is handled. The preference is saved before the Firebase topic
     * call, and no completion listener is attached, so the saved value does not depend on whether
     * the subscribe or unsubscribe succeeds.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView === notificationSwitch) {
            SharedPrefsHelper.putBoolean(notificationSwitch.context, "allow_notification", isChecked)
            if (isChecked) {
                FirebaseMessaging.getInstance().subscribeToTopic("ohla")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ohla")
            }
        }
    }

    /**
     * Views are compared by reference. A null view, or one not bound in bindViews, falls through
     * every branch and nothing happens.
     */
    override fun onClick(v: View?) {
        if (v === buttonClearCache) {
            if (activity != null) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.clear_cache)
                builder.setMessage(R.string.sure_to_clear_cache)
                // After clearing, the size is measured again rather than set to zero, so the label
                // shows whatever the cache still holds.
                builder.setPositiveButton(R.string.yes) { dialog: DialogInterface?, which: Int ->
                    CacheManager.clearCache(activity)
                    textCacheSize.text = FileSizeUtil.formatSize(CacheManager.getCacheSize(textCacheSize.context))
                }
                builder.setNegativeButton(R.string.no) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                builder.show()
            }
        } else if (v === buttonLogout) {
            if (activity != null) {
                // Local login state is cleared only after the server confirms logout. On error
                // the user is told and stays signed in.
                userPlatform.logout(activity, tempManager.session, object : ApiCallback<LogoutResult?> {
                    override fun onSuccess(result: LogoutResult?) {
                        tempManager.clearLogin(activity)
                        Snackbar.make(wholeView, R.string.sign_out_successfully, Snackbar.LENGTH_SHORT).show()
                        Analytics.getInstance().logEvent("signOut")
                        // The buttons are hidden directly instead of calling refreshViews, which
                        // would also reset the cache label and the switch.
                        buttonDeleteAccount.visibility = View.GONE
                        buttonLogout.visibility = View.GONE
                        LoginManager.getInstance().logOut()
                        // Leaves the settings screen once the signed-out state has been applied.
                        activity.onBackPressed()
                    }

                    override fun onError(e: Throwable?) {
                        Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show()
                    }
                })
            }
        } else if (v === buttonAboutUs) {
            if (activity != null) {
                // The fragment is handed to the host activity under the tag "aboutUs".
                activity.showFragment(AboutUsFragment.newInstance(), "aboutUs")
            }
        } else if (v === buttonTermUsage) {
            if (activity != null) {
                // Both policy rows open WebActivity and differ only in the page passed under the
                // "url" extra.
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("url", "http://portal.example/policy/Term-of-usage.html")
                activity.startActivity(intent)
            }
        } else if (v === buttonPrivacyPolicy) {
            if (activity != null) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("url", "http://portal.example/policy/Privacy-policy.html")
                activity.startActivity(intent)
            }
        } else if (v === buttonDeleteAccount) {
            if (activity != null) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.delete_account)
                builder.setMessage(R.string.delete_account_tip)
                builder.setPositiveButton(R.string.delete_short) { dialog: DialogInterface?, which: Int ->
                    dialog?.dismiss()
                    // The confirmation dialog is dismissed before the request starts, so the
                    // result is reported only through the Snackbar in the callback.
                    userPlatform.deleteAccount(activity, tempManager.session, object : ApiCallback<DeleteAccountResult?> {
                        override fun onSuccess(result: DeleteAccountResult?) {
                            tempManager.clearLogin(activity)
                            Snackbar.make(wholeView, R.string.delete_account_successfully, Snackbar.LENGTH_SHORT).show()
                            // Deletion logs the same "signOut" analytics event as logout, so the
                            // two cannot be told apart in that event stream.
                            Analytics.getInstance().logEvent("signOut")
                            buttonDeleteAccount.visibility = View.GONE
                            buttonLogout.visibility = View.GONE
                            LoginManager.getInstance().logOut()
                            activity.onBackPressed()
                        }

                        // On failure the user is told and the session stays in place.
                        override fun onError(e: Throwable?) {
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show()
                        }
                    })
                }
                // Cancelling only closes the dialog. No request is sent and the session stays
                // unchanged.
                builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface?, which: Int -> dialog?.dismiss() }
                builder.show()
            }
        }
    }
}
