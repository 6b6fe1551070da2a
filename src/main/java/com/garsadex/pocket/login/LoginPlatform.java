/*
 * Maps the integer platform codes 0 to 3 to enum constants; fromCode returns null for any other
 * code, so every caller has to handle a null platform.
 */
package com.garsadex.pocket.login;

public enum LoginPlatform {
    WEB(0),
    WIN(1),
    MAC(2),
    OPENAPI(3);

    private int code;

    private LoginPlatform(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static LoginPlatform fromCode(int code) {
        switch (code) {
            case 0:
                return WEB;
            case 1:
                return WIN;
            case 2:
                return MAC;
            case 3:
                return OPENAPI;
            default:
                return null;
        }
    }
}
