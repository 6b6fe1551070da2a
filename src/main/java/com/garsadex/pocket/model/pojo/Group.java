/*
 * Holds GroupBlob, a serializable pair of lists: contact ids and group ids. It writes both lists
 * by hand after the default data and can convert itself to the roster package's GroupBlob.
 */
package com.garsadex.pocket.model.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group {

    // 分组blob信息
    public static class GroupBlob implements Serializable {

        private static final long serialVersionUID = 8330196720276007993L;
        public transient List<Long> conSIds; // 联系人id列表
        public transient List<Long> gSIds; // 分组id列表

        /**
         * The new blob shares both lists with this one, so a change to either list shows in both
         * objects.
         */
        public com.garsadex.pocket.roster.pojo.Group.GroupBlob toNew() {
            com.garsadex.pocket.roster.pojo.Group.GroupBlob rlt = new com.garsadex.pocket.roster.pojo.Group.GroupBlob();
            rlt.conSIds = this.conSIds;
            rlt.gSIds = this.gSIds;
            return rlt;
        }

        /**
         * Reads the lists in the order writeObject writes them, contacts then groups. A null read
         * leaves that field unset.
         */
        private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
            in.defaultReadObject();
            Object contactIds = in.readObject();
            if (contactIds != null) {
                conSIds = (List<Long>) contactIds;
            }
            Object groupIds = in.readObject();
            if (groupIds != null) {
                gSIds = (List<Long>) groupIds;
            }
        }

        /**
         * A null list is written as an empty ArrayList, so after a round trip a null list comes
         * back as an empty list rather than null.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            if (conSIds != null) {
                out.writeObject(conSIds);
            } else {
                out.writeObject(new ArrayList<Long>());
            }
            if (gSIds != null) {
                out.writeObject(gSIds);
            } else {
                out.writeObject(new ArrayList<Long>());
            }
        }
    }
}
