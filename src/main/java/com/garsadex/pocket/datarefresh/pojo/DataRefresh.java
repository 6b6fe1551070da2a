/*
 * Maps a t_data_refresh row through ORMLite: a server id and an operation code, plus the inherited
 * updatedTime set by the three-argument constructor.
 */
package com.garsadex.pocket.datarefresh.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

@DatabaseTable(tableName = "t_data_refresh")
public class DataRefresh extends BaseModel {
    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows.
     */
    public DataRefresh(){}
    public DataRefresh(long sId , int op , long utime){
        this.serverId = sId;
        this.opType = op;
        this.updatedTime = utime;
    }
    @DatabaseField(columnName = "server_id")
    public long serverId;

    @DatabaseField(columnName = "op_type")
    public int opType;


}
