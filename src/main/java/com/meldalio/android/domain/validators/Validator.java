/*
 * Contract for checking a value, its presence and typed input.
 */
package com.meldalio.android.domain.validators;

public interface Validator {

    boolean isValid();

    boolean isValueSet();

    boolean isAcceptableInput(CharSequence newInput);
}
