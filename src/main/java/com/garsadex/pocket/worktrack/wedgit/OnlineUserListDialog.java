/*
 * Shows a dialog list of online users, first filled from a local query and then replaced by a
 * paged query through RealTimeDataRepository. bindContent configures the dialog and binds
 * OnlineUserAdapter to the shared users list. loadFirstPage then runs the local query on a
 * background task, appends the result and calls refreshUsers, which requests page one with cursor
 * 0. Pull-up calls loadMore2, which sends the cursor kept in pageResult.requestId and appends only
 * entries not already listed. Results are ignored once the dialog is no longer showing, and
 * tapping a row posts a WtUserPointEvent for that user and dismisses the dialog.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CancelableResult;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.sangforwidget.dialog.FilterListDialog;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.worktrack.event.WtUserPointEvent;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类已经废弃，不要使用。
 */
@Deprecated
public class OnlineUserListDialog extends FilterListDialog<WtUserPointVo>
        implements FilterListDialog.OnListStateListener, FilterListDialog.OnHintClickListener {

    /**
     * Page size for both queries. A returned page with at least this many items is taken to mean
     * more may follow, which enables pull-up loading.
     */
    private static int PAGE_SIZE = 15;

    /**
     * 上一次请求得到的结果
     */
    private CancelableResult<WtUserPointVo> pageResult;

    /**
     * 定锚点人
     */
    private WtUserPointVo anchorUser;


    private OnlineUserAdapter adapter;
    /**
     * Backing list shared with the adapter; every change made here is followed by
     * notifyDataSetChanged.
     */
    private List<WtUserPointVo> users;
    /**
     * Handler bound to the thread that builds the dialog; requestUsers posts query callbacks to it
     * so view updates run there.
     */
    private Handler handler = new Handler();

    private ImageWorker2 imageFetcher;
    /**
     * Loader taken from imageFetcher; OnlineUserAdapter uses it for every avatar.
     */
    private ImageWorker imageLoader;

    public OnlineUserListDialog(Context context) {
        super(context);
    }

    @Override
    protected void bindContent(View content) {
        super.bindContent(content);

        imageFetcher = new ImageWorker2(getContext());
        imageLoader = imageFetcher.getImageFetcher();

        setTitle(R.string.work_track_online_userlist);
        setEmptyHintRes(-1);
        // Empty hint and pull loading stay off until a refresh result arrives; requestUsers turns
        // them on from that result.
        setEmptyEnabled(false);
        setPullEnabled(false);
        // Routes onRefresh, onLoadMore and onHintClick back to this dialog.
        super.setListStateListener(this);
        super.setHintClickListener(this);

        this.setCanceledOnTouchOutside(false);

        // 列表相关
        users = new ArrayList<>();
        adapter = new OnlineUserAdapter(getContext(), users);
        setAdapter(adapter);
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WtUserPointVo vo = (WtUserPointVo) parent.getAdapter().getItem(position);
                // The chosen user leaves the dialog only through this EventBus post; the dialog
                // closes right after.
                EventBus.getDefault().post(new WtUserPointEvent(vo));
                dismiss();
            }
        });

        // Loading starts as soon as the content is bound.
        loadFirstPage();
    }

    private void loadFirstPage() {
        loadUsers(true);
    }

    /**
     * Cursor for the next pull-up page: the requestId of the latest kept result, or 0 when there
     * is no result or it has no requestId. 0 is the same value refreshUsers sends for page one.
     */
    private long getCursor() {
        long id = 0L;
        if (pageResult != null && pageResult.requestId != null) {
            id = pageResult.requestId;
        }
        return id;
    }

    /**
     * Runs the local query off the main thread, appends what it returns, then always starts
     * refreshUsers(true), so local items show until the refreshed page replaces them. With
     * showEmptyHint, an empty or failed local result switches the loading indicator on, and the
     * refresh callback switches it off.
     */
    private void loadUsers(boolean showEmptyHint) {
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] args) {
                return loadPage(args);
            }

            @Override
            protected void onPostExecute(Object data) {
                deliverResult((CancelableResult<WtUserPointVo>) data);
            }

            protected CancelableResult<WtUserPointVo> loadPage(Object[] args) {
                CancelableResult<WtUserPointVo> result = null;
                try {
                    // Failures are printed and yield null, which deliverResult treats as no local
                    // items.
                    result = RealTimeDataRepository.queryLocalUsers(anchorUser, PAGE_SIZE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void deliverResult(CancelableResult<WtUserPointVo> data) {
                // Stops here if the dialog was closed while the query ran.
                if (!isShowing() || getContext() == null) return;
                pageResult = data;
                if (pageResult != null && pageResult.items != null) {
                    // Appended without de-duplication; the refresh that follows clears the list
                    // before filling it again.
                    users.addAll(pageResult.items);
                    adapter.notifyDataSetChanged();
                }

                if (showEmptyHint) {
                    if (pageResult == null || pageResult.items == null || pageResult.items.size() == 0) {
                        setLoading(true);
                    }
                }

                refreshUsers(true);
            }

        }.execute(new Object[0]);

    }

    private void refreshUsers(final boolean firstLoad) {
        // Clears anchorUser and asks for page one with cursor 0 and no extra list. firstLoad only
        // changes how an error on an empty list is shown.
        anchorUser = null;
        requestUsers(0, null, true, firstLoad);
    }

    private void loadMore2() {
        // Next page from the stored cursor; as a non-refresh request, its items are merged into
        // users instead of replacing them.
        requestUsers(getCursor(), null, false, false);
    }

    /**
     * isRefresh chooses between replacing the list and appending to it, and also picks which pull
     * gesture is completed. firstPage matters only for errors on a refresh.
     */
    private void requestUsers(long requestId, List<WtUserPointVo> loadMoreUsers, final boolean isRefresh, final boolean firstPage) {
        RealTimeDataRepository.queryUsers(requestId, PAGE_SIZE, loadMoreUsers, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // Handling is posted to handler so views and users are only touched on the
                // handler's thread, whatever thread deliver runs on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowing() || getContext() == null) return;

                        setLoading(false);
                        if (isRefresh) {
                            getList().completePullDown();
                            if (info.error) {
                                // A failed first load with nothing listed makes the list
                                // refreshable instead of showing a toast. A failed refresh with
                                // items listed shows the resolved error message and keeps the old
                                // items.
                                if (firstPage && users.size() == 0) {
                                    // 是第一次加载并且列表是空的
                                    setRefreshable(true);
                                } else {
                                    showToast(new ErrorMessages().resolveErrorString(getContext(), info.errorCode));
                                }
                            } else {
                                setEmptyEnabled(true);
                                // Old items are dropped before the new page is read, so a
                                // successful response with null data leaves an empty list with the
                                // empty hint on.
                                users.clear();
                                adapter.notifyDataSetChanged();
                                if (info.data != null) {
                                    CancelableResult<WtUserPointVo> result = (CancelableResult<WtUserPointVo>) info.data;
                                    // This result becomes the cursor source for the next
                                    // loadMore2.
                                    pageResult = result;


                                    // Example with PAGE_SIZE 15: 15 items enable pull-up, while 9
                                    // items or a null list disable it.
                                    if (result.items != null && result.items.size() >= PAGE_SIZE) {
                                        setPullEnabled(true);
                                    } else {
                                        setPullEnabled(false);
                                    }

                                    if (result.items != null) {
                                        users.addAll(result.items);
                                        adapter.notifyDataSetChanged();
                                    }

                                } else {
                                    setPullEnabled(false);
                                    setEmptyEnabled(true);
                                }
                            }
                        } else {
                            getList().completePullUp();
                            if (info.error) {
                                showToast(new ErrorMessages().resolveErrorString(getContext(), info.errorCode));
                            } else {
                                setEmptyEnabled(true);
                                if (info.data != null) {
                                    CancelableResult<WtUserPointVo> result = (CancelableResult<WtUserPointVo>) info.data;

                                    // Only the cursor moves forward; pageResult keeps its earlier
                                    // items, and the new ones live only in users.
                                    pageResult.requestId = result.requestId;

                                    if (result.items != null) {
                                        // 本页个数大于或等于PAGE_SIZE
                                        if (result.items.size() >= PAGE_SIZE) {
                                            setPullEnabled(true);
                                        } else {
                                            setPullEnabled(false);
                                        }
                                    } else {
                                        setPullEnabled(false);
                                    }

                                    // addUsers drops nulls and entries already listed, so an
                                    // overlapping page adds only the new users.
                                    addUsers(result.items);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    setPullEnabled(false);
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends newUsers while skipping null entries and any item users already contains. Duplicates
     * are judged by WtUserPointVo.equals. A null list adds nothing.
     */
    private void addUsers(List<WtUserPointVo> newUsers) {
        // 在已有列表中添加所给数据(添加的数据如果存在的话,要去除重复的数据)
        if (newUsers != null) {
            for (WtUserPointVo vo : newUsers) {
                if (vo != null) {
                    // 判断当前数据是否存在
                    if (!this.users.contains(vo)) {
                        this.users.add(vo);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh; with firstLoad false, an error on an empty list still shows as a
        // toast.
        refreshUsers(false);
    }

    @Override
    public void onLoadMore() {
        loadMore2();
    }

    @Override
    public void onHintClick() {
        // Tapping the hint repeats the whole start-up sequence: local query, then refresh.
        loadFirstPage();
    }

    class OnlineUserAdapter extends BaseListAdapter<WtUserPointVo> {

        public OnlineUserAdapter(Context mContext, List<WtUserPointVo> items) {
            super(mContext, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A row is inflated only when no convertView is given, and its
            // ViewHolder is kept in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_online_userlist_item, parent, false);
                holder = new ViewHolder();

                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_header);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WtUserPointVo userVo = items2.get(position);
            // Image errors are only printed, so the row is still returned with whatever was set
            // before the failure.
            try {
                if (userVo.contact != null) {
                    holder.nameView.setText(userVo.contact.name);

                    PictureInfo pictureInfo = PictureInfo.newContactSmall(userVo.contact.thumbLabel);
                    imageLoader.displayImage(pictureInfo, userVo.contact.name, holder.avatar);
                } else {
                    // Without contact details, the avatar gets the loader's default image and the
                    // name gets a placeholder string.
                    imageLoader.setDefaultImage(holder.avatar);
                    holder.nameView.setText(R.string.workflow_wu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            // 头像
            public ImageView avatar;
            // 名字
            public TextView nameView;
        }

    }
}
