/*
 * Shows a static contact screen whose three text views each hand off to another app: an email
 * composer, the dialer or a browser. onViewCreated looks up the views, stores them in fields and
 * makes the fragment their shared click listener. onClick then picks a branch by comparing the
 * clicked view with those fields.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment

class AboutUsFragment : MainActivityFragment(), View.OnClickListener {
    companion object {
        fun newInstance(): AboutUsFragment {
            return AboutUsFragment()
        }
    }

    private lateinit var textEmail: TextView

    private lateinit var textTel: TextView

    private lateinit var textWeb: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by equality against the three stored fields; any other view
        // matches no branch and nothing happens.
        when (v) {
            textEmail -> {
                val data: Uri =
                    Uri.parse("mailto:info@portal.example")
                // ACTION_SENDTO with a mailto data URI limits the handlers to email apps, so the
                // subject below goes to a mail composer.
                val intentEmail = Intent(Intent.ACTION_SENDTO)
                intentEmail.setData(data)
                // The mailto URI also carries the recipient for apps that ignore the extra.
                intentEmail.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf("info@portal.example")
                )
                intentEmail.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Feedback"
                )
                // resolveActivity gives null when no installed app can take the intent, and the
                // chain also gives null while the fragment has no activity; either way nothing is
                // started, which avoids an ActivityNotFoundException.
                if (activity?.packageManager?.let { intentEmail.resolveActivity(it) } != null) {
                    startActivity(intentEmail)
                }
            }
            textTel -> {
                val data = Uri.parse("tel:+15550100000")
                // ACTION_DIAL only fills in the dialer and needs no call permission; as in the
                // email branch, it is started only if some app (a dialer) can handle it.
                val intentDial = Intent(Intent.ACTION_DIAL, data)
                if (activity?.packageManager?.let { intentDial.resolveActivity(it) } != null) {
                    startActivity(intentDial)
                }
            }
            textWeb -> {
                val address = Uri.parse("http://www.portal.example/")
                startActivity(Intent(Intent.ACTION_VIEW, address))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lateinit fields are read in onClick, but the listeners are only set here, so no
        // click can reach onClick before the fields are assigned.
        textEmail = view.findViewById(R.id.text_email)
        textEmail.setOnClickListener(this)
        textTel = view.findViewById(R.id.text_tel)
        textTel.setOnClickListener(this)
        textWeb = view.findViewById(R.id.text_website)
        textWeb.setOnClickListener(this)
    }

}
