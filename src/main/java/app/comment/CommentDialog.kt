/*
 * Shows a comment-entry dialog docked at the bottom of the screen, with the soft keyboard pushed
 * up alongside it. The constructor drops the title bar, then initView inflates the layout, sizes
 * and animates the window and wires the focus, post and cancel handlers. Posting hides the
 * keyboard, dismisses the dialog and hands non-empty text to the listener before clearing the
 * field. Cancelling hides the keyboard, clears the field and dismisses.
 */
package app.comment

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StyleRes
import com.TortaRen.ChinaAlbanianNews.R

class CommentDialog : Dialog {

    /**
     * Read only when post is pressed, so it can be set or replaced at any time before that.
     */
    @JvmField var listener: OnSubmitListener? = null
    /**
     * Assigned only inside initView's window branch; showKeyboard and the handlers all depend on
     * it.
     */
    lateinit var editText: EditText

    /**
     * toggleSoftInput flips the current keyboard state, so calling this while the keyboard is
     * already up can hide it.
     */
    fun showKeyboard() {
        this.editText.setFocusable(true)
        this.editText.setFocusableInTouchMode(true)
        this.editText.requestFocus()

        var imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED makes the keyboard appear even without direct user input.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun initView() {
        val dialog: CommentDialog = this
        var layoutInflater = LayoutInflater.from(this.context)
        var view = layoutInflater.inflate(R.layout.dialog_post, null)
        var window = window

        if (window != null) {
            var attributes = window.attributes
            window.setGravity(Gravity.BOTTOM)
            // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
            window.decorView.setPadding(0, 0, 0, 0)
            var inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // ALWAYS_VISIBLE brings the keyboard up whenever the window gets input focus, so
            // the keyboard is shown when the dialog opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            window.setBackgroundDrawable(null)
            // Full width, wrap height, docked at the bottom
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.horizontalMargin = 0.0f
            attributes.verticalMargin = 0.0f
            window.attributes = attributes
            // Uses the keyboard's own animation so the dialog moves in step with it.
            window.setWindowAnimations(android.R.style.Animation_InputMethod)
            var editText = view.findViewById<EditText>(R.id.commentContentET)
            this.editText = editText
            // Requests the keyboard again each time the field regains focus, not only when the
            // dialog first opens.
            editText.onFocusChangeListener = View.OnFocusChangeListener({ view, hasFocus -> dialog.showKeyboardOnFocus(dialog, view, hasFocus) })
            view.findViewById<View>(R.id.postButton).setOnClickListener { dialog.submitComment(inputMethodManager, dialog, it) }
            view.findViewById<View>(R.id.cancelButton).setOnClickListener { dialog.cancelComment(inputMethodManager, dialog, it) }
        }

        setContentView(view)
    }

    fun setListener(listener: OnSubmitListener?) {
        this.listener = listener
    }

    private fun showKeyboardOnFocus(dialog: CommentDialog, v: View, hasFocus: Boolean) {
        if (hasFocus) {
            val inputMethodManager = v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(dialog.editText, InputMethodManager.SHOW_FORCED)
        }
    }

    private fun submitComment(imm: InputMethodManager, dialog: CommentDialog, view: View) {
        // Text is read after dismiss, which still works. Empty text, or no listener, leaves the
        // text in place, while whitespace such as "  " counts as non-empty and is sent.
        imm.hideSoftInputFromWindow(dialog.editText.getWindowToken(), 0)
        dialog.dismiss()
        if (dialog.listener != null) {
            if (!TextUtils.isEmpty(dialog.editText.getText().toString())) {
                dialog.listener!!.onSubmit(dialog.editText.getText().toString())
                dialog.editText.setText("")
            }
        }
    }

    private fun cancelComment(imm: InputMethodManager, dialog: CommentDialog, view: View) {
        imm.hideSoftInputFromWindow(dialog.editText.getWindowToken(), 0)
        // Clearing here means the next show starts with an empty field.
        dialog.editText.setText("")
        dialog.dismiss()
    }

    constructor(context: Context) : this(context, R.style.DialogTheme)
    /**
     * requestWindowFeature has to run before initView calls setContentView. A null context throws
     * at the !!.
     */
    constructor(context: Context?, @StyleRes themeResId: Int) : super(context!!, themeResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.initView()
        // An outside tap cancels the dialog without going through cancelComment, so typed text is
        // kept.
        setCanceledOnTouchOutside(true)

    }

    public interface OnSubmitListener {
        fun onSubmit(text : String)
    }
}
