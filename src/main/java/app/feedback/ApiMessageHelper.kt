/*
 * Turns the status codes carried by account API responses into user-visible messages, shown either
 * as a Toast or as a Snackbar. The two dispatchers, showToastForResponse and
 * showSnackbarForResponse, choose a table method by the response's runtime type and hand it the
 * response's state string. Each table method matches that string exactly against a fixed set of
 * codes and shows the string resource mapped to it. On the toast path, the id goes through
 * showToast(Int), then showToastRes, which resolves the text, then showToast(String); on the
 * snackbar path, the id goes straight to Snackbar.make. The object keeps no state, so calls need
 * no particular order, but codes belong to one operation: "1" can mean an account error in one
 * table and an unverified email in another.
 */
package app.feedback

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import app.account.AuthSessionResult
import app.account.AvatarResponse
import app.account.EmailResponse
import app.account.ModifyPasswordResponse
import app.account.ModifyResponse
import app.account.ResetPasswordResponse
import app.account.SendCodeResponse
import app.account.SessionTokenResponse
import app.account.SignInResult
import app.account.SignUpResult
import com.mitano.userplatform.R
import com.google.android.material.snackbar.Snackbar

/**
 * Silences unused-declaration warnings for every member of the object; it has no effect at
 * runtime, so removing the last caller of one of these methods raises no warning.
 */
@Suppress("unused")
object ApiMessageHelper {

    /**
     * Shows a short Snackbar with the text of resId. Snackbar.make walks up from the given view to
     * find a CoordinatorLayout or the window's content frame and throws IllegalArgumentException
     * if it finds neither, so the view must already be inside a layout.
     */
    fun showSnackbarRes(wholeView: View, @StringRes resId: Int) {
        // The resource id goes straight to Snackbar, which resolves it, whereas the toast path
        // resolves the text itself in showToastRes. Snackbars here use LENGTH_SHORT while toasts
        // use LENGTH_LONG, so the same code stays on screen for different times depending on the
        // path.
        Snackbar.make(wholeView, resId, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Toast table for the state of an AuthSessionResult, as routed by showToastForResponse; its
     * mapping is the same as snackPersonalInfoResult's.
     */
    fun toastPersonalInfoResult(context: Context, result: String?) {
        // TextUtils.isEmpty is true for both null and "", so either one returns before any
        // resource lookup and shows nothing; together with the empty else branch, this means any
        // state string is accepted without error.
        if (TextUtils.isEmpty(result)) return
        // A when on a String compares with equals, so only exact text matches: "0" shows
        // prompt_success_login, while "00", " 0" or a code absent from this table, such as "13",
        // reaches else and shows nothing.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "19" -> showToast(context, R.string.prompt_empty_avatar)
            "18" -> showToast(context, R.string.prompt_empty_nickname)
            "17" -> showToast(context, R.string.prompt_nickname_already_exist)
            "16" -> showToast(context, R.string.prompt_fail_login)
            "15" -> showToast(context, R.string.prompt_no_from)
            "14" -> showToast(context, R.string.prompt_empty_user_id)
            "12" -> showToast(context, R.string.prompt_request_frequent)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "8" -> showToast(context, R.string.prompt_invalid_key_value)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "6" -> showToast(context, R.string.prompt_error_personal_id)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_invalid_email)
            "3" -> showToast(context, R.string.prompt_empty_language)
            "2" -> showToast(context, R.string.prompt_invalid_session)
            "1" -> showToast(context, R.string.prompt_error_account)
            "0" -> showToast(context, R.string.prompt_success_login)
            "-1" -> showToast(context, R.string.prompt_modify_after_log_in)
            "-2" -> showToast(context, R.string.prompt_fail_modify)
            else -> {
            }
        }
    }

