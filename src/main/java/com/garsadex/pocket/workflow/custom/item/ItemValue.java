/*
 * Holds one choice as six nullable strings and moves it between components as a Parcelable or
 * Serializable. The Parcel constructor reads the fields in the order writeToParcel writes them,
 * and CREATOR rebuilds items through that constructor. clone gives a field-by-field copy. equals
 * and hashCode compare all six fields, with null equal only to null.
 */
package com.garsadex.pocket.workflow.custom.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One choice of a radio/checkbox form field or of a custom property: key/id identify it, and
 * name/title/text/value are the texts the different forms show and send.
 */
public class ItemValue implements Parcelable, Serializable, Cloneable {

	public String id;
	public String key;
	public String name;
	public String title;
	public String text;
	public String value;

	public ItemValue() {
	}

	/**
	 * name and title both take title; id, text and value stay null.
	 */
	public ItemValue(String title, String key) {
		this.title = title;
		this.name = title;
		this.key = key;
	}

	/**
	 * The order must match writeToParcel exactly; changing only one of the two shifts every value
	 * into the wrong field.
	 */
	protected ItemValue(Parcel in) {
		id = in.readString();
		key = in.readString();
		name = in.readString();
		title = in.readString();
		text = in.readString();
		value = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(key);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemValue> CREATOR = new Parcelable.Creator<ItemValue>() {
		@Override
		public ItemValue createFromParcel(Parcel source) {
			return new ItemValue(source);
		}

		@Override
		public ItemValue[] newArray(int size) {
			return new ItemValue[size];
		}
	};

	@Override
	public Object clone() {
		try {
			// A shallow copy is enough here because every field is an immutable String.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw and this branch cannot
			// be reached.
			throw new AssertionError(e);
		}
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ItemValue)) {
			return false;
		}
		ItemValue other = (ItemValue) o;
		// Equality covers all six fields, so two choices with the same key but a different text
		// are unequal.
		return same(id, other.id) && same(key, other.key) && same(name, other.name) && same(title, other.title)
				&& same(text, other.text) && same(value, other.value);
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (String s : new String[] { id, key, name, title, text, value }) {
			// Uses the same fields as equals, with null counted as 0, so equal items get equal
			// hashes; all six null gives 0.
			h = h * 31 + (s == null ? 0 : s.hashCode());
		}
		return h;
	}

	@Override
	public String toString() {
		return "ItemValue{key=" + key + ", name=" + name + ", value=" + value + "}";
	}
}
