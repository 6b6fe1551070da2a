/*
 * Wraps a single Contact as a contact search hit and parcels it as one nested Parcelable. Two
 * instances count as equal only when both contacts are non-null and share a serverId.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 联系人搜索的对象
 * <p/>
 */
public class SearchRosterLineVo implements Parcelable {
	public Contact contact;
	@Override
	public String toString() {
		return "SearchRosterLineVo{" +
                "contact=" + contact +
                "}";
	}
	
	@Override
  public int describeContents() {
	  return 0;
  }
	@Override
  public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(contact, flags);
	}
	public SearchRosterLineVo() {
	  super();
  }
	protected SearchRosterLineVo(Parcel in) {
		contact = in.readParcelable(Contact.class.getClassLoader());
	}
	
	/**
	 * Against another SearchRosterLineVo, the result is true only when both contacts are non-null
	 * and their serverId values match by ==; if either contact is null, the result is false. For
	 * null or any other type, it falls back to Object's identity check through super.equals.
	 */
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof SearchRosterLineVo) {
			if(contact != null && ((SearchRosterLineVo)o).contact != null && contact.serverId == (((SearchRosterLineVo)o).contact.serverId)) {
				return true;
			}else {
				return false;
			}
		}
		return super.equals(o);
	}
	
	public static final Creator<SearchRosterLineVo> CREATOR = new Creator() {
        public SearchRosterLineVo create(Parcel in) {
            return new SearchRosterLineVo(in);
        }

        public SearchRosterLineVo[] createArray(int size) {
            return new SearchRosterLineVo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };
}
