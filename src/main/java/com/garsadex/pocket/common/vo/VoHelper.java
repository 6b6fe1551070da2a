/*
 * Fills relation fields of view objects by turning stored server ids into cached entities, and
 * converts between message attachments and parsed picture or file info. The contact, customer and
 * plan-line helpers gather ids into a set, optionally ask ContactService or CustomerService to
 * load them, build one EntityCache over that set and then assign each object's entity from it.
 * applyRelations does the same generically: getFieldMeta reflects a class once into RelationMeta,
 * collectIds reads every object's id fields, the services load by syncType, and fillRelated writes
 * the paired model fields. Errors caught in these paths are logged or printed, not rethrown.
 */
package com.garsadex.pocket.common.vo;

import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.vo.annotation.VoModels;
import com.garsadex.pocket.common.vo.annotation.VoSids;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.BaseCustmVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.roster.vo.BaseContactVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Vo辅助类
 * <p/>
 * Description:帮助构造复杂的vo对象，比如数据反序列化并且关联查询
 */
public class VoHelper {
    /**
     * Holds the result of getFieldMeta per class, so the reflection scan runs only the first time
     * a class is seen; nothing here ever removes an entry.
     */
    private static SimpleArrayMap<Class, RelationMeta> metaCache = new SimpleArrayMap<Class, RelationMeta>();

    /**
     * Source-only marker on the syncType parameters of applyRelations; the code acts on 3 and 2
     * and treats any other value as no loading.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SYNC_TYPE_NET {
    }

    /**
     * Reads the creator straight from ContactDaoImpl by createdById; on SQLException the error is
     * logged and createBy keeps its previous value.
     */
    public static void fillContact(BaseContactVo vo) {
        try {
            vo.createBy = ContactDaoImpl.INSTANCE.getContact(vo.createdById);
        } catch (SQLException e) {
            AppLogger.error("[VoHelper.buildContact]ImplDaoInstanceFactory.getContactDaoImpl().queryContactByServerId异常", e);
        }
    }

    /**
     * Delegates with includingFake false, the flag handed on to EntityCache.
     */
    public static <T extends BaseContactVo> void fillContacts(List<T> vo) {
        fillContacts(vo, false);
    }

    /**
     * Collects each positive createdById once, builds one EntityCache over them and sets createBy
     * from getActive. No service is asked to load first, so only what the cache finds is used.
     * Objects whose createdById is 0 or below keep their createBy.
     */
    public static <T extends BaseContactVo> void fillContacts(List<T> vos, boolean includingFake) {
        Set<Long> sids = new HashSet<>();
        for (T vo : vos) {
            if (vo.createdById > 0) {
                sids.add(vo.createdById);
            }
        }
        EntityCache<Contact> contactCache = new EntityCache<>(Contact.class, sids, includingFake);
        for (T vo : vos) {
            if (vo.createdById > 0) {
                vo.createBy = contactCache.getActive(vo.createdById);
            }
        }
    }

    /**
     * Mutates vos in place, so it must be a modifiable list. It removes objects whose createdById
     * is 0 or below or for which getActive returns null, and sets createBy on the rest. For
     * example, ids [3, 0, 9] with only 3 found leave one element.
     */
    public static <T extends BaseContactVo> void filterContacts(List<T> vos) {
        Set<Long> sids = new HashSet<>();
        for (T vo : vos) {
            if (vo.createdById > 0) {
                sids.add(vo.createdById);
            }
        }
        EntityCache<Contact> contactCache = new EntityCache<>(Contact.class, sids);
        for (int i = 0; i < vos.size(); i++) {
            if (vos.get(i).createdById > 0) {
                Contact vo = contactCache.getActive(vos.get(i).createdById);
                if (vo == null) {
                    // Stepping i back after the removal keeps the element that shifted into slot i
                    // from being skipped.
                    vos.remove(i);
                    i--;
                } else {
                    vos.get(i).createBy = vo;
                }
            } else {
                vos.remove(i);
                i--;
            }
        }
    }

