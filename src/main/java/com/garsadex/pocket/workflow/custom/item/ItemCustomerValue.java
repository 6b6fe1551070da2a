/*
 * Holds an id and name pair for a dropdown option. Gson can read it from JSON under the "id" and
 * "name" keys, and Android components can pass it between each other as a Parcelable.
 * writeToParcel writes id then name, and the Parcel constructor reads them back in the same order;
 * CREATOR rebuilds instances through that constructor. Two instances are equal when their ids
 * match.
 */
package com.garsadex.pocket.workflow.custom.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 下拉选项每项的结构
 */
public class ItemCustomerValue implements Parcelable, Serializable {
	
	@SerializedName("id")
    public  long id;
	@SerializedName("name")
    public  String name;
    
    public ItemCustomerValue() {
    }
    
    /**
     * 构造方法
     * 
     * @param id
     *            id
     * @param name
     *            名称
     */
    public ItemCustomerValue(long id, String name) {
        this.id = id;
        this.name = name;
    }
    

    
    /**
     * The raw Creator returns Object, so it hands off to typed helpers that build
     * ItemCustomerValue instances and arrays.
     */
    public static final Parcelable.Creator<ItemCustomerValue> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newItemArray(size);
		}

		public ItemCustomerValue fromParcel(Parcel source) {
			
			return new ItemCustomerValue(source);
		}
		
		public ItemCustomerValue[] newItemArray(int size) {
			return new ItemCustomerValue[size];
		}
    	
	};

	@Override
	public boolean equals(Object o) {
		// A matching id makes two values equal even when their names differ; otherwise the check
		// falls back to Object's identity comparison.
		if(o!=null&&o instanceof ItemCustomerValue){
			ItemCustomerValue temp=(ItemCustomerValue) o;
			if(this.id == temp.id){
				return true;
			}
		}
		return super.equals(o);
	}
	

	
	protected  ItemCustomerValue(Parcel in) {
	      super();
	      // Fields must be read in the order writeToParcel wrote them; swapping these lines would
	      // misread the parcel.
	      id=in.readLong();
	      name=in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
	}

}
