/*
 * Stores, loads, filters and searches customer rows through ORMLite for the signed-in user and
 * device. Writes go through saveOrUpdate, which picks insert or mergeAndUpdate by server id under
 * a lock on the singleton; both paths serialize fields and stamp the current user and device ids
 * first. Every query, update and delete built here is scoped to the current owner and client, and
 * loaded customers are deserialized before being returned. Keyword search loads a candidate list
 * with one of the query methods, then runs in-memory matchers that move hits into a result list,
 * which is finally cut to the offset and limit window.
 */
package com.garsadex.pocket.customer.dao;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.PerfTracker;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 客户数据访问类实现
 */
public class CustomerDaoImpl extends CustomerDao
{

    /**
     * 单例
     */
    public static CustomerDaoImpl INSTANCE = new CustomerDaoImpl();

    /** The same instance, under the name the search screens use. */
    public static CustomerDaoImpl dao = INSTANCE;

    /**
     * Bridges the untyped superclass hook to mergeAndUpdate. Both values must be Customer
     * instances or the casts throw ClassCastException, and oldValue supplies the row id and the
     * local fields that are kept.
     */
    @Override
    public long update(Dao dao, Object newValue, Object oldValue) throws SQLException
    {
        return mergeAndUpdate(dao, (Customer)newValue, (Customer)oldValue);
    }

    /**
     * 保存或更新客户。如果有存在,则自动更新;不存在,则插入到数据库中。
     * 
     * @param serverId 与服务器同步有关的serverId，为0时直接插入
     * @return id 某操作执行后的结果id
     * @exception SQLException
     * @exception IllegalArgumentException customer为null或serverId为负数时
     * */
    @Override
    public long saveOrUpdate(Customer customer, long serverId) throws SQLException
    {
        // Null customers and negative server ids are rejected by throwing. A server id of 0 means
        // the record has no server counterpart, so the lookup is skipped and it is always inserted
        // as a new row.
        if (customer == null)
            throw new IllegalArgumentException("customer is null");
        else if (serverId < 0)
            throw new IllegalArgumentException("serverId must > 0; serverId = " + serverId);
        Dao<?, Integer> dao = DaoResolver.daoFor(customer.getClass());
        long id = -1;
        if (serverId == 0L)
        { // serverId为0时直接插入
            id = insert(dao, customer);
        }
        else
        {
            // INSTANCE and dao hold one object, so callers using either name lock the same monitor
            // here. Without this lock, two threads saving the same server id could both see no row
            // and both insert it. Only callers in this process that use this object are covered.
            synchronized (this)
            { // 先判断数据是否存在,保存,插入,更新,原子操作
                // The existing record comes back with only id, is_show_in_sea and json_extra_info
                // loaded, which is all that mergeAndUpdate reads from it.
                Customer existCustomer = queryByServerId(customer.getClass(), serverId);
                // 不存在,则插入
                if (existCustomer == null)
                {
                    id = insert(dao, customer);
                }
                // 存在,则自动更新
                else
                {
                    id = mergeAndUpdate(dao, customer, existCustomer);
                }
            }
        }
        // The result is the row id from insert or mergeAndUpdate. saveAll and the batch uncc and
        // unfollow methods count only values above 0 as success.
        return id;
    }

    /**
     * Finds the current owner's and client's row with this server id and returns the first match,
     * or null when there is none. Only three columns are selected, so the other fields of the
     * returned object are not loaded from the row, and it is not deserialized.
     */
    public Customer queryByServerId(Class<?> clazz, long serverId) throws SQLException
    {
        Dao<?, Integer> dao = DaoResolver.daoFor(Customer.class);
        QueryBuilder<?, Integer> qb = dao.queryBuilder();
        Where<?, Integer> where = qb.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        qb.selectColumns("id", "is_show_in_sea", "json_extra_info");
        List<?> list = qb.query();
        if (list == null || list.size() < 1)
            return null;
        return (Customer)list.get(0);
    }

    /**
     * 合并数据,然后更新数据<br/>
     * 保留本地已有的json扩展字段和showInSea<br/>
     * 
     * @param source 最新的数据
     * @param target 本地已存在的数据
     * @return 更新后的id，source为null时返回-1
     * */
    public long mergeAndUpdate(Dao<?, Integer> dao, Customer source, Customer target) throws SQLException
    {
        // A null source is logged and reported as -1 rather than thrown, unlike the argument
        // checks in saveOrUpdate.
        if (source == null)
        {
            AppLogger.info("CustomerDaoImpl", "update: customer is null ! ");
            return -1;
        }
        // 序列化需要存储的字段
        CustomerDaoUtils.serializeFields(source);

        // The current user and device ids overwrite the incoming ones only when they are positive.
        // A record saved while neither id is known keeps whatever own id and client id it arrived
        // with.
        long ownId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownId > 0)
            source.setOwnId(ownId);
        long did = MoaApplication.getInstance2().getCurrentDid();
        if (did > 0)
            source.clientId = did;

        // 存在,则需要额外判定 对于标签:json扩展字段和showInSea,需要在原来基础上更新
        if (source.jsonExtraInfo == null && target.jsonExtraInfo != null)
            source.jsonExtraInfo = target.jsonExtraInfo;
        // The merge never lowers isShowInSea and never drops local extra info. For example, local
        // true with incoming false gives true, and an incoming null jsonExtraInfo keeps the local
        // string. As a result, values written by updateExtraInfo and updateShowInSea survive later
        // syncs that lack them.
        if (!source.isShowInSea && target.isShowInSea)
            source.isShowInSea = true;