    /**
     * 载入联系人
     *
     * @param vo
     * @param <T>
     */
    public static <T extends BaseContactVo> void loadContact(T vo) {
        // Unlike fillContacts, this runs ContactService.loadContacts first for the single id, then
        // builds the cache from the same set; a null vo is ignored.
        if (vo != null) {
            Set<Long> sids = new HashSet<Long>();
            sids.add(vo.createdById);
            ContactService.loadContacts(sids);
            EntityCache<Contact> cache = new EntityCache<Contact>(Contact.class, sids);
            vo.createBy = cache.getActive(vo.createdById);
        }
    }

    /**
     * 载入缺失联系人
     *
     * @param vos
     * @param <T>
     */
    public static <T extends BaseContactVo> void fillMissingContacts(List<T> vos) {
        // Only objects whose createBy is still null are queried, and their ids are added without a
        // positive check. If every object already has a creator, no service call is made.
        if (CollectionUtils.isNotEmpty(vos)) {
            Set<Long> needQuery = new HashSet<Long>();
            for (T vo : vos) {
                if (vo.createBy == null) {
                    needQuery.add(vo.createdById);
                }
            }
            if (needQuery.size() > 0) {
                ContactService.loadContacts(needQuery);
                EntityCache<Contact> cache = new EntityCache<Contact>(Contact.class, needQuery);
                for (T vo : vos) {
                    if (vo.createBy == null) {
                        vo.createBy = cache.getActive(vo.createdById);
                    }
                }
            }
        }
    }

    /**
     * 载入排班表各行缺失的联系人
     */
    public static void fillData(List<com.garsadex.pocket.planwork.vo.PwTableLineVo> lines) {
        // Follows the same pattern for plan-table lines keyed by personId. Null lines, lines that
        // already have a contact and ids of 0 or below are skipped both when collecting and when
        // filling, so the two loops pick the same lines.
        if (CollectionUtils.isNotEmpty(lines)) {
            Set<Long> needQuery = new HashSet<Long>();
            for (com.garsadex.pocket.planwork.vo.PwTableLineVo line : lines) {
                if (line != null && line.contact == null && line.personId > 0) {
                    needQuery.add(line.personId);
                }
            }
            if (needQuery.size() > 0) {
                ContactService.loadContacts(needQuery);
                EntityCache<Contact> cache = new EntityCache<Contact>(Contact.class, needQuery);
                for (com.garsadex.pocket.planwork.vo.PwTableLineVo line : lines) {
                    if (line != null && line.contact == null && line.personId > 0) {
                        line.contact = cache.getActive(line.personId);
                    }
                }
            }
        }
    }

