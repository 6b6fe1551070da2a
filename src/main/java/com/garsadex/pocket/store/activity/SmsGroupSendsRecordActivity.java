/*
 * Paged list of SMS send records, each showing the contact's avatar and name, a send time and a
 * description. The list-base lifecycle drives RecordLoader: onShowLoading creates the loader and
 * avatar cache, and onLoadFinished2 enables pull-up and loads the first page. The loader requests
 * pages of 10 from CustomerNetExecutor. The first page uses cursor 0, and each later page uses the
 * timestamp of the last loaded item. Its callbacks post numbered messages to a Handler for
 * refresh, progress and empty-state changes, and they replace or append list data on the UI
 * thread.
 */
package com.garsadex.pocket.store.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.pojo.CustomerBrief;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.ui.common.ContactTextView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定向群发短信   发送记录
 */
public class SmsGroupSendsRecordActivity extends BaseListActivity<CustomerBrief> {

    /**
     * One PictureInfo per contact lable, reused across rows. It is created in onShowLoading and
     * cleared in onDestroy.
     */
    private Map<String, PictureInfo> pictureCache;

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder viewHolder = null;
        View view = null;
        // Inflates and wires a holder only for a new row; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_sms_send_record, parent, false);
            viewHolder = new ViewHolder(this);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.imageView_avatar);
            viewHolder.nameView = (ContactTextView) view.findViewById(R.id.textView_name);
            viewHolder.timeView = (TextView) view.findViewById(R.id.textview_time);
            viewHolder.sendDepictView = (TextView) view.findViewById(R.id.textView_send_depict);
            // The holder itself handles the avatar click, and contactId is rewritten on every
            // bind, so a recycled row opens the contact it currently shows.
            viewHolder.avatarView.setOnClickListener(viewHolder);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        CustomerBrief cb = getItemAt(position);
        SimpleContact cc = cb.contact;
        viewHolder.nameView.setContent(cc);
        // A missing or deleted contact gets contactId -1 and the default avatar instead of a
        // cached picture.
        if (cc != null && cc.isDelete != IsDelete.YES) {
            viewHolder.contactId = cc.serverId;
            PictureInfo info = pictureCache.get(cc.lable);
            if (info == null) {
                info = PictureInfo.newContactSmall(cc.lable);
                pictureCache.put(cc.lable, info);
            }
            imageCache.displayImageInView(info, cc.name, viewHolder.avatarView, position, view, parent, cc.lable);
        } else {
            viewHolder.contactId = -1;
            imageCache.setDefaultImage(viewHolder.avatarView);
        }
        // cb.id is passed as the time value. It is formatted with both patterns against the device
        // clock adjusted by the server time offset.
        viewHolder.timeView.setText(TimeUtils.formatTime(cb.id, this.getString(R.string.time_format_MM_dd_HH_mm_Chinese), this.getString(R.string.time_format_yy_MM_dd_HH_mm_Chinese), null, System.currentTimeMillis() + ApplicationUtils.getServerTimeOffset()));
        // The record's name field carries the send description.
        viewHolder.sendDepictView.setText(cb.name);
        return view;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.store_sms_send_record);
    }


    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        // Hides the progress view before reloading the first page.
        setProgressVisible(false);
        helper.loadFirstPage();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Paging by pull-up is enabled only once the base load has finished; the loading view is
        // then shown while the first page is fetched.
        getRefreshView().setPullLoadEnabled(true);
        showLoadingView();
        helper.loadFirstPage();
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // helper and pictureCache are created here; the refresh, retry and bind paths all use
        // them.
        helper = new RecordLoader(this);
        pictureCache = new HashMap<String, PictureInfo>();
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected void onPullDownRefresh() {
        // A pull-down reloads page one, and its callback replaces the existing rows.
        helper.loadFirstPage();
    }

    @Override
    protected void onPullUpRefresh() {
        // Appends the page after the last loaded record; on an empty list this falls back to the
        // first page.
        helper.loadNextPage();


    }

    private RecordLoader helper;

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    }

    private class ViewHolder implements View.OnClickListener {
        /**
         * The server id of the bound contact, or -1 when the contact is missing or deleted.
         */
        public long contactId = 0;
        public ImageView avatarView;
        public ContactTextView nameView;
        public TextView timeView;
        public TextView sendDepictView;
        public Context context;

        public ViewHolder(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView_avatar:
                    RosterNavigator.openPersonDetail(context, contactId);
                    break;
            }
        }

    }

    /**
     * Shows the error toast for the given code; the loader calls this through message 6.
     */
    public void removeRecord(int errCode) {
        new ErrorMessages().resolveErrorString(this, errCode);
        new ErrorMessages().showErrorToast(this, errCode);

    }

    /**
     * Runs the paging requests. It holds the activity only through a WeakReference and checks
     * isActive before each use.
     */
    private static class RecordLoader {
        WeakReference<SmsGroupSendsRecordActivity> activityRef;

        public RecordLoader(SmsGroupSendsRecordActivity a) {
            activityRef = new WeakReference<SmsGroupSendsRecordActivity>(a);
        }

        /**
         * Message codes: 1 ends pull-down, 2 ends pull-up, 3 shows the refresh view, 4 sets
         * progress visibility from a Boolean, 5 posts the loading state from a Boolean, and 6
         * shows the error toast for an Integer code.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Checked again on delivery, because the activity may finish between sending a
                // message and handling it.
                if (!isActive())
                    return;
                SmsGroupSendsRecordActivity fragment = activityRef.get();
                switch (msg.what) {
                    case 1:
                        fragment.completePullDown();
                        break;
                    case 2:
                        fragment.completePullUp();
                        break;
                    case 3:
                        fragment.showRefreshView();
                        break;
                    case 4: {
                        boolean error = (Boolean) msg.obj;
                        fragment.setProgressVisible(error);
                    }
                    break;
                    case 5: {
                        boolean first = (Boolean) msg.obj;
                        fragment.postLoadingState(first);
                    }
                    break;
                    case 6:
                        fragment.removeRecord((Integer) msg.obj);
                    default:
                        break;
                }
            }
        };


        public void loadFirstPage() {
            SmsGroupSendsRecordActivity fragment = activityRef.get();
            // If the loading view is up, the loading state is posted as false before the request
            // goes out.
            if (fragment.isLoadingShowing()) {
                fragment.postLoadingState(false);
            }

            // Cursor 0 asks for the first page of 10 records.
            CustomerNetExecutor.requestCustomerTrail(0, 10, firstPageCallback);
        }

        public void loadNextPage() {
            SmsGroupSendsRecordActivity fragment = activityRef.get();
            if (fragment.getCount2() <= 0) {
                loadFirstPage();
            } else {
                // The cursor is the timestamp of the last loaded record. If that is T, the request
                // passes T and a page size of 10.
                long id = ((CustomerBrief) fragment.getItemAt(fragment.getCount2() - 1)).timestamp;
                CustomerNetExecutor.requestCustomerTrail(id, 10, nextPageCallback);
            }
        }


        private Callback firstPageCallback = new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                if (!isActive())
                    return;
                final SmsGroupSendsRecordActivity activity = activityRef.get();
                // The pull-down indicator is always stopped, whether the request succeeded or
                // failed.
                handler.sendEmptyMessage(1);
                if (activity.isLoadingShowing())
                    handler.sendEmptyMessage(3);
                if (info.error) {
                    // The progress state is set only when nothing is loaded yet, so existing rows
                    // stay visible after a failed refresh; the error toast is shown in both cases.
                    if (activity.getCount2() <= 0) {
                        Message msg = handler.obtainMessage(4);
                        msg.obj = new Boolean(true);
                        handler.sendMessage(msg);
                    }
                    Message msg = handler.obtainMessage(6);
                    msg.obj = new Integer(info.errorCode);
                    handler.sendMessage(msg);
                } else {
                    final List<CustomerBrief> list = (List<CustomerBrief>) info.dataList;
                    // A non-empty page replaces all rows on the UI thread. If the frame is
                    // showing, the loading state is posted as false first.
                    if (CollectionUtils.isNotEmpty(list)) {
                        if (activity.isFrameShowing()) {
                            Message msg = handler.obtainMessage(5);
                            msg.obj = new Boolean(false);
                            handler.sendMessage(msg);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.clearData();
                                activity.setData(list);
                            }
                        });
                    } else if (activity.getCount2() <= 0) {
                            Message msg = handler.obtainMessage(5);
                            msg.obj = new Boolean(true);
                            handler.sendMessage(msg);
                    }
                }
            }
        };

        private Callback nextPageCallback = new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                if (!isActive())
                    return;
                final SmsGroupSendsRecordActivity activity = activityRef.get();
                // The pull-up indicator is always stopped. An empty page appends nothing, and an
                // error only shows a toast.
                handler.sendEmptyMessage(2);
                if (info.error) {
                    Message msg = handler.obtainMessage(6);
                    msg.obj = new Integer(info.errorCode);
                    handler.sendMessage(msg);
                } else {
                    final List<CustomerBrief> list = (List<CustomerBrief>) info.dataList;
                    if (CollectionUtils.isNotEmpty(list)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.addAllAndRefresh(list);
                            }
                        });
                    }
                }
            }
        };

        public boolean isActive() {
            // Active means the activity has not been collected and is not finishing.
            return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
        }

    }

    /**
     * 空数据时显示的文本
     */
    @Override
    public String getEmptyText() {
        return getString(R.string.store_sms_record_no_data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache and helper are released here; callbacks still pending are held off by the weak
        // reference and the isFinishing check.
        pictureCache.clear();
        pictureCache = null;
        helper = null;
    }

}
