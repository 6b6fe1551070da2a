/*
 * Shows one field-work record with its comments. LegWorkRepository.loadLegWork delivers results
 * through a SendingListener that can fire for a local copy and for a network copy. The record is
 * kept in legWorkDetail, bound to the inflated root view through a LegwrkItemController, and wired
 * into the inherited comment fragment. The creator's serverId in ownerId, checked against the
 * current user, decides whether the title button opens an action menu or forwards straight to
 * chat. Voice attachments are downloaded by FileDownloadService and played by one shared
 * MediaPlayer, with playingVoicePath tracking the active clip. SMS send events arrive over
 * EventBus, registered in onCreate and unregistered in onDestroy.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.comment.model.CommentTarget;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.file.relation.FileDownloadService;
import com.garsadex.pocket.legwork.PromoSmsHelper;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.LegWorkDetail;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseCommentActivity;
import com.garsadex.pocket.uin.common.BaseCommentFragment;
import com.garsadex.pocket.uin.common.DataDeleteBroadcaster;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 外勤详情
 */
public class LegWrkDetailActivity extends BaseCommentActivity implements View.OnClickListener, BaseCommentFragment.CommentActionListener {

    /**
     * Filled from the "serverid" intent extra in setupViews, with -1 when the extra is absent;
     * used for loading, forwarding and the edit request.
     */
    private long legWorkId;

    /**
     * -1 means no creator is known yet; updateRightButton hides the right title items while it
     * holds -1.
     */
    private long ownerId = -1;

	private TitleBar titleBar;

    private View rootView;

	private LegwrkItemController itemController;

    /**
     * Taken from LegWorkRepository after a successful load; only the value 1 turns on editing in
     * the item controller.
     */
    private int userRole;

	private MediaPlayer mediaPlayer;

    private ImageWorker imageWorker;

    /**
     * Empty or null means nothing is playing; otherwise it holds the id passed to playVoice, not
     * the downloaded local path, so onVoiceClick can compare it with the clicked id.
     */
    private String playingVoicePath;// 正在播放语音路径

    private FileDownloadService voiceLoader;

    private long currentUserId;

    /**
     * Read in handleIntent and handed to the comment fragment in setupViews.
     */
    protected boolean showKeyboardAtFirst;// 是否马上显示输入界面

    /**
     * Replaced only when a delivery carries non-null data, so an empty later delivery keeps the
     * record already shown.
     */
    private LegWorkDetail legWorkDetail;

