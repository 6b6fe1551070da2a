/*
 * Base screen for lists of attendance sign records. Each row shows the record's author, its sign
 * time, an on-time, late or out-of-range tag, its location and any attached pictures or text.
 * Pull-down refresh and pull-up paging are left to subclasses through onRefreshData and
 * onLoadMore. onCreate sets the layout and hands control to the abstract initContent, and
 * initViews builds the title bar, the list, the adapter and the image loaders. ReasonAdapter keeps
 * a full list and a displayed list, and its ReasonFilter narrows the displayed one by a digit
 * constraint whose values match the filterType values built by buildFilterList. Tapping a location
 * may first load the standard position through WorkAttendanceRequests, storing it in locationKey
 * and the adapter's positions, before opening the map screen.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.MapActivity;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypeText;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.api.WorkAttendanceRequests;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.SelectFilterEntity;
import com.garsadex.pocket.workattendance.pojo.WaGetStdPosition;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 微连地址列表和打卡异常的父类
 */
public abstract class BaseReasonListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Tag for AppLogger, used when a tapped avatar carries no contact id.
     */
    private final String logTag = BaseReasonListActivity.class.getSimpleName();

    protected TitleBar titleBar;

    protected PullListView pullListView;
    protected CusListView listView;
    protected ReasonAdapter adapter;

    protected final int pageSize = 15;

    /**
     * Avatar loader. It is set in initViews and replaced by a fresh unpaused fetcher each time a
     * row with a contact is bound; rows without a contact use whatever instance is current to show
     * the default image.
     */
    protected ImageWorker avatarLoader;
    /**
     * Loader for attachment thumbnails, paused in onPause and resumed in onResume. In this class
     * only initViews assigns it, so initViews must have run before the activity resumes.
     */
    protected ImageWorker pictureLoader;

    /**
     * Decides how bindStatus words the time and whether the tag and location rows show. It also
     * sets the map direction a location tap uses: 1, 2 and 9 count as signing on, and 5, 6 and 10
     * as signing off.
     */
    protected int signType;

    /**
     * While this is 0, sign types 1 and 5 always show the plain sign-on or sign-off time instead
     * of a late or early-leave duration.
     */
    protected int checkDiffFlag = 0;//打卡标识

    /**
     * Both views are found in initViews; the show and hide helpers below do nothing while they are
     * still null.
     */
    protected TextView emptyView;
    protected TextView retryView;

    /**
     * Standard position as "longitude,latitude,address", filled after loadStdPosition succeeds.
     * While it is empty, a location tap loads it before opening the map.
     */
    protected String locationKey = "";

    /**
     * Called by ReasonFilter after it publishes results, before the OnFilterCompleteListener.
     */
    protected interface FilterCallback {
        public void onFiltered();
    }

    /** 过滤完成后通知 */
    public interface OnFilterCompleteListener {
        void onFilterComplete();
    }

    /**
     * Holds allSignList, every record received, and signList, the subset on screen. getCount,
     * getItem and getView read only signList, so filtering changes what the list shows without
     * losing records.
     */
    protected class ReasonAdapter extends BaseAdapter {
        private List<WorkAttendanceSumSignResponse> signList = new ArrayList<WorkAttendanceSumSignResponse>();
        private List<WorkAttendanceSumSignResponse> allSignList = new ArrayList<WorkAttendanceSumSignResponse>();
        private LayoutInflater mInflater;

        /**
         * Work positions handed to the map screen. After each successful standard-position load
         * they are replaced, or cleared when the response has none.
         */
        private ArrayList<WaPosition> positions = null;
        private ReasonFilter filter;
        /**
         * Set on each location tap from signType. A signType outside the six handled values keeps
         * the previous value, which starts as null.
         */
        private MapActivity.SignType signDirection = null;

        public ReasonAdapter(Context mContext) {
            mInflater = LayoutInflater.from(mContext);
        }

        public ArrayList<WaPosition> getPositions() {
            return positions;
        }

        public void setPositions(ArrayList<WaPosition> positions) {
            this.positions = positions;
        }

        /**
         * Creates the filter on first use and returns the same instance afterwards, so callbacks
         * set on it stay in place.
         */
        public ReasonFilter getFilter() {
            if (null == filter) {
                filter = new ReasonFilter();
            }
            return filter;
        }

        /** 列表显示的记录 (过滤后) */
        public List<WorkAttendanceSumSignResponse> getItems() {
            return signList;
        }

        /**
         * Same live displayed list as getItems and getData, not a copy; changes made through it
         * show on the next notifyDataSetChanged.
         */
        public List<WorkAttendanceSumSignResponse> getDataList() {
            return signList;
        }

        /**
         * Adds to both lists, so appended records show even while a filter is in effect. A null
         * list is ignored.
         */
        public void appendData(List<WorkAttendanceSumSignResponse> data) {
            if (data != null) {
                signList.addAll(data);
                allSignList.addAll(data);
            }
        }

        /**
         * Replaces both lists; null leaves the adapter empty.
         */
        public void setData(List<WorkAttendanceSumSignResponse> data) {
            signList.clear();
            allSignList.clear();
            if (data != null) {
                signList.addAll(data);
                allSignList.addAll(data);
            }
        }

        @Override
        public int getCount() {
            return signList == null ? 0 : signList.size();
        }

        public List<WorkAttendanceSumSignResponse> getData() {
            return signList;
        }

        @Override
        public Object getItem(int position) {
            return signList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
            // once per inflated row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, so layout parameters on the item layout's root are
                // not applied.
                convertView = mInflater.inflate(R.layout.view_outside_item, null);
                viewHolder.picturesContainer = convertView.findViewById(R.id.fl_pictures_container);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_author_head);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_author_name);
                viewHolder.deptView = (TextView) convertView.findViewById(R.id.tv_author_dept);
                viewHolder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
                viewHolder.picture1View = (ImageView) convertView.findViewById(R.id.picture_1);
                viewHolder.picture2View = (ImageView) convertView.findViewById(R.id.picture_2);
                viewHolder.picture3View = (ImageView) convertView.findViewById(R.id.picture_3);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_text_content);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.reason_time_tv);
                viewHolder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Author first, then time, tag, location and attachments, all for the record at this
            // position of the displayed list.
            bindAuthor(viewHolder, signList.get(position));
            bindStatus(viewHolder, signList.get(position));

            return convertView;
        }

        private void bindAuthor(ViewHolder holder, WorkAttendanceSumSignResponse sign) {
            if (holder == null || sign == null) {
                return;
            }

            // A row with a contact loads the avatar from a JSON PictureInfo built from the
            // thumbnail label. It stores the contact serverId in the avatar tag, which the click
            // handler reads back as a Long.
            if (sign.contact != null) {
                avatarLoader = new ImageWorker2(BaseReasonListActivity.this).getImageFetcher();
                avatarLoader.setPaused(false);
                PictureInfo pi = PictureInfo.newContactSmall(sign.contact.getThumbLabel());
                String url = new Gson().toJson(pi);
                holder.avatar.setTag(sign.contact.serverId);

                // Deleted contacts show the default image, an empty department and the "none"
                // name, though the tag still holds their id.
                if (IsDelete.YES == sign.contact.isDelete) {
                    avatarLoader.setDefaultImage(holder.avatar);
                    holder.deptView.setText("");
                    holder.nameView.setText(R.string.none);
                } else {
                    avatarLoader.displayImage(url, sign.contact.name, holder.avatar);
                    holder.nameView.setText(sign.contact.name);
                    holder.deptView.setText(AttendanceUtils.getDepartmentName(sign.contact));
                }
            } else {
                // The -1 tag is a non-null Long, so a tap on this avatar passes -1 to the person
                // detail screen rather than logging.
                holder.deptView.setText("");
                holder.nameView.setText(R.string.none);
                avatarLoader.setDefaultImage(holder.avatar);
                holder.avatar.setTag(-1L);
            }

            bindContactClick(holder.avatar);
        }

        private void bindStatus(ViewHolder holder, final WorkAttendanceSumSignResponse sign) {
            if (holder == null || sign == null) {
                return;
            }

            // For type 1 a record counts as late only when extraId is non-zero, signTime is
            // greater than extraId and checkDiffFlag is non-zero. For example, extraId 0 gives the
            // sign-on label, a space and the formatted signTime. Late text is the late label
            // followed by signTime minus normalizeTime(extraId). Types 2 and 9 always show the
            // sign-on time and 6 and 10 the sign-off time; any other type leaves the text empty.
            StringBuilder timeSb = new StringBuilder();
            //打卡时间
            switch (signType) {
                case 1:
                    if (sign.extraId != 0 && sign.signTime > sign.extraId && checkDiffFlag != 0) {//迟到
                        timeSb.append(getString(R.string.sign_late));
                        timeSb.append(AttendanceUtils.formatDuration(sign.signTime - AttendanceUtils.normalizeTime(sign.extraId), BaseReasonListActivity.this));
                    } else {//正常打卡
                        timeSb.append(getString(R.string.sign_on_workattendance));
                        timeSb.append(" ");
                        timeSb.append(TimeUtils.formatTime(sign.signTime));
                    }

                    break;
                case 2:
                    timeSb.append(getString(R.string.sign_on_workattendance));
                    timeSb.append(" ");
                    timeSb.append(TimeUtils.formatTime(sign.signTime));
                    break;
                case 5:
                    // Mirror of type 1: early leave needs signTime below a non-zero extraId, and
                    // the duration shown is extraId minus normalizeTime(signTime).
                    if (sign.extraId != 0 && sign.signTime < sign.extraId && checkDiffFlag != 0) {//早退
                        timeSb.append(getString(R.string.leave_early));
                        timeSb.append(AttendanceUtils.formatDuration(sign.extraId - AttendanceUtils.normalizeTime(sign.signTime), BaseReasonListActivity.this));
                    } else {//正常打卡
                        timeSb.append(getString(R.string.sign_off_workattendance));
                        timeSb.append(" ");
                        timeSb.append(TimeUtils.formatTime(sign.signTime));
                    }

                    break;
                case 6:
                    timeSb.append(getString(R.string.sign_off_workattendance));
                    timeSb.append(" ");
                    timeSb.append(TimeUtils.formatTime(sign.signTime));
                    break;
                case 9:
                    timeSb.append(getString(R.string.sign_on_workattendance));
                    timeSb.append(" ");
                    timeSb.append(TimeUtils.formatTime(sign.signTime));
                    break;
                case 10:
                    timeSb.append(getString(R.string.sign_off_workattendance));
                    timeSb.append(" ");
                    timeSb.append(TimeUtils.formatTime(sign.signTime));
                    break;
            }
            holder.timeView.setText(timeSb.toString());
            // Every optional view is hidden first, because a recycled row may still show another
            // record's location, pictures or text. Later steps show only what this record has.
            holder.locationView.setVisibility(View.GONE);
            holder.picture1View.setVisibility(View.GONE);
            holder.picture2View.setVisibility(View.GONE);
            holder.picture3View.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.picturesContainer.setVisibility(View.GONE);

            // Only types 9 and 10 show the tag. Out of range is checked before the time type, so
            // an out-of-range record gets that tag whatever its signTimeType.
            if (signType == 9 || (signType == 10)) {
                holder.tagView.setVisibility(View.VISIBLE);
                if (sign.signRangeType != null && sign.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {
                    holder.tagView.setText("   " + getString(R.string.out_of_range) + "   ");
                    holder.tagView.setBackgroundResource(R.drawable.v2_wrkatt_tag_bg1);
                    holder.tagView.setTextColor(getResources().getColor(R.color.workflow_666666));
                    String addressStr = " ";
                    // A missing address, or the text "null", starts an asynchronous lookup that
                    // only stores the result on the record. The tag built now therefore holds a
                    // single space, and a later rebind uses the resolved address.
                    if (TextUtils.isEmpty(sign.address) || sign.address.equals("null")) {
                        new AddressResolver(sign.longitude, sign.latitude).resolve(BaseReasonListActivity.this, new AddressResolver.AddressCallback() {
                            @Override
                            public void onAddressResolved(String address) {
                                sign.address = address;
                            }
                        });
                    } else {
                        addressStr = sign.address;
                    }
                    // Here the tag holds latitude, then longitude, then address, separated by
                    // commas.
                    String tagStr = sign.latitude + "," + sign.longitude + "," + addressStr;
                    holder.tagView.setTag(tagStr);
                } else {
                    // On-time records get the on-time tag. Any other time type, null included, is
                    // shown as late for type 9 or as early leave for type 10, using the same
                    // duration formulas as types 1 and 5.
                    if (sign.signTimeType != null && sign.signTimeType == PB_WaSignTimeType.WA_TIME_ON) {
                        holder.tagView.setText("   " + getString(R.string.sign_on_time) + "   ");
                        holder.tagView.setOnClickListener(null);
                        holder.tagView.setBackgroundResource(R.drawable.v2_wrkatt_tag_bg1);
                        holder.tagView.setTextColor(getResources().getColor(R.color.workflow_666666));
                    } else {
                        String differenceStr;
                        if (signType == 9) {
                            differenceStr = AttendanceUtils.formatDuration(sign.signTime - AttendanceUtils.normalizeTime(sign.extraId), BaseReasonListActivity.this);
                            holder.tagView.setText("   " + getString(R.string.sign_late) + differenceStr + "   ");
                        } else {
                            differenceStr = AttendanceUtils.formatDuration(sign.extraId - AttendanceUtils.normalizeTime(sign.signTime), BaseReasonListActivity.this);
                            holder.tagView.setText("   " + getString(R.string.leave_early) + differenceStr + "   ");
                        }
                        holder.tagView.setOnClickListener(null);
                        holder.tagView.setBackgroundResource(R.drawable.v2_wrkatt_tag_bg1);
                        holder.tagView.setTextColor(getResources().getColor(R.color.workflow_666666));
                    }
                }


            } else {
                holder.tagView.setVisibility(View.GONE);
            }

            // Types 1, 5, 9 and 10 show the location row; types 2 and 6 keep it hidden unless a
            // location attachment turns up below.
            if (signType == 1 || signType == 5
                    || signType == 9 || signType == 10) {
                bindLocation(holder.locationView, sign);
            }

            // Records without attachments stop here, with the picture and text views still hidden.
            if (sign.attachments == null || sign.attachments.size() == 0) {
                return;
            }

            //微连对象解析--图片/文字/地址
            if (sign.photoUrls != null) {
                sign.photoUrls.clear();
            } else {
                sign.photoUrls = new ArrayList<String>();
            }

            TransTypePicture pictureMdl;
            for (PB_Attachment attachment : sign.attachments) {
                // Attachments lacking a type or a value are skipped. The type and value bytes are
                // decoded with the platform default charset.
                if (attachment == null || attachment.typeinfo == null || attachment.value == null) {
                    continue;
                }
                String typeStr = new String(attachment.typeinfo.toByteArray());
                String valueStr = new String(attachment.value.toByteArray());
                Gson gson = new Gson();

                // 解析微信连以及任务中以文件传输过来的图片
                if (attachment.type == 10000) {
                    if (typeStr.equals("picture")) {
                        try {
                            pictureMdl = gson.fromJson(valueStr, TransTypePicture.class);
                            if (pictureMdl != null) {
                                ImPictureOrFile info = new ImPictureOrFile();
                                info.height = pictureMdl.height;
                                info.width = pictureMdl.width;
                                info.size = pictureMdl.size;
                                info.fileKey = pictureMdl.fileKey;
                                if (!sign.photoUrls.contains(info)) {
                                    sign.photoUrls.add(info.toString());
                                }

                                bindPictures(sign.photoUrls, holder, pictureMdl);
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (attachment.type == 10001) {//解析微连文本消息
                    // A text attachment makes the text view visible with its text. A location
                    // attachment binds the location row, even for types 2 and 6. Parse errors are
                    // ignored and leave the views as they were.
                    TransTypeText transTypeText;
                    if (typeStr.equals("text")) {
                        try {
                            transTypeText = gson.fromJson(valueStr, TransTypeText.class);
                            holder.contentView.setVisibility(View.VISIBLE);
                            holder.contentView.setText(transTypeText.getText());
                        } catch (Exception e) {
                        }
                    } else if (typeStr.equals("location")) {//解析微连地址
                        try {
                            bindLocation(holder.locationView, sign);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }


        /**
         * Shows the stored address, or a single space while an asynchronous lookup runs. The
         * lookup callback writes the resolved address both to this view and to the record, so
         * later binds skip the lookup.
         */
        private void bindLocation(final TextView locationView, final WorkAttendanceSumSignResponse sign) {
            if (null == sign) {
                return;
            }

            locationView.setVisibility(View.VISIBLE);
            String addressStr = " ";
            if (TextUtils.isEmpty(sign.address) || sign.address.equals("null")) {
                new AddressResolver(sign.longitude, sign.latitude).resolve(BaseReasonListActivity.this, new AddressResolver.AddressCallback() {
                    @Override
                    public void onAddressResolved(String address) {
                        locationView.setText(address);
                        sign.address = address;
                    }
                });
            } else {
                addressStr = sign.address;
            }
            locationView.setText(addressStr);
            // Longitude, latitude, address, as the map screen reads its location. It is passed to
            // the map screen on click.
            String tagStr = sign.longitude + "," + sign.latitude + "," + addressStr;
            locationView.setTag(tagStr);

            bindLocationClick(locationView, sign);
        }

        /**
         * Picks the slot from the list size: size 1 fills picture1 with index 0, size 2 fills
         * picture2 with index 1, and size 3 fills picture3 with index 2. Larger lists show the
         * container with no new picture. An empty or null list shows a load-failure toast and
         * hides the container.
         */
        public void bindPictures(ArrayList<String> pictureUrls, ViewHolder holder, TransTypePicture pictureMdl) {
            if (holder == null) {
                return;
            }

            if (pictureUrls == null || pictureUrls.size() == 0) {
                Toast.makeText(BaseReasonListActivity.this, R.string.pic_load_fail, Toast.LENGTH_SHORT).show();
                holder.picturesContainer.setVisibility(View.GONE);
                return;
            }

            holder.picturesContainer.setVisibility(View.VISIBLE);
            if (pictureUrls.size() == 1) {
                holder.picture1View.setVisibility(View.VISIBLE);
                loadPicture(pictureMdl, holder.picture1View);
                bindPictureClick(holder.picture1View, pictureUrls, 0);
            } else if (pictureUrls.size() == 2) {
                holder.picture2View.setVisibility(View.VISIBLE);
                loadPicture(pictureMdl, holder.picture2View);
                bindPictureClick(holder.picture2View, pictureUrls, 1);
            } else if (pictureUrls.size() == 3) {
                holder.picture3View.setVisibility(View.VISIBLE);
                loadPicture(pictureMdl, holder.picture3View);
                bindPictureClick(holder.picture3View, pictureUrls, 2);
            }
        }

        /**
         * Wraps the attachment JSON in a small-image PictureInfo and passes that PictureInfo's
         * JSON to pictureLoader as the image key.
         */
        private void loadPicture(TransTypePicture pictureMdl, ImageView pictureView) {
            if (pictureMdl == null || pictureView == null) {
                return;
            }

            Gson gson = new Gson();
            PictureInfo pi = PictureInfo.newImageSmall(gson.toJson(pictureMdl), true);
            pictureLoader.displayImage(gson.toJson(pi), pictureView);
        }

        /**
         * Reads the contact id from the avatar tag at tap time, so a recycled avatar opens
         * whichever contact was bound to it last.
         */
        private void bindContactClick(ImageView avatarView) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long contactId = (Long) v.getTag();
                    if (contactId == null) {
                        AppLogger.info(logTag, "serverId is null");
                        return;
                    }
                    RosterNavigator.openPersonDetail(BaseReasonListActivity.this, contactId);
                }
            });
        }

        /**
         * On tap, picks SIGN_ON or SIGN_OFF from signType. It then either opens the map straight
         * away with the cached locationKey and positions, or first loads the standard position
         * using the record's extraTime and distance. An empty tag makes the tap do nothing.
         */
        private void bindLocationClick(TextView locationView, final WorkAttendanceSumSignResponse sign) {
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String tag = (String) v.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        switch (signType) {
                            case 1:
                            case 2:
                            case 9:
                                signDirection = MapActivity.SignType.SIGN_ON;
                                break;
                            case 5:
                            case 6:
                            case 10:
                                signDirection = MapActivity.SignType.SIGN_OFF;
                                break;
                        }
                        // 缺少标准位置信息时先加载再打开地图
                        if (TextUtils.isEmpty(locationKey) || CollectionUtils.isNotEmpty(getPositions())) {
                            showError("");
                            // Results are posted with runOnUiThread, so the fields and views are
                            // changed on the UI thread. Nothing happens once the activity is
                            // finishing or destroyed.
                            WorkAttendanceRequests.loadStdPosition(sign.extraTime, sign.distance, new LoadCallback<WaGetStdPosition>() {

                                @Override
                                public void onSuccess(final WaGetStdPosition t) {
                                    if (isActivityDestroyed() || isFinishing()) {
                                        return;
                                    } else {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                onRefresh();
                                                if (t != null) {
                                                    if (t.stdPosition != null) {
                                                        // locationKey is longitude, latitude, address, the
                                                        // order of the row tags.
                                                        locationKey = t.stdPosition.longitude + "," + t.stdPosition.latitude + "," + t.stdPosition.address;
                                                    }
                                                    // A response with no positions clears the field, so
                                                    // the map gets null rather than an earlier list. A
                                                    // null response keeps both locationKey and positions
                                                    // as they were.
                                                    if (CollectionUtils.isNotEmpty(t.positions)) {
                                                        positions = (ArrayList<WaPosition>) t.positions;
                                                    } else {
                                                        positions = null;
                                                    }
                                                }
                                                // The map opens even when the response or its
                                                // stdPosition is null, using whatever locationKey
                                                // holds at that moment.
                                                AppRouter.MiscIntents.startMapWorkflowLocation(BaseReasonListActivity.this, signDirection, locationKey, getPositions(), tag);
                                            }

                                        });
                                    }
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    // On error the map is not opened; only onRefresh runs.
                                    if (isFinishing() || isActivityDestroyed()) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            onRefresh();
                                        }
                                    });
                                }
                            });
                        } else {
                            AppRouter.MiscIntents.startMapWorkflowLocation(BaseReasonListActivity.this, signDirection, locationKey, getPositions(), tag);
                        }
                    }
                }
            });
        }

        /**
         * Opens the image viewer on this record's photoUrls list at this slot's index, then
         * applies the screen transition.
         */
        private void bindPictureClick(ImageView pictureView, final ArrayList<String> urls, final int index) {
            if (pictureView == null) {
                return;
            }
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.MiscIntents.startImageShow(BaseReasonListActivity.this, urls, true, false, index, 15);
                    ActivityUtils.applyTransition(BaseReasonListActivity.this);
                }
            });
        }

        /**
         * 过滤条件设置--准备数据.
         */
        public ArrayList<SelectFilterEntity> buildFilterList(int extraId) {
            // Builds four entries with filterType 0 to 3: all, on time, late or early leave, and
            // out of range. The third entry uses the late label when extraId equals the
            // WA_BEGIN_WORK ordinal. Counts come from allSignList. For example, five records with
            // one out of range, three on time and one late give 5, 3, 1 and 1.
            ArrayList<SelectFilterEntity> datas = new ArrayList<SelectFilterEntity>();

            SelectFilterEntity filterEntity = new SelectFilterEntity();
            filterEntity.label = getString(R.string.all_second);
            filterEntity.filterType = 0;
            datas.add(filterEntity);

            SelectFilterEntity sinOnWork = new SelectFilterEntity();
            sinOnWork.label = getString(R.string.sign_on_time);
            sinOnWork.filterType = 1;
            sinOnWork.filterValue = 0;
            datas.add(sinOnWork);

            SelectFilterEntity sinOffWork = new SelectFilterEntity();
            if (extraId == PB_WaType.WA_BEGIN_WORK.ordinal()) {
                sinOffWork.label = getString(R.string.sign_late);
            } else {
                sinOffWork.label = getString(R.string.leave_early);
            }
            sinOffWork.filterType = 2;
            sinOffWork.filterValue = 0;
            datas.add(sinOffWork);

            SelectFilterEntity undefine = new SelectFilterEntity();
            undefine.label = getString(R.string.out_of_range);
            undefine.filterType = 3;
            undefine.filterValue = 0;
            datas.add(undefine);

            //如果有数据则更新集合数值
            if (null != allSignList) {
                filterEntity.filterValue = allSignList.size();
                for (int i = 0; i < allSignList.size(); i++) {
                    WorkAttendanceSumSignResponse signRes = allSignList.get(i);
                    // Out of range is checked first, so such a record is counted only there. Any
                    // record in range and not on time counts in the third entry, including one
                    // with a null time type.
                    if (signRes.signRangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {
                        undefine.filterValue++;
                    } else {
                        if (signRes.signTimeType == PB_WaSignTimeType.WA_TIME_ON) {
                            sinOnWork.filterValue++;
                        } else {
                            sinOffWork.filterValue++;
                        }
                    }
                }
            }
            return datas;
        }

        /**
         * performFiltering builds its list from allSignList, and publishResults replaces signList
         * and then notifies the list and both listeners. Through android.widget.Filter, the
         * filtering runs on a worker thread and the results are published on the UI thread.
         */
        class ReasonFilter extends Filter {

            private FilterCallback callback;
            private OnFilterCompleteListener completeListener;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching uses String.contains on the digits "0" to "3", so the constraint must
                // not be null. A one-digit constraint picks one category: "3" out of range, "1" on
                // time, "2" late or early (a null time type matches neither), and "0" all. An
                // empty constraint is contained in every digit and also yields all records.
                FilterResults filterResults = new FilterResults();
                List<WorkAttendanceSumSignResponse> newSignList = new ArrayList<WorkAttendanceSumSignResponse>();
                for (WorkAttendanceSumSignResponse signRes : ReasonAdapter.this.allSignList) {
                    if (PB_WaSignRangeType.WA_RANGE_TYPE_OUT == signRes.signRangeType) {
                        if ("3".contains(constraint)) {
                            newSignList.add(signRes);
                        }
                    } else if ("1".contains(constraint)//按条件过滤
                            && signRes.signTimeType == PB_WaSignTimeType.WA_TIME_ON) {
                        newSignList.add(signRes);
                    } else if ("2".contains(constraint)
                            && (PB_WaSignTimeType.WA_TIME_EARLY == signRes.signTimeType
                            || PB_WaSignTimeType.WA_TIME_LATE == signRes.signTimeType)) {
                        newSignList.add(signRes);
                    }
                }

                // This runs after the loop, so "0" discards whatever the loop built and copies
                // every record.
                if ("0".contains(constraint)) {//全部
                    newSignList.clear();
                    newSignList.addAll(ReasonAdapter.this.allSignList);
                }
                filterResults.values = newSignList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                try {
                    // The list is cleared first, so a null result leaves it empty. An exception
                    // while replacing it is printed, and both callbacks still run.
                    ReasonAdapter.this.signList.clear();
                    if (filterResults != null && filterResults.values != null) {
                        List<WorkAttendanceSumSignResponse> filterList = (List<WorkAttendanceSumSignResponse>) filterResults.values;
                        ReasonAdapter.this.signList.addAll(filterList);
                    }
                    ReasonAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onFiltered();
                }
                if (completeListener != null) {
                    completeListener.onFilterComplete();
                }
            }

            public void setCallback(FilterCallback callback) {
                this.callback = callback;
            }

            public void setOnFilterCompleteListener(OnFilterCompleteListener listener) {
                this.completeListener = listener;
            }
        }
    }

    /**
     * Views of one inflated row, cached in the row's tag by getView.
     */
    protected class ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView deptView;
        TextView locationView;
        ImageView picture1View;
        ImageView picture2View;
        ImageView picture3View;
        TextView contentView;
        TextView timeView;
        TextView tagView;
        View picturesContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before initContent runs, so subclasses can find its views there.
        setContentView(R.layout.activity_attendance_outside_list);

        initContent();
    }

    protected abstract void initContent();

    protected void initTitleBar() {
        // Title bar using the attendance deviation title, with a back icon and a time-switch icon
        // as image buttons. This activity is passed as every context and listener argument.
        titleBar = TitleBar.create(
                this,
                this,
                this,
                this,
                R.string.attendance_deviation,
                this,
                ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class,
                R.drawable.time_switch);
    }

    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the retry view and sets handler as its click listener. It does nothing before
     * initViews has found the view.
     */
    protected void showConfirmDialog(View.OnClickListener handler) {
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener(handler);
        }
    }

    protected void hideRetryView() {
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the empty and retry views, puts a new ReasonAdapter into the list, and enables
     * pull-down refresh and pull-up loading but not loading on scroll.
     */
    protected void initViews() {
        initTitleBar();

        emptyView = (TextView) findViewById(R.id.tv_no_data);
        retryView = (TextView) findViewById(R.id.try_load);
        hideEmptyView();

        pullListView = (PullListView) findViewById(R.id.pull);
        listView = (CusListView) pullListView.getRefreshableView();
        adapter = new ReasonAdapter(this);
        listView.setAdapter(adapter);
        pullListView.setPullLoadEnabled(true);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setScrollLoadEnabled(false);

        pullListView.setLastUpdatedNow();
        // Pull down calls onRefreshData and pull up calls onLoadMore; both are empty here for
        // subclasses to fill in.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });

        avatarLoader = new ImageWorker2(this).getImageFetcher();
        avatarLoader.setPaused(false);

        // The picture loader shows default_image while a thumbnail loads and has its default
        // images turned off.
        ImageWorker2 imageWorker2 = new ImageWorker2(this, true);
        imageWorker2.setLoadingImageForActivity(this);
        pictureLoader = imageWorker2.getImageFetcher();
        pictureLoader.setLoadingResource(R.drawable.default_image);
        pictureLoader.setUseDefaultImages(false);
    }

    protected void onRefreshData() {
    }

    protected void onLoadMore() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the thumbnail loader with the activity. This relies on initViews having set
        // pictureLoader.
        pictureLoader.setPaused(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the thumbnail loader while the activity is paused.
        pictureLoader.setPaused(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
