/*
 * Keeps the company's birthday greeting list in one DomainBlessVo and drives the settings view
 * from it. Loads and saves go through DomainBlessUtil. Their callbacks are posted to the main
 * thread and dropped once the view is no longer active. Clicks, adds, edits and deletes change the
 * live list and set the object's flag, which exit later reports as unsaved changes. A successful
 * save clears that flag. getCacheData and restoreCache carry the list across a state save as
 * Base64-encoded protobuf.
 */
package com.garsadex.pocket.storefunction.birthdaybless;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_BirthBless;
import com.garsadex.pocket.protobuf.PB_DomainBless;
import com.garsadex.pocket.protobuf.PB_GetDomainBlessRsp;
import com.garsadex.pocket.storefunction.birthdaybless.domain.DomainBlessUtil;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayBlessVo;
import com.garsadex.pocket.storefunction.birthdaybless.vo.DomainBlessVo;
import com.garsadex.procuratorate.R;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 企业生日祝福语设置：加载、勾选、增删改和保存，列表状态放在本类中
 */
public class BirthdayBlessPresenter {

    /** 设置页 */
    public interface BirthdayBlessView {
        /** messageRes 不大于 0 时显示页面内的加载视图 */
        void showLoading(int messageRes);

        void onBlessListLoaded(List<BirthdayBlessVo> list);

        void onBlessListEmpty();

        void onLoadError(int errorInfo);

        /** showDialog 为 true 时有未保存的修改，需要确认 */
        void onExit(boolean showDialog);

        void refreshBlessList(List<BirthdayBlessVo> list);

        void onBlessDeleted(List<Integer> list);

        void onSaveSuccess();

        void onSaveError(int errorInfo);

        boolean isActive();

        void onNoBlessSelected();
    }

    private static final String TAG = "BirthdayBlessPresenter";

    private final BirthdayBlessView view;
    /**
     * Results are posted through this handler, so view calls and changes to domainBless happen on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until a load or restore supplies data, or until list() creates an empty one; its flag
     * marks unsaved changes.
     */
    private DomainBlessVo domainBless;

    public BirthdayBlessPresenter(BirthdayBlessView view) {
        this.view = view;
    }

