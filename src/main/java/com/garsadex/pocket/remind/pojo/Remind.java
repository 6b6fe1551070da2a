/*
 * Maps a reminder to a row of the t_remind table through ORMLite. Enum columns are stored as
 * ordinals, so the defaults 0 and 3 name the constants at those positions. Reminders order by
 * reminder time through compareTo and copy through clone or copy. Two reminders are equal by
 * server id when both have one, and otherwise by the local id from BaseModel.
 */
package com.garsadex.pocket.remind.pojo;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.customer.pojo.NetworkMode;
import com.garsadex.pocket.customer.pojo.OperationType2;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * that is not a Remind.
 */
@DatabaseTable(tableName = "t_remind")
public class Remind extends BaseModel implements Cloneable ,Comparable{
	/** remind serverID */
    @DatabaseField(columnName = "server_id")
    public String serverId;

    /** remind content */
    @DatabaseField(columnName = "content")
    public String content;
    
    /** remind time */
    @DatabaseField(columnName = "remind_time")
    public long remind;

    /** remind finish*/
    @DatabaseField(columnName = "finish_time")
    public long finishTime;

    /** remind status */
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_INTEGER)
    public RemindStatus status;

    /** remind circle */
    @DatabaseField(columnName = "circle", dataType = DataType.ENUM_INTEGER, defaultValue = "0")
    public RepeatType circle;

    /** net status for the operation of server */
    @DatabaseField(columnName = "data_net_status",dataType = DataType.ENUM_INTEGER, defaultValue = "0")
    public NetworkMode netStatus;

    /** operation type */
    @DatabaseField(columnName = "no_net_operation",dataType = DataType.ENUM_INTEGER,defaultValue = "3")
    public OperationType2 noNetDataOperation;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone delegates to copy, which calls the superclass clone and casts the result to
        // Remind.
        return copy();
    }
    @Override
    public int compareTo(Object another) {
        return compareByRemindTime((Remind)another);
    }
    
    public String getServerId() {
		return serverId;
	}
    public long getRemind(){
    	return remind;
    }

    public int compareByRemindTime(Remind another){
        // Orders by remind time ascending by comparing rather than subtracting, so large long
        // values cannot overflow. For example, 1000 against 2000 gives -1, 2000 against 1000 gives
        // 1, and equal times give 0.
        return getRemind() > another.getRemind()? 1: getRemind() < another.getRemind()? -1 : 0;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof Remind) {
			Remind other = (Remind) o;
            // If either server id is null or empty, local ids decide. For example, a reminder with
            // local id 7 equals another with local id 7 even when only one of them has a server
            // id.
            if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(other.getServerId())) {
                return other.getId() == this.id;
            } else {
                return other.getServerId().equals(serverId);
            }
        } else {
            // Anything that is not a Remind goes to BaseModel's equals.
            return super.equals(o);
        }
    }

    public Remind copy() throws CloneNotSupportedException{
        return (Remind)super.clone();
    }
}