    /**
     * Snackbar version of toastPersonalInfoResult with the same codes and resources; the view must
     * satisfy Snackbar.make's parent search described at showSnackbarRes.
     */
    fun snackPersonalInfoResult(view: View, result: String?) {
        // Null or empty state returns here, so no Snackbar is created and no parent search runs.
        if (TextUtils.isEmpty(result)) return
        // Exact string match; for example "17" shows prompt_nickname_already_exist, and any
        // unlisted value is ignored silently.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "19" -> showSnackbarRes(view, R.string.prompt_empty_avatar)
            "18" -> showSnackbarRes(view, R.string.prompt_empty_nickname)
            "17" -> showSnackbarRes(view, R.string.prompt_nickname_already_exist)
            "16" -> showSnackbarRes(view, R.string.prompt_fail_login)
            "15" -> showSnackbarRes(view, R.string.prompt_no_from)
            "14" -> showSnackbarRes(view, R.string.prompt_empty_user_id)
            "12" -> showSnackbarRes(view, R.string.prompt_request_frequent)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "8" -> showSnackbarRes(view, R.string.prompt_invalid_key_value)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "6" -> showSnackbarRes(view, R.string.prompt_error_personal_id)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_invalid_email)
            "3" -> showSnackbarRes(view, R.string.prompt_empty_language)
            "2" -> showSnackbarRes(view, R.string.prompt_invalid_session)
            "1" -> showSnackbarRes(view, R.string.prompt_error_account)
            "0" -> showSnackbarRes(view, R.string.prompt_success_login)
            "-1" -> showSnackbarRes(view, R.string.prompt_modify_after_log_in)
            "-2" -> showSnackbarRes(view, R.string.prompt_fail_modify)
            else -> {
            }
        }
    }

    /**
     * Toast table for AvatarResponse states, with the same mapping as snackAvatarResult. Codes
     * shared with the personal-info table keep their messages, except that "0" here shows
     * prompt_success_modify, "17" is an image-format error and "15" is the five-second submit
     * limit.
     */
    fun toastAvatarResult(context: Context, result: String?) {
        // Guard against null or empty state, as in every table method here; nothing is shown.
        if (TextUtils.isEmpty(result)) return
        // Codes 12, 13, 14, 16, 18 and 19 are not listed, so an avatar response carrying one of
        // them shows no message.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "17" -> showToast(context, R.string.prompt_error_image_format)
            "15" -> showToast(context, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "8" -> showToast(context, R.string.prompt_invalid_key_value)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "6" -> showToast(context, R.string.prompt_error_personal_id)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_invalid_email)
            "3" -> showToast(context, R.string.prompt_empty_language)
            "2" -> showToast(context, R.string.prompt_invalid_session)
            "1" -> showToast(context, R.string.prompt_error_account)
            "0" -> showToast(context, R.string.prompt_success_modify)
            "-1" -> showToast(context, R.string.prompt_modify_after_log_in)
            "-2" -> showToast(context, R.string.prompt_fail_modify)
            else -> {
            }
        }
    }

    /**
     * Snackbar counterpart of toastAvatarResult, mapping the same codes to the same resources.
     */
    fun snackAvatarResult(view: View, result: String?) {
        // Null or empty state returns early, so no Snackbar is built.
        if (TextUtils.isEmpty(result)) return
        // For example, state "15" shows prompt_ip_submit_once_every_5_seconds as a short Snackbar,
        // and "16" matches nothing and shows nothing.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "17" -> showSnackbarRes(view, R.string.prompt_error_image_format)
            "15" -> showSnackbarRes(view, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "8" -> showSnackbarRes(view, R.string.prompt_invalid_key_value)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "6" -> showSnackbarRes(view, R.string.prompt_error_personal_id)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_invalid_email)
            "3" -> showSnackbarRes(view, R.string.prompt_empty_language)
            "2" -> showSnackbarRes(view, R.string.prompt_invalid_session)
            "1" -> showSnackbarRes(view, R.string.prompt_error_account)
            "0" -> showSnackbarRes(view, R.string.prompt_success_modify)
            "-1" -> showSnackbarRes(view, R.string.prompt_modify_after_log_in)
            "-2" -> showSnackbarRes(view, R.string.prompt_fail_modify)
            else -> {
            }
        }
    }

    /**
     * Toast table for EmailResponse states, with the same mapping as snackEmailResult. Here "1"
     * means an unverified email, "0" shows prompt_success_reset_password and "-1" shows
     * prompt_fail_reset.
     */
    fun toastEmailResult(context: Context, result: String?) {
        // Null or empty state shows nothing.
        if (TextUtils.isEmpty(result)) return
        // This table has no branches for "2", "6", "8" or "12", so those codes reach the empty
        // else branch.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "13" -> showToast(context, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_invalid_email)
            "3" -> showToast(context, R.string.prompt_empty_language)
            "1" -> showToast(context, R.string.prompt_unverified_email)
            "0" -> showToast(context, R.string.prompt_success_reset_password)
            "-1" -> showToast(context, R.string.prompt_fail_reset)
            else -> {
            }
        }
    }

    /**
     * Snackbar counterpart of toastEmailResult with identical codes and resources.
     */
    fun snackEmailResult(view: View, result: String?) {
        // Null or empty state returns before Snackbar.make, so an unattached view causes no
        // exception in that case.
        if (TextUtils.isEmpty(result)) return
        // Exact match; for example "13" shows prompt_ip_submit_once_every_5_seconds, and anything
        // unlisted is dropped.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "13" -> showSnackbarRes(view, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_invalid_email)
            "3" -> showSnackbarRes(view, R.string.prompt_empty_language)
            "1" -> showSnackbarRes(view, R.string.prompt_unverified_email)
            "0" -> showSnackbarRes(view, R.string.prompt_success_reset_password)
            "-1" -> showSnackbarRes(view, R.string.prompt_fail_reset)
            else -> {
            }
        }
    }

    /**
     * Toast table for SendCodeResponse states. Both "6" and "AppIdError" show
     * prompt_invalid_app_id, and "16" shows prompt_unverified_email.
     */
    fun toastSendCodeResult(context: Context, result: String?) {
        // Null or empty state shows nothing.
        if (TextUtils.isEmpty(result)) return
        // Exact match; for example "12" shows prompt_ip_only_send_one_code_1_minutes, while "-3"
        // is not listed and shows nothing.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "16" -> showToast(context, R.string.prompt_unverified_email)
            "13" -> showToast(context, R.string.prompt_ip_submit_once_every_5_seconds)
            "12" -> showToast(context, R.string.prompt_ip_only_send_one_code_1_minutes)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "8" -> showToast(context, R.string.prompt_invalid_key_value)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "6" -> showToast(context, R.string.prompt_invalid_app_id)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_phone_already_verified)
            "3" -> showToast(context, R.string.prompt_invalid_phone_number)
            "2" -> showToast(context, R.string.prompt_unverified_phone)
            "1" -> showToast(context, R.string.prompt_error_type)
            "0" -> showToast(context, R.string.prompt_success)
            "-1" -> showToast(context, R.string.prompt_can_not_send_code)
            "-2" -> showToast(context, R.string.prompt_fail_send)
            else -> {
            }
        }
    }

    /**
     * Snackbar table for SendCodeResponse states, reached from showSnackbarForResponse; it lists
     * codes "13" down to "-2" plus "AppIdError".
     */
    fun snackSendCodeResult(view: View, result: String?) {
        // Null or empty state returns with no Snackbar.
        if (TextUtils.isEmpty(result)) return
        // Any value outside the listed branches, "16" included, matches nothing here and shows no
        // Snackbar.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "13" -> showSnackbarRes(view, R.string.prompt_ip_submit_once_every_5_seconds)
            "12" -> showSnackbarRes(view, R.string.prompt_ip_only_send_one_code_1_minutes)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "8" -> showSnackbarRes(view, R.string.prompt_invalid_key_value)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "6" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_phone_already_verified)
            "3" -> showSnackbarRes(view, R.string.prompt_invalid_phone_number)
            "2" -> showSnackbarRes(view, R.string.prompt_unverified_phone)
            "1" -> showSnackbarRes(view, R.string.prompt_error_type)
            "0" -> showSnackbarRes(view, R.string.prompt_success)
            "-1" -> showSnackbarRes(view, R.string.prompt_can_not_send_code)
            "-2" -> showSnackbarRes(view, R.string.prompt_fail_send)
            else -> {
            }
        }
    }

    /**
     * Toast table shared by SessionTokenResponse and ModifyPasswordResponse, because
     * showToastForResponse routes both types here; its mapping is the same as
     * snackPasswordResult's. Negative codes carry password-specific outcomes: "-3" is a weak
     * password and "-4" a wrong original password.
     */
    fun toastPasswordResult(context: Context, result: String?) {
        // Null or empty state shows nothing.
        if (TextUtils.isEmpty(result)) return
        // Exact match; for example a ModifyPasswordResponse with state "-4" shows
        // prompt_error_original_password, and "12" is unlisted and shows nothing.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "13" -> showToast(context, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "8" -> showToast(context, R.string.prompt_invalid_key_value)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "6" -> showToast(context, R.string.prompt_invalid_session)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_empty_new_password)
            "3" -> showToast(context, R.string.prompt_empty_email_or_phone)
            "2" -> showToast(context, R.string.prompt_empty_session)
            "1" -> showToast(context, R.string.prompt_error_account)
            "0" -> showToast(context, R.string.prompt_success_modify_password)
            "-1" -> showToast(context, R.string.prompt_modify_after_log_in)
            "-2" -> showToast(context, R.string.prompt_fail_modify_password)
            "-3" -> showToast(context, R.string.prompt_password_too_weak)
            "-4" -> showToast(context, R.string.prompt_error_original_password)
            else -> {
            }
        }
    }

    /**
     * Snackbar counterpart of toastPasswordResult with identical codes, likewise shared by
     * SessionTokenResponse and ModifyPasswordResponse.
     */
    fun snackPasswordResult(view: View, result: String?) {
        // Null or empty state returns early.
        if (TextUtils.isEmpty(result)) return
        // In this table "6" means prompt_invalid_session and "2" means prompt_empty_session, which
        // differs from the meanings those codes have in the modify table.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "13" -> showSnackbarRes(view, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "8" -> showSnackbarRes(view, R.string.prompt_invalid_key_value)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "6" -> showSnackbarRes(view, R.string.prompt_invalid_session)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_empty_new_password)
            "3" -> showSnackbarRes(view, R.string.prompt_empty_email_or_phone)
            "2" -> showSnackbarRes(view, R.string.prompt_empty_session)
            "1" -> showSnackbarRes(view, R.string.prompt_error_account)
            "0" -> showSnackbarRes(view, R.string.prompt_success_modify_password)
            "-1" -> showSnackbarRes(view, R.string.prompt_modify_after_log_in)
            "-2" -> showSnackbarRes(view, R.string.prompt_fail_modify_password)
            "-3" -> showSnackbarRes(view, R.string.prompt_password_too_weak)
            "-4" -> showSnackbarRes(view, R.string.prompt_error_original_password)
            else -> {
            }
        }
    }

    /**
     * Toast table for ResetPasswordResponse states, with the same mapping as
     * snackResetPasswordResult. "-1" is not listed, so it shows nothing, and "-3" shows
     * prompt_email_too_short.
     */
    fun toastResetPasswordResult(context: Context, result: String?) {
        // Null or empty state shows nothing.
        if (TextUtils.isEmpty(result)) return
        // Exact match; for example "4" shows prompt_invalid_auth_code, and "0" shows
        // prompt_success_reset_password, the same text the email table uses for its "0".
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "13" -> showToast(context, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_invalid_auth_code)
            "3" -> showToast(context, R.string.prompt_invalid_phone_number)
            "2" -> showToast(context, R.string.prompt_empty_new_password)
            "1" -> showToast(context, R.string.prompt_unverified_phone)
            "0" -> showToast(context, R.string.prompt_success_reset_password)
            "-3" -> showToast(context, R.string.prompt_email_too_short)
            "-2" -> showToast(context, R.string.prompt_fail_reset)
            else -> {
            }
        }
    }

    /**
     * Snackbar counterpart of toastResetPasswordResult with identical codes and resources.
     */
    fun snackResetPasswordResult(view: View, result: String?) {
        // Null or empty state returns before any Snackbar is built.
        if (TextUtils.isEmpty(result)) return
        // Codes such as "6", "7", "8" and "12" are absent from this table and fall through to the
        // empty else branch.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "13" -> showSnackbarRes(view, R.string.prompt_ip_submit_once_every_5_seconds)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_invalid_auth_code)
            "3" -> showSnackbarRes(view, R.string.prompt_invalid_phone_number)
            "2" -> showSnackbarRes(view, R.string.prompt_empty_new_password)
            "1" -> showSnackbarRes(view, R.string.prompt_unverified_phone)
            "0" -> showSnackbarRes(view, R.string.prompt_success_reset_password)
            "-3" -> showSnackbarRes(view, R.string.prompt_email_too_short)
            "-2" -> showSnackbarRes(view, R.string.prompt_fail_reset)
            else -> {
            }
        }
    }

    /**
     * Toast table for ModifyResponse states, with the same mapping as snackModifyResult. Both "13"
     * and "1" show prompt_fail_modify, and "0" shows prompt_success_modify.
     */
    fun toastModifyResult(context: Context, result: String?) {
        // Null or empty state shows nothing.
        if (TextUtils.isEmpty(result)) return
        // Exact match; here "3" is an invalid session and "2" an existing nickname, so the numbers
        // do not carry over from the personal-info table, where "17" means an existing nickname.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "13" -> showToast(context, R.string.prompt_fail_modify)
            "12" -> showToast(context, R.string.prompt_request_frequent)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "8" -> showToast(context, R.string.prompt_invalid_key_value)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "6" -> showToast(context, R.string.prompt_empty_session)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_empty_nickname)
            "3" -> showToast(context, R.string.prompt_invalid_session)
            "2" -> showToast(context, R.string.prompt_nickname_already_exist)
            "1" -> showToast(context, R.string.prompt_fail_modify)
            "0" -> showToast(context, R.string.prompt_success_modify)
            else -> {
            }
        }
    }

    /**
     * Snackbar counterpart of toastModifyResult with identical codes and resources.
     */
    fun snackModifyResult(view: View, result: String?) {
        // Null or empty state returns early.
        if (TextUtils.isEmpty(result)) return
        // No negative codes appear in this table, so "-1" or "-2" from a ModifyResponse shows
        // nothing.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "13" -> showSnackbarRes(view, R.string.prompt_fail_modify)
            "12" -> showSnackbarRes(view, R.string.prompt_request_frequent)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "8" -> showSnackbarRes(view, R.string.prompt_invalid_key_value)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "6" -> showSnackbarRes(view, R.string.prompt_empty_session)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_empty_nickname)
            "3" -> showSnackbarRes(view, R.string.prompt_invalid_session)
            "2" -> showSnackbarRes(view, R.string.prompt_nickname_already_exist)
            "1" -> showSnackbarRes(view, R.string.prompt_fail_modify)
            "0" -> showSnackbarRes(view, R.string.prompt_success_modify)
            else -> {
            }
        }
    }

    /**
     * Toast table for SignUpResult states. Several codes share one message: "6", "-4" and "-5" all
     * show prompt_invalid_email, and "-3" shows prompt_password_too_weak.
     */
    fun toastRegisterResult(context: Context, result: String?) {
        // Null or empty state shows nothing.
        if (TextUtils.isEmpty(result)) return
        // Exact match; for example "12" shows prompt_ip_only_register_one_account_5_minutes and
        // "-7" shows prompt_email_too_short, while "-8" has no branch in this toast table.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "13" -> showToast(context, R.string.prompt_ip_submit_once_every_5_seconds)
            "12" -> showToast(context, R.string.prompt_ip_only_register_one_account_5_minutes)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "8" -> showToast(context, R.string.prompt_invalid_key_value)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "6" -> showToast(context, R.string.prompt_invalid_email)
            "5" -> showToast(context, R.string.prompt_empty_uid)
            "4" -> showToast(context, R.string.prompt_invalid_auth_code)
            "3" -> showToast(context, R.string.prompt_invalid_phone_number)
            "2" -> showToast(context, R.string.prompt_empty_username)
            "1" -> showToast(context, R.string.prompt_fail_create_email)
            "0" -> showToast(context, R.string.prompt_success_registration)
            "-1" -> showToast(context, R.string.prompt_already_exists_username)
            "-2" -> showToast(context, R.string.prompt_not_allow_username)
            "-3" -> showToast(context, R.string.prompt_password_too_weak)
            "-4" -> showToast(context, R.string.prompt_invalid_email)
            "-5" -> showToast(context, R.string.prompt_invalid_email)
            "-6" -> showToast(context, R.string.prompt_email_start_with_number)
            "-7" -> showToast(context, R.string.prompt_email_too_short)
            else -> {
            }
        }
    }

    /**
     * Snackbar table for SignUpResult states, reached from showSnackbarForResponse; in this table
     * both "-3" and "-8" show prompt_password_too_weak.
     */
    fun snackRegisterResult(view: View, result: String?) {
        // Null or empty state returns with no Snackbar.
        if (TextUtils.isEmpty(result)) return
        // Codes run from "13" down to "-8" plus "AppIdError"; anything else is ignored.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "13" -> showSnackbarRes(view, R.string.prompt_ip_submit_once_every_5_seconds)
            "12" -> showSnackbarRes(view, R.string.prompt_ip_only_register_one_account_5_minutes)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "8" -> showSnackbarRes(view, R.string.prompt_invalid_key_value)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "6" -> showSnackbarRes(view, R.string.prompt_invalid_email)
            "5" -> showSnackbarRes(view, R.string.prompt_empty_uid)
            "4" -> showSnackbarRes(view, R.string.prompt_invalid_auth_code)
            "3" -> showSnackbarRes(view, R.string.prompt_invalid_phone_number)
            "2" -> showSnackbarRes(view, R.string.prompt_empty_username)
            "1" -> showSnackbarRes(view, R.string.prompt_fail_create_email)
            "0" -> showSnackbarRes(view, R.string.prompt_success_registration)
            "-1" -> showSnackbarRes(view, R.string.prompt_already_exists_username)
            "-2" -> showSnackbarRes(view, R.string.prompt_not_allow_username)
            "-3" -> showSnackbarRes(view, R.string.prompt_password_too_weak)
            "-4" -> showSnackbarRes(view, R.string.prompt_invalid_email)
            "-5" -> showSnackbarRes(view, R.string.prompt_invalid_email)
            "-6" -> showSnackbarRes(view, R.string.prompt_email_start_with_number)
            "-7" -> showSnackbarRes(view, R.string.prompt_email_too_short)
            "-8" -> showSnackbarRes(view, R.string.prompt_password_too_weak)
            else -> {
            }
        }
    }

    /**
     * Toast table for SignInResult states, with the same mapping as snackLoginResult. Duplicated
     * targets: "16" and "14" both show prompt_not_allow_username, "6" and "AppIdError" show
     * prompt_invalid_app_id, and "9" and "5" show prompt_no_device_information.
     */
    fun toastLoginResult(context: Context, result: String?) {
        // Null or empty state shows nothing.
        if (TextUtils.isEmpty(result)) return
        // Exact match; for example "4" shows prompt_wrong_password_five_times and "0" shows
        // prompt_success_login, and there are no negative codes, so "-1" shows nothing.
        when (result) {
            "AppIdError" -> showToast(context, R.string.prompt_invalid_app_id)
            "16" -> showToast(context, R.string.prompt_not_allow_username)
            "15" -> showToast(context, R.string.prompt_username_or_password_error)
            "14" -> showToast(context, R.string.prompt_not_allow_username)
            "13" -> showToast(context, R.string.prompt_ip_submit_once_every_5_seconds)
            "12" -> showToast(context, R.string.prompt_request_frequent)
            "11" -> showToast(context, R.string.prompt_empty_value)
            "10" -> showToast(context, R.string.prompt_empty_json)
            "9" -> showToast(context, R.string.prompt_no_device_information)
            "8" -> showToast(context, R.string.prompt_invalid_key_value)
            "7" -> showToast(context, R.string.prompt_json_parse_error)
            "6" -> showToast(context, R.string.prompt_invalid_app_id)
            "5" -> showToast(context, R.string.prompt_no_device_information)
            "4" -> showToast(context, R.string.prompt_wrong_password_five_times)
            "3" -> showToast(context, R.string.prompt_empty_email_or_phone)
            "2" -> showToast(context, R.string.prompt_empty_password)
            "1" -> showToast(context, R.string.prompt_incomplete_registration)
            "0" -> showToast(context, R.string.prompt_success_login)
            else -> {
            }
        }
    }

    /**
     * Snackbar counterpart of toastLoginResult with identical codes and resources.
     */
    fun snackLoginResult(view: View, result: String?) {
        // Null or empty state returns before Snackbar.make.
        if (TextUtils.isEmpty(result)) return
        // For example "15" shows prompt_username_or_password_error, and "1" shows
        // prompt_incomplete_registration.
        when (result) {
            "AppIdError" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "16" -> showSnackbarRes(view, R.string.prompt_not_allow_username)
            "15" -> showSnackbarRes(view, R.string.prompt_username_or_password_error)
            "14" -> showSnackbarRes(view, R.string.prompt_not_allow_username)
            "13" -> showSnackbarRes(view, R.string.prompt_ip_submit_once_every_5_seconds)
            "12" -> showSnackbarRes(view, R.string.prompt_request_frequent)
            "11" -> showSnackbarRes(view, R.string.prompt_empty_value)
            "10" -> showSnackbarRes(view, R.string.prompt_empty_json)
            "9" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "8" -> showSnackbarRes(view, R.string.prompt_invalid_key_value)
            "7" -> showSnackbarRes(view, R.string.prompt_json_parse_error)
            "6" -> showSnackbarRes(view, R.string.prompt_invalid_app_id)
            "5" -> showSnackbarRes(view, R.string.prompt_no_device_information)
            "4" -> showSnackbarRes(view, R.string.prompt_wrong_password_five_times)
            "3" -> showSnackbarRes(view, R.string.prompt_empty_email_or_phone)
            "2" -> showSnackbarRes(view, R.string.prompt_empty_password)
            "1" -> showSnackbarRes(view, R.string.prompt_incomplete_registration)
            "0" -> showSnackbarRes(view, R.string.prompt_success_login)
            else -> {
            }
        }
    }

    /**
     * Routes a response to its toast table by runtime type and passes its state property. For
     * example, a SignInResult whose state is "0" goes to toastLoginResult and shows
     * prompt_success_login as a long Toast. SessionTokenResponse and ModifyPasswordResponse both
     * use the password table.
     */
    fun showToastForResponse(context: Context, response: Any?) {
        // The when statement has no else branch, so a null response or a type not listed here does
        // nothing and throws nothing. The is-checks run top to bottom, so if one object matched
        // two listed types, only the first branch would run.
        when (response) {
            is SignUpResult -> toastRegisterResult(context, response.state)
            is SignInResult -> toastLoginResult(context, response.state)
            is SessionTokenResponse -> toastPasswordResult(context, response.state)
            is ModifyPasswordResponse -> toastPasswordResult(context, response.state)
            is ResetPasswordResponse -> toastResetPasswordResult(context, response.state)
            is SendCodeResponse -> toastSendCodeResult(context, response.state)
            is EmailResponse -> toastEmailResult(context, response.state)
            is AvatarResponse -> toastAvatarResult(context, response.state)
            is AuthSessionResult -> toastPersonalInfoResult(context, response.state)
            is ModifyResponse -> toastModifyResult(context, response.state)
        }
    }

    /**
     * This is the snackbar counterpart of showToastForResponse and follows the same rules. The
     * parameter is a View, because Snackbar needs a view to find its parent.
     */
    fun showSnackbarForResponse(view: View, response: Any?) {
        // The same type order applies, and a null or unlisted response again shows nothing; a
        // listed response whose state is null or empty also shows nothing, because of the guard at
        // the top of each table.
        when (response) {
            is SignUpResult -> snackRegisterResult(view, response.state)
            is SignInResult -> snackLoginResult(view, response.state)
            is SessionTokenResponse -> snackPasswordResult(view, response.state)
            is ModifyPasswordResponse -> snackPasswordResult(view, response.state)
            is ResetPasswordResponse -> snackResetPasswordResult(view, response.state)
            is SendCodeResponse -> snackSendCodeResult(view, response.state)
            is EmailResponse -> snackEmailResult(view, response.state)
            is AvatarResponse -> snackAvatarResult(view, response.state)
            is AuthSessionResult -> snackPersonalInfoResult(view, response.state)
            is ModifyResponse -> snackModifyResult(view, response.state)
        }
    }

    fun showToastRes(context: Context, stringResID: Int) {
        // The call resolves to the String overload of showToast because its argument is a String,
        // which ends the chain; the Int overload would send it back here.
        showToast(context, context.resources.getString(stringResID))
    }

    ////////////////////////////////////////////////////////////////////////////////
    //    Misc
    ////////////////////////////////////////////////////////////////////////////////

    fun showToast(context: Context, @StringRes resId: Int) = showToastRes(context, resId)

    /**
     * Final step of the toast path. Toast.makeText with LENGTH_LONG displays the message for the
     * platform's long duration; Toast needs a thread with a Looper, so callers on background
     * threads must switch to the main thread first.
     */
    fun showToast(context: Context, message: String) {
        // The Toast is built and shown at once and no reference is kept, so it cannot be cancelled
        // from here, and messages from quick successive calls are queued by the system.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
