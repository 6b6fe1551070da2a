/*
 * Names two request scopes, PART and ALL, as a plain enum.
 */
package com.garsadex.pocket.common.config;

public enum RequestScope
{
	PART, ALL;
}
