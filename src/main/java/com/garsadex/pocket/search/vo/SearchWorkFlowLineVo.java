/*
 * Carries one approval search hit: a Contact, a string server id, a title, a list of name/value
 * content items and two timestamps. It does not extend BaseContactVo, so it parcels all of its own
 * fields. writeToParcel writes serverId, createTime, contact, title, the item list and time, and
 * the Parcel constructor reads them back in that order. Each ContentItem is its own Parcelable,
 * written as a typed list and rebuilt through ContentItem.CREATOR.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/**
 * 审批搜索的对象
 */
public class SearchWorkFlowLineVo implements Parcelable {
	public Contact contact;
	public String serverId;
	public String title;
	public List<ContentItem> contentItems;
	public long time;
	public long createTime;
	
	@Override
	public String toString() {
		// contentItems is printed under the label content, and contact and createTime are left
		// out.
		return "SearchWorkFlowLineVo{" +
				"content='" + contentItems + '\'' +
				", serverId='" + serverId + '\'' +
				", title='" + title + '\'' +
				", time='" + time + '\'' +
				"}";
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds one labelled field of the approval body, parcelled as two strings with name written
     * before value.
     */
    public static class ContentItem implements Parcelable {
		public String name;
		public String value;

		@Override
		public String toString() {
			return "ContentItem{" +
					"name='" + name + '\'' +
					", value='" + value + '\'' +
					'}';
		}

		public ContentItem() {

		}

		protected ContentItem(Parcel in) {
			name = in.readString();
			value = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(value);
		}

		public static final Creator<ContentItem> CREATOR = new Creator<ContentItem>() {
			@Override
			public ContentItem createFromParcel(Parcel in) {
				return new ContentItem(in);
			}

			@Override
			public ContentItem[] newArray(int size) {
				return new ContentItem[size];
			}
		};

	}
	
	public SearchWorkFlowLineVo() {
		
	}
	
	protected SearchWorkFlowLineVo(Parcel in) {
		serverId = in.readString();
		createTime = in.readLong();
		contact = in.readParcelable(Contact.class.getClassLoader());
		title = in.readString();
		// createTypedArrayList pairs with writeTypedList: it rebuilds the items through
		// ContentItem.CREATOR rather than a class loader, and a null list written there reads back
		// as null.
		contentItems=in.createTypedArrayList(ContentItem.CREATOR);
		time = in.readLong();
	}
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverId);
		dest.writeLong(createTime);
		dest.writeParcelable(contact, flags);
		dest.writeString(title);
		dest.writeTypedList(contentItems);
		dest.writeLong(time);
	}

	public static final Creator<SearchWorkFlowLineVo> CREATOR = new Creator() {
        public SearchWorkFlowLineVo create(Parcel in) {
            return new SearchWorkFlowLineVo(in);
        }

        public SearchWorkFlowLineVo[] createArray(int size) {
            return new SearchWorkFlowLineVo[size];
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
