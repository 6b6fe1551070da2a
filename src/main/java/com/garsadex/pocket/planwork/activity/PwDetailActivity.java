/*
 * Shows the detail of one plan-work item: a header of forms for members, position, offset and
 * viewers, a paged list of time records, and a continue button. Loading goes through
 * newPageResult. On the first page it also fetches the detail and hands it on as the page extra,
 * and onExtraLoaded stores that in pwDetail and renders it through refreshViews. Clicks open
 * sub-screens built from pwDetail. onActivityResult, onNewIntent and the chooser event write the
 * results back into pwDetail or the record list. Header views are bound in onResume2, but their
 * click listeners are attached only in onLoadFinished2.
 */
package com.garsadex.pocket.planwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.CommonMapOptions;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.map.activity.CommonChooseMapActivity;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PwModifyEntity;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.widget.PwDetailMemberForm;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.event.ChooserEvent;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.impl.common.CommonAnyDialog;
import com.garsadex.pocket.ui.common.TitleBarConstants;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.pocket.uin.widget.LeftWrapContentTextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PwDetailActivity extends BaseListTemplateNetActivity {
    /**
     * The loaded detail, null until the first page's extra arrives. It is shared by the click
     * handlers, refreshViews and finish, which returns it to the caller when set.
     */
    private PwBaseVo pwDetail;
    /**
     * Read from the intent with default 0. Value 0 makes the continue button open the plan flow
     * and 1 the work flow; any other value makes that button do nothing. It is also passed to
     * record queries and time formatting.
     */
    private int pwType;
    /**
     * Read from the intent, -1 when absent. It is used for the detail, record and delete requests,
     * while the click handlers use pwDetail.serverId instead.
     */
    private long serverId;

    private PwDetailMemberForm memberForm;
    private LeftWrapContentTextImageNormalForm positionForm;
    private LeftWrapContentTextImageNormalForm offsetForm;
    private LeftWrapContentTextImageNormalForm looksForm;
    private Button continueButton;

    @Override
    protected Object getItemKey(@NonNull Object obj) {
        return wrapRecord((PwRecordVo) obj);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PwNavigator.PwActivityResultHelper.parseRecord(intent, new PwNavigator.PwActivityResultHelper.RecordCallback() {
            @Override
            public void onRecord(final PwRecordVo vo) {
                if (vo == null) return;
                if (getCount2() == 0) {
                    pwDetail.lastEndTime = vo.times.endTime;
                } else {
                    pwDetail.lastEndTime = vo.times.endTime > pwDetail.lastEndTime ? vo.times.endTime : pwDetail.lastEndTime;
                }
                insertItem(new FilterUtils.Filter2<PwRecordVo>() {
                    @Override
                    public boolean matches(PwRecordVo filterItem) {
                        return true;
                    }
                }, vo);
            }
        });
    }

    @Override
    protected Intent parseIntentExtras(Intent i) {
        serverId = i.getLongExtra("extra_server_id", -1L);
        pwType = i.getIntExtra("extra_pw_type", 0);
        return super.parseIntentExtras(i);
    }

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        RecordViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pw_detail_record, null);
            viewHolder = new RecordViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecordViewHolder) convertView.getTag();
        }
        if (position == 0) {
            viewHolder.timeForm.setTopDividerIndent(false);
        } else {
            viewHolder.timeForm.setTopDividerIndent(true);
        }
        PwRecordVo vo = (PwRecordVo) getItem2(position);
        viewHolder.timeForm.setName(PwPlanUtils.formatTime(this, vo.times, pwType));
        // Expired records are drawn in gray text and the rest in the dark info color, so past
        // times stand out from upcoming ones.
        if (PwPlanUtils.isExpired(vo.times)) {
            viewHolder.timeForm.setNameTextColor(getResources().getColor(R.color.gray_text));
        } else {
            viewHolder.timeForm.setNameTextColor(getResources().getColor(R.color.text_color_black_info_2));
        }
        return convertView;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_detail_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class,
                R.drawable.new_back_btn,
                TitleBarConstants.PLACEHOLDER,
                TextView.class,
                R.string.planwork_detail_delete
        };
    }

    @Override
    public void finish() {
        Bundle bundle = new Bundle();
        if (pwDetail != null) {
            bundle.putParcelable("extra_modify_data", pwDetail);
        }
        PwNavigator.finishWithResult(this, bundle);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        showDeleteDialog();
    }

    /**
     * Asks for confirmation before deleting. Delete dismisses the dialog, shows progress and calls
     * deletePlan with the intent's serverId. On success the result bundle carries extra_is_deleted
     * and the id rather than the modified detail.
     */
    private void showDeleteDialog() {
        final CommonAnyDialog dialog = new CommonAnyDialog(this, false).init();
        dialog.getButtonPart().setNegativeVisible(true);
        dialog.getTitlePart().setTitle(getString(R.string.planwork_detail_delete_dialog_title));
        String message = getString(R.string.planwork_detail_delete_dialog_message);
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color
                .app_dialog_orange_text));
        // highlight a fixed part of the message
        ssb.setSpan(colorSpan, 8, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.getFieldPart().setText(ssb);
        dialog.getButtonPart().setRightText(getString(R.string.delete));
        dialog.getButtonPart().setLeftText(getString(R.string.cancel));
        dialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProgress(R.string.submitting);
                PlanworkFormApi.deletePlan(serverId, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> result) {
                        // The callback can arrive after this activity has gone away, so UI work is
                        // skipped in that case.
                        if (!CollectionUtils.isActivityAlive(PwDetailActivity.this)) {
                            return;
                        }
                        if (result.error) {
                            new ErrorMessages().showError(PwDetailActivity.this, result.errorCode);
                        } else {
                            onRefresh();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("extra_is_deleted", true);
                            bundle.putLong("extra_server_id", pwDetail.serverId);
                            PwNavigator.finishWithResult(PwDetailActivity.this, bundle);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        titleBar.hideRightItem(0);
        EventBus.getDefault().register(this);
        View headerView = getLayoutInflater().inflate(R.layout.header_pw_detail, getHeaderView(), true);
        memberForm = (PwDetailMemberForm) headerView.findViewById(R.id.form_members);
        positionForm = (LeftWrapContentTextImageNormalForm) headerView.findViewById(R.id.form_position);
        offsetForm = (LeftWrapContentTextImageNormalForm) headerView.findViewById(R.id.form_offset);
        looksForm = (LeftWrapContentTextImageNormalForm) headerView.findViewById(R.id.form_looks);
        headerView.setOnClickListener(null);
        View view = getLayoutInflater().inflate(R.layout.view_pw_detail_continue_btn, null);
        addViewOnLinearContent(view);
        continueButton = (Button) findViewById(R.id.btn_continue);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        continueButton.setOnClickListener(this);
        memberForm.setOnClickListener(this);
        positionForm.setOnClickListener(this);
        offsetForm.setOnClickListener(this);
        looksForm.setOnClickListener(this);
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * Identity mapping used by getItemKey; it is protected, so a subclass can supply a different
     * key.
     */
    protected Object wrapRecord(@NonNull PwRecordVo record) {
        return record;
    }

    @Override
    protected TaskResult newPageResult(Object target) {
        PwBaseVo vo = null;
        PwRecordVo recordVo = (PwRecordVo) target;
        if (target == null) {
            Callback.CallbackInfo result = PlanworkFormApi.getDetail(serverId);
            if (result.error) {
                return new TaskResult(result.error, result.errorCode, null);
            }
            vo = (PwBaseVo) result.data;
        }
        Callback.CallbackInfo callbackInfo = PlanworkFormApi.getRecords(serverId, pwType, target == null ? 0L : recordVo.id, recordVo != null ?
                recordVo.sortTime : 0L, 15);
        return new TaskResult(callbackInfo.error, callbackInfo.errorCode, callbackInfo.dataList, vo);
    }

    @Override
    protected String getEmptyListText() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateEmptyView();
            }
        }, 200L);
        return getString(R.string.planwork_detail_no_record);
    }

    @Override
    protected void onExtraLoaded(Object extra) {
        if (extra != null) {
            pwDetail = (PwBaseVo) extra;
            refreshViews();
        }
    }

    @Override
    protected boolean shouldSkipError(int errorCode) {
        if (errorCode == CommonConstants.ErrorCodes.PLANWORK_DELETED) {
            showToast(R.string.planwork_has_delete_tip);
            return true;
        }
        return false;
    }

    @Override
    protected void onFirstPageLoaded() {
        titleBar.showRightItem(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.form_members:
                PwNavigator.openMembers(this, pwDetail.serverId, (ArrayList) pwDetail.members);
                break;
            case R.id.form_position:
                // The server id travels in the map options extras so that the static
                // ChoosePositionCallback can read it back. The current position, when one is set,
                // becomes the map's starting location; otherwise null is passed.
                Bundle bundle = new Bundle();
                bundle.putLong("extra_server_id", pwDetail.serverId);
                LocationPointInfo locationPointInfo = null;
                if (pwDetail.position != null) {
                    locationPointInfo = new LocationPointInfo();
                    locationPointInfo.address = pwDetail.position.address;
                    locationPointInfo.latitude = pwDetail.position.latitude;
                    locationPointInfo.longitude = pwDetail.position.longitude;
                }
                MapLauncher.openChooseMap(this, new CommonMapOptions.Builder()
                        .setTitle(R.string.planwork_map_title)
                        .setTip(R.string.planwork_map_tip)
                        .setSearchable(false)
                        .setExtras(bundle)
                        .setLocation(locationPointInfo)
                        .setChoosable(true)
                        .build(), new ChoosePositionCallback());
                break;
            case R.id.form_offset:
                PwNavigator.openOffset(this, pwDetail.serverId, pwDetail.offset);
                break;
            case R.id.form_looks:
                // With no viewers yet, a contact chooser opens, and its result returns as a
                // ChooserEvent handled in onEventMainThread. Otherwise the existing viewer list
                // opens.
                if (!CollectionUtils.isNotEmpty(pwDetail.viewers)) {
                    IntentManager.MiscIntents.startChooserFromParam(this, ChooserFactory.create(this, getString(R.string.planwork_detail_choose_looks_title), null, true));
                } else {
                    PwNavigator.openLooks(this, pwDetail.serverId, (ArrayList) pwDetail.viewers);
                }
                break;
            case R.id.btn_continue:
                // The last argument tells the continue screen whether any records are present.
                if (pwType == 0) {
                    PwNavigator.openPlanContinue(this, pwDetail.serverId, (ArrayList) pwDetail.members, !isDataEmpty(true));
                } else if (pwType == 1) {
                    PwNavigator.openWorkContinue(this, pwDetail.serverId, (ArrayList) pwDetail.members, !isDataEmpty(true));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // List positions include the rows counted by getListHeaderCount, so clicks on them are
        // ignored and the remaining positions are shifted back to data indexes.
        if (position >= getListHeaderCount()) {
            PwRecordVo vo = (PwRecordVo) getItem2(position - getListHeaderCount());
            PwNavigator.openModify(this, new PwModifyEntity(pwDetail.serverId, pwType, vo, pwDetail.members));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!PwNavigator.PwActivityResultHelper.handleDetailResult(requestCode, resultCode, data, pwDetail, detailListener)) {
            PwNavigator.PwActivityResultHelper.handleRecordResult(requestCode, resultCode, data, new PwNavigator.PwActivityResultHelper.IdCallback() {
                @Override
                public void onRecordChanged(final long id) {
                    removeItems(new FilterUtils.Filter2<PwRecordVo>() {
                        @Override
                        public boolean matches(PwRecordVo filterItem) {
                            return filterItem.id == id;
                        }
                    }, true);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ChooserEvent<ChooserParamHolder> event) {
        if (event != null && event.activity != null && event.param != null && event.result != null) {
            final ChooserEvent.ChooserResult chooserResult = event.result;
            event.activity.showProgress(R.string.submitting);
            final List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getSelected();
            List<Long> contactIds = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(selected)) {
                for (Contact contact : selected) {
                    contactIds.add(contact.serverId);
                }
            }

            PlanworkFormApi.setMembers(pwDetail.serverId, 1, contactIds, new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    // The callback's thread is not assumed, so the result is applied on the
                    // chooser activity's UI thread, and only if that activity is still alive.
                    event.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CollectionUtils.isActivityAlive(event.activity)) {
                                return;
                            }
                            if (info.error) {
                                new ErrorMessages().showError(event.activity, info.errorCode);
                            } else {
                                event.activity.onRefresh();
                                List<Contact> copySelected = new ArrayList<>();
                                copySelected.addAll(selected);
                                chooserResult.close();
                                pwDetail.viewers = new ArrayList<>();
                                for (Contact contact : copySelected) {
                                    pwDetail.viewers.add(contact);
                                }
                                detailListener.onDetailChanged(pwDetail);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shared by onActivityResult and the chooser event. It replaces pwDetail with the given detail
     * and re-renders the header.
     */
    private PwNavigator.PwActivityResultHelper.DetailCallback detailListener = new PwNavigator.PwActivityResultHelper.DetailCallback() {
        @Override
        public void onDetailChanged(PwBaseVo vo) {
            pwDetail = vo;
            refreshViews();
        }
    };

    /**
     * Shows member names and their count, using 0 when members is null. The position is updated
     * only when one exists, so otherwise the form keeps its previous value. The offset is
     * truncated to int for its label, and the viewer count also falls back to 0.
     */
    private void refreshViews() {
        memberForm.setText(PwPlanUtils.joinNames(pwDetail.members));
        memberForm.setCount(getString(R.string.planwork_manage_main_item_person_sum,
                pwDetail.members != null ? pwDetail.members.size() : 0));
        if (pwDetail.position != null) {
            positionForm.setValue(pwDetail.position.address);
        }
        offsetForm.setValue(getString(R.string.m_count, (int) pwDetail.offset));
        looksForm.setValue(getString(R.string.persons_count, pwDetail.viewers == null ? 0 : pwDetail.viewers.size()));
    }

    /**
     * Runs inside the map activity once a location is picked, and confirms it with a yes/no
     * dialog. Yes builds a PwPosition from the short address and coordinates and sends it with the
     * id from the map options extras. On success it returns the position as extra_choose_location
     * with RESULT_OK and closes the map. On error it shows the message and stays open.
     */
    private static class ChoosePositionCallback extends CommonChooseMapActivity.ChooseListener {
        @Override
        public void onLocationChosen(final CommonChooseMapActivity activity, final LocationPointInfo location) {
            MoaAlertDialog dialog = new MoaAlertDialog(activity, MoaAlertDialog.ButtonStyle.TWO);
            dialog.setMessage(activity.getString(R.string.planwork_detail_choose_position_dialog_message));
            dialog.setPositiveText(activity.getString(R.string.yes));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PwPosition position = new PwPosition();
                    position.address = location.shortAddress;
                    position.latitude = location.latitude;
                    position.longitude = location.longitude;
                    activity.showProgress(R.string.submitting);
                    PlanworkFormApi.updatePosition(activity.getMapOptions().extras.getLong("extra_server_id"), position, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> event) {
                            if (event.error) {
                                new ErrorMessages().showError(activity, event.errorCode);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("extra_choose_location", position);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }
                    });
                }
            });
            dialog.setNegativeText(activity.getString(R.string.no));
            dialog.show();
        }
    }

    /**
     * Caches the record row's time form so that reused rows skip the findViewById lookup.
     */
    private class RecordViewHolder {
        LeftFreeTextImageNormalForm timeForm;

        RecordViewHolder(View view) {
            timeForm = (LeftFreeTextImageNormalForm) view.findViewById(R.id.form_time);
        }
    }
}
