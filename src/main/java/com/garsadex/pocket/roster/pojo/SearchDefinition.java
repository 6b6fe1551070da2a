/*
 * Maps one row of the t_search table for search. It has five generic text columns, a name acronym,
 * a data type stored by enum name, and a foreign key to Contact that joins on Contact's server_id
 * column rather than on its id. By default ORMLite fills only that referenced column in the
 * contact it loads. Equality is based on the contact's serverId.
 */
package com.garsadex.pocket.roster.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * 搜索专用模型
 */
@DatabaseTable(tableName = "t_search")
public class SearchDefinition extends BaseModel {

    @DatabaseField(columnName = "column1")
    public String column1;

    @DatabaseField(columnName = "column2")
    public String column2;

    @DatabaseField(columnName = "column3")
    public String column3;

    @DatabaseField(columnName = "column4")
    public String column4;

    @DatabaseField(columnName = "column5")
    public String column5;

    @DatabaseField(columnName = "name_acronym")
    public String nameAcronym;

    @DatabaseField(columnName = "data_type", dataType = DataType.ENUM_STRING)
    public SearchDataType dataType;

    /**
     * The value stored in f_contact_id is the contact's serverId, because foreignColumnName points
     * at server_id.
     */
    @DatabaseField(columnName = "f_contact_id", foreign = true, foreignColumnName = "server_id")
    public Contact contact;


    public Contact getContact() {
        return this.contact;
    }

    /**
     * Returns true only when this row has a contact and o is either a SearchDefinition whose
     * contact has the same serverId, or a Contact with that serverId. In every other case the
     * result is false, including when this row has no contact at all.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (getContact() != null) {
            if (o instanceof SearchDefinition) {
                SearchDefinition obj = (SearchDefinition) o;
                if (obj.getContact() != null) {
                    if (getContact().serverId != obj.getContact().serverId) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                }
            } else if (o instanceof Contact) {
                Contact contact = (Contact) o;
                if (getContact().serverId != contact.serverId) {
                    flag = false;
                } else {
                    flag = true;
                }
            }

        }
        return flag;
    }

}
