/*
 * Plain holder pairing a nullable id with a nullable version.
 */
package com.garsadex.pocket.worktrack.ids;

public class VersionedId {
    public Long id;
    public Long version;
}
