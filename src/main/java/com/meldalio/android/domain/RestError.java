/*
 * Jackson target for the backend's error object that skips unknown keys, plus a static helper that
 * extracts a detail code from an exception.
 */
package com.meldalio.android.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.meldalio.android.net.DetailedRestException;

import lombok.Getter;
import lombok.Setter;

/**
 * The error body the backend sends with a 4xx or 5xx status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestError {
	@Getter
	@Setter
	private int code;

	@Getter
	@Setter
	private String message;

	/**
	 * @return the detail code of a DetailedRestException, else -1.
	 */
	public static int getErrorCodeFromException(Exception exception) {
		// A null exception also fails instanceof and gives -1.
		if (exception instanceof DetailedRestException) {
			return ((DetailedRestException) exception).getDetailErrorCode();
		}
		return -1;
	}
}
