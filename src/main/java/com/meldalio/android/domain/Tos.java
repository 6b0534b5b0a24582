/*
 * Terms-of-use record read by Jackson under the root name tos, with accessors generated by Lombok.
 */
package com.meldalio.android.domain;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * Terms of use; effectiveFrom is in epoch seconds. Serializable so that screens keep it in their
 * saved state.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("tos")
public class Tos implements Serializable {
	/**
	 * Fixed, so a saved instance still reads back after the class changes in compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	@Getter
	@Setter
	private Long id;

	@Getter
	@Setter
	private Long effectiveFrom;
}
