/*
 * Android input filter that previews the text an edit would produce and hands it to a Validator.
 * Accepted edits pass through unchanged, and rejected edits have their inserted characters
 * dropped.
 */
package com.meldalio.android.domain.validators;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class AccaptableInputFilter implements InputFilter{

    private final Validator mValidator;

    public AccaptableInputFilter(Validator validator){
        this.mValidator = validator;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {

        // Rebuilds the full field text after the edit from the kept prefix, the new characters and
        // the kept suffix; for example, dest "12" with "3" typed at the end gives "123".
        StringBuilder fullTextBuilder = new StringBuilder(dest.subSequence(0, dstart));
        fullTextBuilder.append(source.subSequence(start,end));
        fullTextBuilder.append(dest.subSequence(dend, dest.length()));

        boolean isAcceptable = mValidator.isAcceptableInput(fullTextBuilder);
        if (isAcceptable) {
            return null;
        } else { // reject the new input
            if (source instanceof SpannableStringBuilder) {
                return ((SpannableStringBuilder) source).delete(start, end);
            } else {
                return "";
            }
        }
    }
}
