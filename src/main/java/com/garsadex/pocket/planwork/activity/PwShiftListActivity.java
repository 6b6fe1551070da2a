/*
 * Lists the plan-work shifts on a network-only list template, loading them with
 * PwMonthDataLoader.load(0L, 0) and showing each as a coloured icon with its name and a
 * description. An item whose serverId is -1 gets a hidden arrow and ignores clicks. The add button
 * opens the create form unless PwActionUtils.interceptAddShift returns true, and tapping a real
 * item opens the edit form. onActivityResult first tries the create result, which replaces the -1
 * item with the new shift; only if that returns false does it parse an edit result, which removes
 * or updates the item with the matching serverId.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.service.PwMonthDataLoader;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.uin.widget.TextIconImageView;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;

public class PwShiftListActivity extends BaseListTemplateNetActivity<PwShiftLinkVo> {

    @Override
    protected Object getItemKey(@NonNull PwShiftLinkVo item) {
        // The key comes from toListItem, which this class defines below.
        return toListItem(item);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_shift_list_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_add
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        // The current list is passed so PwActionUtils can decide whether adding is allowed; when
        // it returns true the create form is not opened.
        if (!PwActionUtils.interceptAddShift(this, getDataList())) {
            PwNavigator.startCreateShift(this);
        }
    }

    @Override
    public long getItemId2(int position) {
        PwShiftLinkVo data = getItem2(position);
        // The row id is the server id, so an item with serverId -1 reports -1 as its id.
        return data.serverId;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ShiftItemHolder holder = null;
        if (convertView == null) {
            // The row view is inflated once and then reused through the holder stored in its tag.
            convertView = inflater.inflate(R.layout.item_pw_shift_list, null);
            holder = new ShiftItemHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ShiftItemHolder) convertView.getTag();
        }

        PwShiftLinkVo data = getItem2(position);

        // fill data
        holder.iconView.setSolidShapeColor(data.color);
        holder.iconView.setText(data.name);
        holder.infoView.setText(PwPlanUtils.getShiftDescription(this, data));
        if (data.serverId == -1L) {
            // INVISIBLE rather than GONE keeps the arrow's space, so -1 rows stay aligned with the
            // rest.
            holder.arrowView.setVisibility(View.INVISIBLE);
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted by getListHeaderCount() before the adapter lookup.
        PwShiftLinkVo data = getItem2(position - getListHeaderCount());
        // serverId 为 -1 的项不进入编辑
        if (data.serverId != -1L) {
            // Items with serverId -1 are never opened for editing.
            PwNavigator.startEditShift(this, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseCreateResult returns true when it handled the result, and only then is
        // parseEditResult skipped.
        if (!PwNavigator.ResultHandler.parseCreateResult(requestCode, resultCode, data, new PwNavigator.ResultHandler.OnShiftResultListener() {
            @Override
            public void onDeleted(long deleteServerId) {
            }

            @Override
            public void onCreated(PwShiftLinkVo shift) {
                // 添加班次后
                replaceItem(new Filter2<PwShiftLinkVo>() {
                    @Override
                    public boolean matches(PwShiftLinkVo data) {
                        // A newly created shift takes the place of the item whose serverId is -1.
                        return data.serverId == -1L;
                    }
                }, shift);
            }

            @Override
            public void onModified(PwShiftLinkVo shift) {
            }
        })) {
            PwNavigator.ResultHandler.parseEditResult(requestCode, resultCode, data, new PwNavigator.ResultHandler.OnShiftResultListener() {
                @Override
                public void onDeleted(final long deleteServerId) {
                    // 删除班次
                    removeItemAndRefresh(new Filter2<PwShiftLinkVo>() {
                        @Override
                        public boolean matches(PwShiftLinkVo data) {
                            // The match is on the server id returned by the form, not on the list
                            // position.
                            return data.serverId == deleteServerId;
                        }
                    }, true);
                }

                @Override
                public void onCreated(PwShiftLinkVo shift) {
                }

                @Override
                public void onModified(final PwShiftLinkVo shift) {
                    // 编辑班次后
                    updateItem(new Filter2<PwShiftLinkVo>() {
                        @Override
                        public boolean matches(PwShiftLinkVo data) {
                            // The edited shift replaces the item that has the same server id.
                            return data.serverId == shift.serverId;
                        }
                    }, shift);
                }
            });
        }
    }

    @Override
    protected boolean isLocalEnabled() {
        // Only the network source is used; isLocalEnabled turns local data off.
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    protected Object toListItem(@NonNull PwShiftLinkVo data) {
        // Always null, so getItemKey gives null for every item.
        return null;
    }

    @Override
    protected TaskResult newPageResult(Object param) {
        // load is called with zero arguments and returns its CallbackInfo directly; its error
        // flag, error code and dataList become the page result.
        CallbackInfo info = PwMonthDataLoader.load(0L, 0);
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected String getEmptyListText() {
        // The hint shown when the loaded list is empty.
        return getString(R.string.planwork_shift_list_empty_hint);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }


    // inner helper
    private class ShiftItemHolder {
        /**
         * Holds the three child views of a row so rebinding needs no findViewById calls.
         */
        public TextIconImageView iconView;
        public TextView infoView;
        public ImageView arrowView;

        public ShiftItemHolder(View convertView) {
            iconView = (TextIconImageView) convertView.findViewById(R.id.txt_icon_shift);
            infoView = (TextView) convertView.findViewById(R.id.txt_shift_info);
            arrowView = (ImageView) convertView.findViewById(R.id.imgvi_arrow);
        }
    }
}
