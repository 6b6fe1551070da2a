package com.garsadex.pocket.draft.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * Unsent chat input kept on the device, keyed by the chat's draft type and server id.
 * atContacts is kept in the draft_json_at column as JSON (see DraftDao).
 */
@DatabaseTable(tableName = "t_draft")
public class Draft extends BaseModel {

	/** Draft types: the chat kind the draft belongs to. */
	public static final class DraftType {
		public static final int Chat_Contact = 0;
		public static final int Chat_IM_Group = 2;
		public static final int Chat_Private_Team = 3;
		public static final int Chat_Public_Team = 4;
		public static final int Chat_Work_Discuss = 5;

		private DraftType() {
		}
	}

	@DatabaseField(columnName = "draft_content")
	public String content;

	@DatabaseField(columnName = "draft_type")
	public int draftType;

	@DatabaseField(columnName = "draft_server_id")
	public String serverId;

	@DatabaseField(columnName = "draft_json_at")
	public String atJson;

	/** The @-mentioned contacts of the input; written to atJson on save. */
	public ArrayList<ImJsonParser.ImAtContactPos> atContacts;

	public Draft() {
		super();
	}

	@SuppressWarnings("unchecked")
	protected Draft(Parcel in) {
		super(in);
		this.content = in.readString();
		this.draftType = in.readInt();
		this.serverId = in.readString();
		this.atJson = in.readString();
		this.atContacts = (ArrayList<ImJsonParser.ImAtContactPos>) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.content);
		dest.writeInt(this.draftType);
		dest.writeString(this.serverId);
		dest.writeString(this.atJson);
		dest.writeSerializable(this.atContacts);
	}

	public static final Parcelable.Creator<Draft> CREATOR = new Parcelable.Creator<Draft>() {

		@Override
		public Draft createFromParcel(Parcel source) {
			return new Draft(source);
		}

		@Override
		public Draft[] newArray(int size) {
			return new Draft[size];
		}
	};
}