	/**
	 * Built on the first showMoreMenu call and reused afterwards.
	 */
	private StringListPopup actionMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the isRegistered check and unregister in onDestroy.
        EventBus.getDefault().register(this);
        voiceLoader = new FileDownloadService();
        // 初始化图片加载组件（用于显示外勤相关图片）
        initImageWorker();
        loadDetail();

    }

    /**
     * Runs on the main thread. Only a successful result whose serverId matches the shown record's
     * localId sets smsSent and rebinds the view so the sent state is visible; any Exception or
     * Error is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(PromoSmsHelper.SendResult result) {
        try {
            if (result.success) {
                if (legWorkDetail != null && legWorkDetail.work != null && result.serverId == legWorkDetail.work.localId) {
                    legWorkDetail.work.smsSent = true;
                    itemController.bindView(rootView, legWorkDetail.work);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent; the ll_bg background is forced to white only when that view
        // exists in the layout.
        rootView = LayoutInflater.from(this).inflate(R.layout.view_legwrk_details_item, null);
        View bg = rootView.findViewById(R.id.ll_bg);
        if (bg != null) {
            bg.setBackgroundColor(Color.WHITE);
        }
        return rootView;
    }

    @Override
    protected long getLegWorkId() {
        return legWorkId;
    }

    /**
     * 处理传入Intent数据
     *
     * @param intent
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Defaults to false when the extra is missing.
        showKeyboardAtFirst = intent.getBooleanExtra("extra_show_keyboard_at_first", false);
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // setupViews configures commentFragment, so it runs after the base class's initFragment.
        setupViews();
    }

    private void loadDetail() {
        LegWorkRepository.loadLegWork(legWorkId, new SendingListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void deliver(final SendingInfo<T> info) {
                // Deliveries that arrive after the screen starts finishing are dropped without
                // touching any views.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                // Called before branching, so it runs on both the error path and the success path.
                onRefresh();

                if (info.error) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (LegWrkDetailActivity.this == null || LegWrkDetailActivity.this.isFinishing()) {
                                return;
                            }
                            // A deleted record hides the comment area and shows the deleted view;
                            // any other error code only shows a toast.
                            if (info.errorCode == ErrorCodes.RECORD_DELETED) {
                                onLoadError();
                            } else {
                                new ErrorMessages().showErrorToast(LegWrkDetailActivity.this, info.errorCode);
                            }
                        }
                    });
                } else {
                    if (info.data != null) {
                        legWorkDetail = (LegWorkDetail) info.data;
                    }

                    // With no cached copy, the local delivery only shows progress and waits for
                    // the next delivery; nothing is bound yet.
                    if (legWorkDetail == null && info.channel == SendingChannel.LOCALE) {
                        // 本地没有数据时显示加载中，等待网络数据
                        showProgress(R.string.load_data);
                    } else {
						// ownerId and userRole are set on the delivering thread before the UI work
						// is posted, so refreshTitleButtons sees the new owner.
						if (legWorkDetail != null && legWorkDetail.work.creator != null) {
							ownerId = legWorkDetail.work.creator.serverId;
						}
                        userRole = LegWorkRepository.getUserRole();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // true marks the first load for the comment fragment;
                                // onPullRefresh passes false.
                                showDetail(true);
                                refreshTitleButtons();
                            }
                        });
                    }

                }
            }
        }, true);
    }

    /**
     * 创建图片加载组件
     */
    public void initImageWorker() {
        // Keeps only the imageFetcher of the new ImageWorker2.
        imageWorker = new ImageWorker2(this).imageFetcher;
    }

    /**
     * A null record shows the error view and hides comments. Otherwise a fresh controller is built
     * on each call, bound to rootView, given an audio listener, and the comment fragment is
     * pointed at the record's localId and creator.
     */
    private void showDetail(boolean isFirst) {
        if (legWorkDetail == null) {
            showErrorView();
			commentFragment.hideCommentArea();
        } else {
            itemController = new LegwrkItemController(this, imageCache);
            itemController.setImageWorker(imageWorker);
            // Editing is allowed only for role 1.
            itemController.setCanEdit(userRole == 1 ? true : false);
            itemController.bindView(rootView, legWorkDetail.work);
            itemController.setMoreVisibility(View.GONE);
            itemController.setLine6Visibility(View.VISIBLE);

            itemController.setListener(new LegwrkItemController.LegwrkItemListener() {

                // Resend and delete from the item do nothing here; deletion goes through the title
                // menu instead.
                @Override
                public void onResend(LegWorkVo legwrk) {
                }

                @Override
                public void onDelete(LegWorkVo legwrk) {
                }

                @Override
                public void onAudioClick(String path) {
                    // Routes taps through the play/stop toggle in onVoiceClick.
                    onVoiceClick(itemController, path);
                }
            });

            // 底部输入栏
            showInputBar();
            // 评论绑定
            commentFragment.setFirstLoad(isFirst);
            if (legWorkDetail.work != null) {
                if (legWorkDetail.work.creator != null) {
                    commentFragment.setCreatorId(legWorkDetail.work.creator.serverId);
                }
                commentFragment.setSubjectServerId(legWorkDetail.work.localId);
            }
            // A missing creator is passed as 0.
            long creatorServerId = legWorkDetail.work.creator != null ? legWorkDetail.work.creator.serverId : 0;
            sendComment(legWorkDetail.work.extraIds, CommentTarget.LEGWORK, legWorkDetail.work.localId, creatorServerId);
        }
    }

    /**
     * Toggles playback by id. Example: while "a" plays, tapping "b" stops and releases "a" and
     * then plays "b"; tapping "a" again only stops it. Either way the row state resets to NONE
     * first.
     */
    public void onVoiceClick(LegwrkItemController itemController, String voiceId) {
        if (!TextUtils.isEmpty(playingVoicePath)) {// 正在播放语音
            itemController.setRecordState(LegwrkItemController.RecordState.NONE);
            if (!playingVoicePath.equals(voiceId)) {
                mediaPlayer.stop();
                mediaPlayer.release();
                playingVoicePath = "";
                playVoice(itemController, voiceId);
            } else {
                mediaPlayer.stop();
                mediaPlayer.release();
                playingVoicePath = "";
            }
        } else {
            playVoice(itemController, voiceId);
        }
    }

    /**
     * Acts only when a player exists and is playing. Any IllegalStateException from the
     * MediaPlayer calls is ignored, and the row state still resets when a controller exists.
     */
    protected void stopVoice() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playingVoicePath = "";
            }
            if (itemController != null) {
                itemController.setRecordState(LegwrkItemController.RecordState.NONE);
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback so audio does not continue after the screen leaves the foreground.
        stopVoice();
    }

    @Override
    public String getCommentKey() {
        // The comment key is taken from a string resource.
        return getString(R.string.umengpage_legwrk_detail);
    }

    /**
     * 播放语音
     *
     * @param itemController
     * @param fileName
     */
    public void playVoice(final LegwrkItemController itemController, final String fileName) {
        itemController.setRecordState(LegwrkItemController.RecordState.LOADING);
        voiceLoader.loadFileAsync(fileName, new CallbackWithType(0) {

            @Override
            public void onResult(int type, Callback.CallbackInfo<?> info) {
                if (info.error) {
                    // The error toast appears only while the activity is live; when it is
                    // finishing, the row state and path are reset instead.
                    if (!isFinishing()) {
                        new ErrorMessages().showErrorToast(LegWrkDetailActivity.this, info.errorCode);
                    } else {
                        itemController.setRecordState(LegwrkItemController.RecordState.NONE);
                        playingVoicePath = "";
                    }
                } else {
                    if (!isFinishing()) {
                        String voicePath = (String) info.data;
                        AppLogger.debug("LegWrkDetailActivity", "play voice :" + voicePath);

                        if (!TextUtils.isEmpty(voicePath)) {
                            File file = new File(voicePath);

                            if (!file.exists()) {
                                return;
                            }
                            // Releases the previous player before replacing it, so only one
                            // instance holds audio resources.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = MediaPlayer.create(LegWrkDetailActivity.this, Uri.fromFile(new File(voicePath)));
                            // MediaPlayer.create returns null when it cannot prepare the file, so
                            // a toast is shown instead of starting playback.
                            if (mediaPlayer == null) {
                                Toast.makeText(LegWrkDetailActivity.this, R.string.voice_init_fail, Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    playingVoicePath = "";
                                    itemController.setRecordState(LegwrkItemController.RecordState.NONE);
                                }
                            });
                            mediaPlayer.start();
                            itemController.setRecordState(LegwrkItemController.RecordState.PLAYING);
                            // Stores the requested id rather than voicePath, matching the
                            // comparison made in onVoiceClick.
                            playingVoicePath = fileName;
                        }
                    }
                }
            }
        });
    }

    private void setupViews() {


        // -1 when the intent carries no "serverid".
        legWorkId = getIntent().getLongExtra("serverid", -1);
        titleBar = TitleBar.create(this, this, this, this, R.string.leg_wrk_detail_title, this, ImageButton.class,
                Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER, ImageButton.class,
                Integer.valueOf(R.drawable.menu_shrink));

        rootView.findViewById(R.id.linear_attitude_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);

        setEmptyTip(R.string.error_legwork_recode_not_del);
        // The listener handed to showConfirmDialog shows progress and reloads the record.
        showConfirmDialog(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress(R.string.load_data);
                loadDetail();
            }
        });
        // A long press offers to copy the record's text when it has any; returning false leaves
        // the event unconsumed.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (legWorkDetail != null && legWorkDetail.work != null && legWorkDetail.work.textContent != null) {
                    showCopyDialog(legWorkDetail.work.textContent.getText());
                }

                return false;

            }
        });


        initImageCache();
        currentUserId = ApplicationUtils.getServerId();

        // While ownerId is still -1 this hides the right items; refreshTitleButtons updates them
        // after a load.
        updateRightButton();

        // 评论
        commentFragment.setCommentEnabled(true);
        commentFragment.setCommentActionListener(this);
        commentFragment.setContentPadding(getResources().getDimensionPixelSize(R.dimen.public_form_margin));
        commentFragment.setShowKeyboard(showKeyboardAtFirst);
        commentFragment.setReplyModule(Reply.ReplyModule.LEGWORK);
    }

    /**
     * The left button closes the screen. The right button opens the action menu for the record's
     * creator, and forwards to chat for anyone else.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.view_title_right:
				if (currentUserId == ownerId) {
					showMoreMenu(v);
				} else {
					forwardToIm();
				}
				break;
		}
    }

    /**
     * Builds one legwork chat message carrying legWorkId. Its text, made from the creator's name
     * and the formatted workTime, is set only when a creator is known. The message is then passed
     * as a single-item list to the chat transfer screen.
     */
    public void forwardToIm() {
        ImJsonParser.ImLegWrk wrk = new ImJsonParser.ImLegWrk();
        wrk.legWorkSid = legWorkId;
        if (legWorkDetail != null && legWorkDetail.work != null && legWorkDetail.work.creator != null) {
            wrk.content = getString(R.string.transform_legwrk, legWorkDetail.work.creator.getName(), TimeUtils.formatTime(legWorkDetail.work.workTime));
        }
        IMBaseChatMessage msg = ImMessageBuilder.buildLegWrkMessage(wrk);
        ArrayList<IMBaseChatMessage> msgList = new ArrayList<IMBaseChatMessage>();
        msgList.add(msg);
        AppRouter.ChatIntents.startTransformChat(this, msgList);

    }

    /**
     * Does nothing until a record is loaded.
     */
    public void refreshTitleButtons() {
        if (legWorkDetail == null) {
            return;
        }
        updateRightButton();
    }

    /**
     * The owner sees the menu drawable and others see the forward drawable, matching the branches
     * in onClick.
     */
    private void updateRightButton() {
        if (ownerId != -1) {
            titleBar.setRightButtonVisibility(View.VISIBLE);
            titleBar.setRightItemResource(0, ownerId == currentUserId ? R.drawable.menu_shrink : R.drawable.forward);
        } else {
            titleBar.hideAllRightItems();
        }
    }

    /**
     * Used when the server reports the record as deleted.
     */
    private void onLoadError() {
		 commentFragment.hideCommentArea();
		 showDeletedView();
    }

    /**
     * Shows progress and asks the repository to delete by localId. On success it broadcasts the
     * deletion under "legwrk", records the id in LegWrkVisitListActivity.removedVisitId and
     * closes; on failure it shows a toast.
     */
    private void deleteLegWork() {
        if (legWorkDetail == null || legWorkDetail.work == null) {
            return;
        }
        showProgress(R.string.deleting_wait);
        LegWorkRepository.deleteLegWork(legWorkDetail.work.localId, new Callback() {

                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Checked inside the posted runnable because the activity may finish
                            // before the runnable runs.
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }

                            onRefresh();

                            if (info.error) {
                                new ErrorMessages().showErrorToast(LegWrkDetailActivity.this, info.errorCode);
                            } else {
                                DataDeleteBroadcaster.sendDeleteBroadcast(LegWrkDetailActivity.this, "legwrk", legWorkDetail.work.localId);
                                LegWrkVisitListActivity.removedVisitId = legWorkDetail.work.localId;
                                finish();
                            }
                        }
                    });
                }
            });
    }

    private void showDeleteConfirm() {
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_to_delete_legwrk)).setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLegWork();
            }
        });
        builder.show();
    }

    /**
     * Positions follow the order of the legwrk_transfer_delete array: 0 forwards, 1 opens the
     * editor with request code 1, and 2 asks to confirm deletion. The popup is dismissed after any
     * choice.
     */
    private void showMoreMenu(View v) {
        if (actionMenu == null) {
            actionMenu = new StringListPopup(this, R.array.legwrk_transfer_delete);
            actionMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int position, String itemText) {
                    switch (position) {
                        case 0:
                            forwardToIm();
                            break;
                        case 1:
                            // Request code 1 is what onActivityResult watches for to reload.
                            AppRouter.LegworkIntents.startEditLegwork(LegWrkDetailActivity.this, legWorkId, 1);
                            break;
						case 2:
                            showDeleteConfirm();
                            break;
                    }
                    actionMenu.dismiss();
                }
            });
        }
        actionMenu.showDropDownAt(v);
    }

    /**
     * A one-item dialog whose only choice copies the given text to the clipboard.
     */
    private void showCopyDialog(final CharSequence text) {
        MoaSelectDialog dlg = new MoaSelectDialog(this, R.string.operation, new String[] {getString(R.string.copy)}, new MoaSelectDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int index, String value) {
                ClipboardUtils.copy(text);
            }
        }, new MoaSelectDialog.SelectItem[0]);

        dlg.setCanceledOnTouchOutside(true);
        dlg.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for request code 1 whatever the result code, including a cancelled edit.
        if (requestCode == 1) {
            loadDetail();
        }
    }

    /**
     * Works like loadDetail, but it ends the refresh indicator first and skips local-channel
     * deliveries. It passes false to showDetail and does not refresh userRole.
     */
    @Override
    public void onPullRefresh() {
        LegWorkRepository.loadLegWork(legWorkId, new SendingListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void deliver(final SendingInfo<T> info) {
                commentFragment.finishRefresh();
                if (info.error) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (LegWrkDetailActivity.this == null || LegWrkDetailActivity.this.isFinishing()) {
                                return;
                            }
                            if (info.errorCode == ErrorCodes.RECORD_DELETED) {
                                onLoadError();
                            } else {
                                new ErrorMessages().showErrorToast(LegWrkDetailActivity.this, info.errorCode);
                            }
                        }
                    });
                } else {
                    // Cached results are ignored, so a pull only applies fresh network data.
                    if (info.channel == SendingChannel.NET) {// 只处理网络加载的
                        if (info.data != null) {
                            legWorkDetail = (LegWorkDetail) info.data;
                        }
						if (legWorkDetail != null && legWorkDetail.work.creator != null) {
							ownerId = legWorkDetail.work.creator.serverId;
						}
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showDetail(false);
                                refreshTitleButtons();
                            }
                        });
                    }
                }
            }
        }, true);
    }

    /**
     * Left empty, so the screen does no paging.
     */
    @Override
    public void onLoadMore() {
    }
}
