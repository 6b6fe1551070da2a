package com.garsadex.pocket.common;

/**
 * The error texts of ErrorMessages under the name the contract screens use.
 */
public class ErrorMessageHelper extends ErrorMessages {
}
