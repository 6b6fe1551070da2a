/*
 * Supplies sort orders for IM conversation entries, cloud items, contacts and task lists. Each
 * nested class is a raw Comparator that casts both arguments to its element type and hands them to
 * a typed compare method, so passing any other type throws ClassCastException.
 * TaskStatusComparator is the only one with state: a sort mode fixed when it is constructed and
 * consulted only for in-progress tasks.
 */
package com.garsadex.pocket.IM.activity;

import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.cloud.vo.CloudItemVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.vo.MissionListVo;

import java.util.Comparator;

public class ImComparators {

    /**
     * Orders ImListVO entries newest first by their time field.
     */
    public static class ImListComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            ImListVO v1 = (ImListVO) lhs;
            ImListVO v2 = (ImListVO) rhs;
            return compareImList(v1, v2);
        }

        /**
         * A larger time returns -1 and leads. For example, times 200 and 100 put the 200 entry
         * first, and equal times tie.
         */
        public int compareImList(ImListVO d1, ImListVO d2) {
            if (d1.time > d2.time) {
                return -1;
            } else if (d1.time < d2.time) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    public static class CloudVoComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            CloudItemVo s1 = (CloudItemVo) lhs;
            CloudItemVo s2 = (CloudItemVo) rhs;
            return compareCloudVo(s1, s2);
        }

        /**
         * Higher type values sort first. Within type 2, items are ordered by ascending time, and
         * items of other equal types are ordered by name, ignoring case.
         */
        public int compareCloudVo(CloudItemVo d1, CloudItemVo d2) {
            int i = d1.getType() - d2.getType();

            // Negating the type difference reverses the natural order. Types 2 and 1 give i = 1,
            // which returns -1, so the type 2 item comes first.
            if (i != 0) {
                return -i;
            } else if (d1.getType() == 2) {
                return Long.compare(d1.getTime(), d2.getTime());
            } else {
                // An empty or null name on either side is treated as a tie rather than being
                // ordered.
                if (TextUtils.isEmpty(d1.getName()) || TextUtils.isEmpty(d2.getName())) {
                    return 0;
                } else {

                    return d1.getName().compareToIgnoreCase(d2.getName());
                }
            }
        }
    }

    public static class ContactSpellComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Contact practice1 = (Contact) lhs;
            Contact practice2 = (Contact) rhs;

            return compareSpell(practice1, practice2);
        }

        /**
         * Contacts whose spell is empty or null sort before all others, and two empty spells tie.
         * Otherwise the spells compare case-insensitively.
         */
        public int compareSpell(Contact s1, Contact s2) {
            if (TextUtils.isEmpty(s1.spell)) {
                return TextUtils.isEmpty(s2.spell) ? 0 : -1;

            } else if (TextUtils.isEmpty(s2.spell)) {
                return 1;
            } else {
                return s1.spell.compareToIgnoreCase(s2.spell);
            }
        }
    }

    public static class TaskStatusComparator implements Comparator {

        /**
         * Read only when both tasks are in progress: 2 orders by topTime, 3 orders by deadline,
         * and any other value orders by creation time.
         */
        public int sortMode;

        public TaskStatusComparator(int sortMode) {
            this.sortMode = sortMode;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            MissionListVo lhsVo = (MissionListVo) lhs;
            MissionListVo rhsVo = (MissionListVo) rhs;

            return compareTask(lhsVo, rhsVo);
        }

        /**
         * Tasks with the same status are ordered inside that status. When the statuses differ,
         * t1's status alone decides the result.
         */
        public int compareTask(MissionListVo t1, MissionListVo t2) {
            int result = -1;

            if (t1.status == t2.status) {
                if (t1.status == Task.TaskStatue.TS_HANDING) {
                    // Mode 2 and the default both order newest first by passing t2 before t1 to
                    // Long.compare.
                    switch (sortMode) {
                        case 2:
                            result = Long.compare(t2.topTime, t1.topTime);
                            break;
                        case 3:
                            if (t1.deadline == 0 && t2.deadline == 0) {                  // 都是无期限,按照创建时间排序
                                result = Long.compare(t2.createdTime, t1.createdTime);
                            }else if (t1.deadline == 0 || t2.deadline == 0) {                      // 有一个为0,无期限的放后面
                                // A deadline of 0 means no deadline and sorts last. With t1 = 0
                                // and t2 = 500 the result is 1, so t1 follows. With t1 = 500 and
                                // t2 = 0 the result is -1, so t1 leads.
                                result = t1.deadline <= t2.deadline ? 1 : -1;
                            }else {                        // 按照截止日期由近到远排序
                                result = Long.compare(t1.deadline, t2.deadline);
                            }
                            break;
                        default:
                            result = Long.compare(t2.createdTime, t1.createdTime);
                    }
                } else {                            // 非进行中状态下,按照完成日期从大到小排序
                    result = Long.compare(t2.finishedTime, t1.finishedTime);
                }
            } else if (t1.status != null) {
                // An in-progress t1 leads and a finished t1 follows. Any other status logs an
                // error and ties.
                switch (t1.status) {
                    case TS_HANDING:                // 进行中状态排在前面
                        result = -1;
                        break;
                    case TS_FINISHED:
                        result = 1;
                        break;
                    default:
                        result = 0;
                        Log.e("ComparatorManager", "missionstatus has TS_INIT");
                        break;

                }
            } else {
                // A null t1 status facing a non-null t2 status ties.
                result = 0;
            }

            return result;
        }
    }

}
