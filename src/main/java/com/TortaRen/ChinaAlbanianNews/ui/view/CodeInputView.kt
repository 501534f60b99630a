/*
 * A single-line field for a numeric code. The input type brings up a number keyboard, and the
 * length filter cuts input longer than CODE_LENGTH. One TextWatcher reports every edit to the
 * listener through onInputChange, then calls onInputComplete with the text when it is exactly
 * CODE_LENGTH long.
 */
package com.TortaRen.ChinaAlbanianNews.ui.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The field for a verification code: digits only, up to CODE_LENGTH of them. Each change is
 * reported, and the code once all its digits are typed.
 */
class CodeInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    interface OnInputListener {
        fun onInputComplete(code: String?)

        fun onInputChange()
    }

    /**
     * Only one listener is kept. A later call replaces it, and with none set, edits go unreported.
     */
    private var listener: OnInputListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                listener?.onInputChange()
                // Because the filter never lets the text grow past CODE_LENGTH, equality is the
                // only full case. An edit that leaves six characters, such as retyping the last
                // digit, reports completion again.
                if (s != null && s.length == CODE_LENGTH) listener?.onInputComplete(s.toString())
            }
        })
    }

    fun setOnInputListener(listener: OnInputListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Used by both the length filter and the completion check, so changing it changes both.
         */
        const val CODE_LENGTH = 6
    }
}
