package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * The acceptance of terms of use by a user; acceptedAt is in epoch seconds.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class TosAcceptance {
	private Long tosId;
	private String username;
	private Long acceptedAt;
}
