package com.garsadex.pocket.utils;

/**
 * Character tests for the A-Z section headers.
 */
public class CharUtils {

    private CharUtils() {
    }

    /** Whether the character is outside A-Z/a-z (its row goes under "#"). */
    public static boolean isNotLetter(char c) {
        return CharacterUtils.isNonLetter(c);
    }
}
