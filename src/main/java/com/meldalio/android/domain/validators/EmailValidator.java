package com.meldalio.android.domain.validators;

import java.util.regex.Pattern;

/**
 * Checks that a whole string matches an email pattern, which is compiled once per validator.
 */
public class EmailValidator {

    /**
     * Used when no pattern is given: a local part, an @ and a domain with at least one dot.
     */
    public final static String PATTERN_EMAIL = "[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

    private Pattern mPattern;

    /**
     * @param customPattern the pattern an address must match, or null for PATTERN_EMAIL.
     */
    public EmailValidator(String customPattern) {
        // An invalid custom pattern makes Pattern.compile throw PatternSyntaxException here.
        mPattern = Pattern.compile(customPattern == null ? PATTERN_EMAIL : customPattern);
    }

    /**
     * @return true when the whole text is an address; false for null and "".
     */
    public boolean validate(String email) {
        return email != null && mPattern.matcher(email).matches();
    }
}
