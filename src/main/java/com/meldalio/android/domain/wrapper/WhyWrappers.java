/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.meldalio.android.domain.wrapper;

public class WhyWrappers {
}
