/*
 * Describes whose orders a query covers, as lists of person ids and group ids. It converts to the
 * protobuf PB_LookPerson and passes through an Android Parcel. Static factories build the common
 * scopes: group 1, the current user's server id, or one chosen contact.
 */
package com.garsadex.pocket.crm_order.req;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询人信息类
 */
public class LookPerson implements Parcelable {
	public List<Long> personIds;

	public List<Long> groupIds;

	/** the chosen contacts behind personIds, for display; not parcelled */
	public transient List<Contact> contacts;

	/**
	 * Returns null for null input. The pb shares this object's id lists instead of copying them.
	 */
	public static PB_LookPerson toPb(LookPerson person) {
		PB_LookPerson pb = null;
		if (person == null) {
			pb = null;
		} else {
			pb = new PB_LookPerson();
			pb.pids = person.personIds;
			pb.gids = person.groupIds;
		}
		return pb;
	}

	/**
	 * Sets only gids; pids keeps PB_LookPerson's default.
	 */
	public static PB_LookPerson defaultPbPerson() {
		PB_LookPerson person = new PB_LookPerson();
		person.gids = new ArrayList<Long>();
		person.gids.add(1L);
		return person;
	}

	public static LookPerson defaultGroupPerson() {
		LookPerson g = new LookPerson();
		g.groupIds = new ArrayList<Long>();
		g.groupIds.add(1L);
		return g;
	}

	public static LookPerson currentUserPerson() {
		LookPerson p = new LookPerson();
		// The id is read at call time, so each call uses the server id current at that moment.
		long id = ApplicationUtils.getServerId();
		p.personIds = new ArrayList<Long>();
		p.personIds.add(id);
		return p;
	}

	public static LookPerson fromContact(Contact contact) {
		LookPerson p = null;
		// Returns null for a null contact. The contact itself is not stored in contacts.
		if (contact != null) {
			p = new LookPerson();
			p.personIds = new ArrayList<Long>();
			p.personIds.add(contact.serverId);
		}
		return p;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these in the same order. contacts is not written, so it is
		// null after reading back.
		dest.writeList(personIds);
		dest.writeList(groupIds);
	}

	@SuppressWarnings("unchecked")
	public LookPerson(Parcel parcel) {
		personIds = new ArrayList<>();
		parcel.readList(personIds, List.class.getClassLoader());
		groupIds = new ArrayList<>();
		parcel.readList(groupIds, List.class.getClassLoader());
	}

	public LookPerson() {
		super();
	}

	public static final Parcelable.Creator<LookPerson> CREATOR = new Creator<LookPerson>() {
		@Override
		public LookPerson[] newArray(int size) {
			return new LookPerson[size];
		}

		@Override
		public LookPerson createFromParcel(Parcel source) {
			return new LookPerson(source);
		}
	};
}
