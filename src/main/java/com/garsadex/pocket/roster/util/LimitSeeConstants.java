/*
 * Declares two marker annotations with SOURCE retention, so neither is kept in compiled classes.
 */
package com.garsadex.pocket.roster.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LimitSeeConstants {
	@Retention(value = RetentionPolicy.SOURCE)
	public @interface RstSetPermitType {
		
	}

	@Retention(value = RetentionPolicy.SOURCE)
	public @interface RstPermitType {
		
	}
}
