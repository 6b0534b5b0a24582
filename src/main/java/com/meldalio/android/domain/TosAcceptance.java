package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The acceptance of terms of use by a user, as the backend answers it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TosAcceptance {
}
