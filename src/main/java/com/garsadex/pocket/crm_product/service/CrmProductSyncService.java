/*
 * Keeps three locally cached product configuration sets in step with the server: classes, fields
 * (props) and units. Each set is a CrmConfigCache subclass. It builds a get request that carries
 * the cached version, sends it through CrmProductNetApi, and turns the reply doc into
 * callbackResult or callbackError. The static helpers read a set either straight from the cache
 * with getList or through fetch. The save methods send edits on a BackgroundTask and, on success,
 * write the doc the server returned back with saveValue. attachClassAndUnit joins the class and
 * unit sets onto BaseUnitClassVo items by id.
 */
package com.garsadex.pocket.crm_product.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.CrmConfigCache;
import com.garsadex.pocket.crm_product.net.CrmProductNetApi;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.req.CrmProductSettingReq;
import com.garsadex.pocket.crm_product.vo.BaseUnitClassVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.product.PB_PdClassDoc;
import com.garsadex.pocket.protobuf.product.PB_PdGetClassReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetPropReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetUnitReq;
import com.garsadex.pocket.protobuf.product.PB_PdProp;
import com.garsadex.pocket.protobuf.product.PB_PdPropDoc;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassOp;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetPropReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetUnitReq;
import com.garsadex.pocket.protobuf.product.PB_PdUnit;
import com.garsadex.pocket.protobuf.product.PB_PdUnitCheckReq;
import com.garsadex.pocket.protobuf.product.PB_PdUnitDoc;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户-产品
 * 部分产品配置的同步service
 */
public class CrmProductSyncService extends BaseService {
    /**
     * 要同步数据的类型通过此变量区分
     */
    public static int SYNC_STATE_LOCAL = 1;//只读本地
    public static int SYNC_STATE_NET = 2;//只请求网络
    public static int SYNC_STATE_MIX = 3;//混合状态

