package com.garsadex.pocket.utils;

/**
 * The activity helpers of {@link ActivityUtils} under the name some screens use.
 */
public class UiUtils extends ActivityUtils {
}