    /**
     * 解析消息中图片信息
     *
     * @param a
     * @return
     */
    public static ImJsonParser.ImPictureOrFile parsePicture(Attachment a) {
        // Returns a parsed picture only when attachInfo decodes to exactly "picture" and
        // attachValue is present; any other info, missing data or parse exception gives null. Both
        // byte arrays are decoded with the platform default charset.
        try {
            if (a != null && a.attachInfo != null) {
                String info = new String(a.attachInfo);
                if (!TextUtils.isEmpty(info)) {
                    if (info.equals("picture")) {
                        if (a.attachValue != null) {
                            return ImJsonParser.ImPictureOrFile.parse(new String(a.attachValue));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 解析消息中附件信息
     *
     * @param a
     * @return
     */
    public static ImJsonParser.ImPictureOrFile parseAttachment(Attachment a) {
        // Unlike parsePicture, this checks only that attachInfo is non-null, not its content, so
        // any attachment with a value is parsed.
        try {
            if (a != null && a.attachInfo != null && a.attachValue != null) {
                return ImJsonParser.ImPictureOrFile.parse(new String(a.attachValue));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 解析消息中图片信息
     *
     * @param as
     * @return
     */
    public static List<ImJsonParser.ImPictureOrFile> parsePictures(List<Attachment> as) {
        // Always returns a list, empty for null or empty input. Each attachment is tried on its
        // own, so one that throws is skipped while the rest still parse, and null parse results
        // are left out.
        List<ImJsonParser.ImPictureOrFile> pictureOrFiles = new ArrayList<ImJsonParser.ImPictureOrFile>();
        if (CollectionUtils.isNotEmpty(as)) {
            for (Attachment a : as) {
                try {
                    if (a != null && a.attachInfo != null) {
                        String info = new String(a.attachInfo);
                        if (!TextUtils.isEmpty(info)) {
                            if (info.equals("picture")) {
                                if (a.attachValue != null) {
                                    ImJsonParser.ImPictureOrFile pic = ImJsonParser.ImPictureOrFile.parse(new String(a.attachValue));
                                    if (pic != null) {
                                        pictureOrFiles.add(pic);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return pictureOrFiles;
    }

    /**
     * Builds the reverse of parsePicture: attachInfo is set to "picture" so parsePicture and
     * parsePictures accept the result, and attachValue holds picture.toString() as bytes. Null
     * input gives null.
     */
    public static Attachment toAttachment(ImJsonParser.ImPictureOrFile picture) {
        if (picture == null) {
            return null;
        }
        Attachment a = new Attachment();
        a.attachType = 10000;
        a.attachInfo = "picture".getBytes();
        // An empty name falls back to fileKey for attachName.
        if (TextUtils.isEmpty(picture.name)) {
            a.attachName = picture.fileKey;
        } else {
            a.attachName = picture.name;
        }
        try {
            a.attachValue = picture.toString().getBytes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return a;
    }

    /**
     * Every customerId is queried, with no positive check, after CustomerService.fetchCustomers
     * preloads the set. Each value comes from getAny rather than the getActive used for contacts.
     */
    public static <T extends BaseCustmVo> void fillCustomers(List<T> sources) {
        if (CollectionUtils.isNotEmpty(sources)) {
            Set<Long> needQuery = new HashSet<Long>();
            for (T source : sources) {
                needQuery.add(source.customerId);
            }
            //预拉数据
            CustomerService.fetchCustomers(needQuery);
            EntityCache<Customer> customerCache = new EntityCache<Customer>(Customer.class, needQuery);
            for (T custm : sources) {
                custm.customer = customerCache.getAny(custm.customerId);
            }
        }
    }

    /**
     * 加载联系人
     *
     * @param sids
     * @return
     */
    public static List<Contact> loadContacts(List<Long> sids) {
        // Returns one Contact per non-null id, in input order with duplicates kept. Found contacts
        // come from ContactService.queryContacts, and missing ones become a new Contact holding
        // only serverId. For example, [5, null, 7] with only 5 stored gives [contact 5,
        // placeholder 7].
        List<Contact> contacts = new ArrayList<Contact>();
        if (CollectionUtils.isNotEmpty(sids)) {
            List<Contact> tempList = ContactService.queryContacts(new HashSet<Long>(sids));
            // The map is keyed by serverId so the output can follow the input order instead of the
            // query order.
            Map<Long, Contact> contactMap = new HashMap<Long, Contact>();
            if (CollectionUtils.isNotEmpty(tempList)) {
                for (Contact contact : tempList) {
                    if (contact != null) {
                        contactMap.put(contact.serverId, contact);
                    }
                }
            }
            for (Long sid : sids) {
                if (sid != null) {
                    Contact contact = contactMap.get(sid);
                    if (contact == null) {
                        contact = new Contact();
                        contact.serverId = sid;
                    }
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    /**
     * Null contacts are skipped; the order and duplicates of the rest are kept.
     */
    public static List<Long> getServerIds(List<Contact> contacts) {
        List<Long> serverIds = new ArrayList<Long>();
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (Contact contact : contacts) {
                if (contact != null)
                    serverIds.add(contact.serverId);
            }
        }
        return serverIds;
    }

    /**
     * Works like getServerIds, but for groups.
     */
    public static List<Long> getGroupServerIds(List<Group> groups) {
        List<Long> serverIds = new ArrayList<Long>();
        if (CollectionUtils.isNotEmpty(groups)) {
            for (Group group : groups) {
                if (group != null)
                    serverIds.add(group.serverId);
            }
        }
        return serverIds;
    }

    // ================================= 请在这写其它帮助方法 ======================================

    private static class FieldBinding<A extends Annotation> {
        A annotation;
        Field field;
        /**
         * Is true when the field's type is a Collection; getFieldMeta pairs an id field only with
         * a model field of the same kind.
         */
        boolean isCollection = false;

        public FieldBinding(A annotation, Field field, boolean isCollection) {
            this.annotation = annotation;
            this.field = field;
            this.isCollection = isCollection;
        }
    }

    private static class RelationMeta {
        /**
         * Maps each relation group number (1 contacts, 2 customers, 3 groups, as applyRelations
         * reads them) to a map from each id field binding to the model field it fills.
         */
        private SimpleArrayMap<Integer, SimpleArrayMap<FieldBinding<VoSids>, FieldBinding<VoModels>>> relations = new SimpleArrayMap<Integer, SimpleArrayMap<FieldBinding<VoSids>, FieldBinding<VoModels>>>();
    }

    /**
     * 单个对象的关联填充，交由列表版本处理
     */
    public static <T> T applyRelations(T vo, Class<T> cls, @SYNC_TYPE_NET int syncType) {
        // Wraps the object in a one-element list so the batch version does the work; that version
        // returns the same list, so element 0 is the passed object, filled in place.
        List<T> list = new ArrayList<T>();
        list.add(vo);
        List<T> returnVo = applyRelations(list, cls, syncType);
        if (returnVo == null) {
            return null;
        } else {
            return returnVo.get(0);
        }
    }

    /**
     * Makes two passes over vos. The first records each object's raw ids per relation key and
     * pools them per group. The second fills model fields from one cache per group, so each entity
     * type is loaded once per batch. A null or empty list is returned as is, but only after the
     * class metadata has been built.
     */
    public static <T> List<T> applyRelations(List<T> vos, Class<T> cls, @SYNC_TYPE_NET int syncType) {
        RelationMeta meta = getFieldMeta(cls);
        if (vos == null || vos.isEmpty()) {
            return vos;
        }
        try {
            Set<Long> contactSids = new HashSet<Long>();
            Set<Long> customerSids = new HashSet<Long>();
            Set<Long> groupSids = new HashSet<Long>();
            // The map is keyed by the object itself, so objects that are equal under equals share
            // one entry, holding the ids collected last.
            Map<T, SimpleArrayMap<String, Object>> batchState = new HashMap<T, SimpleArrayMap<String, Object>>();
            for (T vo : vos) {
                if (vo == null) {
                    continue;
                }
                SimpleArrayMap<String, Object> models = new SimpleArrayMap<String, Object>();
                batchState.put(vo, models);
                {//只需要sids
                    collectIds(vo, contactSids, models, meta.relations.get(1));
                    collectIds(vo, customerSids, models, meta.relations.get(2));
                    collectIds(vo, groupSids, models, meta.relations.get(3));
                }
            }
            // Types 3 and 2 load contacts and groups the same way and differ only in the boolean
            // passed to fetchCustomersQuiet. Any other type calls no service before the caches are
            // built.
            if (syncType == 3) {
                if (!contactSids.isEmpty()) {
                    ContactService.loadContacts(contactSids);
                }
                if (!customerSids.isEmpty()) {
                    CustomerService.fetchCustomersQuiet(customerSids, true);
                }
                if (!groupSids.isEmpty()) {
                    new GroupService2().fetchGroups(groupSids);
                }
            } else if (syncType == 2) {
                if (!contactSids.isEmpty()) {
                    ContactService.loadContacts(contactSids);
                }
                if (!customerSids.isEmpty()) {
                    CustomerService.fetchCustomersQuiet(customerSids, false);
                }
                if (!groupSids.isEmpty()) {
                    new GroupService2().fetchGroups(groupSids);
                }
            }
            // The caches are built only after the loading step, each over its pooled id set.
            EntityCache<Contact> contactCache = new EntityCache<Contact>(Contact.class, contactSids);
            EntityCache<Customer> customerCache = new EntityCache<Customer>(Customer.class, customerSids);
            EntityCache<Group> groupCache = new EntityCache<Group>(Group.class, groupSids);
            for (T vo : vos) {
                if (vo == null) {
                    continue;
                }
                SimpleArrayMap<String, Object> models = batchState.get(vo);
                // Each relation group is filled on its own; a group with no relations is skipped by
                // fillRelated.
                if (models == null) {
                    continue;
                }
                // Group numbers must match those used in collectIds: 1 with contacts, 2 with
                // customers, 3 with groups.
                fillRelated(vo, contactCache, models, meta.relations.get(1));
                fillRelated(vo, customerCache, models, meta.relations.get(2));
                fillRelated(vo, groupCache, models, meta.relations.get(3));
            }
        } catch (Exception ex) {
            // Any failure here ends the whole batch with a log entry; objects already filled keep
            // their values, and the list is still returned.
            AppLogger.logException("VoHelper", ex);
        }
        return vos;
    }

    /**
     * For each paired model field, looks up the raw ids that collectIds stored under the same key
     * and writes the resolved entities. A List field gets a new ArrayList and a Set field a new
     * HashSet, filled by fillInto with the annotation's strict flag; a single field gets getActive
     * of its id. A null stored value, from a null id field, leaves the model field untouched.
     */
    private static <B> void fillRelated(@Nullable Object target, EntityCache<B> targetCache, SimpleArrayMap<String, Object> models, SimpleArrayMap<FieldBinding<VoSids>, FieldBinding<VoModels>> relations) {
        try {
            if (!(relations == null || relations.isEmpty())) {
                for (int i = 0; i < relations.size(); i++) {
                    FieldBinding<VoModels> binding = relations.valueAt(i);
                    Object modelObj = models.get(binding.annotation.key());
                    if (modelObj != null) {
                        if (binding.isCollection) {
                            AbstractCollection<B> collection = null;
                            if (List.class.isAssignableFrom(binding.field.getType())) {
                                collection = new ArrayList<B>();
                            } else if (Set.class.isAssignableFrom(binding.field.getType())) {
                                collection = new HashSet<B>();
                            }
                            targetCache.fillInto((Collection<Long>) modelObj, collection, binding.annotation.strict());
                            binding.field.set(target, collection);
                        } else {
                            binding.field.set(target, targetCache.getActive((Long) modelObj));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are caught per group, so the caller still fills the object's remaining
            // groups.
            AppLogger.logException("VoHelper", ex);
        }
    }

    /**
     * Reads every id field of the group from vo, adds its ids to the shared pool sideIds, and
     * stores the raw value under its key in sideReal, null included, so fillRelated can skip unset
     * ids. Collection fields are cast to Collection<Long> and single fields to Long, so a
     * primitive long field arrives boxed.
     */
    private static <T> void collectIds(T vo, Set<Long> sideIds, SimpleArrayMap<String, Object> sideReal, SimpleArrayMap<FieldBinding<VoSids>, FieldBinding<VoModels>> relations) {
        if (vo == null || relations == null) {
            return;
        }
        try {
            for (int i = 0; i < relations.size(); i++) {
                FieldBinding<VoSids> binding = relations.keyAt(i);
                if (binding.isCollection) {
                    Collection<Long> sids = (Collection<Long>) binding.field.get(vo);
                    if (sids != null) {
                        sideIds.addAll(sids);
                    }
                    sideReal.put(binding.annotation.key(), sids);
                } else {
                    Long singleId = (Long) binding.field.get(vo);
                    if (singleId != null) {
                        sideIds.add(singleId);
                    }
                    sideReal.put(binding.annotation.key(), singleId);
                }
            }
        } catch (Exception ex) {
            // A failure stops this group for this object; ids read before it stay pooled.
            AppLogger.logException("VoHelper", ex);
        }
    }

    /**
     * Scans only the fields declared by cls itself, not inherited ones, and makes each annotated
     * field accessible. A field with VoSids is grouped by type as an id field; otherwise a
     * VoModels field is grouped by type and key. Each id field is paired with the model field of
     * the same group and key when both are collections or both are single. For example, VoSids and
     * VoModels with type 1 and key "members" on a List<Long> and a List<Contact> pair in group 1,
     * but a single Contact model would not.
     */
    private static RelationMeta getFieldMeta(Class cls) {
        RelationMeta result = metaCache.get(cls);
        if (result == null) {
            result = new RelationMeta();

            Map<Integer, List<FieldBinding<VoSids>>> sidRelations = new HashMap<Integer, List<FieldBinding<VoSids>>>();
            Map<Integer, Map<String, FieldBinding<VoModels>>> modelsRelations = new HashMap<Integer, Map<String, FieldBinding<VoModels>>>();
            for (Field f : cls.getDeclaredFields()) {
                VoSids relation = f.getAnnotation(VoSids.class);
                if (relation != null) {
                    if (!f.isAccessible()) f.setAccessible(true);
                    List<FieldBinding<VoSids>> existing = sidRelations.get(relation.type());
                    if (existing == null) {
                        existing = new ArrayList<FieldBinding<VoSids>>();
                        sidRelations.put(relation.type(), existing);
                    }
                    existing.add(new FieldBinding<VoSids>(relation, f, Collection.class.isAssignableFrom(f.getType())));
                } else {
                    VoModels modelField = f.getAnnotation(VoModels.class);
                    if (modelField != null) {
                        if (!f.isAccessible()) f.setAccessible(true);
                        Map<String, FieldBinding<VoModels>> existing = modelsRelations.get(modelField.type());
                        if (existing == null) {
                            existing = new HashMap<String, FieldBinding<VoModels>>();
                            modelsRelations.put(modelField.type(), existing);
                        }
                        // A second model field with the same type and key replaces the first.
                        existing.put(modelField.key(), new FieldBinding<VoModels>(modelField, f, Collection.class.isAssignableFrom(f.getType())));
                    }
                }
            }
            for (int i = 0; i < result.relations.size(); i++) {
                SimpleArrayMap<FieldBinding<VoSids>, FieldBinding<VoModels>> relations = result.relations.valueAt(i);

            }
            for (Integer group : sidRelations.keySet()) {
                Map<String, FieldBinding<VoModels>> modelFields = modelsRelations.get(group);
                List<FieldBinding<VoSids>> sidFields = sidRelations.get(group);
                // A group without both kinds of field is skipped; the other groups are still
                // paired.
                if (modelFields == null || sidFields == null) {
                    continue;
                }
                SimpleArrayMap<FieldBinding<VoSids>, FieldBinding<VoModels>> relation = new SimpleArrayMap<FieldBinding<VoSids>, FieldBinding<VoModels>>();
                for (FieldBinding<VoSids> sid : sidFields) {
                    FieldBinding<VoModels> model = modelFields.get(sid.annotation.key());
                    if (model != null && sid.isCollection == model.isCollection) {
                        relation.put(sid, model);
                    }
                }
                // A group with no valid pair is not stored, so applyRelations gets null for it and
                // skips it.
                if (!relation.isEmpty()) {
                    result.relations.put(group, relation);
                }
            }
            metaCache.put(cls, result);
        }
        return result;
    }
}
