/*
 * Shows one sales-opportunity communication record with its author, text, pictures, parent
 * opportunity and a comment thread. readIntentExtras fills the ids and an optional ready-made
 * record. Each onResume runs loadData, which shows that record or asks the presenter for a cached
 * copy, then always asks the presenter for a fresh one. Presenter callbacks route to applyRecord,
 * handleSalesOppRecord, handleCustomerRecord or onDeleteResult, and the record paths end in
 * bindRecord. The author gets a share/edit/delete menu, while others can only forward the record
 * to a chat.
 */
package com.garsadex.pocket.salesopp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.comment.model.CommentTarget;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.activity.CreateComunicateActivity;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo.ComRecordLineVoFactory;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.callback.SalesOppRecordCallback;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.SalesOppRecordPresenter;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.uin.common.BaseCommentActivity;
import com.garsadex.pocket.uin.common.BaseCommentFragment;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for title-bar clicks, header long presses, presenter callbacks,
 * copy-dialog selections and comment-fragment actions.
 */
public class SalesOppRecordDetailActivity extends BaseCommentActivity implements View.OnClickListener, View.OnLongClickListener,
		SalesOppRecordCallback, MoaSelectDialog.OnItemSelectListener, BaseCommentFragment.CommentActionListener {

	/**
	 * Created lazily on the first long press and reused afterwards.
	 */
	protected MoaSelectDialog copyDialog;

	protected String customerName;
	/**
	 * Stays 0 unless the intent supplies it, and is overwritten by every record the presenter
	 * returns.
	 */
	protected long customerServerId;

	protected String salesOppName;
	protected long salesOppServerId;

	/**
	 * Server id of the record. A parcelable record passed in the intent replaces it with that
	 * record's serverId.
	 */
	protected long comrecordSid;

	/**
	 * Set true in the constructor, in onCreate and on pull-to-refresh, and cleared once
	 * handleSalesOppRecord binds a record.
	 */
	protected boolean firstLoad;

	public enum LoadMode {
		load, refresh, load_more
	}

	/**
	 * Pull-to-refresh sets this to refresh so the load handlers stop the comment list's refresh
	 * spinner. loadData sets it back to load.
	 */
	protected LoadMode loadMode;

	protected ImageWorker imageWorker;

	/**
	 * Posts the delayed no-network feedback in onPullRefresh.
	 */
	protected Handler handler;

	/**
	 * Built once. Its listener keeps the isSales value from the first showMorePopup call.
	 */
	protected StringListPopup popupMenu;

	/**
	 * Record currently on screen. While it is null, sharing, copying, editing and deleting do
	 * nothing.
	 */
	protected ComRecordLineVo recordVo;

	protected boolean showKeyboard;

	/**
	 * Compared with the record creator's serverId to choose between the share action and the
	 * author's menu.
	 */
	protected long currentUserId;

	// views
	protected ImageView headerImage;
	protected TextView userNameText;
	protected TextView subText;

	protected TextView contentText;
	protected TextView parentInfoText;

	protected RelativeLayout headerInfoLayout;

	protected FlexiblePictureLayout photoLayout;

	protected View contentView;

	protected TitleBar titleBar;

	protected SalesOppRecordPresenter presenter;

	public SalesOppRecordDetailActivity() {
		loadMode = LoadMode.load;
		customerServerId = 0;
		salesOppServerId = 0;
		firstLoad = true;
		handler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fetcher of this ImageWorker2 loads both the avatar and the record photos.
		ImageWorker2 iw = new ImageWorker2(this);
		iw.setLoadingImageForActivity(this);
		imageWorker = iw.imageFetcher;

		currentUserId = ApplicationUtils.getServerId();

		presenter = new SalesOppRecordPresenter(this);

		firstLoad = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the record is fetched again whenever the screen comes back
		// into view.
		loadData();
	}

	@Override
	protected View createContentView() {

		contentView = LayoutInflater.from(this).inflate(R.layout.activity_sales_opp_record_details_layout, null, false);

		// The header background is forced white only when the inflated layout contains that view.
		if (contentView.findViewById(R.id.rl_header_info) != null) {
			contentView.findViewById(R.id.rl_header_info).setBackgroundColor(Color.WHITE);
		}

		return contentView;
	}

	@Override
	protected long getCommentAnchorId() {
		return 0;
	}

	@Override
	public String getCommentKey() {
		return null;
	}

	@Override
	protected void readIntentExtras(Intent intent) {
		// Missing long extras default to 0. A parcelable record takes precedence over the
		// comrecordSid extra.
		if (intent != null) {

			customerServerId = intent.getLongExtra("customerServerId", 0);
			salesOppServerId = intent.getLongExtra("salesOppServerId", 0);

			customerName = intent.getStringExtra("customerName");
			salesOppName = intent.getStringExtra("salesOppName");

			comrecordSid = intent.getLongExtra("comrecordSid", 0);

			recordVo = intent.getParcelableExtra("comrecord");

			showKeyboard = intent.getBooleanExtra("extra_show_keyboard", false);

			if (recordVo != null) {
				comrecordSid = recordVo.serverId;
			}
		}
	}

	protected void setupTitleBar() {

		// The back button goes on the left and a menu icon on the right. Passing this as the
		// listener routes both clicks to onClick.
		titleBar = TitleBar.create(this, this, this, this, R.string.salesopp_comunicate_record_detail, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink);

		// 隐藏不能点击的菜单项
		if (recordVo == null) {
			// The right item stays hidden until a record is bound; updateTitleButtons then shows
			// it again.
			titleBar.hideAllRightItems();
		}
	}

	@Override
	protected void initFragment() {

		setupTitleBar();
		super.initFragment();

		headerImage = (ImageView) findViewById(R.id.img_head);
		userNameText = (TextView) findViewById(R.id.txt_user_name);
		subText = (TextView) findViewById(R.id.txt_sub_text);
		contentText = (TextView) findViewById(R.id.txt_content);
		parentInfoText = (TextView) findViewById(R.id.txt_parent_info);

		headerInfoLayout = (RelativeLayout) findViewById(R.id.rl_header_info);

		photoLayout = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);

		// Comment
		commentFragment.setTopPadding(getResources().getDimensionPixelSize(R.dimen.public_form_margin));
		commentFragment.setReplyModule(Reply.ReplyModule.SALE_COMRECORD);
		commentFragment.setShowKeyboard(showKeyboard);
		setEmptyTip(R.string.error_salesopp_recored_recode_not_del);

		// Retry action: shows a loading indicator and fetches the record again.
		setLeftItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading("");
				presenter.refreshRecord(customerServerId, salesOppServerId, comrecordSid);
			}
		});

		// At this point salesOppName comes only from the intent, so it may be null until a fetch
		// succeeds.
		bindHeaderInfo();
		bindActions();
	}

	protected void bindHeaderInfo() {
		parentInfoText.setText(salesOppName);
		parentInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_money, 0, 0, 0);
		parentInfoText.setOnClickListener(this);
	}

	protected void bindActions() {
		parentInfoText.setOnClickListener(this);
		// A long press on the header opens the copy dialog. Enabling refresh lets pull-to-refresh
		// reach onPullRefresh.
		headerInfoLayout.setOnLongClickListener(this);

		commentFragment.setRefreshEnabled(true);
		commentFragment.setCommentActionListener(this);
	}

	/**
	 * The author sees the menu icon and everyone else sees the forward icon. This matches the
	 * branch in onClick, where a missing contact also means forward.
	 */
	private void updateTitleButtons() {
		if (recordVo != null && recordVo.contact != null) {
			titleBar.setRightItemResource(
					0,
					recordVo.contact.serverId == currentUserId ? R.drawable.menu_shrink
							: R.drawable.forward);
		} else {
			titleBar.setRightItemResource(0,
					R.drawable.forward);
		}
		titleBar.showRightItem(0);

	}

	/**
	 * Shows local data first, then always requests a server refresh; both results arrive through
	 * the presenter callbacks.
	 */
	protected void loadData() {
		if (recordVo != null) {
			bindRecord(recordVo, true);
		} else {
			presenter.loadCachedRecord(customerServerId, salesOppServerId, comrecordSid);
		}
		loadMode = LoadMode.load;
		presenter.refreshRecord(customerServerId, salesOppServerId, comrecordSid);
	}

	/**
	 * Replaces recordVo even when vo is null. In that case the views are left as they are, and
	 * only the header is rebound.
	 */
	protected void bindRecord(ComRecordLineVo vo, boolean forInit) {
		recordVo = vo;

		if (recordVo != null) {

			updateTitleButtons();

			// When applyDeletedState returns false, the avatar and name are bound here and both
			// open the creator's person detail.
			if (!ContactViewUtils.applyDeletedState(headerImage, userNameText, imageCache, vo.contact,
					vo.creatorId)) {

				final Contact contact = vo.contact;
				PictureInfo pi = PictureInfo.newContactSmall(contact.thumbLabel);
				imageWorker.displayImage(pi, contact.name, headerImage);
				userNameText.setText(contact.getName());

				View.OnClickListener gotoPersonDetail = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppRouter.PersonDetailIntents.startPersonDetail(
								userNameText.getContext(), contact, false);
					}
				};
				userNameText.setOnClickListener(gotoPersonDetail);
				headerImage.setOnClickListener(gotoPersonDetail);
			}

			contentText.setText(vo.content);

			String createTime = TimeUtils.formatTime(vo.createdTime);
			subText.setText(createTime);

			this.bindPictures(vo);

			// Marks the comment thread ready and passes it the reply count, the author id and the
			// record id.
			commentFragment.setDataReady(true);
			commentFragment.setCommentCount(vo.replyCount);

			if (vo.contact != null) {
				// 设置所有者
				commentFragment.setCreatorId(vo.contact.serverId);
			}

			commentFragment.setSubjectServerId(vo.serverId);

			// The owner id stays 0 when the record has no contact.
			long ownerId = 0;
			if (vo.contact != null) {
				ownerId = vo.contact.serverId;
			}
			// Hands the related ids, target type, record id and owner to the base comment logic.
			sendComment(vo.relatedIds, CommentTarget.COM_RECORD, vo.serverId, ownerId);

		}

		// Resets the parent line to salesOppName with its icon and click. Callers that want a
		// different parent text must set it after this call.
		bindHeaderInfo();
	}

	private void bindPictures(final ComRecordLineVo vo) {
		List<ImJsonParser.ImPictureOrFile> pics = vo.pictures;
		// Clearing first keeps repeated binds from duplicating photos.
		photoLayout.removeAll();
		if (pics == null || pics.size() == 0) {
			photoLayout.setVisibility(View.GONE);
		} else {
			photoLayout.setVisibility(View.VISIBLE);
			photoLayout.setImageWorker(imageWorker);
			final ArrayList<String> pictureStrings = new ArrayList<String>();
			for (ImJsonParser.ImPictureOrFile pic : pics) {
				pictureStrings.add(pic.toString());
				photoLayout.add(pic);
			}
			// A single picture is shown at free size, while several share the grid layout.
			photoLayout.setImageSizeFree(pics.size() == 1);

			// A tap opens the image viewer over every picture's string form, starting at the
			// tapped index.
			photoLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
				@Override
				public void onClick(int index, String fileKey, List<String> fileKeys) {
					AppRouter.MiscIntents.startImageShow(photoLayout.getContext(),
							pictureStrings, true, index);

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.view_title_right:
				if (recordVo != null) {
					// If there is no known author, or the viewer is not the author, the record is
					// shared directly. The author gets the share/edit/delete popup instead.
					if (recordVo.contact == null || currentUserId != recordVo.contact.serverId) {
						shareRecordToChat(recordVo);
					} else {
						showMorePopup(v, true);
					}

				}
				break;
			case R.id.txt_parent_info:
				AppRouter.SalesOppIntents.startSalesOppDetail(this, salesOppServerId, 1, true);
				break;

			default:
				break;
		}
	}

	protected void showMorePopup(final View anchorView,final boolean isSales) {
		if (popupMenu == null) {
			popupMenu = new StringListPopup(this, R.array.wrkreport_transfer_delete);
			popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

				@Override
				public void onItemSelected(int pos, String itemTitle) {
					// Position 0 shares, 1 opens the editor and 2 asks to delete. The menu is
					// dismissed after any choice.
					switch (pos) {
						case 0:
							shareRecordToChat(recordVo);
							break;
						case 1:
							if (recordVo != null) {
								// isSales picks the editor class. Both editors receive recordId
								// under key_edit.
								if (isSales) {
									Intent intent = new Intent(SalesOppRecordDetailActivity.this, SalesOppRecordEditActivity.class);
									intent.putExtra("key_edit", recordVo.recordId);
									intent.putExtra("key_is_sales", isSales);
									startActivity(intent);
								} else {
									Intent intent = new Intent(SalesOppRecordDetailActivity.this, CreateComunicateActivity.class);
									intent.putExtra("key_edit", recordVo.recordId);
									intent.putExtra("key_is_sales", isSales);
									startActivity(intent);
								}
								// The detail screen closes after launching the editor.
								ActivityUtils.finishWithAnimation(SalesOppRecordDetailActivity.this);
							}
							break;
						case 2:
							confirmDelete();
							break;

						default:
							break;
					}
					popupMenu.dismiss();
				}
			});
		}

		popupMenu.showDropDownAt(anchorView);
	}

	/**
	 * Deletes only after the positive button is pressed and a record is bound; the result comes
	 * back through onDeleteResult.
	 */
	protected void confirmDelete() {
		MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(SalesOppRecordDetailActivity.this);
		builder.setMessage(getString(R.string.sure_to_delete_comrecord))
				.setPositiveText(getString(R.string.yes))
				.setNegativeText(getString(R.string.no))
				.setPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (recordVo != null) {
							showProgress(R.string.deleting_wait);
							presenter.deleteRecord(customerServerId, recordVo.serverId);
						}
					}
				});
		builder.show();
	}

	/**
	 * Builds a JSON payload with communicationSid, content and type salesChance, wraps it as a
	 * single COM_RECORD chat message and opens the forwarding chat flow.
	 */
	public void shareRecordToChat(ComRecordLineVo sourceVO) {
		if (userNameText != null && sourceVO != null && userNameText.getContext() != null) {
			JsonObject json = new JsonObject();
			json.addProperty("communicationSid", sourceVO.serverId);
			String time = "";
			// When createdTime is 0, time stays empty and the content ends in "()".
			if (sourceVO.createdTime > 0) {
				Date date = new Date(sourceVO.createdTime);
				time = TimeUtils.formatDateTime(date);
			}
			String content = getString(R.string.comrecord_salesopp);
			if (sourceVO.contact != null) {
				// The creator's name is prefixed to the label, so name A with label L and time T
				// gives "AL(T)".
				content = sourceVO.contact.getName() + content;
			}
			content += "(" + time + ")";
			json.addProperty("content", content);
			json.addProperty("type", "salesChance");
			String contentStr = json.toString();

			IMBaseChatMessage imMessage = ImMessageBuilder.buildTypedMessage(contentStr, IMContentType.COM_RECORD);

			ArrayList<IMBaseChatMessage> imMessages = new ArrayList<IMBaseChatMessage>();
			imMessages.add(imMessage);

			AppRouter.ChatIntents.startTransformChat(this.userNameText.getContext(), imMessages);
		}

	}

	private void showCopyDialog() {
		if (copyDialog == null) {
			copyDialog = new MoaSelectDialog(this, R.string.operation, new int[] { R.string.copy }, this);
		}
		copyDialog.show();
	}

	@Override
	public boolean onLongClick(View v) {
		if (recordVo != null) {
			showCopyDialog();
		}
		// The long click is reported as not consumed.
		return false;
	}

	@Override
	public void onPullRefresh() {
		// When offline, the spinner is stopped and a toast is shown after 500 ms, with no request
		// made.
		if (!NetChangeReciver.isNetworkAvailable()) {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					commentFragment.finishRefresh();
					showToastById(R.string.error_no_net);
				}
			}, 500L);

		} else {
			firstLoad = true;
			loadMode = LoadMode.refresh;
			presenter.refreshRecord(customerServerId, salesOppServerId, comrecordSid);
		}
	}

	@Override
	public void onEmptyAction() {

	}

	@Override
	public BaseCommentActivity getCommentActivity() {
		return this;
	}

	@Override
	public void onRecordReceived(ComRecord object) {
		applyRecord(object);
	}

	@Override
	public void onCustomerRecordLoaded(ComRecord object, Customer customer, int errorCode) {
		handleCustomerRecord(object, customer, errorCode);
	}

	@Override
	public void onSalesOppRecordLoaded(ComRecord object, SalesOpp opp, int errorCode) {
		handleSalesOppRecord(object, opp, errorCode);
	}

	@Override
	public void onDeleteResult(int result, boolean hasError) {
		// Ends the loading state first. On error, a toast is shown for the result code; on
		// success, the screen closes.
		onRefresh();
		if (hasError) {
			ErrorMessages errorMessages = new ErrorMessages();
			errorMessages.showErrorToast(SalesOppRecordDetailActivity.this, result);
		} else {
			finish();
		}
	}

	/**
	 * Takes the customer and opportunity ids from the record, so later refreshes and deletes use
	 * them.
	 */
	public void applyRecord(ComRecord record) {
		if (record != null) {
			customerServerId = record.customerServerId;
			salesOppServerId = record.salesOppServerId;

			ComRecordLineVo vo = ComRecordLineVoFactory.fromRecord(record);

			// 本地查找创建人
			if (vo.contact == null) {
				// A failed local lookup is only printed, and the contact stays null.
				try {
					vo.contact = ContactDaoImpl.INSTANCE.getContact(vo.creatorId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			bindRecord(vo, true);
		}
	}

	public void handleSalesOppRecord(ComRecord record, SalesOpp opp, int errorCode) {

		onRefresh();

		if (loadMode == LoadMode.refresh) {
			commentFragment.finishRefresh();
		}

		// With no record: offline shows a toast, and SALES_OPP_RECORD_GONE shows the error view
		// and hides the menu. Any other error code only ends the loading state.
		if (record == null) {
			if (!NetChangeReciver.isNetworkAvailable()) {
				showToastById(R.string.network_is_not_currently_available);
			} else {
				if (errorCode == ErrorCodes.SALES_OPP_RECORD_GONE) {
					setEmptyTip(R.string.error_salesopp_recored_recode_not_del);
					showErrorView();
					titleBar.hideAllRightItems();
				}
			}

		} else {
			customerServerId = record.customerServerId;
			salesOppServerId = record.salesOppServerId;

			// This runs before the opportunity check because bindRecord resets the parent line,
			// which the branch below then overrides.
			bindRecord(ComRecordLineVoFactory.fromRecord(record), false);

			// A missing or deleted opportunity shows a label with no icon and no click target.
			if (opp == null || opp.isDelete() == IsDelete.YES) {
				parentInfoText.setText(R.string.sales_opp_has_delete);
				parentInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				parentInfoText.setOnClickListener(null);
			} else {
				// Storing the fresh name keeps it for later bindHeaderInfo calls.
				salesOppName = opp.content;

				parentInfoText.setText(opp.content);
				parentInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_money, 0, 0, 0);
			}

			if (firstLoad) {
				firstLoad = false;
			}
		}
	}

	/**
	 * Only ends the loading and refresh indicators; the customer record is not bound.
	 */
	public void handleCustomerRecord(ComRecord record, Customer customer, int errorCode) {
		onRefresh();
		if (loadMode == LoadMode.refresh) {
			commentFragment.finishRefresh();
		}
	}

	@Override
	public void onItemSelected(int position, String dialogTitle) {
		// Copy is the dialog's only item, at position 0.
		switch (position) {
			case 0:
				copyRecordContent();
				break;

			default:
				break;
		}
	}

	private void copyRecordContent() {
		// The copy dialog opens only while recordVo is set.
		ClipboardUtils.copy((CharSequence) recordVo.content);
	}
}
