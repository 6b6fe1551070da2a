package com.garsadex.pocket.workflow.custom.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.location.LocationPointInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A field of a custom form (approval or work report template): its type (textfield,
 * textareafield, number, datefield, timefieldhour, radio, checkbox, photofield, locationfield,
 * customerfield), label, entered value, choices and options. Location and customer values are
 * stored as JSON text.
 * <p>
 * Work report contents kept in the older form use the one-letter fields: f type, o label,
 * p value, q required, and e, m, g as the label, value and required copies; toJson()
 * writes both forms so either reader finds its keys.
 */
public class ItemField implements Parcelable {

	public String id;
	public String fieldId;
	public String dataKey;
	public String type;
	public String fieldType;
	public String label;
	/** The field's name as shown to the user: the label (filled by prepare). */
	public String name;
	public String labelText;
	public String value;
	public String valueText;
	public boolean required;
	public boolean showInReport = true;
	public ArrayList<ItemValue> values;
	/** "0" or "1": which of a location/customer field's two modes is chosen. */
	public String option;

	public String e;
	public String f;
	public boolean g;
	public String m;
	public String o;
	public String p;
	public boolean q;

	public ItemField() {
	}

	public ItemField(String type) {
		this.type = type;
		this.fieldType = type;
		this.f = type;
	}

	public String getOption(String defaultValue) {
		return TextUtils.isEmpty(option) ? defaultValue : option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public void setValues(List<ItemValue> values) {
		this.values = values == null ? null : new ArrayList<ItemValue>(values);
	}

	/** Fills the label, value and type from their other names where they are empty. */
	public void prepare() {
		if (TextUtils.isEmpty(type)) {
			type = !TextUtils.isEmpty(fieldType) ? fieldType : f;
		}
		if (TextUtils.isEmpty(label)) {
			label = !TextUtils.isEmpty(labelText) ? labelText : o;
		}
		if (TextUtils.isEmpty(value)) {
			value = !TextUtils.isEmpty(valueText) ? valueText : p;
		}
		required = required || q;
		if (TextUtils.isEmpty(name)) {
			name = label;
		}
	}

	/** Clears what was entered, keeping the definition. */
	public void reset() {
		value = null;
		valueText = null;
		p = null;
		m = null;
	}

	public JsonObject toJson() {
		prepare();
		if (TextUtils.isEmpty(f)) {
			f = type;
		}
		if (TextUtils.isEmpty(o)) {
			o = label;
		}
		if (TextUtils.isEmpty(p)) {
			p = value;
		}
		q = q || required;
		return new Gson().toJsonTree(this).getAsJsonObject();
	}

	public static String locationToString(LocationPointInfo info) {
		return info == null ? null : new Gson().toJson(info);
	}

	public static LocationPointInfo parseLocation(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(unquote(json), LocationPointInfo.class);
		} catch (JsonSyntaxException ex) {
			return null;
		}
	}

	public static String customerToString(ItemCustomerValue customer) {
		return customer == null ? null : new Gson().toJson(customer);
	}

	public static ItemCustomerValue parseCustomer(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(unquote(json), ItemCustomerValue.class);
		} catch (JsonSyntaxException ex) {
			return null;
		}
	}

	public static ArrayList<ItemCustomerValue> parseCustomerValues(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(unquote(json), new TypeToken<ArrayList<ItemCustomerValue>>() {
			}.getType());
		} catch (JsonSyntaxException ex) {
			return null;
		}
	}

	/** A kept value is JSON text, which a reader may hand on quoted once more as a JSON string. */
	private static String unquote(String json) {
		try {
			JsonElement e = new JsonParser().parse(json);
			return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : json;
		} catch (JsonParseException ex) {
			return json;
		}
	}

	/** Drops empty entries (null, or without a name) before the customers are shown. */
	public static void prepareCustomerValues(List<ItemCustomerValue> customers) {
		if (customers == null) {
			return;
		}
		Iterator<ItemCustomerValue> it = customers.iterator();
		while (it.hasNext()) {
			ItemCustomerValue c = it.next();
			if (c == null || TextUtils.isEmpty(c.name)) {
				it.remove();
			}
		}
	}

	@Override
	public String toString() {
		return "ItemField{type=" + type + ", label=" + label + ", value=" + value + "}";
	}

	/** Parcelled as its JSON (all fields), so a form passes between screens whole. */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<ItemField> CREATOR = new Creator<ItemField>() {
		@Override
		public ItemField createFromParcel(Parcel source) {
			return new Gson().fromJson(source.readString(), ItemField.class);
		}

		@Override
		public ItemField[] newArray(int size) {
			return new ItemField[size];
		}
	};
}
