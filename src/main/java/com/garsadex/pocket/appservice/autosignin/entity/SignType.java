/*
 * Enumerates two sign kinds, ADDRESS and WIFI.
 */
package com.garsadex.pocket.appservice.autosignin.entity;

public enum SignType {
    ADDRESS,
    WIFI;
}
