package com.garsadex.pocket.common;

/**
 * The error texts of ErrorMessages under the name the customer screens use.
 */
public class ErrorCodeHelper extends ErrorMessages {
}
