/*
 * Packs a permission's department and member id lists into group_blob before saving, and unpacks
 * them after loading. Each list is written as an int count followed by that many longs,
 * departments first, so writeIds and readIds must keep the same order. For example, groupIds [10]
 * with no members gives 4 + 8 + 4 = 16 bytes.
 */
package com.garsadex.pocket.legwork.permission;

import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限的部门和成员列表与 group_blob 列之间的转换：
 * 部门个数、各部门id、成员个数、各成员id。
 */
public class LegWorkPermissionResolver {

    /**
     * Must run before persisting so that group_blob matches the current lists; a null permission
     * is ignored.
     */
    public static void beforeSave(LegWorkPermission p) {
        if (p == null) {
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            writeIds(out, p.groupIds);
            writeIds(out, p.contactIds);
            out.flush();
            p.groupBlob = bos.toByteArray();
        } catch (IOException e) {
            // On failure the blob keeps its previous value and the error is only logged.
            AppLogger.error("LegWorkPermissionResolver", "beforeSave: " + e);
        }
    }

    /**
     * Must run after loading to rebuild groupIds and contactIds from group_blob.
     */
    public static void afterLoad(LegWorkPermission p) {
        if (p == null) {
            return;
        }
        // The lists are replaced before reading, so an empty blob gives empty lists rather than
        // keeping the previous values.
        p.groupIds = new ArrayList<Long>();
        p.contactIds = new ArrayList<Long>();
        if (p.groupBlob == null || p.groupBlob.length == 0) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.groupBlob));
            readIds(in, p.groupIds);
            readIds(in, p.contactIds);
        } catch (IOException e) {
            // A truncated blob leaves the ids read so far in the lists; the error is only logged.
            AppLogger.error("LegWorkPermissionResolver", "afterLoad: " + e);
        }
    }

    private static void writeIds(DataOutputStream out, List<Long> ids) throws IOException {
        // A null list is written as count 0 and loads back as an empty list.
        int n = ids == null ? 0 : ids.size();
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            Long id = ids.get(i);
            // A null element is stored as 0L, so it loads back as 0.
            out.writeLong(id == null ? 0L : id);
        }
    }

    private static void readIds(DataInputStream in, List<Long> ids) throws IOException {
        // The stored count is used as is; a count larger than the remaining data ends in an
        // EOFException, which afterLoad catches.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            ids.add(in.readLong());
        }
    }
}
