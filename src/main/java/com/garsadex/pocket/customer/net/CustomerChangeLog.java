/*
 * Holds a customer's change history as plain public fields: a log has the latest sequence number,
 * the customer id and a list of entries. Each entry has its own sequence, timestamp, note,
 * operator and field-level details. Each detail keeps the before and after values as string lists,
 * plus the change types it moved from and to. The nested enum turns change kinds into integer
 * codes and back with two static switch methods; the two methods cover different sets of codes.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

public class CustomerChangeLog {

    // 最新的变更序列号
    public long version;
    // 变更记录
    public List<CustomerChangeEntry> entries;
    // 客户ID
    public long customerId;

    public static class CustomerChangeEntry {
        // 该条变更记录的序列号
        public long seq;
        public long id;
        // 该条变更发生的时间戳
        public long timestamp;
        // 该条变更的描述
        public String note;
        //变更详情
        public List<CustomerChangeDetail> details;
        // 操作者信息
        public CustomerChangeOperator operator;

        public static class CustomerChangeOperator {
            public long id;
            public String name;
            public String code;
            public Contact contact;
        }

        /**
         * One changed field inside an entry: the field code and description, the value lists from
         * before and after the change, and a row id for variable-row data.
         */
        public static class CustomerChangeDetail {
            // 该条变更对应的字段代码
            public String field;
            // 字段的描述
            public String description;
            // 变更动作后的字段状态
            public List<String> newValues;
            //变更动作前的字段状态
            public List<String> oldValues;
            //变更动作后的字段状态str
            public String remark;
            // 可变行信息：交易记录rowId
            public long rowId;
            // 是否修改
            public boolean changed;

            /**
             * These are stored as enum values; use toCode and fromCode only where an integer form
             * is needed.
             */
            public CustomerChangeType fromType;
            public CustomerChangeType toType;
        }

        /**
         * Codes fall into three ranges: the basic actions are 0 to 6, the two tag and property
         * kinds are 16 and 32, and the CS_ customer-pool actions are 0x40 to 0x45 (64 to 69).
         */
        public enum CustomerChangeType {
            ADD, //添加
            MODIFY, //修改
            DELETE, //删除
            CREATE, //新建
            RESTORE, //恢复
            REMOVE, //移除
            COVER, //覆盖

            USERDEFINE, //用户添加标签数据
            PROPERTIES, //客户属性

            /**
             * fromCode produces these CS_ values from 0x40 to 0x45, but toCode has no case for
             * them.
             */
            CS_ALLOC,//单个客户分配
            CS_GET,//单个客户捡回
            CS_M2PS,//加入客户群
            CS_R2P,//从客户群恢复
            CS_BACK,//主动放入客户池
            CS_RECYCLE,//客户群回收客户

            UNDEFINE;

            /**
             * Switches on the enum and starts from -1, so any constant without a case returns -1:
             * the six CS_ values and UNDEFINE. For example, toCode(PROPERTIES) gives 32 and
             * toCode(CS_GET) gives -1. A null argument throws NullPointerException, because Java
             * switches on an enum by calling its ordinal.
             */
            public static int toCode(CustomerChangeType customerChangeType) {
                int n = -1;
                switch (customerChangeType) {
                    case ADD:
                        n = 0;
                        break;
                    case MODIFY:
                        n = 1;
                        break;
                    case DELETE:
                        n = 2;
                        break;
                    case CREATE:
                        n = 3;
                        break;
                    case RESTORE:
                        n = 4;
                        break;
                    case REMOVE:
                        n = 5;
                        break;
                    case COVER:
                        n = 6;
                        break;
                    case USERDEFINE:
                        n = 16;
                        break;
                    case PROPERTIES:
                        n = 32;
                        break;
                }
                return n;
            }

            /**
             * Maps an integer code back to a constant. Any code without a case falls to UNDEFINE
             * rather than null, so the result is never null. For example, 0x43 (67) gives CS_R2P,
             * and 7 gives UNDEFINE.
             */
            public static CustomerChangeType fromCode(int code) {
                CustomerChangeType t;
                switch (code) {
                    case 0:
                        t = ADD;
                        break;
                    case 1:
                        t = MODIFY;
                        break;
                    case 2:
                        t = DELETE;
                        break;
                    case 3:
                        t = CREATE;
                        break;
                    case 4:
                        t = RESTORE;
                        break;
                    case 5:
                        t = REMOVE;
                        break;
                    case 6:
                        t = COVER;
                        break;
                    case 16:
                        t = USERDEFINE;
                        break;
                    case 32:
                        t = PROPERTIES;
                        break;
                    case 0x40:
                        t = CS_ALLOC;
                        break;
                    case 0x41:
                        t = CS_GET;
                        break;
                    case 0x42:
                        t = CS_M2PS;
                        break;
                    case 0x43:
                        t = CS_R2P;
                        break;
                    case 0x44:
                        t = CS_BACK;
                        break;
                    case 0x45:
                        t = CS_RECYCLE;
                        break;
                    default:
                        t = UNDEFINE;
                        break;
                }
                return t;
            }
        }
    }

}