    // ---------------------------产品分类------------------------------------
    /**
     * 产品 分类同步实例
     */
    public static CrmConfigCache<CrmProductClass> classSync = new CrmConfigCache<CrmProductClass>("CrmProductClass", 7,
            "sync_crm_product_class_failed", CrmProductClass.class, CrmProductClass[].class, true) {
        // Cached version noted when the request was built; handleResponse reuses it when a
        // successful reply carries no doc.
        int version;

        @Override
        public Message buildMessage() {
            final PB_PdGetClassReq msg = new PB_PdGetClassReq();
            version = super.getVersion();
            // A negative cached version is sent as 0, e.g. the -1 that applyClassDoc(null) stores.
            msg.version = version < 0 ? 0 : version;
            msg.fid = -1L;
            return msg;
        }

        @Override
        protected void sendRequest(final Callback callback) {
            try {
                PB_PdGetClassReq m = (PB_PdGetClassReq) buildMessage();
                CrmProductNetApi.getClasses(m, callback);
            } catch (Exception e) {
                AppLogger.error("CrmProductClass", e);
                CallbackUtils.errorCallback(callback, 15);
            }
        }

        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> r, Callback cb) {
            if (!r.error) {
                PB_PdClassDoc response = (PB_PdClassDoc) r.data;
                if (response != null) {
                    List<CrmProductClass> list = CrmProductClass.fromPbList(response.classes);
                    // fromPbList may give null; it is replaced by an empty list so callbackResult
                    // receives a list, together with the version the server sent.
                    list = list == null ? new ArrayList<CrmProductClass>() : list;
                    callbackResult(cb, null, list, response.version);
                } else {
                    // A successful reply without a doc reports the current cached list again, with
                    // the version noted in buildMessage.
                    callbackResult(cb, null, getList(), version);
                }

            } else {
                callbackError(cb, r.errorCode);
            }
        }

    };

    /**
     * 从本地取分类配置
     *
     * @return
     */
    public static Callback.CallbackInfo<CrmProductClass> getClassLocal() {
        logStart("CrmProductConfigeService", "getClassLocal", "");
        // Reads only the cache, with no network call: a null cached list marks the result as an
        // error, while an empty list is a success with no items.
        CallbackInfo<CrmProductClass> cr = new CallbackInfo<CrmProductClass>();
        List<CrmProductClass> list = classSync.getList();
        if (list != null) {
            cr.dataList = list;
            cr.error = false;
        } else {
            cr.error = true;
        }
        logEnd("CrmProductConfigeService", "getClassLocal", cr);
        return cr;
    }

    /**
     * 框架 默认从本地取值
     *
     * @param c
     * @param readCache
     */
    public static void syncClass(Callback c, boolean readCache) {
        // Delivers the cached classes to c first. readCache only adds a classSync.sync(null) call,
        // whose outcome is not reported to c.
        syncClassAsync(c);
        if (readCache) classSync.sync(null);
    }

    /**
     * 从本地取产品品类配置
     *
     * @param c
     */
    public static void syncClassAsync(final Callback c) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The cache read happens inside the Runnable, so c is called on whatever thread
                // runAsync uses.
                Callback.CallbackInfo<CrmProductClass> cci = getClassLocal();
                c.deliver(cci);
            }
        }, c);
    }

    /**
     * 产品的信息类型设置
     *
     * @param settings
     * @param callback
     */
    public static void saveClassSettings(final List<CrmProductSettingReq> settings, final Callback callback) {
        logStart("CrmProductConfigeService", "setInfoSetting", "");
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // The conversion is inside the try, so a failure converting settings is
                    // reported as error code 10 instead of escaping the background task.
                    List<PB_PdSetClassOp> pbSettings = CrmProductSettingReq.toPbList(settings);
                    PB_PdSetClassReq request = new PB_PdSetClassReq();
                    request.class_ops = pbSettings;
                    CrmProductNetApi.setClasses(request, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> r) {
                            if (r.error) {
                                CallbackUtils.errorCallback(callback, r.errorCode);
                            } else {
                                // The class doc that setClasses returns is written into the cache
                                // before the caller is told of success. A null doc resets the
                                // cache to an empty list with version -1.
                                applyClassDoc((PB_PdClassDoc) r.data);
                                CallbackUtils.successCallback(callback);
                            }
                        }
                    });
                } catch (Exception e) {
                    CrmProductSyncService.logException(e);
                    CallbackUtils.errorCallback(callback, 10);
                }
            }
        }.start();
    }

    /**
     * 获取所有产品品类,且从网络上获取最新数据
     *
     * @param c
     */
    public static void getClassNet(Callback c) {
        logStart("CrmProductConfigeService", "getClassNet", "");
        // Passes c straight to fetch, with true where getClassNetSync passes false.
        classSync.fetch(c, true);
    }

    public static Callback.CallbackInfo<CrmProductClass> getClassNetSync() {
        logStart("CrmProductConfigeService", "getClassNetSync", "");
        // result is filled inside the fetch callback but returned as soon as fetch returns. It
        // therefore carries data or an error only if fetch delivered before returning; otherwise
        // the caller gets the CallbackInfo as created here.
        final CallbackInfo<CrmProductClass> result = new CallbackInfo<CrmProductClass>();
        classSync.fetch(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    result.error = true;
                    result.errorCode = callbackInfo.errorCode;
                } else {
                    result.dataList = (List) callbackInfo.dataList;
                }
            }
        }, false);
        logEnd("CrmProductConfigeService", "getClassNetSync", result);
        return result;
    }

    /**
     * 将新的产品分类配置存入本地，并刷新本地缓存
     *
     * @param doc
     */
    public static void applyClassDoc(PB_PdClassDoc doc) {
        // A null doc stores an empty list with version -1, which the next buildMessage sends as
        // version 0.
        if (doc != null) {
            List<CrmProductClass> classes = CrmProductClass.fromPbList(doc.classes);
            classes = classes == null ? new ArrayList<CrmProductClass>() : classes;
            classSync.saveValue(classes, doc.version);
        } else {
            classSync.saveValue(new ArrayList<CrmProductClass>(), -1);
        }
    }

    // ---------------------------产品字段------------------------------------
    /**
     * 产品字段同步
     */
    public static CrmConfigCache<CrmProduct2> propSync = new CrmConfigCache<CrmProduct2>("CrmProductProp", 11,
            "sync_crm_product_prop_failed", CrmProduct2.class, CrmProduct2[].class, true) {
        // Same role as in classSync: the version reported when a successful reply carries no doc.
        int version;

        @Override
        public Message buildMessage() {
            final PB_PdGetPropReq msg = new PB_PdGetPropReq();
            version = super.getVersion();
            // Negative cached versions are sent as 0, as for classes.
            msg.version = version < 0 ? 0 : version;
            return msg;
        }

        @Override
        protected void sendRequest(final Callback callback) {
            try {
                final PB_PdGetPropReq m = (PB_PdGetPropReq) buildMessage();
                CrmProductNetApi.getProps(m, callback);
            } catch (Exception e) {
                AppLogger.error("CrmProductClass", e);
                CallbackUtils.errorCallback(callback, 15);
            }
        }

        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> r, Callback cb) {
            if (!r.error) {
                PB_PdPropDoc response = (PB_PdPropDoc) r.data;
                if (response != null) {
                    // Unlike classSync, a null result from fromPbList is passed on as it is.
                    List<CrmProduct2> list = CrmProduct2.fromPbList(response.props);
                    callbackResult(cb, null, list, response.version);
                } else {
                    callbackResult(cb, null, getList(), version);
                }
            } else {
                callbackError(cb, r.errorCode);
            }
        }


    };


    /**
     * 将新的产品字段存入本地，并刷新本地缓存
     *
     * @param doc
     */
    public static void applyPropDoc(PB_PdPropDoc doc) {
        if (doc != null) {
            // Stores the server's prop doc with its version; a null doc resets the cache to an
            // empty list with version -1.
            propSync.saveValue(CrmProduct2.fromPbList(doc.props), doc.version);
        } else {
            propSync.saveValue(new ArrayList<CrmProduct2>(), -1);
        }
    }

    /**
     * 从本地取产品字段信息
     *
     * @return 用于存放本地缓存的字段
     */
    public static Callback.CallbackInfo<CrmProduct2> getPropLocal() {
        logStart("CrmProductConfigeService", "getPropLocal", "");
        CallbackInfo<CrmProduct2> cr = new CallbackInfo<CrmProduct2>();
        List<CrmProduct2> list = propSync.getList();
        if (list != null) {
            // Callers get a new list built by cloneProps rather than the cached list itself.
            cr.dataList = cloneProps(list);
            cr.error = false;
        } else {
            cr.error = true;
        }
        logEnd("CrmProductConfigeService", "getPropLocal", cr);
        return cr;
    }

    /**
     * 从网络上获取产品所有字段
     */
    public static Callback.CallbackInfo<CrmProduct2> getPropNet() {
        logStart("CrmProductConfigeService", "getPropNet", "");
        // Same timing as getClassNetSync: result holds data only if fetch delivered before
        // returning, and the data is passed through cloneProps.
        final CallbackInfo<CrmProduct2> result = new CallbackInfo<CrmProduct2>();
        propSync.fetch(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    result.error = true;
                    result.errorCode = callbackInfo.errorCode;
                } else {
                    result.dataList = cloneProps((List<CrmProduct2>) callbackInfo.dataList);
                }
            }
        }, false);
        logEnd("CrmProductConfigeService", "getPropNet", result);
        return result;
    }

    /**
     * Always returns a new list: null or empty input gives an empty list. Any item whose clone()
     * returns null is dropped, e.g. three props with one null clone give two.
     */
    public static List<CrmProduct2> cloneProps(List<CrmProduct2> ps) {
        List<CrmProduct2> clone;
        if (CollectionUtils.isNotEmpty(ps)) {
            clone = new ArrayList<CrmProduct2>();
            for (CrmProduct2 p : ps) {
                CrmProduct2 temp = (CrmProduct2) p.clone();
                if (temp != null) clone.add(temp);
            }
        } else {
            clone = new ArrayList<CrmProduct2>();
        }
        return clone;
    }

    public static void saveProps(final List<CrmProduct2> ps, final Callback callback) {
        logStart("CrmProductConfigeService", "setProp", "");
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // Wraps the converted props in a PB_PdPropDoc. On success the cache gets the
                    // doc the server sent back, not the list passed in.
                    List<PB_PdProp> pbProps = CrmProduct2.toPbList(ps);
                    PB_PdSetPropReq request = new PB_PdSetPropReq();
                    PB_PdPropDoc doc = new PB_PdPropDoc();
                    doc.props = pbProps;
                    request.prop_doc = doc;
                    CrmProductNetApi.setProps(request, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> r) {
                            if (r.error) {
                                CallbackUtils.errorCallback(callback, r.errorCode);
                            } else {
                                applyPropDoc((PB_PdPropDoc) r.data);
                                CallbackUtils.successCallback(callback);
                            }
                        }
                    });
                } catch (Exception e) {
                    CrmProductSyncService.logException(e);
                    CallbackUtils.errorCallback(callback, 10);
                }
            }
        }.start();
    }


    // ---------------------------产品单位------------------------------------
    /**
     * 产品单位同步
     */
    public static CrmConfigCache<CrmProductUnit> unitSync = new CrmConfigCache<CrmProductUnit>("CrmProductUnit", 9,
            "sync_crm_product_unit_failed", CrmProductUnit.class, CrmProductUnit[].class, true) {
        // Version noted at build time, reported by handleResponse when a successful reply has no
        // doc.
        int version;

        @Override
        public Message buildMessage() {
            final PB_PdGetUnitReq msg = new PB_PdGetUnitReq();
            version = super.getVersion();
            msg.version = version < 0 ? 0 : version;
            msg.version = 0;
            return msg;
        }

        @Override
        protected void sendRequest(final Callback callback) {
            try {
                PB_PdGetUnitReq m = (PB_PdGetUnitReq) buildMessage();
                CrmProductNetApi.getUnits(m, callback);
            } catch (Exception e) {
                AppLogger.error("CrmProductUnit", e);
                CallbackUtils.errorCallback(callback, 15);
            }
        }

        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> r, Callback cb) {
            if (!r.error) {
                PB_PdUnitDoc response = (PB_PdUnitDoc) r.data;
                if (response != null) {
                    // As for props, a null result from fromPbList is passed on unchanged.
                    List<CrmProductUnit> list = CrmProductUnit.fromPbList(response.units);
                    callbackResult(cb, null, list, response.version);
                } else {
                    callbackResult(cb, null, getList(), version);
                }
            } else {
                callbackError(cb, r.errorCode);
            }
        }


    };

    /**
     * 从本地取产品单位信息
     *
     * @return
     */
    public static Callback.CallbackInfo<CrmProductUnit> getUnitLocal() {
        logStart("CrmProductConfigeService", "getUnitLocal", "");
        // Same rules as getClassLocal: null cached list means error, empty list means success.
        CallbackInfo<CrmProductUnit> cr = new CallbackInfo<CrmProductUnit>();
        List<CrmProductUnit> list = unitSync.getList();
        if (list != null) {
            cr.dataList = list;
            cr.error = false;
        } else {
            cr.error = true;
        }
        logEnd("CrmProductConfigeService", "getUnitLocal", cr);
        return cr;
    }

    public static Callback.CallbackInfo<CrmProductUnit> getUnitNetSync() {
        logStart("CrmProductConfigeService", "getUnitNetSync", "");
        // result is filled only if fetch delivers before returning; otherwise the caller gets it
        // as created.
        final CallbackInfo<CrmProductUnit> result = new CallbackInfo<CrmProductUnit>();
        unitSync.fetch(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    result.error = true;
                    result.errorCode = callbackInfo.errorCode;
                } else {
                    result.dataList = (List) callbackInfo.dataList;
                }
            }
        }, false);
        logEnd("CrmProductConfigeService", "getUnitNetSync", result);
        return result;
    }


    /**
     * 更改产品单位信息
     *
     * @param units
     * @param callback
     */
    public static void saveUnits(final List<CrmProductUnit> units, final Callback callback) {
        logStart("CrmProductConfigeService", "setUnit", "");
        new BackgroundTask() {
            @Override
            public void run() {
                List<PB_PdUnit> pbUnits = CrmProductUnit.toPbList(units);
                try {
                    PB_PdSetUnitReq request = new PB_PdSetUnitReq();
                    PB_PdUnitDoc doc = new PB_PdUnitDoc();
                    doc.units = pbUnits;
                    doc.version = -1;
                    request.unit_doc = doc;
                    CrmProductNetApi.setUnits(request, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> r) {
                            if (r.error) {
                                CallbackUtils.errorCallback(callback, r.errorCode);
                            } else {
                                // The returned unit doc replaces the cached units before success
                                // is reported; a null doc clears them to an empty list with
                                // version -1.
                                applyUnitDoc((PB_PdUnitDoc) r.data);
                                CallbackUtils.successCallback(callback);
                            }
                        }
                    });
                } catch (Exception e) {
                    CrmProductSyncService.logException(e);
                    CallbackUtils.errorCallback(callback, 10);
                }
            }
        }.start();
    }

    public static void checkUnit(final long unitId, final Callback callback) {
        logStart("CrmProductConfigeService", "checkUnit", "");
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // The caller's callback goes straight to CrmProductNetApi, so the reply
                    // reaches it unchanged; only an exception while building or sending becomes
                    // error code 10.
                    PB_PdUnitCheckReq request = new PB_PdUnitCheckReq();
                    request.unit_id = unitId;
                    CrmProductNetApi.checkUnit(request, callback);
                } catch (Exception e) {
                    CrmProductSyncService.logException(e);
                    CallbackUtils.errorCallback(callback, 10);
                }
            }
        }.start();
    }

    /**
     * 刷新本地缓存的产品单位信息
     *
     * @param doc
     */
    public static void applyUnitDoc(PB_PdUnitDoc doc) {
        if (doc != null) {
            // Stores the server's unit doc with its version; a null doc stores an empty list with
            // version -1.
            unitSync.saveValue(CrmProductUnit.fromPbList(doc.units), doc.version);
        } else {
            unitSync.saveValue(new ArrayList<CrmProductUnit>(), -1);
        }
    }

    public static List<Long> collectClassIds(CrmProductClass productClass) {
        // Collects ids depth-first, parent before children, with no removal of duplicates.
        // Example: class 1 with children 2 (which has child 3) and 4 gives [1, 2, 3, 4]. A null
        // class gives an empty list.
        List<Long> ids = new ArrayList<Long>();
        if (productClass != null) {
            ids.add(productClass.id);
            if (CollectionUtils.isNotEmpty(productClass.children)) {
                for (CrmProductClass c : productClass.children) {
                    ids.addAll(collectClassIds(c));
                }
            }
        }
        return ids;
    }

    /**
     * 为产品附加分类信息
     * 更改原对象
     *
     * @param list
     * @param attachClass
     * @return
     */
    public static <T extends BaseUnitClassVo> Callback.CallbackInfo<T> attachClassAndUnit(List<T> list, T singleObject, boolean attachClass, boolean attachUnit, int syncState) {
    	
        // Both lookup maps are filled before any item is touched. If either lookup ends in error,
        // the method returns before list and singleObject are changed.
        Map<Long, CrmProductClass> classMap = new HashMap<Long, CrmProductClass>();
        Map<Long, CrmProductUnit> unitMap = new HashMap<Long, CrmProductUnit>();
        
        CallbackInfo<T> cr = new CallbackInfo<T>();
        
        if (attachClass) {
            CallbackInfo<CrmProductClass> classInfo = new CallbackInfo<CrmProductClass>();
            // LOCAL reads the cache only. NET asks the server and falls back to the cache on an
            // error or an empty list. MIX reads the cache and falls back to the server in the same
            // way. Any other syncState leaves classInfo as created above.
            if(syncState == SYNC_STATE_LOCAL){
                 classInfo = getClassLocal();
            }else if(syncState == SYNC_STATE_NET){
                 classInfo = getClassNetSync();
                 if (classInfo.error || !CollectionUtils.isNotEmpty(classInfo.dataList)) {
                 	com.garsadex.pocket.log.AppLogger.info("CrmProductConfigeService", "SYNC_STATE_ONLY_NET classInfo.bError || !CheckUtils.checkListIfValid(classInfo.mTs)");
                     classInfo = getClassLocal();
                 }
            }else if(syncState == SYNC_STATE_MIX){
                 classInfo = getClassLocal();
                 if (classInfo.error || !CollectionUtils.isNotEmpty(classInfo.dataList)) {
                 	com.garsadex.pocket.log.AppLogger.info("CrmProductConfigeService", "SYNC_STATE_MIX classInfo.bError || !CheckUtils.checkListIfValid(classInfo.mTs)");
                     classInfo = getClassNetSync();
                 }
            }
            // Only the outcome after any fallback counts: with NET, a network error followed by a
            // non-null cached list still succeeds.
            if (classInfo.error) {
                cr.error = true;
                return cr;
            }
            if (CollectionUtils.isNotEmpty(classInfo.dataList)) {
                for (CrmProductClass c : classInfo.dataList) {
                    // Null entries are skipped, and a repeated id keeps the last entry seen.
                    if (c != null) classMap.put(c.id, c);
                }
            }
        }

        if (attachUnit) {
        	CallbackInfo<CrmProductUnit> unitInfo = new CallbackInfo<CrmProductUnit>();
        	// Units take their source from the same syncState rules as classes.
        	if(syncState == SYNC_STATE_LOCAL){
        		unitInfo = getUnitLocal();
        	}else if(syncState == SYNC_STATE_NET){
        		unitInfo = getUnitNetSync();
                 if (unitInfo.error || !CollectionUtils.isNotEmpty(unitInfo.dataList)) {
                 	com.garsadex.pocket.log.AppLogger.info("CrmProductConfigeService", "SYNC_STATE_ONLY_NET classInfo.bError || !CheckUtils.checkListIfValid(unitInfo.mTs)");
                     unitInfo = getUnitLocal();
                 }
        	}else if(syncState == SYNC_STATE_MIX){
        		 unitInfo = getUnitLocal();
                 if (unitInfo.error || !CollectionUtils.isNotEmpty(unitInfo.dataList)) {
                 	com.garsadex.pocket.log.AppLogger.info("CrmProductConfigeService", "SYNC_STATE_MIX classInfo.bError || !CheckUtils.checkListIfValid(unitInfo.mTs)");
                     unitInfo = getUnitNetSync();
                 }
        	}
        	
            if (unitInfo.error) {
                cr.error = true;
                return cr;
            }
            if (CollectionUtils.isNotEmpty(unitInfo.dataList)) {
                for (CrmProductUnit u : unitInfo.dataList) {
                    if (u != null) unitMap.put(u.id, u);
                }
            }
        }
        
        // Each non-null item is overwritten, so an id missing from the map sets productClass or
        // unit to null instead of keeping an older value.
        if (CollectionUtils.isNotEmpty(list)) {
            for (BaseUnitClassVo r : list) {
                if (r != null) {
                    if (attachClass) r.productClass = classMap.get(r.classId);
                    if (attachUnit) r.unit = unitMap.get(r.unitId);
                }
            }
        }
        
        // singleObject gets the same lookup as the list items; both may be given in one call.
        if(singleObject != null){
        	if (attachClass) singleObject.productClass = classMap.get(singleObject.classId);
            if (attachUnit) singleObject.unit = unitMap.get(singleObject.unitId);
        }
        classMap.clear();
        unitMap.clear();
        
        // No dataList is set: the caller's objects are changed in place, and cr only reports
        // success.
        cr.error = false;
        return cr;
    }

    
}
