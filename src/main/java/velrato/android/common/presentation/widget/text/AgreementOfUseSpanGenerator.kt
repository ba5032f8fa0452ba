/*
 * Fills the agreement string resource with the three link texts, then finds each one in the filled
 * text and makes it a clickable span that calls its own callback.
 */
package velrato.android.common.presentation.widget.text

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import velrato.android.virtuagym.pro.base54.R

/** Builds the sentence by which a user agrees to the privacy policy, terms of use and licence, each a link. */
object AgreementOfUseSpanGenerator {

    fun create(context: Context, onPrivacyPolicyClicked: () -> Unit, onTermsClicked: () -> Unit,
               onLicenseClicked: () -> Unit, style: Style): SpannableString {
        val links = listOf(
            context.getString(R.string.agreement_privacy_policy) to onPrivacyPolicyClicked,
            context.getString(R.string.agreement_terms_of_use) to onTermsClicked,
            context.getString(R.string.agreement_license) to onLicenseClicked
        )
        // The format string gets the texts in the order privacy policy, terms of use, licence; the
        // search below expects them to appear in the sentence in that order.
        val text = context.getString(R.string.agreement_of_use, links[0].first, links[1].first, links[2].first)
        val spannable = SpannableString(text)
        // Each search starts at the end of the previous match, so a link text that also occurs
        // earlier in the sentence is not matched there twice. If the policy text ends at index 40,
        // the terms text is searched for from 40 on.
        var searchFrom = 0
        links.forEach { (linkText, onClick) ->
            val start = text.indexOf(linkText, searchFrom)
            val end = start + linkText.length
            spannable.setSpan(LinkSpan(onClick, style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            searchFrom = end
        }
        return spannable
    }

    private class LinkSpan(private val onClick: () -> Unit, private val style: Style) : ClickableSpan() {
        override fun onClick(widget: View) = onClick()

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The super call sets the link colour and an underline; this line then keeps the
            // underline only for UNDERLINE.
            ds.isUnderlineText = style == Style.UNDERLINE
        }
    }

    /** How the links stand out from the rest of the sentence. */
    enum class Style {
        UNDERLINE
    }
}
