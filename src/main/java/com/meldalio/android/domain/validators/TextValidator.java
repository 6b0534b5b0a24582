package com.meldalio.android.domain.validators;

import com.meldalio.android.domain.LogEntry;

public class TextValidator implements Validator {

    /**
     * Marks that setText() was never called. It is detected with String.equals, so only a String
     * with this content counts as unset.
     */
    private static final String TEXT_NOT_SET = "TEXT_NOT_SET";

    private int mMinChars = 0;
    private int mMaxChars = 0;

    private CharSequence mText = TEXT_NOT_SET;

    public TextValidator(int minChars, int maxChars){
        this.mMinChars = minChars;
        this.mMaxChars = maxChars;
    }

    /**
     * Allows 0 to 140 characters, matching the note limit in LogEntryValidator.isNoteValid.
     */
    public static TextValidator getNoteValidatorInstance(){
        return new TextValidator(0, LogEntry.MAX_NOTE_LENGTH);
    }

    public void setText(CharSequence text){
        mText = text;
    }

    /**
     * Checks, if the supplied text respects the min and max char limits
     * @return True if the text is valid, false otherwise
     */
    @Override
    public boolean isValid() {
        boolean isValid = true;

        if(TEXT_NOT_SET.equals(mText)) {
            throw new RuntimeException("Must call setText() before calling isValid()");
        }
        // Empty or null text is valid only when no minimum is required.
        if (mText == null || mText.length() == 0) {
            if (mMinChars != 0) {
                isValid = false;
            }
        } else {
            if (mText.length() < mMinChars) {
                isValid = false;
            } else {
                // A maximum of 0 or less means there is no upper limit.
                if (mMaxChars > 0 && mText.length() > mMaxChars) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Evaluates if there is any text entered
     *
     * @return True if a non empty text was set, false otherwise
     */
    @Override
    public boolean isValueSet() {
        return mText != null && mText.length() > 0 && ! TEXT_NOT_SET.equals(mText);
    }

    @Override
    public boolean isAcceptableInput(CharSequence newInput) {
        // Null is accepted; otherwise the length must not exceed mMaxChars, as in isValid.
        return newInput == null || mMaxChars <= 0 || newInput.length() <= mMaxChars;
    }
}
