/*
 * Turns a stored moment and its reply lines into the object the feed and detail screens show. The
 * factory copies the moment's fields and looks up the author. It splits replies into text comments
 * and praising contacts, and works out visibility and whether the current user praised the moment.
 * Equality, hashing and ordering rest on the server id once a moment is sent, and on the local id
 * or creation time before that. Parcel writing and reading go through the same fields in the same
 * order. Categories, file and size info, span maps, fold state, unread, involvement and flags are
 * not parceled.
 */
package com.garsadex.pocket.moment.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.pojo.MomentCategory;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BitmapUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One moment as the feed and the detail screen show it. Two lines are equal when they stand for
 * the same moment: the same server id, or, while unsent, the same local id.
 */
public class MomentLineVo implements Parcelable, Comparable<MomentLineVo> {

    /** A file the server knows by its hash (the moment's active picture, or a JSON picture). */
    public static class FileInfo {
        public String hashcode;
        /** label text of an activity tag */
        public String category;
    }

    /** local id */
    public int id;
    /** same as id */
    public int localId;
    /**
     * Zero or less while the moment is unsent; equals, hashCode and compareTo treat only values
     * above zero as a real server id.
     */
    public long serverId;
    public int version;
    /** author's server id */
    public long creatorId;
    /** the author */
    public Contact contact;
    public String content;
    /** content as shown when it was cut; null for the whole content */
    public CharSequence displayContent;
    /** content with emoji spans */
    public CharSequence contentSpans;
    public long createdTime;
    public String timeText;
    /** time text of an announcement */
    public String announceTime;
    /**
     * Both the factory and the parcel constructor turn a null type into NORMAL, so either path
     * leaves this non-null.
     */
    public Moment.Type type = Moment.Type.NORMAL;
    public SendStatus sendStatus;
    public MapPosition location;
    public List<MomentCategory> categories;
    public List<ImJsonParser.ImPictureOrFile> pictures;
    public FileInfo fileInfo;
    public ImJsonParser.ImPictureOrFile pictureOrFile;
    public BitmapUtils.PictureSize pictureSize;
    /** picture of an activity tag, and its size */
    public FileInfo tag;
    public BitmapUtils.PictureSize imageSize;
    /** every reply, comments and praises */
    public List<ReplyLineVo> replies = new ArrayList<ReplyLineVo>();
    /** the text replies */
    public List<ReplyLineVo> comments;
    public List<Contact> replyContacts;
    /**
     * Starts empty so the factory can add to it directly.
     */
    public List<Contact> praiseContacts = new ArrayList<Contact>();
    public Map<Long, CharSequence> replyMap;
    public Map<Long, CharSequence> replyNames;
    public Map<Long, CharSequence> commentSpans;
    /** whether the current user praised it (list) */
    public boolean isPraised;
    /** whether the current user praised it (detail) */
    public boolean praised;
    public boolean expanded;
    public int foldedHeight;
    public List<Long> visibleDepartIds;
    public boolean visibleToAll;
    public boolean unread;
    public boolean currentUserInvolved;
    public List<Long> flags;

    public MomentLineVo() {
    }

    public static class Factory {