        // Copying the local primary key onto the incoming object makes the update hit the existing
        // row, not the id the incoming object carried. The whole object is written, so every
        // column takes the merged source values.
        source.setId(target.getId());
        ((Dao) dao).update(source);
        return source.id;
    }

    /**
     * 插入记录,已存在则不重复插入
     * 
     * @param dao
     * @param customer
     * @return id 某操作执行后的结果id
     * @exception SQLException
     * */
    @Override
    public long insert(Dao dao, Object obj) throws SQLException
    {
        // Preparation matches mergeAndUpdate: serialize first, then stamp positive user and device
        // ids. This keeps inserted and updated rows stored the same way. A null object is logged
        // and gives -1.
        Customer customer = (Customer) obj;
        if (customer == null)
        {
            AppLogger.info("CustomerDaoImpl", "insert: customer is null ! ");
            return -1;
        }
        CustomerDaoUtils.serializeFields(customer);

        long ownId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownId > 0)
            customer.setOwnId(ownId);
        long did = MoaApplication.getInstance2().getCurrentDid();
        if (did > 0)
            customer.clientId = did;

        // createIfNotExists returns the stored object, either the one just created or the existing
        // row with the same id, and that object's id is what the caller receives.
        customer = (Customer) dao.createIfNotExists(customer);

        return customer.id;
    }

    /**
     * Although the method is named findById, the long argument is treated as a server id. The row
     * is looked up through super.queryByServerId, bypassing this class's partial-column version,
     * and returned fully deserialized. A negative id gives null without any query.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Customer findById(long serverId) throws SQLException
    {
        if (serverId < 0)
        {
            AppLogger.info("CustomerDaoImpl", "queryByServerId: serverId < 0 ! ");
            return null;
        }
        Customer customer = super.queryByServerId(Customer.class, serverId);
        if (customer != null)
            CustomerDaoUtils.deserializeFields(customer);
        return customer;
    }

    /**
     * Loads the owner's and client's customers whose server id is in the set, with the newest
     * created_time first, deserialized. No is_delete condition is applied here, so soft-deleted
     * rows are returned as well.
     */
    public List<Customer> queryByServerIds(Set<Long> serverIds) throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where w = qb.where();
        DaoUtils.restrictToOwnerClient(w);
        // The explicit and() joins the owner and client restriction to the IN clause. ORMLite
        // needs it between conditions that are added one by one.
        w.and();
        w.in("server_id", serverIds);
        qb.orderBy("created_time", false);
        List<Customer> customerList = qb.query();
        if (customerList == null)
            customerList = new ArrayList<Customer>();
        for (Customer customer : customerList)
            CustomerDaoUtils.deserializeFields(customer);
        return customerList;
    }

    /**
     * Looks the row up by its local primary key using the inherited findById(Class, id), then
     * deserializes it. Negative ids are logged and give null.
     */
    public Customer queryById(int cusId) throws SQLException
    {
        if (cusId < 0)
        {
            AppLogger.info("CustomerDaoImpl", "queryById: id < 0 ! ");
            return null;
        }
        Customer customer = findById(Customer.class, cusId);
        if (customer != null)
            CustomerDaoUtils.deserializeFields(customer);
        return customer;
    }

    /**
     * Clears the soft-delete flag in place. Returns the number of rows updated, which is 0 when no
     * local row has that server id, or -1 for a negative id.
     */
    public int restoreByServerId(long serverId) throws SQLException
    {
        if (serverId < 0)
        {
            AppLogger.info("CustomerDaoImpl", "restoreFromBufferByServerId: serverId < 0 ! ");
            return -1;
        }
        UpdateBuilder<?, Integer> ub = DaoResolver.daoFor(Customer.class).updateBuilder();
        Where where = ub.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("server_id", serverId);
        ub.updateColumnValue("is_delete", IsDelete.NO);
        return ub.update();
    }

    /**
     * Soft-delete counterpart of restoreByServerId. Queries that require IsDelete.NO stop
     * returning the row, but queryByServerIds and the lookup inside saveOrUpdate still find it.
     */
    public int markDeletedByServerId(long serverId) throws SQLException
    {
        if (serverId < 0)
        {
            AppLogger.info("CustomerDaoImpl", "deleteToBufferByServerId: serverId < 0 ! ");
            return -1;
        }
        UpdateBuilder<?, Integer> ub = DaoResolver.daoFor(Customer.class).updateBuilder();
        Where where = ub.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("server_id", serverId);
        ub.updateColumnValue("is_delete", IsDelete.YES);
        return ub.update();
    }

    /**
     * 按服务器id删除客户记录
     * 
     * @return serverId 为负数时返回 -1，否则返回删除的记录数
     */
    public int deleteByServerIdChecked(long serverId) throws SQLException
    {
        // Removes the row outright through the inherited deleteByServerId, whereas
        // markDeletedByServerId only flags it. deleteByServerIds counts a return of 0 or -1 as a
        // failure.
        if (serverId < 0)
        {
            AppLogger.info("CustomerDaoImpl", "deleteByServerId: serverId < 0 ! ");
            return -1;
        }
        else
        {
            return deleteByServerId(Customer.class, serverId);
        }
    }

    /**
     * The three-argument and() combines three clauses built on this Where: not deleted, the owner
     * and client restriction returned by DaoUtils, and the follow-or-cc OR. Results are newest
     * created first and deserialized, and they are the candidate list for search.
     */
    public List<Customer> queryFollowAndCc() throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where where = qb.where();
        where.and(
                where.eq("is_delete", IsDelete.NO),
                DaoUtils.restrictToOwnerClient(where),
                where.or(
                        where.eq("f_is_follow", true),
                        where.eq("f_is_cc_to_me", true)
                ));
        qb.orderBy("created_time", false);
        List<Customer> customerList = qb.query();
        if (customerList == null)
            customerList = new ArrayList<Customer>();
        for (Customer customer : customerList)
            CustomerDaoUtils.deserializeFields(customer);
        return customerList;
    }

    /**
     * Same shape as queryFollowAndCc, but only one flag is tested. Any type other than FOLLOW,
     * including null, selects cc-to-me rows. The results feed searchByType.
     */
    public List<Customer> queryByType(CustomerListType type) throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where where = qb.where();
        where.and(
                where.eq("is_delete", IsDelete.NO),
                DaoUtils.restrictToOwnerClient(where),
                type == CustomerListType.FOLLOW ? where.eq("f_is_follow", true) : where.eq("f_is_cc_to_me", true));
        qb.orderBy("created_time", false);
        List<Customer> customerList = qb.query();
        if (customerList == null)
            customerList = new ArrayList<Customer>();
        for (Customer customer : customerList)
            CustomerDaoUtils.deserializeFields(customer);
        return customerList;
    }

    /**
     * Whatever the type, this fetches every row that is followed or cc'd. The type only decides
     * which group sorts first, and searchFiltered splits the groups again later. For CC_TO_ME, cc
     * rows come first and, among them, unfollowed ones come before followed ones.
     */
    public List<Customer> queryByTypeSorted(CustomerListType type, CustomerEditField editField) throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where where = qb.where();
        where.and(
                where.eq("is_delete", IsDelete.NO),
                DaoUtils.restrictToOwnerClient(where),
                //确保返回的客户是属于跟进或抄送的
                where.or(where.eq("f_is_follow", true),
                where.eq("f_is_cc_to_me", true)));
        // A null type adds no group ordering, so rows are sorted by updated_time alone, newest
        // first.
        if (type != null)
        {
            if (type == CustomerListType.FOLLOW)
                qb.orderBy("f_is_follow", false);
            else if (type == CustomerListType.CC_TO_ME)
            {
                qb.orderBy("f_is_cc_to_me", false);
                qb.orderBy("f_is_follow", true);
            }
        }
        qb.orderBy("updated_time", false);
        List<Customer> customerList = qb.query();
        // These marks split the timing started in searchWithSort into a query phase and a
        // deserialize phase.
        PerfTracker.getInstance().mark("interface", "query");
        if (customerList == null)
            customerList = new ArrayList<Customer>();
        for (Customer customer : customerList)
            CustomerDaoUtils.deserializeFields(customer, editField);//只获取必须的属性，
        PerfTracker.getInstance().mark("interface", "bytesToCustomer");
        return customerList;
    }

    /**
     * Followed, non-deleted customers of the current owner and client. The most recently followed
     * come first, and ties are broken by ascending server id.
     */
    public List<Customer> queryFollowed() throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        where.and();
        where.eq("f_is_follow", true);
        qb.orderBy("f_follow_time", false);
        qb.orderBy("server_id", true);
        List<Customer> customerList = qb.query();
        if (customerList == null)
            customerList = new ArrayList<Customer>();
        for (Customer customer : customerList)
            CustomerDaoUtils.deserializeFields(customer);
        return customerList;
    }

    /**
     * Pages through followed customers. Listed server ids are left out, a positive
     * beforeFollowTime keeps only rows followed strictly earlier, and a positive limit caps the
     * count; non-positive values switch those parts off. For example, beforeFollowTime 500 and
     * limit 20 return the 20 latest follows with f_follow_time below 500.
     */
    public List<Customer> queryFollowedExcluding(List<Long> excludeServerIds, long beforeFollowTime, long limit) throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        where.and().eq("f_is_follow", true);

        if (CollectionUtils.isNotEmpty(excludeServerIds))
        {
            where.and();
            // The ids are copied into a new list before notIn, and the isNotEmpty check keeps an
            // empty list from reaching notIn.
            List<Long> excludeIds = new ArrayList<Long>(excludeServerIds.size());
            for (Long id : excludeServerIds)
            {
                excludeIds.add(id);
            }

            where.notIn("server_id", excludeIds);
        }
        if (beforeFollowTime > 0)
        {
            where.and().lt("f_follow_time", beforeFollowTime);
        }
        qb.orderBy("f_follow_time", false);
        qb.orderBy("server_id", true);
        if (limit > 0)
        {
            qb.limit(limit);
        }
        List<Customer> customerList = qb.query();
        if (customerList == null)
            customerList = new ArrayList<Customer>();
        for (Customer customer : customerList)
            CustomerDaoUtils.deserializeFields(customer);
        return customerList;

    }

    /**
     * Customers cc'd to the user but not followed, with the newest created first. The f_is_follow
     * = false condition keeps rows that are both cc'd and followed out of this list.
     */
    public List<Customer> queryCcToMeNotFollowed() throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        where.and().eq("f_is_cc_to_me", true);
        where.and().eq("f_is_follow", false);
        qb.orderBy("created_time", false);
        qb.orderBy("server_id", true);
        List<Customer> customers = qb.query();
        if (customers == null)
            customers = new ArrayList<Customer>();
        for (Customer customer : customers)
            CustomerDaoUtils.deserializeFields(customer);
        return customers;
    }

    /**
     * A null init makes queryPage return the first page. Otherwise init is the last customer
     * already shown and serves as the keyset cursor, and excludeIds are left out.
     */
    public List<Customer> queryCandidates(List<Long> excludeIds, Customer init, long limit) throws SQLException
    {
        // 5: 按最后跟进时间排序；1: 只查抄送给我的
        return queryPage(init, limit, 5, 1, excludeIds);
    }

    /**
     * Null or empty keywords return an empty list without querying. The keyword is lower-cased
     * once, and that lower-cased text is what every matcher receives. Candidates are all followed
     * or cc'd rows, and no type is passed on, so the hits come back as one mixed list.
     */
    public List<Customer> search(String keywords, int offset, int limit) throws SQLException
    {
        List<Customer> searchCons = new ArrayList<Customer>();
        if (TextUtils.isEmpty(keywords))
            return searchCons;
        keywords = keywords.toLowerCase();
        List<Customer> candidates = queryFollowAndCc();
        return searchFiltered(null, keywords, offset, limit, searchCons, candidates, CustomerEditField.DEFAULT, -1);
    }

    /**
     * Like search, but the candidates come from queryByType. Because type is not passed on to
     * searchFiltered, the results are not grouped either.
     */
    public List<Customer> searchByType(CustomerListType type, String keywords, int offset, int limit) throws SQLException
    {
        List<Customer> searchCons = new ArrayList<Customer>();
        if (TextUtils.isEmpty(keywords))
            return searchCons;
        keywords = keywords.toLowerCase();
        List<Customer> candidates = queryByType(type);
        return searchFiltered(null, keywords, offset, limit, searchCons, candidates, CustomerEditField.DEFAULT, -1);
    }

    /**
     * Starts the PerfTracker timing that queryByTypeSorted and searchFiltered mark. Passing type
     * on groups the results by follow and cc, while field and propertyType choose which matcher
     * runs.
     */
    public List<Customer> searchWithSort(CustomerListType type, String keywords, int offset, int limit, CustomerEditField field, int propertyType) throws SQLException
    {
        List<Customer> searchCons = new ArrayList<Customer>();
        if (TextUtils.isEmpty(keywords))
            return searchCons;
        keywords = keywords.toLowerCase();
        PerfTracker.getInstance().start();
        List<Customer> candidates = queryByTypeSorted(type, field);//需要把关注和抄送分别展示
        PerfTracker.getInstance().mark("interface", "queryAllSortByType");
        return searchFiltered(type, keywords, offset, limit, searchCons, candidates, field, propertyType);
    }

    /**
     * Core of every search. It filters candidates by permission, runs the matchers for the field
     * so that hits move from candidates into searchCons in order, then returns the offset to
     * offset+limit window of searchCons. The candidates list is modified in place.
     */
    private List<Customer> searchFiltered(CustomerListType type, String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates,
            CustomerEditField field, int propertyType)
    {
        if (type != CustomerListType.CUSTOMER_PUBLIC_SEA)
        {
            // Without CustomerService permission, only followed customers are searched; public-sea
            // searches skip this rule. Stepping i back after each removal keeps the element that
            // shifts into slot i from being skipped.
            if (!CustomerService.hasPermission() && CollectionUtils.isNotEmpty(candidates))
            {
                // 不是管理员只根据我跟进的来搜索
                for (int i = 0; i < candidates.size(); i++)
                {
                    if (!candidates.get(i).isFollow)
                    {
                        candidates.remove(i);
                        i--;
                    }
                }
            }
        }

        PerfTracker.getInstance().mark("interface", "hasPermission");

        // A non-positive offset becomes 0, and a non-positive limit becomes the candidate count,
        // which means no cap.
        if (offset <= 0)
            offset = 0;
        if (limit <= 0)
            limit = candidates.size();
        // A null type (from search and searchByType) and the public sea run one dispatch over all
        // candidates. Otherwise the requested group is searched first, so its hits come before the
        // other group's hits in searchCons.
        if (type == null || type == CustomerListType.CUSTOMER_PUBLIC_SEA)
        {
            // 混合搜索，不分关注和抄送
            dispatchSearch(keywords, offset, limit, searchCons, candidates, field, propertyType);
        }
        else
        {
            // 要把关注和抄送分别展示
            List<Customer> followList = new ArrayList<Customer>();
            List<Customer> ccList = new ArrayList<Customer>();
            // A customer that is both followed and cc'd goes into followList only.
            for (Customer c : candidates)
            {
                if (c.isFollow)
                    followList.add(c);
                else if (c.isCCToMe)
                    ccList.add(c);
            }
            // Both dispatches share searchCons and the same offset+limit cap, so the second group
            // only fills the room the first group left.
            if (type == CustomerListType.FOLLOW)
            {
                dispatchSearch(keywords, offset, limit, searchCons, followList, field, propertyType);
                dispatchSearch(keywords, offset, limit, searchCons, ccList, field, propertyType);
            }
            else if (type == CustomerListType.CC_TO_ME)
            {
                dispatchSearch(keywords, offset, limit, searchCons, ccList, field, propertyType);
                dispatchSearch(keywords, offset, limit, searchCons, followList, field, propertyType);
            }
        }
        PerfTracker.getInstance().mark("interface", "dispatcherSearch");
        // The window is clamped to the end of the hits. With offset 10 and limit 5, 12 hits give
        // subList(10, 12), 30 hits give subList(10, 15), and offset 12 with 12 hits gives a new
        // empty list. The sublist is a view backed by searchCons.
        if (offset >= searchCons.size())
            return new ArrayList<Customer>();
        return searchCons.subList(offset, offset + (limit > searchCons.size() - offset ? searchCons.size() - offset : limit));
    }

    /**
     * Maps each edit field to its set of matchers. A null field or any unlisted value falls back
     * to searching names and phone numbers, and propertyType is used only by the two property
     * cases.
     */
    private void dispatchSearch(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates,
            CustomerEditField field, int propertyType)
    {
        if (field == null)
            field = CustomerEditField.DEFAULT;

        switch (field) {
        case DEFAULT:
            searchAllFields(keywords, offset, limit, searchCons, candidates);
            break;
        case CUSTOMER_NO:
            searchNo(keywords, offset, limit, searchCons, candidates);
            break;
        case CUSTOMER_ADDRESS:
            searchAddress(keywords, offset, limit, searchCons, candidates);
            break;
        case CUSTOMER_INFO:
            searchIntroduction(keywords, offset, limit, searchCons, candidates);
            break;
        case CONTACT_TITLE:
            searchTitle(keywords, offset, limit, searchCons, candidates);
            break;
        case CONTACT_HOBBY:
            searchHobby(keywords, offset, limit, searchCons, candidates);
            break;
        case CONTACT_NOTE:
            searchNote(keywords, offset, limit, searchCons, candidates);
            break;
        case CONTACT_ADDRESS:
            searchContactAddress(keywords, offset, limit, searchCons, candidates);
            break;
        case CONTACT_BIRTHDAY:
            searchBirthday(keywords, offset, limit, searchCons, candidates);
            break;
        case CUSTOMER_PROPERTY:
            searchProperty(keywords, offset, limit, searchCons, candidates, propertyType);
            break;
        case CONTACT_PROPERTY:
            searchContactProperty(keywords, offset, limit, searchCons, candidates, propertyType);
            break;
        default:
            searchAllFields(keywords, offset, limit, searchCons, candidates);
            break;
        }
    }

    /**
     * 按客户名、联系人姓名以及手机和电话搜索
     * 
     * @param keywords
     * @param searchCons
     */
    private void searchAllFields(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按客户名查找
        applyMatcher(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer, String>()
        {
            // This pass runs over all candidates before the contact passes, so customer-name hits
            // come before contact hits. A null name never matches.
            @Override
            public boolean matches(Customer source, String target)
            {
                return source.name == null ? false : source.name.toLowerCase().contains(target);
            }
        });
        // 按客户联系人查找
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            // A customer is taken when any of its contacts matches either the full contact name or
            // the nameSwords rule below.
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                return StringUtils.containsKeyword(source.name, target);
            }
        }, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                // A contact without nameSwords cannot match by this rule.
                if (source.nameSwords == null)
                    return false;
                // A list of odd size is not split into halves, so any entry containing the keyword
                // is a match.
                if (source.nameSwords.size() % 2 != 0)
                {
                    for (String n : source.nameSwords)
                        if (StringUtils.containsKeyword(n, target))
                            return true;
                    return false;
                }
                // A list of even size is treated as two halves. A keyword found in any first-half
                // entry matches at once, and the characters of the first-half entries are
                // collected for the second-half check. An empty list has two empty halves, so it
                // gives false.
                List<String> lastNames = source.nameSwords.subList(0, source.nameSwords.size() / 2);
                Set<Character> cSet = new HashSet<Character>();
                if (CollectionUtils.isNotEmpty(lastNames))
                {
                    for (String n : lastNames)
                    {
                        if (StringUtils.containsKeyword(n, target))
                            return true;
                        if (n != null && n.length() > 0)
                            for (int i = 0; i < n.length(); i++)
                                cSet.add(n.charAt(i));
                    }
                }
                List<String> firstNames = source.nameSwords.subList(source.nameSwords.size() / 2, source.nameSwords.size());
                if (CollectionUtils.isNotEmpty(firstNames))
                {
                    // A second-half entry matches only if it contains the keyword and the
                    // keyword's first character occurs in some first-half entry. Take [ab, cd, ax,
                    // cy] with keyword ax: no first-half hit, the set is {a,b,c,d}, and a is in
                    // it, so true if containsKeyword finds ax in ax. Keyword y fails because y is
                    // not in the set. charAt(0) cannot fail because empty keywords are rejected
                    // before searching.
                    char firstC = target.charAt(0);
                    for (String n : firstNames)
                    {
                        if (StringUtils.containsKeyword(n, target) && cSet.contains(firstC))
                            return true;
                    }
                }
                return false;
            }
        });
        // 按手机号和电话搜索
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            // A separate pass after the name pass. A contact matches when any mobile number or,
            // through the second matcher, any phone number contains the keyword.
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                if (source.mobiles != null)
                {
                    for (String number : source.mobiles)
                        if (StringUtils.containsKeyword(number, target))
                            return true;
                }
                return false;
            }
        }, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                if (source.phones != null)
                {
                    for (String number : source.phones)
                        if (StringUtils.containsKeyword(number, target))
                            return true;
                }
                return false;
            }
        });
    }

    /**
     * Each single-field search runs one pass with one matcher: applyMatcher for customer fields
     * and applyContactMatchers for contact fields.
     */
    private void searchNo(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按公司编号查找
        applyMatcher(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer, String>()
        {
            @Override
            public boolean matches(Customer source, String target)
            {
                return StringUtils.containsKeyword(source.no, target);
            }
        });
    }

    private void searchAddress(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按公司地址查找
        applyMatcher(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer, String>()
        {
            @Override
            public boolean matches(Customer source, String target)
            {
                return StringUtils.containsKeyword(source.addr, target);
            }
        });
    }

    private void searchIntroduction(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {

        // 按客户简介查找
        applyMatcher(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer, String>()
        {
            @Override
            public boolean matches(Customer source, String target)
            {
                return StringUtils.containsKeyword(source.introduction, target);
            }
        });
    }

    private void searchTitle(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按联系人职位搜索
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                // A null titles list never matches, and any one title containing the keyword is
                // enough.
                if (source.titles != null)
                {
                    for (String number : source.titles)
                        if (StringUtils.containsKeyword(number, target))
                            return true;
                }
                return false;
            }
        });
    }

    private void searchHobby(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按联系人爱好搜索
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                // Matches when any contact of the customer has a hobby containing the keyword.
                return StringUtils.containsKeyword(source.hobby, target);
            }
        });
    }

    private void searchNote(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按联系人备注搜索
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                return StringUtils.containsKeyword(source.note, target);
            }
        });
    }

    private void searchContactAddress(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按联系人家庭地址搜索
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                return StringUtils.containsKeyword(source.address, target);
            }
        });
    }

    private void searchBirthday(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates)
    {
        // 按联系人生日搜索
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                // The birthday is rendered in four TimeUtils date patterns using the TimeUtils
                // locale, so a keyword that fits any one rendering finds the contact. A null
                // birthday never matches, and each check logs the four strings at debug level.
                if (source.birthday != null)
                {
                    String birthdayLabel = TimeUtils.formatTime(source.birthday.getTime(), TimeUtils.FIRST_DATE_PATTERN,
                            TimeUtils.getLocale());
                    String birthdayLabel1 = TimeUtils.formatTime(source.birthday.getTime(), TimeUtils.SECOND_DATE_PATTERN,
                            TimeUtils.getLocale());
                    String birthdayLabel2 = TimeUtils.formatTime(source.birthday.getTime(), TimeUtils.THIRD_DATE_PATTERN,
                            TimeUtils.getLocale());
                    String birthdayLabel3 = TimeUtils.formatTime(source.birthday.getTime(), TimeUtils.FOURTH_DATE_PATTERN,
                            TimeUtils.getLocale());
                    AppLogger.debug("birthdayLabel=" + birthdayLabel + "; birthdayLabel1=" + birthdayLabel1 + "; birthdayLabel2=" + birthdayLabel2
                            + "; birthdayLabel3=" + birthdayLabel3 + "; keyword=" + target);

                    if (StringUtils.containsKeyword(birthdayLabel, target) || StringUtils.containsKeyword(birthdayLabel1, target)
                            || StringUtils.containsKeyword(birthdayLabel2, target)
                            || StringUtils.containsKeyword(birthdayLabel3, target))
                        return true;
                    else
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * propertyType selects which CustomerProperty is searched, by its id. Only a property with
     * that id whose value contains the keyword counts. search, searchByType and searchPublicSea
     * pass -1.
     */
    private void searchProperty(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates, final int propertyType)
    {
        applyMatcher(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer, String>()
        {
            @Override
            public boolean matches(Customer source, String target)
            {
                if (source.properties != null)
                {
                    for (CustomerProperty p : source.properties)
                        if (p.id == propertyType && StringUtils.containsKeyword(p.value, target))
                            return true;
                }
                return false;
            }
        });
    }

    /**
     * Contact-level counterpart of searchProperty, applying the same id and value rule to each
     * contact's properties.
     */
    private void searchContactProperty(String keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates, final int propertyType)
    {
        applyContactMatchers(keywords, offset, limit, searchCons, candidates, new Matcher2<Customer.CusContact, String>()
        {
            @Override
            public boolean matches(Customer.CusContact source, String target)
            {
                if (source.properties != null)
                {
                    for (CustomerProperty p : source.properties)
                        if (p.id == propertyType && StringUtils.containsKeyword(p.value, target))
                            return true;
                }
                return false;
            }
        });
    }

    /**************指定条件搜索**************/
    private <T, P> void applyMatcher(P keywords, int offset, int limit, List<T> searchCons, List<T> candidates, Matcher2<T, P> matcher)
    {
        // Walks the candidates in order. On a match the customer moves to searchCons, and i steps
        // back so that the element shifted into slot i is still checked. Removing the customer
        // also stops a later pass in the same search from adding it twice.
        for (int i = 0; i < candidates.size(); i++)
        {
            // The cap is checked before each candidate, so collecting stops only once searchCons
            // exceeds offset+limit; with offset 0 and limit 2, a third hit gets in before the
            // break. Because searchCons is shared, a full list also makes every later pass stop at
            // its first step.
            if (searchCons.size() > offset + limit)
                break;
            if (matcher.matches(candidates.get(i), keywords))
            {
                searchCons.add(candidates.get(i));
                candidates.remove(i);
                i--;
            }
        }
    }

    /**
     * Contact version of applyMatcher. A customer matches when any of its contacts satisfies any
     * of the matchers, and it is then moved to searchCons once before the next customer is
     * checked. Customers with a null contact list are skipped.
     */
    @SafeVarargs
    private final <T> void applyContactMatchers(T keywords, int offset, int limit, List<Customer> searchCons, List<Customer> candidates,
            Matcher2<Customer.CusContact, T>... matchers)
    {
        for (int i = 0; i < candidates.size(); i++)
        {
            if (searchCons.size() > offset + limit)
                break;
            List<Customer.CusContact> contacts = candidates.get(i).contacts;
            if (contacts == null)
                continue;
            Customer.CusContact contact = null;
            Iterator<Customer.CusContact> it = contacts.iterator();
            while (it.hasNext())
            {
                contact = it.next();
                if (matchers != null)
                {
                    boolean match = false;
                    for (Matcher2<Customer.CusContact, T> matcher2 : matchers)
                    {
                        if (matcher2.matches(contact, keywords))
                        {
                            // Removing the customer and stepping i back works as in applyMatcher.
                            // Breaking out of the matcher loop and then the contact loop keeps a
                            // later contact from adding the same customer again.
                            searchCons.add(candidates.get(i));
                            candidates.remove(i);
                            i--;
                            match = true;
                            break;
                        }
                    }
                    if (match)
                        break;
                }
            }
        }
    }

    /**
     * Two-argument predicate used by the search passes. source is a customer or a contact, and
     * target is the lower-cased keyword.
     */
    interface Matcher2<T, P>
    {
        boolean matches(T source, P target);
    }

    /**
     * Saves a list through saveOrUpdate, with each batch run inside a single callBatchTasks call
     * on the Contact dao. The return value is whatever batchProcess reports from the per-batch
     * results.
     */
    public boolean saveAll(List<Customer> datas) throws SQLException
    {
        BatchTaskOptimize<Customer> task = new BatchTaskOptimize<Customer>()
        {
            @Override
            public boolean processBatch(final List<Customer> dataList)
            {
                boolean allOK = true;
                try
                {
                    allOK = DaoResolver.daoFor(Contact.class).callBatchTasks(new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() throws Exception
                        {
                            boolean allRight = true;
                            for (Customer customer : dataList)
                                allRight = (customer == null || (saveOrUpdate(customer, customer.serverId) > 0)) && allRight;
                            return allRight;
                        }
                    });
                }
                catch (Exception e)
                {
                    // An exception from any save ends that batch's callable. It is printed and the
                    // batch is reported as false instead of propagating.
                    e.printStackTrace();
                    allOK = false;
                }
                return allOK;
            }
        };
        // The batch size of 100 applies to batchProcess. The delete, uncc and unfollow methods
        // below call processBatch directly, so their whole list runs in one callable.
        task.setBatchSize(100);
        return task.batchProcess(datas);
    }

    /**
     * Removes each server id through deleteByServerIdChecked inside one callBatchTasks call. Null
     * ids count as success, while an id with no local row, or a negative id, makes the result
     * false.
     */
    public boolean deleteByServerIds(final List<Long> serverIds) throws SQLException
    {
        BatchTaskOptimize<Long> task = new BatchTaskOptimize<Long>()
        {
            @Override
            public boolean processBatch(final List<Long> dataList)
            {
                boolean allOK = true;
                try
                {
                    allOK = DaoResolver.daoFor(Contact.class).callBatchTasks(new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() throws Exception
                        {
                            boolean allRight = true;
                            for (Long id : dataList)
                                allRight = (id == null || deleteByServerIdChecked(id.longValue()) > 0) && allRight;
                            return allRight;
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    allOK = false;
                }
                return allOK;
            }
        };
        return task.processBatch(serverIds);
    }

    public boolean removeCcToMeByServerIds(final List<Long> serverIds) throws SQLException
    {
        BatchTaskOptimize<Long> task = new BatchTaskOptimize<Long>()
        {
            @Override
            public boolean processBatch(final List<Long> dataList)
            {
                boolean allOK = true;
                try
                {
                    allOK = DaoResolver.daoFor(Contact.class).callBatchTasks(new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() throws Exception
                        {
                            boolean allRight = true;
                            for (Long id : dataList)
                            {
                                if (id == null)
                                    continue;
                                // findById loads the full, deserialized record, so the save
                                // through saveOrUpdate writes every field back. Only version,
                                // which is lowered by one, and the cleared cc flag differ from
                                // what was stored. Ids without a local row are skipped and do not
                                // affect the result.
                                Customer customer = findById(id.longValue());
                                if (customer != null)
                                {
                                    customer.version--;
                                    customer.isCCToMe = false;
                                    allRight = (saveOrUpdate(customer, customer.serverId) > 0)
                                            && allRight;
                                }
                            }
                            return allRight;
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    allOK = false;
                }
                return allOK;
            }
        };
        return task.processBatch(serverIds);
    }

    public boolean unfollowByServerIds(final List<Long> serverIds) throws SQLException
    {
        BatchTaskOptimize<Long> task = new BatchTaskOptimize<Long>()
        {
            @Override
            public boolean processBatch(final List<Long> dataList)
            {
                boolean allOK = true;
                try
                {
                    allOK = DaoResolver.daoFor(Contact.class).callBatchTasks(new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() throws Exception
                        {
                            boolean allRight = true;
                            for (Long id : dataList)
                            {
                                if (id == null)
                                    continue;
                                // Same flow as removeCcToMeByServerIds, but isFollow is cleared
                                // instead. Missing rows are skipped, and null ids are ignored.
                                Customer customer = findById(id.longValue());
                                if (customer != null)
                                {
                                    customer.version--;
                                    customer.isFollow = false;
                                    allRight = (saveOrUpdate(customer, customer.serverId) > 0)
                                            && allRight;
                                }
                            }
                            return allRight;
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    allOK = false;
                }
                return allOK;
            }
        };
        return task.processBatch(serverIds);
    }

    /**
     * Overload taking a long offset; it narrows the offset to int by cast and delegates to the int
     * version.
     */
    public List<Customer> search(String keywords, long offset, int limit) throws SQLException
    {
        return search(keywords, (int) offset, limit);
    }

    public void deleteAllNotFollowed()
    {
        try
        {
            // Removes every row of the current owner and client whose f_is_follow is false,
            // including rows that are only cc'd. Any exception is logged and swallowed, so the
            // method never throws.
            DeleteBuilder<?, Integer> db = DaoResolver.daoFor(Customer.class).deleteBuilder();
            Where<?, Integer> where = db.where();
            where.eq("f_is_follow", false);
            DaoUtils.addOwnerClientFilter(where);
            int rowCount = db.delete();
            AppLogger.info("CustomerDaoImpl", "[deleteAllNotIsFollow]result=" + rowCount);
        }
        catch (Exception e)
        {
            AppLogger.info("CustomerDaoImpl", "deleteById exception:" + e.toString());
        }

    }

    /**
     * Writes only json_extra_info on the row with this server id. Because mergeAndUpdate keeps the
     * local value when an incoming record has none, the value set here survives later syncs that
     * omit it.
     */
    public void updateExtraInfo(long customerServerId, String jsonExtra) throws SQLException
    {
        UpdateBuilder<?, Integer> ub = DaoResolver.daoFor(Customer.class).updateBuilder();
        Where<?, Integer> where = ub.where();
        where.eq("server_id", customerServerId);
        DaoUtils.addOwnerClientFilter(where);
        ub.updateColumnValue("json_extra_info", jsonExtra);
        ub.update();
    }

    /**
     * Sets is_show_in_sea for every listed server id in one statement. mergeAndUpdate keeps a
     * stored true against an incoming false, but an incoming true raises a stored false.
     */
    public void updateShowInSea(Set<Long> customerServerIds, boolean isShowInSea) throws SQLException
    {
        UpdateBuilder<?, Integer> ub = DaoResolver.daoFor(Customer.class).updateBuilder();
        Where<?, Integer> where = ub.where();
        where.in("server_id", customerServerIds);
        DaoUtils.addOwnerClientFilter(where);
        ub.updateColumnValue("is_show_in_sea", isShowInSea);
        ub.update();
    }

    /**
     * Public-sea rows of one sea that are shown in the sea, not deleted, and scoped to the owner
     * and client. A positive beforeTime keeps rows created strictly earlier, a positive limit caps
     * the count, and ascOrder true sorts created_time ascending.
     */
    public List<Customer> queryPublicSea(long seaId, long beforeTime, long limit, boolean ascOrder) throws SQLException
    {
        QueryBuilder<?, Integer> qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where<?, Integer> where = qb.where();
        where.eq("custmsea_id", seaId).and().eq("is_show_in_sea", true);
        if (beforeTime > 0)
            where.and().lt("created_time", beforeTime);
        where.and().eq("is_delete", IsDelete.NO);
        qb.orderBy("created_time", ascOrder);
        DaoUtils.addOwnerClientFilter(where);
        if (limit > 0)
            qb.limit(limit);
        List<?> list = qb.query();
        if (list == null)
            list = new ArrayList<Customer>();
        for (Object object : list)
            CustomerDaoUtils.deserializeFields((Customer)object);
        return (List<Customer>)list;
    }

    public List<Customer> searchPublicSea(long seaId, String keywords, int offset, int limit, CustomerEditField field) throws SQLException
    {
        List<Customer> searchCons = new ArrayList<Customer>();
        if (TextUtils.isEmpty(keywords))
            return searchCons;
        keywords = keywords.toLowerCase();
        // Passing -1 for both the time cursor and the limit fetches the whole sea, newest first.
        // With type CUSTOMER_PUBLIC_SEA, the permission filter is skipped and the hits are not
        // grouped.
        List<Customer> candidates = queryPublicSea(seaId, -1, -1, false);
        return searchFiltered(CustomerListType.CUSTOMER_PUBLIC_SEA, keywords, offset, limit, searchCons, candidates, field, -1);
    }

    /**
     * Keyset-paginated list. A null start gives the first page; otherwise start is the last row of
     * the previous page and applyCursorFilter adds conditions for rows after it in the type's
     * order. filter chooses the follow or cc scope, and a positive limit caps the page. Owner and
     * client come from ApplicationUtils here rather than from DaoUtils.
     */
    public List<Customer> queryPage(Customer start, long limit, int type, int filter, List<Long> excludeIds) throws SQLException
    {
        QueryBuilder qb = DaoResolver.daoFor(Customer.class).queryBuilder();
        Where w = qb.where();
        if (start != null)
        {
            // The multi-argument and() joins the clauses that its arguments have just built, in
            // order. applyCursorFilter and applyFilterType each add one combined clause and return
            // the same Where, which then stands for that clause.
            w.and(
                    applyCursorFilter(type, start, w, qb),
                    applyFilterType(filter, w),
                    w.eq("own_id", ApplicationUtils.getServerId()),
                    w.eq("client_id", ApplicationUtils.getDid()),
                    w.eq("is_delete", IsDelete.NO)
            );
        }
        else
        {
            w.and(
                    applyFilterType(filter, w),
                    w.eq("own_id", ApplicationUtils.getServerId()),
                    w.eq("client_id", ApplicationUtils.getDid()),
                    w.eq("is_delete", IsDelete.NO)
            );
        }


        // NOT IN is appended only for a non-empty list, joined by an explicit and().
        if(CollectionUtils.isNotEmpty(excludeIds))
        {
            w.and();
            w.notIn("server_id", excludeIds);
        }

        // applyOrder sets the sort keys that match the cursor conditions for the given type.
        applyOrder(type, qb);
        if (limit > 0)
            qb.limit(limit);
        List<Customer> customerList = qb.query();
        if (customerList == null)
            customerList = new ArrayList<Customer>();
        for (Customer customer : customerList)
            CustomerDaoUtils.deserializeFields(customer);
        return customerList;
    }

    /**
     * type: 5 按最后跟进时间，1 按跟进时间，2 按创建时间，3 按更新时间
     */
    private Where<Customer, Integer> applyCursorFilter(int type, @NonNull Customer start, Where<Customer, Integer> w, QueryBuilder<Customer, Integer> qb) throws SQLException
    {
        // Cursor for type 5 when start has a last follow time: a row comes after start if it was
        // followed earlier, followed at the same time but created earlier, has both times equal
        // and a larger server id, or was never followed. With start 100, 50 and 7, this means lft
        // < 100, or lft = 100 and ct < 50, or lft = 100, ct = 50 and sid > 7, or lft null.
        if (type == 5)
        {
            if(start.lastFollowedTime!=null) {
                // last_followed_time < X OR
                // (last_followed_time = X AND created_time< X) OR
                // (last_followed_time = X AND created_time = X AND server_id > X)
                w.or(
                        w.lt("last_followed_time", start.lastFollowedTime),
                        w.and(
                                w.eq("last_followed_time", start.lastFollowedTime),
                                w.lt("created_time", start.createdTime)),
                        w.and(
                                w.eq("last_followed_time", start.lastFollowedTime),
                                w.eq("created_time", start.createdTime),
                                w.gt("server_id", start.serverId)),
                        w.isNull("last_followed_time"))
                ;
            }else{
                // (last_followed_time is NULL  and created_time< X) OR
                // (last_followed_time is NULL  and created_time = X AND server_id > X)
                w.or(
                        w.and(
                                w.isNull("last_followed_time"),
                                w.lt("created_time", start.createdTime)
                        ),
                        w.and(
                                w.isNull("last_followed_time"),
                                w.eq("created_time", start.createdTime),
                                w.gt("server_id", start.serverId)
                        ));
            }

            // When start was never followed, the branch above limits the page to other
            // never-followed rows that were created earlier, or created at the same time with a
            // larger server id. Those rows sort after all followed ones because SQLite places NULL
            // last in descending order.
            qb.orderBy("last_followed_time", false);
            qb.orderBy("created_time", false);
            qb.orderBy("server_id", true);
        }
        else if (type == 1)
        {
            // Every clause compares f_follow_time against start.followTime, as the ordering below.
            w.or(
                    w.lt("f_follow_time", start.followTime),
                    w.eq("f_follow_time", start.followTime).and().lt("created_time", start.createdTime),
                    w.eq("f_follow_time", start.followTime).and().eq("created_time", start.createdTime).and().gt("server_id",
                            start.serverId));
            qb.orderBy("f_follow_time", false);
            qb.orderBy("created_time", false);
            qb.orderBy("server_id", true);
        }
        else if (type == 2)
        {
            // Type 2 keys on created_time alone, with ties broken by ascending server id. A start
            // with created 50 and server id 7 selects rows created before 50, or created at 50
            // with a server id above 7.
            w.or(
                    w.lt("created_time", start.createdTime),
                    w.eq("created_time", start.createdTime).and().gt("server_id", start.serverId));
            qb.orderBy("created_time", false);
            qb.orderBy("server_id", true);
        }
        else if (type == 3)
        {
            // Type 3 applies the same rule to updated_time.
            w.or(
                    w.lt("updated_time", start.updatedTime),
                    w.eq("updated_time", start.updatedTime).and().gt("server_id", start.serverId));
            qb.orderBy("updated_time", false);
            qb.orderBy("server_id", true);
        }
        return w;
    }


    /**
     * Sort keys for each type: descending time, then ascending server id, matching the tie-break
     * direction in applyCursorFilter. Any other type leaves the query unsorted.
     */
    private void applyOrder(int type, QueryBuilder<Customer, Integer> qb) throws SQLException
    {
        if (type == 5)
        {
            qb.orderBy("last_followed_time", false);
            qb.orderBy("created_time", false);
            qb.orderBy("server_id", true);
        }
        else if (type == 1)
        {
            qb.orderBy("f_follow_time", false);
            qb.orderBy("created_time", false);
            qb.orderBy("server_id", true);
        } else if (type == 2)
        {
            qb.orderBy("created_time", false);
            qb.orderBy("server_id", true);
        } else if (type == 3)
        {
            qb.orderBy("updated_time", false);
            qb.orderBy("server_id", true);
        }
    }

    /**
     * filter: 0 只查跟进的，1 只查抄送给我的，其他 跟进或抄送
     */
    private Where<Customer, Integer> applyFilterType(int filter, Where<Customer, Integer> w) throws SQLException
    {
        // Adds exactly one clause to w, either an equality or an OR of two equalities, and returns
        // w so queryPage can use the call as one argument of its and().
        if (filter == 0)
        {
            w.eq("f_is_follow", true);
        } else if (filter == 1)
        {
            w.eq("f_is_cc_to_me", true);
        } else
        {
            w.or(
                    w.eq("f_is_follow", true),
                    w.eq("f_is_cc_to_me", true));
        }
        return w;
    }
}
