/*
 * Holds one report form entry: its content as the JSON text of an ItemField, plus its attachments.
 * setContent stores the JSON, and contentToItemField parses it back, turning "1"/"0" flag strings
 * into booleans before Gson binds them. The object moves between components through Parcel or Java
 * serialization, and the Parcel constructor must read fields in the order writeToParcel writes
 * them.
 */
package com.garsadex.pocket.workreport.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.workflow.custom.item.ItemField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告表单数据：内容及附件
 */
public class FormData implements Parcelable,Serializable{

	/**
	 * The fixed id keeps serialized instances readable. Changing it makes bytes written with the
	 * old id fail to deserialize.
	 */
	private static final long serialVersionUID = -51016471325511595L;
	
	public String content;
	/**
	 * The list starts non-null so the Parcel constructor's readList has a list to fill.
	 */
	public List<Attachment> attachmentList = new ArrayList<Attachment>();
	
	
	public FormData(){}
	
	public FormData(Parcel in){
		this.content = in.readString();
		// Content is read first and attachments second, mirroring writeToParcel.
		in.readList(this.attachmentList, Attachment.class.getClassLoader());
	}
	
	public void setContent(ItemField item){
		if(item == null){
			// A null item is stored as the empty string, which contentToItemField maps back to
			// null.
			this.content = "";
			return;
		}
		this.content = item.toJson().toString();
	}
	
	public ItemField contentToItemField(){
		ItemField thisObject = null;
		try {
			if(TextUtils.isEmpty(this.content)){
				return thisObject;
			}
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			// A non-object or malformed string throws here, and the catch below turns that into
			// null.
			JsonObject object = parser.parse(this.content).getAsJsonObject();
			if(object != null){
				// A string "1" or "0" becomes a JSON boolean so Gson can bind it. For example,
				// {"required":"1"} becomes {"required":true}. Any other value is left as it is.
				if(object.has("required")){
					if("1".equals(object.get("required").getAsString())){
						object.addProperty("required",true);
					}else if("0".equals(object.get("required").getAsString())){
						object.addProperty("required",false);
					}
				}
				if(object.has("allowBlank")){
					if("1".equals(object.get("allowBlank").getAsString())){
						object.addProperty("allowBlank",true);
					}else if("0".equals(object.get("allowBlank").getAsString())){
						object.addProperty("allowBlank",false);
					}
				}
				thisObject = gson.fromJson(object, ItemField.class);
				// A missing f, or the literal text "null", gets the fallback type "textareafield",
				// with p, q and o copied into m, g and e.
				if(thisObject != null && (TextUtils.isEmpty(thisObject.f) || "null".equalsIgnoreCase(thisObject.f))){
					thisObject.f = "textareafield";
					thisObject.m = thisObject.p;
					thisObject.g = thisObject.q;
					thisObject.e = thisObject.o;
				}
				return thisObject;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when parsing or binding threw.
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
		dest.writeList(this.attachmentList);
	}
	
	public static final Parcelable.Creator<FormData> CREATOR = new Creator<FormData>(){

		@Override
		public FormData createFromParcel(Parcel source) {
			return new FormData(source);
		}

		@Override
		public FormData[] newArray(int size) {
			return new FormData[size];
		}
		
	};
}
