/*
 * Shows a pull-to-load list of legwork records, where one shared MediaPlayer plays at most one
 * record's voice clip at a time. onCreate inflates the layout and sets up the views, title bar,
 * image fetcher and executor. Each onResume re-reads the permission mode and then calls the
 * onModeLoaded hook. The inner adapter builds one LegwrkItemController per row. Through the
 * activity's mediaPlayer, playingFileKey and permissionMode fields, it decides whether a row is
 * editable and whether it is playing, and it starts, switches or stops playback when a voice bar
 * is tapped. Subclasses supply the record list, the click handlers and the title text.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.file.relation.FileDownloadService;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseLegWrkListActivity extends BaseUmengStatisActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    protected FreeListView listView;
    protected FreePullListView pullListView;
    protected TitleBar titleBar;
    protected TextView noDataText;
    protected TextView nullFreshText;
    protected ImageWorker imageWorker;
    /**
     * The one player shared by every row; playVoice releases any previous instance before it
     * creates a new one.
     */
    protected MediaPlayer mediaPlayer;
    /**
     * File key of the clip that is playing, or empty when none is. getView compares each row's
     * voice key against it to choose the PLAYING state.
     */
    protected String playingFileKey;
    protected ExecutorService executor;
    protected boolean refreshing = false;
    protected boolean showTitleActions = true;
    /** 打开时是否自动加载并显示顶部的可查看入口；子类在 onCreate 中关闭 */
    protected boolean autoLoad = true;
    /**
     * Holds the default 2 until loadPermissionMode stores the repository role. getView lets rows
     * be edited only when this is 1.
     */
    protected int permissionMode = 2;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_leg_wrk_list);
        initViews();
        initTitleBar();
        initImageWorker();
        // Loading older pages by pulling up is enabled here, and pull-down refresh is disabled.
        this.pullListView.setPullLoadEnabled(true);
        this.pullListView.setPullRefreshEnabled(false);
        // Must exist before onResume calls loadPermissionMode, which dereferences it.
        this.executor = Executors.newCachedThreadPool();
    }

    // Reads the legwork permission mode and then lets subclasses react to it
    public void loadPermissionMode() {
        // Nothing is scheduled once the executor has been shut down.
        if (!this.executor.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The executor task posts straight back to the UI thread, so getUserRole and
                    // the permissionMode write both run on the main thread. onModeLoaded is posted
                    // again, so it runs in a later UI message, after the new mode is in place.
                    BaseLegWrkListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseLegWrkListActivity.this.permissionMode = LegWorkRepository.getUserRole();
                            BaseLegWrkListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseLegWrkListActivity.this.onModeLoaded();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a role change is picked up when the user returns to the screen.
        loadPermissionMode();
    }

    /**
     * Hook that is empty by default. It runs on the UI thread after permissionMode has been
     * updated.
     */
    public void onModeLoaded() {
    }

    public void initImageWorker() {
        // Keeps only the fetcher of a new ImageWorker2, with no loading bitmap set.
        this.imageWorker = new ImageWorker2(this).imageFetcher;
        this.imageWorker.setLoadingBitmap(null);
    }

    protected boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    public void initViews() {
        this.pullListView = (FreePullListView) findViewById(R.id.pull);
        this.listView = this.pullListView.getRefreshableView();
        // An alpha of 00 makes the selector fully transparent, so tapped rows show no highlight.
        this.listView.setSelector(new ColorDrawable(Color.parseColor("#00ffffff")));
        this.listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#efeff4")));
        this.noDataText = (TextView) findViewById(R.id.txt_no_data);
        this.nullFreshText = (TextView) findViewById(R.id.txt_null_fresh);
    }

    public void initTitleBar() {
        // This activity is passed as the click listener, so subclasses handle title-bar taps in
        // onClick. The right-hand item at index 1 is hidden as soon as the bar is built.
        this.titleBar = TitleBar.create(this, this, this, this, R.string.leg_wrk, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER, TextView.class, Integer.valueOf(R.string.notice_new), TextView.class, Integer.valueOf(R.string.manager));
        this.titleBar.hideRightItem(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped when the screen leaves the foreground.
        stopPlayback();
    }

    @Override
    public String getPageName() {
        return null;
    }

    protected void stopPlayback() {
        try {
            // Acts only on a player that is playing. A player that is idle or has completed is
            // left as it is, and an IllegalStateException from stop or release is ignored.
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.playingFileKey = "";
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The class is inner rather than static, so every row reads and changes the enclosing
     * activity's player, playingFileKey and permissionMode. Subclasses say how a position maps to
     * a LegWorkVo, what record count the "more" link shows, and what tapping it does.
     */
    public abstract class BaseLegwrkListAdapter<T> extends BaseAdapter {
        protected ImageWorker imageWorker;
        protected LayoutInflater inflater;
        protected boolean hideFirstItem = false;
        protected boolean showFooter = true;
        protected Activity activity;
        protected List<T> items;
        private FileDownloadService voiceDownloader;

        public abstract void onClickCallback(int position);

        public abstract int getRecordLength(int position);

        public abstract LegWorkVo getLegWork(int position);

        public BaseLegwrkListAdapter(Activity activity, List<T> items) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.items = items;
            // Rebuilds the activity's imageWorker with a fresh fetcher. The adapter's own
            // imageWorker stays unset until setImageWorker is called.
            BaseLegWrkListActivity.this.initImageWorker();
            this.voiceDownloader = new FileDownloadService();
        }

        public void setImageWorker(ImageWorker imageWorker) {
            this.imageWorker = imageWorker;
        }

        public void setHideFirstItem(boolean hideFirstItem) {
            this.hideFirstItem = hideFirstItem;
        }

        @Override
        public int getCount() {
            // The count comes straight from the list the owner passed in. The owner changes that
            // list and then calls notifyDataSetChanged.
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // The adapter never returns items or ids, so callers read the backing list directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Caches the row's child views. initHolder fills it once per inflated row, and it is
         * stored as the row's tag for reuse.
         */
        protected class ViewHolder {
            TextView lookButton;
            RelativeLayout msgVisitLayout;
            TextView commentButton;
            TextView repostButton;
            LinearLayout attitudeContainer;
            FrameLayout repostContainer;
            FrameLayout commentContainer;
            FrameLayout lookContainer;
            RelativeLayout recordBar;
            ImageView divider6;
            TextView resendText;
            ProgressBar progressBar;
            RelativeLayout recordPlayBar;
            FrameLayout customerContainer;
            ImageView divider4;
            TextView recordLengthText;
            TextView longErrorText;
            TextView moreText;
            TextView customerText;
            FlexiblePictureLayout photoContainer;
            TextView contentText;
            TextView timeLocationText;
            TextView errorAlertText;
            TextView nameText;
            ImageView avatar;
            ImageView topDivider;
            ImageView playRecordIcon;
            TextView visitTimeText;
            TextView signExceptionText;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            boolean canEdit = true;
            View root = convertView;
            ViewHolder holder = null;
            // Recycled rows reuse the holder kept in their tag; only new rows are inflated and
            // looked up.
            if (root == null) {
                root = this.inflater.inflate(R.layout.view_item_legwrk, parent, false);
                holder = new ViewHolder();
                initHolder(root, holder);
                root.setTag(holder);
            } else {
                holder = (ViewHolder) root.getTag();
            }
            final LegWorkVo legWorkVo = getLegWork(position);
            // The top divider is hidden only for row 0 when hideFirstItem is set. Every other case
            // shows it.
            if (!this.hideFirstItem) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                holder.topDivider.setVisibility(View.GONE);
            } else {
                holder.topDivider.setVisibility(View.VISIBLE);
            }
            // Every getView call creates a new controller bound to this row's holder. The listener
            // below captures it, so state changes from playback reach this row's views.
            final LegwrkItemController controller = new LegwrkItemController(this.activity, BaseLegWrkListActivity.this.imageWorker);
            controller.setImageWorker(this.imageWorker);
            // Only mode 1 allows editing. With the default of 2, rows stay read-only until a
            // loaded mode equals 1.
            if (BaseLegWrkListActivity.this.permissionMode != 1) {
                canEdit = false;
            }
            controller.setCanEdit(canEdit);
            controller.bindHolder(holder, legWorkVo);
            // Only the item whose voice is currently playing shows the playing state
            if (legWorkVo.voice == null || BaseLegWrkListActivity.this.isEmptyText(legWorkVo.voice.getFileKey()) || BaseLegWrkListActivity.this.isEmptyText(BaseLegWrkListActivity.this.playingFileKey)) {
                controller.setRecordState(LegwrkItemController.RecordState.NONE);
            } else if (BaseLegWrkListActivity.this.playingFileKey.equals(legWorkVo.voice.getFileKey())) {
                controller.setRecordState(LegwrkItemController.RecordState.PLAYING);
            } else {
                controller.setRecordState(LegwrkItemController.RecordState.NONE);
            }
            controller.setListener(new LegwrkItemController.LegwrkItemListener() {
                @Override
                public void onResend(LegWorkVo legWork) {
                    BaseLegwrkListAdapter.this.onRecordClick(legWork);
                }

                @Override
                public void onDelete(LegWorkVo legwork) {
                    BaseLegwrkListAdapter.this.deleteLegWork(legwork);
                }

                @Override
                public void onAudioClick(String fileKey) {
                    // When nothing is playing, the tapped clip starts. Otherwise this row is reset
                    // to NONE. A different key stops the current clip and starts the new one, and
                    // the same key stops playback, which works as a toggle.
                    if (TextUtils.isEmpty(BaseLegWrkListActivity.this.playingFileKey)) {
                        BaseLegwrkListAdapter.this.playVoice(controller, fileKey);
                        return;
                    }
                    controller.setRecordState(LegwrkItemController.RecordState.NONE);
                    if (!BaseLegWrkListActivity.this.playingFileKey.equals(fileKey)) {
                        BaseLegWrkListActivity.this.mediaPlayer.stop();
                        BaseLegWrkListActivity.this.mediaPlayer.release();
                        BaseLegWrkListActivity.this.playingFileKey = "";
                        BaseLegwrkListAdapter.this.playVoice(controller, fileKey);
                        return;
                    }
                    BaseLegWrkListActivity.this.mediaPlayer.stop();
                    BaseLegWrkListActivity.this.mediaPlayer.release();
                    BaseLegWrkListActivity.this.playingFileKey = "";
                }
            });
            // A length of -1 or any other non-positive value hides the "more" link (8 is
            // View.GONE). A positive value, for example 3, shows it (0 is View.VISIBLE) with text
            // built from 3 and a tap that calls onClickCallback for this position.
            if (getRecordLength(position) == -1) {
                controller.setMoreVisibility(8);
            } else if (getRecordLength(position) <= 0) {
                controller.setMoreVisibility(8);
            } else {
                controller.setMoreVisibility(0);
                controller.setMoreText(BaseLegWrkListActivity.this.getResources(), getRecordLength(position));
                controller.setMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseLegwrkListAdapter.this.onClickCallback(position);
                    }
                });
            }
            // dataType is read before the null check on legWorkVo, so a null record fails here; the
            // customer block shows only for undeleted records with a customer id or name.
            if (legWorkVo.dataType == LegWork.WorkType.NORMAL && legWorkVo != null && !legWorkVo.customerDeleted && (legWorkVo.customerId > 0 || !TextUtils.isEmpty(legWorkVo.customerName))) {
                // VISIBLE when showFooter is true, GONE when it is false. When the condition
                // fails, the container keeps whatever visibility bindHolder gave it.
                controller.setCustomerContainerVisibility(this.showFooter ? 0 : 8);
            }
            return root;
        }

        /**
         * The row shows LOADING while FileDownloadService fetches the clip asynchronously; the
         * callback then either resets the row or starts playback.
         */
        public void playVoice(final LegwrkItemController controller, final String fileKey) {
            controller.setRecordState(LegwrkItemController.RecordState.LOADING);
            this.voiceDownloader.loadFileAsync(fileKey, new CallbackWithType(0) {
                @Override
                public void onResult(int type, Callback.CallbackInfo<?> info) {
                    // On failure the row goes back to NONE and nothing counts as playing. An error
                    // toast appears unless the activity is finishing.
                    if (info.error) {
                        controller.setRecordState(LegwrkItemController.RecordState.NONE);
                        BaseLegWrkListActivity.this.playingFileKey = "";
                        if (!BaseLegWrkListActivity.this.isFinishing()) {
                            new ErrorMessages().showErrorToast(BaseLegwrkListAdapter.this.activity, info.errorCode);
                        }
                    } else if (!BaseLegWrkListActivity.this.isFinishing()) {
                        String path = (String) info.data;
                        AppLogger.info("BaseLegwrkListAdapter", "play voice :" + path);
                        // A player is built only for a non-empty path to a file that exists.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            if (BaseLegWrkListActivity.this.mediaPlayer != null) {
                                // The old player is released before the field is overwritten, so
                                // only one player is ever held.
                                BaseLegWrkListActivity.this.mediaPlayer.release();
                            }
                            BaseLegWrkListActivity.this.mediaPlayer = MediaPlayer.create(BaseLegwrkListAdapter.this.activity, Uri.fromFile(new File(path)));
                            // MediaPlayer.create returns null when it cannot prepare the source.
                            // In that case a toast is shown and nothing plays.
                            if (BaseLegWrkListActivity.this.mediaPlayer == null) {
                                Toast.makeText(BaseLegwrkListAdapter.this.activity, R.string.voice_init_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            BaseLegWrkListActivity.this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Releases the finished player and clears the reference.
                                    mp.release();
                                    BaseLegWrkListActivity.this.mediaPlayer = null;
                                    BaseLegWrkListActivity.this.playingFileKey = "";
                                    controller.setRecordState(LegwrkItemController.RecordState.NONE);
                                }
                            });
                            // Playback starts before the row is marked PLAYING and its key
                            // recorded. Rows bound later then compare against this key.
                            BaseLegWrkListActivity.this.mediaPlayer.start();
                            controller.setRecordState(LegwrkItemController.RecordState.PLAYING);
                            BaseLegWrkListActivity.this.playingFileKey = fileKey;
                        }
                    }
                }
            });
        }

        /**
         * Hooks that are empty by default, reached from the row's delete and resend actions.
         */
        public void deleteLegWork(LegWorkVo mLegWork) {
        }

        public void onRecordClick(LegWorkVo mLegWork) {
        }

        /**
         * Looks up each child view of view_item_legwrk once per inflated row.
         */
        protected void initHolder(View v, ViewHolder holder) {
            holder.topDivider = (ImageView) v.findViewById(R.id.top_divider);
            holder.avatar = (ImageView) v.findViewById(R.id.img_avatar);
            holder.nameText = (TextView) v.findViewById(R.id.txt_name);
            holder.errorAlertText = (TextView) v.findViewById(R.id.txt_error_alert);
            holder.timeLocationText = (TextView) v.findViewById(R.id.txt_time_location);
            holder.contentText = (TextView) v.findViewById(R.id.txt_legwrk_content);
            holder.photoContainer = (FlexiblePictureLayout) v.findViewById(R.id.gl_photo_container);
            holder.customerText = (TextView) v.findViewById(R.id.txt_customer_click);
            holder.moreText = (TextView) v.findViewById(R.id.txt_more_click);
            holder.longErrorText = (TextView) v.findViewById(R.id.txt_long_error);
            holder.divider4 = (ImageView) v.findViewById(R.id.img_line4);
            holder.recordPlayBar = (RelativeLayout) v.findViewById(R.id.rl_record_play_bar);
            holder.customerContainer = (FrameLayout) v.findViewById(R.id.frame_customer_container);
            holder.recordLengthText = (TextView) v.findViewById(R.id.tv_record_length);
            holder.playRecordIcon = (ImageView) v.findViewById(R.id.iv_play_record);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            holder.recordBar = (RelativeLayout) v.findViewById(R.id.rl_record_bar);
            holder.resendText = (TextView) v.findViewById(R.id.txt_resend_txt);
            holder.visitTimeText = (TextView) v.findViewById(R.id.txt_visit_time);
            holder.signExceptionText = (TextView) v.findViewById(R.id.txt_sign_exception);
            holder.attitudeContainer = (LinearLayout) v.findViewById(R.id.linear_attitude_container);
            holder.repostContainer = (FrameLayout) v.findViewById(R.id.frame_repost_container);
            holder.commentContainer = (FrameLayout) v.findViewById(R.id.frame_comment_container);
            holder.lookContainer = (FrameLayout) v.findViewById(R.id.frame_look_container);
            holder.repostButton = (TextView) v.findViewById(R.id.btn_repost);
            holder.commentButton = (TextView) v.findViewById(R.id.btn_comment);
            holder.lookButton = (TextView) v.findViewById(R.id.btn_look);
            holder.msgVisitLayout = (RelativeLayout) v.findViewById(R.id.relative_msg_visit);
            holder.divider6 = (ImageView) v.findViewById(R.id.img_line6);
        }
    }
}
