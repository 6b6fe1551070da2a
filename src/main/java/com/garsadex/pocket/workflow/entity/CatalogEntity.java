package com.garsadex.pocket.workflow.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The catalog (classify tag) an approval type belongs to. Catalogs are ordered by orderId or
 * sortNo, then by their id; two catalogs are the same when their catalogId is.
 */
public class CatalogEntity {

	public long id;
	public long catalogId;
	public String catalogName;
	public String name;
	public int orderId;
	public int sortNo;

	public static String toJsonString(CatalogEntity catalog) {
		return catalog == null ? null : new Gson().toJson(catalog);
	}

	public static CatalogEntity fromJsonString(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, CatalogEntity.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CatalogEntity)) {
			return false;
		}
		CatalogEntity other = (CatalogEntity) o;
		return catalogId == other.catalogId && id == other.id;
	}

	@Override
	public int hashCode() {
		return (int) (catalogId ^ (catalogId >>> 32)) * 31 + (int) (id ^ (id >>> 32));
	}
}
