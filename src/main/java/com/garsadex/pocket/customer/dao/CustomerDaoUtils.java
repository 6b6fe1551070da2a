/*
 * Converts customer objects between their in-memory fields and the stored column forms. Lists and
 * positions become byte arrays through DatabaseUtils, and label, shared-name and property data
 * become JSON strings through Gson. serializeFields runs before a write; deserializeFields, the
 * narrower deserializeProperties and deserializeCommon run after a read. The readers also turn
 * stored elements of the older com.garsadex.pocket.model.pojo classes into the current ones with
 * toNew. Each failure is logged or printed and leaves only the affected field as it was, so one
 * bad column does not stop the others.
 */
package com.garsadex.pocket.customer.dao;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerCommon;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户相关Dao工具类
 *
 */
public class CustomerDaoUtils {

    /**
     * 序列化字段
     */
    public static void serializeFields(Customer customer) {

        // A null source field or a serialization failure leaves the matching stored field as it
        // was, so a null list does not clear an old stored value.
        if (customer == null) {
            return;
        }

        // 客户联系人
        List<Customer.CusContact> contacts = customer.contacts;
        MapPosition position = customer.position;
        List<String> nameSwords = customer.tagNames;
        List<Long> follows = customer.contactIds;

        // 序列化
        if (contacts != null) {
            try {
                customer.bContacts = DatabaseUtils.serializeList(contacts);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (position != null) {
            try {
                customer.bPosition = DatabaseUtils.serialize(position);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (nameSwords != null) {
            try {
                customer.bNameSwords = DatabaseUtils.serializeList(nameSwords);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (follows != null) {
            try {
                customer.bFollowers = DatabaseUtils.serializeList(follows);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each JSON field is written with a fresh Gson instance; note that sharedUserNames is
        // stored in jsonWebsites.
        if (customer.customerLabelDoc != null) {
            customer.jsonCustomerLabel = new Gson().toJson(customer.customerLabelDoc);
        }

        if (customer.sharedUserNames != null) {
            customer.jsonWebsites = new Gson().toJson(customer.sharedUserNames);
        }

        if (customer.properties != null) {
            customer.jsonProperties = new Gson().toJson(customer.properties);
        }
    }

    /**
     * 反序列化化字段
     */
    @SuppressWarnings("unchecked")
    /**
     * Decodes the stored fields a search in the given field reads; every decoded field is
     * independent, so decoding them all covers each field.
     */
    public static void deserializeFields(Customer customer, CustomerEditField field) {
        deserializeFields(customer);
    }

    /**
     * Fills the in-memory fields from the stored ones; a null stored field leaves its in-memory
     * counterpart untouched.
     */
    public static void deserializeFields(Customer customer) {
        if (customer == null) {
            return;
        }
        // 客户联系人
        byte[] bContacts = customer.bContacts;
        byte[] bPosition = customer.bPosition;
        byte[] bNameSwords = customer.bNameSwords;
        byte[] bFollows = customer.bFollowers;

        // 反序列化
        if (bContacts != null) {

            try {
                List<Customer.CusContact> contacts = (List<Customer.CusContact>) DatabaseUtils.deserializeList(bContacts);
                List<Customer.CusContact> convertedContacts = new ArrayList<Customer.CusContact>();
                // Only the first element decides whether the list holds the older CusContact type;
                // if it does, every element is converted with toNew. For example, a stored list of
                // three old contacts becomes three new ones, while a null or empty list becomes a
                // new empty ArrayList.
                if (CollectionUtils.isNotEmpty(contacts)) {
                    Object object = contacts.get(0);
                    if (object instanceof com.garsadex.pocket.model.pojo.Customer.CusContact) {
                        for (com.garsadex.pocket.model.pojo.Customer.CusContact these : (List<com.garsadex.pocket.model.pojo.Customer.CusContact>) (List) contacts) {
                            convertedContacts.add(these.toNew());
                        }
                        contacts = convertedContacts;
                    }
                } else {
                    contacts = convertedContacts;
                }

                customer.contacts = contacts;

            } catch (IOException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (ClassNotFoundException e) {
                AppLogger.error("CustomerDaoUtils",Log.getStackTraceString(e));
            } catch (StackOverflowError e) {
                // StackOverflowError, which deserializing a deeply nested object graph can raise,
                // is caught and logged like the checked failures, leaving contacts unchanged.
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            }
        }

        if (bPosition != null) {
            try {
                // A position saved with the older MapPosition class is converted with toNew; any
                // other object is cast to the current MapPosition.
                Object object = DatabaseUtils.deserialize(bPosition);
                if (object instanceof com.garsadex.pocket.model.pojo.MapPosition) {
                    customer.position = ((com.garsadex.pocket.model.pojo.MapPosition)object).toNew();
                } else {
                    customer.position = (MapPosition) object;
                }
            } catch (IOException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (ClassNotFoundException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (StackOverflowError e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            }
        }

        if (bNameSwords != null) {
            try {
                // The list is cast without checking its element types; the same applies to
                // contactIds below.
                customer.tagNames = (List<String>) DatabaseUtils.deserializeList(bNameSwords);

            } catch (IOException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (ClassNotFoundException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (StackOverflowError e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            }
        }

        if (bFollows != null) {
            try {
                customer.contactIds = (List<Long>) DatabaseUtils.deserializeList(bFollows);

            } catch (IOException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (ClassNotFoundException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (StackOverflowError e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            }
        }

        if (customer.jsonCustomerLabel != null) {
            try {
                // A malformed JSON string is printed and leaves customerLabelDoc as it was; the
                // two Gson reads below behave the same way.
                customer.customerLabelDoc = new Gson().fromJson(customer.jsonCustomerLabel, CustomerLabelDoc.class);
            } catch (JsonSyntaxException je) {
                je.printStackTrace();
            }
        }

        if (customer.jsonWebsites != null) {
            try {
                // The anonymous TypeToken keeps the generic element type, so Gson builds a
                // List<String> rather than a raw list of untyped values.
                customer.sharedUserNames = new Gson().fromJson(customer.jsonWebsites, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException je) {
                je.printStackTrace();
            }
        }

        if (customer.jsonProperties != null) {
            try {
                // As with sharedUserNames, the TypeToken makes Gson build CustomerProperty
                // elements instead of generic maps.
                customer.properties = new Gson().fromJson(customer.jsonProperties, new TypeToken<List<CustomerProperty>>() {
                }.getType());
            } catch (JsonSyntaxException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * 反序列化联系人；编辑自定义属性时同时反序列化属性
     */
    @SuppressWarnings("unchecked")
    public static void deserializeProperties(Customer customer, CustomerEditField field) {
        // Contacts are always decoded, as in deserializeFields, but properties only when field is
        // CONTACT_PROPERTY or CUSTOMER_PROPERTY. For example, CUSTOMER_ADDRESS decodes contacts
        // alone and keeps properties as they were. Position, tag, follower, label and website
        // fields are never touched here.
        if (customer == null) {
            return;
        }

        byte[] bContacts = customer.bContacts;
        if (bContacts != null) {
            try {
                List<Customer.CusContact> contacts = (List<Customer.CusContact>) DatabaseUtils.deserializeList(bContacts);
                List<Customer.CusContact> convertedContacts = new ArrayList<Customer.CusContact>();
                if (CollectionUtils.isNotEmpty(contacts)) {
                    Object object = contacts.get(0);
                    if (object instanceof com.garsadex.pocket.model.pojo.Customer.CusContact) {
                        for (com.garsadex.pocket.model.pojo.Customer.CusContact these : (List<com.garsadex.pocket.model.pojo.Customer.CusContact>) (List) contacts) {
                            convertedContacts.add(these.toNew());
                        }
                        contacts = convertedContacts;
                    }
                } else {
                    contacts = convertedContacts;
                }

                customer.contacts = contacts;

            } catch (IOException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (ClassNotFoundException e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            } catch (StackOverflowError e) {
                AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
            }
        }

        if (field == CustomerEditField.CONTACT_PROPERTY || field == CustomerEditField.CUSTOMER_PROPERTY) {
            if (customer.jsonProperties != null) {
                try {
                    customer.properties = new Gson().fromJson(customer.jsonProperties, new TypeToken<List<CustomerProperty>>() {
                    }.getType());
                } catch (JsonSyntaxException je) {
                    je.printStackTrace();
                }
            }
        }
    }

    /**
     * 序列化客户信息控制权限
     */
    public static void serializeCommon(CustomerCommon customerCommon) {
        if (customerCommon == null) {
            return;
        }
        if (customerCommon != null) {
            // 序列化
            try {
                // customerControls is packed into bCustomControl; an IOException is printed and
                // keeps the old bytes.
                customerCommon.bCustomControl = DatabaseUtils.serializeList(customerCommon.customerControls);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 反序列化客户信息权限控制
     */
    @SuppressWarnings("unchecked")
    public static void deserializeCommon(CustomerCommon customerCommon) {
        // Without stored bytes, customerControls keeps whatever list it already had.
        if (customerCommon == null || customerCommon.bCustomControl == null) {
            return;
        }
        // 反序列化
        try {
            List<CustomerCommon.CustomerControl> customs = (List<CustomerCommon.CustomerControl>) DatabaseUtils.deserializeList(customerCommon.bCustomControl);
            List<CustomerCommon.CustomerControl> convertedControls = new ArrayList<CustomerCommon.CustomerControl>();

            // As with contacts, the first element decides whether the stored list holds the older
            // CustomerControl type that needs toNew; a null or empty result becomes a new empty
            // list.
            if (CollectionUtils.isNotEmpty(customs)) {
                Object object = customs.get(0);
                if (object instanceof com.garsadex.pocket.model.pojo.CustomerCommon.CustomerControl) {
                    for (com.garsadex.pocket.model.pojo.CustomerCommon.CustomerControl these : (List<com.garsadex.pocket.model.pojo.CustomerCommon.CustomerControl>) (List) customs) {
                        convertedControls.add(these.toNew());
                    }
                    customs = convertedControls;
                }
            } else {
                customs = convertedControls;
            }

            customerCommon.customerControls = customs;

        } catch (IOException e) {
            AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
        } catch (ClassNotFoundException e) {
            AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
        } catch (StackOverflowError e) {
            AppLogger.error("CustomerDaoUtils", Log.getStackTraceString(e));
        }
    }
}
