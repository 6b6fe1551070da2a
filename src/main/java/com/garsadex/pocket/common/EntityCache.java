/*
 * Loads a batch of entities by server id once, in the constructor, and serves later lookups from
 * an in-memory map keyed by server id. The class argument picks the source: contacts from
 * ContactCache or ContactService, customers from CustomerService, groups from GroupDao and sales
 * opportunities from SalesOppDao. Any other class leaves the map empty. getActive hides contacts
 * and customers flagged deleted, getAny returns whatever was loaded, and fillInto copies several
 * ids' entries into a caller's collection in id order.
 */
package com.garsadex.pocket.common;

import com.garsadex.pocket.cache.ContactCache;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.dao.SalesOppDao;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * mainly created to simplify process of getting entities from
 * ids and using them
 */

public class EntityCache<T> {
    /**
     * Values are stored as Object and cast to T on read, so T must match the class passed to the
     * constructor.
     */
    private HashMap<Long, Object> itemsById;
    private Class   type;

    public EntityCache(Class type, Set<Long> idsNeeded) {
        this(type, idsNeeded, false);
    }

    public EntityCache(Class type, Set<Long> idsNeeded, boolean runInService) {
        this.type = type;
        itemsById = new HashMap<Long, Object>();
        // With a null or empty id set no query runs and the map stays empty, so every lookup
        // returns null.
        if (idsNeeded == null || idsNeeded.size() == 0) {
            return;
        }

        if (type.equals(Contact.class)) {
            List<Contact> contacts = null;
            // runInService switches the contact source from ContactService to ContactCache; the
            // other types ignore the flag.
            if (runInService) {
                contacts = ContactCache.getByServerIds(idsNeeded);
            } else {
                contacts = ContactService.queryContacts(idsNeeded);
            }
            if (contacts != null) {
                for (Contact contact : contacts) {
                    if (contact != null) {
                        // If the result holds duplicate server ids, only the last entity put is
                        // kept.
                        itemsById.put(contact.serverId, contact);
                    }
                }
            }
        }else if(type.equals(Customer.class)) {
        	List<Customer> customers = CustomerService.queryCustomers(idsNeeded);
        	if(CollectionUtils.isNotEmpty(customers)) {
        		for (Customer customer : customers) {
                    if (customer != null) {
                        itemsById.put(customer.serverId, customer);
                    }
                }
        	}
        }else if(type.equals(Group.class)) {
        	try {
				List<Group> groups = GroupDao.RosterGroupService.queryGroups(idsNeeded);
				if(CollectionUtils.isNotEmpty(groups)) {
	        		for (Group g : groups) {
	                    if (g != null) {
	                        itemsById.put(g.serverId, g);
	                    }
	                }
	        	}
			} catch (SQLException e) {
				// The query throws before any entity is put, so a failed group or sales
				// opportunity load is only logged and leaves the map empty.
				e.printStackTrace();
			}
        	
        }else if(type.equals(SalesOpp.class)) {
        	try {
				List<SalesOpp> salesOppLst = SalesOppDao.getInstance().getByServerIds(idsNeeded);
				if(CollectionUtils.isNotEmpty(salesOppLst)) {
	        		for (SalesOpp o : salesOppLst) {
	                    if (o != null) {
	                        itemsById.put(o.serverId, o);
	                    }
	                }
	        	}
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Returns null for a null or unknown id and for contacts or customers whose isDelete is YES;
     * groups and sales opportunities are returned whatever their state.
     */
    public T  getActive(Long id) {
        T  obj = null;
        if (id != null && itemsById.containsKey(id)) {
            if (type == Contact.class) {
                if (((Contact)itemsById.get(id)).isDelete == IsDelete.YES) {
                    obj = null;
                } else {
                    obj = (T) itemsById.get(id);
                }
            }else if(type == Customer.class){
            	if (((Customer)itemsById.get(id)).isDelete == IsDelete.YES) {
                    obj = null;
                } else {
                    obj = (T) itemsById.get(id);
                }
            } else {
                obj = (T) itemsById.get(id);
            }
        }
        return obj;
    }

    /**
     * Unlike getActive, this also returns entities flagged deleted.
     */
    public T  getAny(Long id) {
        if (id != null && itemsById.containsKey(id)) {
            return (T) itemsById.get(id);
        } else {
            return null;
        }
    }

    /**
     * Appends one entry per id in the iteration order of ids, and a repeated id adds its entity
     * again. Example: ids 1, 2, 3 with only 1 and 3 loaded add two items when neverAddNull is
     * true, and three items with a null in the middle when it is false.
     */
    public void fillInto(Collection<Long> ids, Collection<T> toList, boolean neverAddNull) {
        if (ids == null || ids.isEmpty() || toList == null) {
            return;
        } else {
            for (Long id : ids) {
                Object data = itemsById.get(id);
                if (!(neverAddNull && data == null)) {
                    toList.add((T)data);
                }
            }
        }
    }

}
