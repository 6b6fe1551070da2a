/*
 * Holds one process-wide in-memory copy of customer attribute, property and label-group
 * configuration, created lazily by getInstance. Writers replace the contents through refreshCache
 * or updateCache and empty them through clearCache or reset. These calls bump three static version
 * counters, except updateCache with increaseVersion false, and readers can compare the counters to
 * notice a change. Lists are cleared and refilled in place rather than reassigned, so references
 * held elsewhere keep seeing current data. The has and get lookups scan the lists linearly.
 */
package com.garsadex.pocket.customer;

import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户配置数据缓存
 *
 */
public class CustomerCacheManager {
    public static class CustomerCache {
        /**
         * The counters are static, so they belong to the class rather than the instance; the
         * constructor resets them to zero when the single instance is built.
         */
        public static int labelRecordVersion;
        public static int labelAllVersion;
        public static int version;
        public List<CustomerAttr> attrs;
        public List<CustomerAttr> userAttrs;
        public List<CustomerProperty> properties;
        public List<CustomerProperty> userProperties;
        public Map<Integer, CustomerLabelDoc.CustomerLabelRecord> labelRecords;
        /** The same lists as properties and userProperties, under the names the property views use. */
        public List<CustomerProperty> primaryProperties;
        public List<CustomerProperty> secondaryProperties;


        private CustomerCache() {
            labelRecordVersion = 0;
            labelAllVersion = 0;
            version = 0;
            attrs = new ArrayList<CustomerAttr>();
            userAttrs = new ArrayList<CustomerAttr>();
            properties = new ArrayList<CustomerProperty>();
            userProperties = new ArrayList<CustomerProperty>();
            labelRecords = new LinkedHashMap<Integer, CustomerLabelDoc.CustomerLabelRecord>();
            primaryProperties = properties;
            secondaryProperties = userProperties;
        }

        /**
         * Not synchronized itself; refreshCache is the locked entry point. Each list is cleared
         * and then filled from its argument, and a null argument leaves that list empty.
         * Reassigning properties or userProperties here would break the primaryProperties and
         * secondaryProperties aliases.
         */
        public void updateCache(List<CustomerAttr> sa, List<CustomerAttr> ca, List<CustomerLabelDoc.CustomerLabelRecord> lra, List<CustomerProperty> sp, List<CustomerProperty> cp, boolean increaseVersion) {
            attrs.clear();
            if (sa != null) {
                attrs.addAll(sa);
            }

            userAttrs.clear();
            if (ca != null) {
                userAttrs.addAll(ca);
            }

            labelRecords.clear();
            if (lra != null) {
                // Records are keyed by customerLabel.id, so every record must have a non-null
                // customerLabel. A later record with the same id replaces the earlier one but
                // keeps the original insertion position.
                for (CustomerLabelDoc.CustomerLabelRecord temp : lra) {
                    labelRecords.put(temp.customerLabel.id, temp);
                }
            }

            properties.clear();
            if (sp != null) {
                properties.addAll(sp);
            }

            userProperties.clear();
            if (cp != null) {
                userProperties.addAll(cp);
            }

            // With increaseVersion false the contents change but the counters do not, so readers
            // comparing versions will not see this update.
            if (increaseVersion) {
                labelRecordVersion++;
                version++;
                labelAllVersion++;
            }

            AppLogger.info("FlashCache", "updateCache  "+((sa==null)?"null":sa.size())+"  "+((ca==null)?"null":ca.size())+"  "+((lra==null)?"null":lra.size())+"  "+((sp==null)?"null":sp.size())+"  "+((cp==null)?"null":cp.size())+"\nlabelRecordVersion = "+labelRecordVersion + ";   version = "+version+";   labelAllVersion = "+labelAllVersion);

        }

        public synchronized void refreshCache(List<CustomerAttr> sa, List<CustomerAttr> ca, List<CustomerLabelDoc.CustomerLabelRecord> lra, List<CustomerProperty> sp, List<CustomerProperty> cp) {
            updateCache(sa, ca, lra, sp, cp, true);
        }

        /**
         * Empties every list and always bumps all three counters, so consumers see the cleared
         * state as a new version.
         */
        public synchronized void clearCache() {
            attrs.clear();
            userAttrs.clear();
            labelRecords.clear();
            properties.clear();
            userProperties.clear();
            version++;
            labelAllVersion++;
            labelRecordVersion++;
        }

        /**
         * Returns the state of the first attr with this type: true if onOff is 1 or disable is 1,
         * and false if no attr has the type. It reads through the static instance, which is the
         * same object as this because the private constructor is only called by getInstance.
         */
        public boolean hasAttr(int attrType) {
            if (instance.attrs == null) {
                return false;
            }

            for (CustomerAttr attr : instance.attrs) {
                if (attr != null && attr.attrType == attrType) {
                    return attr.onOff == 1 || attr.disable == 1;
                }
            }

            return false;
        }

        /** Whether the label group with this id is known to the cache. */
        public boolean hasLabel(int labelId) {
            return instance.labelRecords != null && instance.labelRecords.containsKey(labelId);
        }

        public boolean hasUserAttr(int attrType) {
            if (instance.userAttrs == null) {
                return false;
            }

            for (CustomerAttr attr : instance.userAttrs) {
                if (attr != null && attr.attrType == attrType) {
                    return attr.onOff == 1 || attr.disable == 1;
                }
            }
            return false;
        }

        /**
         * Unlike the attr checks, a property counts as present only when its onOff is 1.
         */
        public boolean hasProperty(int id) {
            if (instance.properties == null) {
                return false;
            }
            for (CustomerProperty customerProperty : instance.properties) {
                if (customerProperty != null && customerProperty.id == id) {
                    return customerProperty.onOff == 1;
                }
            }
            return false;
        }

        public boolean hasUserProperty(int id) {
            if (instance.userProperties == null) {
                return false;
            }
            for (CustomerProperty customerProperty : instance.userProperties) {
                if (customerProperty != null && customerProperty.id == id) {
                    return customerProperty.onOff == 1;
                }
            }
            return false;
        }

        /**
         * Looks only in userAttrs; system attrs are not searched.
         */
        public CustomerAttr getUserAttr(int attrType) {
            if (instance.userAttrs == null) {
                return null;
            }

            for (CustomerAttr attr : instance.userAttrs) {
                if (attr != null && attr.attrType == attrType) {
                    return attr;
                }
            }

            return null;
        }

        /**
         * Returns the first matching system property whatever its onOff value, or null if none
         * matches.
         */
        public CustomerProperty getProperty(int id) {
            if (instance.properties == null) {
                return null;
            }
            for (CustomerProperty customerProperty : instance.properties) {
                if (customerProperty != null && customerProperty.id == id) {
                    return customerProperty;
                }
            }
            return null;
        }

        public CustomerProperty getUserProperty(int id) {
            if (instance.userProperties == null) {
                return null;
            }
            for (CustomerProperty customerProperty : instance.userProperties) {
                if (customerProperty != null && customerProperty.id == id) {
                    return customerProperty;
                }
            }
            return null;
        }

    }

    private static CustomerCache instance;

    /**
     * Double-checked creation under the CustomerCache class lock, so concurrent first calls build
     * one instance.
     */
    public static CustomerCache getInstance() {
        if (instance == null) {
            synchronized (CustomerCache.class) {
                if (instance == null) {
                    instance = new CustomerCache();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the instance and its list objects; only their contents are emptied and the versions
     * bumped.
     */
    public static void reset() {
        CustomerCacheManager.getInstance().clearCache();
    }
}
