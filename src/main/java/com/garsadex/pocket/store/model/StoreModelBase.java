/*
 * Empty base type with no fields or methods of its own.
 */
package com.garsadex.pocket.store.model;

public class StoreModelBase {
}
