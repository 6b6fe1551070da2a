package com.garsadex.pocket.common.pojo;

/**
 * A place as text: the full address and its city, e.g. for a geocode search.
 */
public abstract class AddressInfo {

    public abstract String getAddress();

    public abstract String getCity();
}