    public void loadBlessList(long did) {
        view.showLoading(0);
        DomainBlessUtil.getDomainBless(did, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the view has stopped being active is
                        // dropped, with no error and no update.
                        if (!view.isActive()) {
                            return;
                        }
                        if (info.error) {
                            view.onLoadError(info.errorCode);
                            return;
                        }
                        // A response of another type, or no response, counts as no data and leads
                        // to the empty state.
                        PB_DomainBless pb = info.data instanceof PB_GetDomainBlessRsp
                                ? ((PB_GetDomainBlessRsp) info.data).domain_bless : null;
                        showDomainBless(pb);
                    }
                });
            }
        });
    }

    private void showDomainBless(PB_DomainBless pb) {
        domainBless = pb == null ? null : DomainBlessUtil.toDomainBlessVo(pb);
        // A null object, a null list and an empty list all lead to onBlessListEmpty. A null list
        // is replaced with an empty one, so that a later addBless extends the object that was
        // loaded.
        if (domainBless == null || domainBless.getBlessList() == null || domainBless.getBlessList().isEmpty()) {
            if (domainBless != null && domainBless.getBlessList() == null) {
                domainBless.setBlessList(new ArrayList<BirthdayBlessVo>());
            }
            view.onBlessListEmpty();
        } else {
            view.onBlessListLoaded(domainBless.getBlessList());
        }
    }

    /** 当前数据（PB 的 Base64），供页面保存状态；没有数据时为 null */
    public String getCacheData() {
        if (domainBless == null || domainBless.getBlessList() == null) {
            return null;
        }
        // NO_WRAP keeps the string on one line; restoreCache decodes with the same flag.
        return Base64.encodeToString(domainBless.toProto().toByteArray(), Base64.NO_WRAP);
    }

    /** 从保存的状态恢复；没有保存的数据时重新加载 */
    public void restoreCache(String cache) {
        if (TextUtils.isEmpty(cache)) {
            // An empty or missing cache means there is nothing to restore, so the list is fetched
            // again for the current did.
            loadBlessList(ApplicationUtils.getDid());
            return;
        }
        try {
            PB_DomainBless pb = new Wire().parseFrom(Base64.decode(cache, Base64.NO_WRAP), PB_DomainBless.class);
            showDomainBless(pb);
        } catch (Exception e) {
            // Data that cannot be decoded or parsed is logged, and the list is then fetched from
            // the server.
            AppLogger.logException(TAG, e);
            loadBlessList(ApplicationUtils.getDid());
        }
    }

    /**
     * Returns the live list, creating an empty DomainBlessVo for the current did when needed, so
     * that edits work even after a failed load; changes to the list go straight into domainBless.
     */
    private List<BirthdayBlessVo> list() {
        if (domainBless == null) {
            domainBless = new DomainBlessVo();
            domainBless.setDid(ApplicationUtils.getDid());
        }
        if (domainBless.getBlessList() == null) {
            domainBless.setBlessList(new ArrayList<BirthdayBlessVo>());
        }
        return domainBless.getBlessList();
    }

    /** 点击一条：切换是否选用 */
    public void onItemClicked(int position) {
        List<BirthdayBlessVo> list = list();
        if (position < 0 || position >= list.size()) {
            return;
        }
        BirthdayBlessVo vo = list.get(position);
        Boolean valid = vo.getBirthBless().isvalid;
        // A null isvalid counts as unselected, so clicking it selects the entry: null becomes
        // true, true becomes false and false becomes true.
        vo.setValid(valid == null || !valid);
        domainBless.setFlag(true);
        view.refreshBlessList(list);
    }

    /** 新增一条自定义祝福语（可编辑） */
    public void addBless(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        List<BirthdayBlessVo> list = list();
        BirthdayBlessVo vo = new BirthdayBlessVo();
        vo.setBlessWord(content);
        PB_BirthBless pb = vo.getBirthBless();
        // A new entry takes its id from the object's counter, starts unselected, and is marked
        // editable.
        pb.id = domainBless.nextCounter();
        pb.isvalid = false;
        pb.isedit = true;
        list.add(vo);
        domainBless.setFlag(true);
        view.onBlessListLoaded(list);
    }

    /** 修改第 position 条的内容 */
    public void editBless(int position, String content) {
        List<BirthdayBlessVo> list = list();
        if (position < 0 || position >= list.size() || TextUtils.isEmpty(content)) {
            return;
        }
        list.get(position).setBlessWord(content);
        domainBless.setFlag(true);
        view.refreshBlessList(list);
    }

    public void deleteBless(int position) {
        List<BirthdayBlessVo> list = list();
        if (position < 0 || position >= list.size()) {
            return;
        }
        // Later entries move down by one position; the view is told only the removed position.
        list.remove(position);
        domainBless.setFlag(true);
        view.onBlessDeleted(Collections.singletonList(position));
    }

    /** 保存：至少选用一条 */
    public void save() {
        List<BirthdayBlessVo> list = list();
        boolean selected = false;
        // selected ends up true if any entry has isvalid true. For example, entries with null and
        // false give onNoBlessSelected, and no request is sent.
        for (BirthdayBlessVo vo : list) {
            Boolean valid = vo.getBirthBless().isvalid;
            selected |= valid != null && valid;
        }
        if (!selected) {
            view.onNoBlessSelected();
            return;
        }
        view.showLoading(R.string.submitting);
        // The whole list is sent. domainBless cannot be null here, because list() created it if
        // needed.
        DomainBlessUtil.updateDomainBless(domainBless.toProto(), new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!view.isActive()) {
                            return;
                        }
                        if (info.error) {
                            view.onSaveError(info.errorCode);
                        } else {
                            // The flag is cleared only on success, so after a failed save exit
                            // still asks for confirmation.
                            domainBless.setFlag(false);
                            view.onSaveSuccess();
                        }
                    }
                });
            }
        });
    }

    /** 离开：有未保存的修改时请页面确认 */
    public void exit() {
        // When nothing was ever loaded or edited, domainBless is null and no confirmation is
        // asked.
        view.onExit(domainBless != null && domainBless.isFlag());
    }
}