        /** A line for a moment and its replies, with its author from the local contacts. */
        public static MomentLineVo create(Moment moment, List<ReplyLineVo> replies) {
            // Copies the moment's fields one by one, then fills replies and praises from the given
            // list.
            MomentLineVo line = new MomentLineVo();
            line.id = moment.id;
            line.localId = moment.id;
            line.serverId = moment.serverId;
            line.version = moment.version;
            line.creatorId = moment.uid;
            // A failed author lookup is only logged, and contact stays null, so code that reads
            // contact must handle null.
            try {
                line.contact = ContactDaoImpl.INSTANCE.getContact(moment.uid);
            } catch (SQLException e) {
                AppLogger.error("MomentLineVo", "author " + moment.uid, e);
            }
            line.content = moment.content;
            line.createdTime = moment.createdTime;
            line.type = moment.type == null ? Moment.Type.NORMAL : moment.type;
            line.sendStatus = moment.sendStatus;
            line.location = moment.mapPosition;
            line.categories = moment.categories;
            line.pictures = VoHelper.parsePictures(moment.attachmentList);
            line.visibleDepartIds = moment.gids;
            // Visible to all when there are no group ids or the list holds 1. For example, [5, 1]
            // gives true and [5] gives false.
            line.visibleToAll = moment.gids == null || moment.gids.isEmpty() || moment.gids.contains(1L);
            // comments go to replies, which the comment bar adds to and the feed shows as comments;
            // likes become the praising contacts
            line.replies = new ArrayList<ReplyLineVo>();
            if (replies != null) {
                for (ReplyLineVo reply : replies) {
                    // A like adds its contact only when that contact is non-null; likes without
                    // one are dropped.
                    if (reply.type == Reply.ReplyKind.LIKE) {
                        if (reply.getContact() != null) {
                            line.praiseContacts.add(reply.getContact());
                        }
                    } else if (reply.getContentData() != null) {
                        line.replies.add(reply);
                    }
                }
            }
            // The same list object, not a copy, so anything added to replies also shows in
            // comments.
            line.comments = line.replies;
            // With no application instance there is no current user, and isPraised ends up false.
            Contact me = MoaApplication.getInstance2() == null ? null : MoaApplication.getInstance2().getCurrentContact();
            line.isPraised = me != null && line.praiseContacts.contains(me);
            // The list flag and the detail flag start out equal.
            line.praised = line.isPraised;
            return line;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MomentLineVo)) {
            return false;
        }
        MomentLineVo other = (MomentLineVo) o;
        // As soon as either side has a server id, only server ids decide. A sent line with server
        // id 12 never equals an unsent one with 0, even with the same local id.
        if (serverId > 0 || other.serverId > 0) {
            return serverId == other.serverId;
        }
        // Both unsent: the local id decides.
        return id == other.id;
    }

    /** Newest first: by server id when both are sent, otherwise by creation time. */
    @Override
    public int compareTo(MomentLineVo other) {
        // When both are sent, the larger server id sorts first. For example, 30 against 20 returns
        // -1, so 30 comes before 20.
        if (serverId > 0 && other.serverId > 0) {
            return serverId == other.serverId ? 0 : (serverId > other.serverId ? -1 : 1);
        }
        // Otherwise the newer creation time comes first.
        return createdTime == other.createdTime ? 0 : (createdTime > other.createdTime ? -1 : 1);
    }

    @Override
    public int hashCode() {
        // Follows equals: a sent line folds its 64-bit server id into an int (high half XOR low
        // half), and an unsent line uses its local id.
        return serverId > 0 ? (int) (serverId ^ (serverId >>> 32)) : id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change on one side must be
     * made on the other.
     */
    protected MomentLineVo(Parcel in) {
        id = in.readInt();
        localId = in.readInt();
        serverId = in.readLong();
        version = in.readInt();
        creatorId = in.readLong();
        contact = in.readParcelable(Contact.class.getClassLoader());
        content = in.readString();
        createdTime = in.readLong();
        timeText = in.readString();
        announceTime = in.readString();
        String t = in.readString();
        // Type travels as its enum name. A null name gives NORMAL, and a name the enum lacks makes
        // valueOf throw.
        type = t == null ? Moment.Type.NORMAL : Moment.Type.valueOf(t);
        String s = in.readString();
        sendStatus = s == null ? null : SendStatus.valueOf(s);
        location = (MapPosition) in.readSerializable();
        pictures = in.createTypedArrayList(ImJsonParser.ImPictureOrFile.CREATOR);
        replies = in.createTypedArrayList(ReplyLineVo.CREATOR);
        List<ReplyLineVo> readComments = in.createTypedArrayList(ReplyLineVo.CREATOR);
        // The read list itself is dropped. When comments was written non-null, comments again
        // points at replies, which restores the shared list the factory sets up.
        comments = readComments == null ? null : replies;
        praiseContacts = in.createTypedArrayList(Contact.CREATOR);
        isPraised = in.readByte() != 0;
        praised = in.readByte() != 0;
        visibleToAll = in.readByte() != 0;
        // A null array, written when visibleDepartIds was null, leaves visibleDepartIds null.
        long[] departs = in.createLongArray();
        if (departs != null) {
            visibleDepartIds = new ArrayList<Long>();
            for (long d : departs) {
                visibleDepartIds.add(d);
            }
        }
    }

    /**
     * Writes in the fixed order the parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(localId);
        dest.writeLong(serverId);
        dest.writeInt(version);
        dest.writeLong(creatorId);
        dest.writeParcelable(contact, flags);
        dest.writeString(content);
        dest.writeLong(createdTime);
        dest.writeString(timeText);
        dest.writeString(announceTime);
        // Enums go as their names, with null kept as null.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(sendStatus == null ? null : sendStatus.name());
        dest.writeSerializable(location);
        dest.writeTypedList(pictures);
        dest.writeTypedList(replies);
        // Written in full, but the reader only checks whether it was null.
        dest.writeTypedList(comments);
        dest.writeTypedList(praiseContacts);
        dest.writeByte((byte) (isPraised ? 1 : 0));
        dest.writeByte((byte) (praised ? 1 : 0));
        dest.writeByte((byte) (visibleToAll ? 1 : 0));
        // A null list becomes a null array, which createLongArray reads back as null.
        long[] departs = null;
        if (visibleDepartIds != null) {
            departs = new long[visibleDepartIds.size()];
            for (int i = 0; i < departs.length; i++) {
                departs[i] = visibleDepartIds.get(i);
            }
        }
        dest.writeLongArray(departs);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Android uses this to rebuild lines through readParcelable and createTypedArrayList.
     */
    public static final Creator<MomentLineVo> CREATOR = new Creator<MomentLineVo>() {
        @Override
        public MomentLineVo createFromParcel(Parcel in) {
            return new MomentLineVo(in);
        }

        @Override
        public MomentLineVo[] newArray(int size) {
            return new MomentLineVo[size];
        }
    };
}
