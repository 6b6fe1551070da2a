/*
 * Shows one roster contact's details and lets the user call, text or email them, open a chat, view
 * the avatar or visiting card, add or remove them as a favourite, resend an activation notice, and
 * edit or delete them. The inner PersonDataController reads the launch intent into the shared
 * contact field, binds the views and builds the title bar. loadContact then refreshes that contact
 * from the store or server, and ContactResultHandler rebuilds the screen from the result. Later
 * edits, new intents and favourite changes replace the contact or the favourite state and re-run
 * the controller's loadData and setupListeners.
 */
package com.garsadex.pocket.roster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.BaseActivityController;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.net.CollectionRecentlyManager;
import com.garsadex.pocket.roster.net.ContactListRequest;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.CollectionRecentlyDataType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.OperationType;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in the outer fields, which the controller, the result handler and the network
 * callbacks all read and replace, so the contact field may be swapped by a refresh, an edit result
 * or a new intent at any time.
 */
public class PersonDetailActivity extends BaseFragmentActivity {
	/** 包含联系人信息的Bundle的key */
	public static final String KEY_CONTANCT = "contact";
	/**
	 * Intent extra holding a bare server id; the controller uses it only when no parcelled contact
	 * is supplied.
	 */
	public static final String KEY_CONTANCTID = "contactId";
	/**
	 * Extra naming where the screen was opened from; compared against SRC_REDENTLY when a refresh
	 * fails.
	 */
	public static final String SRC_EXTRA = "from";
	public static final String SRC_REDENTLY = "recently";
	private static final String EXTRA_HIDE_TAKE_IM = "hide_take_im";

	/**
	 * Current contact; null means the screen cannot act, and IsDelete.YES makes every action a
	 * no-op through isContactUnavailable.
	 */
	private Contact contact;
	private String fromSource3;// 页面来源
	private ImageView avatarView, sexView, collectButton, expandedImage;
	private TextImageNormalForm personalCardView;
	private TextView nameText, departmentText, unactiveText;
	private TextView errorInfoText;
	private View takeImView;
	private LinearLayout unactiveLayout, phoneLayout, msgLayout, emailLayout, collectLayout;
	private TitleBar titleBar;

	private ImageWorker imageLoader;
	/**
	 * Mirrors the collect button's tag and decides whether a tap adds or removes the favourite.
	 */
	private boolean collected = false;
	private CollectionRecentlyManager contactStore;
	/**
	 * pendingCollection is the entry just sent for adding; recentlyCollection is the entry a
	 * removal will use, taken from the store or copied from pendingCollection.
	 */
	private CollectionRecently pendingCollection, recentlyCollection;
	private PersonDataController dataController;
	/**
	 * Set once an activation notice was sent or reported as already sent, so a later loadData
	 * leaves the activation button disabled.
	 */
	private boolean notified = false;
	private View limitSeeView;

	/**
	 * When true, the chat entry stays hidden even for an ordinary active contact.
	 */
	private boolean hideTakeIm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_persondetail);

		// The image loader must exist before setupListeners calls loadAvatar.
		initImageLoader();

		this.contactStore = new CollectionRecentlyManager(this);
		// The controller is created before loadContact because loadContact returns at once while
		// contact is still null.
		this.dataController = new PersonDataController(this);
		expandedImage = (ImageView) findViewById(R.id.expanded_image);
		loadContact();
		// If the check reports limited viewing, the chat entry is swapped for the limit-see view;
		// both views are looked up in loadData.
		checkLimitSee();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void initImageLoader() {
		this.imageLoader = new ImageWorker2(this).getImageFetcher();
	}

	public void loadAvatar() {
		// Builds a small contact picture from thumbLabel, passing the name as well for the avatar
		// view.
		PictureInfo sourcePic = PictureInfo.newContactSmall(contact.thumbLabel);
		this.imageLoader.displayImage(sourcePic, contact.name, avatarView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean badd = false;
		// While the expanded image is visible, Back is routed to that image's click handler and
		// the key is consumed instead of leaving the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && expandedImage.getVisibility() == View.VISIBLE) {
			expandedImage.performClick();
			badd = true;
		} else {
			badd = super.onKeyDown(keyCode, event);
		}
		return badd;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 保存通话记录
	public void recordPhoneCall(final String phoneNumber) {
		// Runs the database work off the UI thread; failures are only logged.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Stores the dialled number as a successful message in the chat with this contact.
				IMUserChatMessage imMsg = ImMessageBuilder.sendUserMessage(contact, phoneNumber);
				imMsg.sendStatus = SendStatus.SUCCESS;
				imMsg.setContent(phoneNumber);
				try {
					List<IMUserChatMessage> list = new IMUserMessageDaoImpl().queryMessagesBefore(
							contact.serverId, 0, 1);
					// Copies orderBy from the message returned by queryMessagesBefore, or uses 0
					// when the contact has no messages yet.
					imMsg.orderBy = CollectionUtils.isNotEmpty(list) ? list.get(0).orderBy : 0;
					long rows = IMUserMessageDaoImpl.INSTANCE.insertMessage(imMsg);
					// A row count of zero or less counts as a failed insert.
					if (rows <= 0) {
						Log.e("PersonDetailActivity", "IMUserChatMessage save error!");
					} else {
						Log.i("PersonDetailActivity", "save phone call succeed!");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();

	}

	private void openVisitingCard() {
		Intent intent = new Intent(this, VisitingCardActivity.class);
		intent.putExtra(KEY_CONTANCT, contact);
		startActivity(intent);
	}

	private void resendNotify() {
		// The progress dialog is dismissed only inside the UI runnable, so it stays up if the
		// activity is finishing when the reply arrives.
		showProgressDialogById("", R.string.send_now);
		ContactNet.sendActivateNotify(contact.serverId, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							if (info.error) {
								// A notice that was already sent is treated as success: a toast
								// shows the name, and the button is disabled the same way as on a
								// fresh send.
								if (info.errorCode == ErrorCodes.ALREADY_SENT) {
									showCenterToast(contact.name
											+ getResources().getString(R.string.error_resend));
									notified = true;
									unactiveText.setText(R.string.notified);
									unactiveLayout.setEnabled(false);
									findViewById(R.id.linear_take_unactive).setBackgroundResource(
											R.drawable.shape_public_btn_fill_disable);
								} else {
									// Any other error code is turned into a message by
									// ErrorMessages.
									showCenterToast(new ErrorMessages().resolveErrorString(
											PersonDetailActivity.this, info.errorCode));
								}
							} else {
								// After a send, notified stays true, so loadData will not
								// re-enable the button.
								notified = true;
								unactiveText.setText(R.string.notified);
								unactiveLayout.setEnabled(false);
								findViewById(R.id.linear_take_unactive).setBackgroundResource(
										R.drawable.shape_public_btn_fill_disable);
							}
						}
					});
				}
			}
		});
	}

	// 处理电话、短信、邮箱操作
	private void handleContactAction(final int type) {
		// Deleted or missing contacts ignore the phone, SMS and email rows.
		if (isContactUnavailable()) {
			return;
		}

		Contact.ContactBlob cb = this.contact.getContactBlob();
		if (cb == null) {
			return;
		}
		// type comes from the tags set in loadData: 1 for the phone row, 2 for the SMS row, 3 for
		// the email row.
		switch (type) {
		case 1:
			// 电话
			if (cb.phoneTypeList != null) {
				List<String> phoneList = new ArrayList<String>();
				// Blank entries are skipped and the rest are trimmed; if none remain, no dialog
				// opens.
				for (int i = 0; i < cb.phoneTypeList.size(); i++) {
					if (!TextUtils.isEmpty(cb.phoneTypeList.get(i).value)) {
						phoneList.add(cb.phoneTypeList.get(i).value.trim());
					}
				}

				if (phoneList.size() > 0) {
					MoaSelectDialog dialog = new MoaSelectDialog(PersonDetailActivity.this,
							R.string.telephone_call, phoneList, new MoaSelectDialog.OnItemSelectListener() {
								@Override
								public void onItemSelected(int position, String id) {
									// 拨打电话
									IntentUtils.dialPhone(PersonDetailActivity.this, id, false);
									PersonDetailActivity.this.saveRecentlyOperation(
											OperationType.PHONE, id);
									recordPhoneCall(id);
								}
							});
					dialog.setCancelable(true);
					dialog.showDialog();

				}
			}
			break;
		case 2:
			// 短信
			if (cb.phoneTypeList != null) {
				List<String> smsList = new ArrayList<String>();
				for (int i = 0; i < cb.phoneTypeList.size(); i++) {
					if (!TextUtils.isEmpty(cb.phoneTypeList.get(i).value)) {
						smsList.add(cb.phoneTypeList.get(i).value.trim());
					}
				}

				if (smsList.size() > 0) {
					MoaSelectDialog dialog = new MoaSelectDialog(PersonDetailActivity.this,
							R.string.send_msg, smsList, new MoaSelectDialog.OnItemSelectListener() {
								@Override
								public void onItemSelected(int position, String id) {
									// 短信
									IntentUtils.sendSms(PersonDetailActivity.this, id);
									PersonDetailActivity.this.saveRecentlyOperation(
											OperationType.MESSAGE, id);
								}
							});
					dialog.setCancelable(true);
					dialog.showDialog();

				}
			}
			break;
		case 3:
			// 邮箱
			if (cb.emailTypeList != null) {
				List<String> emailList = new ArrayList<String>();
				for (int i = 0; i < cb.emailTypeList.size(); i++) {
					if (!TextUtils.isEmpty(cb.emailTypeList.get(i).value)) {
						emailList.add(cb.emailTypeList.get(i).value.trim());
					}
				}

				if (emailList.size() > 0) {
					MoaSelectDialog dialog = new MoaSelectDialog(PersonDetailActivity.this,
							R.string.send_mail, emailList, new MoaSelectDialog.OnItemSelectListener() {
								@Override
								public void onItemSelected(int position, String id) {
									// 邮箱
									IntentUtils.sendEmail(PersonDetailActivity.this, id);
									PersonDetailActivity.this.saveRecentlyOperation(
											OperationType.EMAIL, id);
								}
							});
					dialog.setCancelable(true);
					dialog.showDialog();

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null == intent) {
			return;
		}
		// Only intents flagged with extra_set_leave are handled; any other new intent leaves the
		// screen as it is.
		if (intent.getBooleanExtra("extra_set_leave", false) == true) {
			Contact newContact = intent.getParcelableExtra(KEY_CONTANCT);
			if (newContact != null) {
				this.contact = newContact;
				// 重新加载数据
				dataController.loadData();
				// Only loadData and setupListeners run here, so the collect state and the error
				// text are not recomputed.
				dataController.setupListeners(PersonDetailActivity.this);
			} else {
				// A flagged intent that carries no contact closes the screen with RESULT_OK.
				finishWithResult();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the current contact untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request 12 is the one used to start EditContactActivity in onClick.
		if (requestCode == 12 && data != null) {
			// 编辑联系人返回，重新加载编辑后的联系人信息
			Contact newContact = data.getParcelableExtra(KEY_CONTANCT);
			if (newContact != null) {
				this.contact = newContact;
				// 重新加载数据
				dataController.loadData();
				dataController.setupListeners(PersonDetailActivity.this);
				// 同步联系人
				syncContact(newContact.serverId);
			} else {
				// An edit that returns no contact closes the screen.
				finishWithResult();
			}
		}
	}

	/**
	 * Reads the contact from the local store; returns null if the contact is not stored or if the
	 * query throws SQLException.
	 */
	public Contact findContact(long serverId) {
		Contact contact = null;
		try {
			contact = contactStore.getContact(serverId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Admin contacts count as collected without a lookup. For all other contacts, the stored entry
	 * found here is kept in recentlyCollection for a later removal.
	 */
	private boolean isCollected() {
		boolean result = true;
		if (contact.pidType != PidType.ADMIN) {
			recentlyCollection = contactStore.getCollectionRecently(contact.serverId);
			if (recentlyCollection == null) {
				result = false;
			}
		}
		return result;
	}

	// 保存最近联系人
	private void saveRecentlyOperation(OperationType opType, String phoneNum) {
		// Records a recent-contact entry locally, with the phone number or email address as the
		// operation info (empty for chats).
		CollectionRecently rec = new CollectionRecently();
		rec.setType(CollectionRecentlyDataType.RECENTLY);
		rec.setContact(contact);
		rec.setOperationInfo(phoneNum);
		rec.setOperationType(opType);
		contactStore.addCollectionRecentlyLocal(rec);
	}

	// 添加或移除收藏
	public void addCollection() {
		pendingCollection = new CollectionRecently();
		pendingCollection.type = CollectionRecentlyDataType.COLLECTION;
		pendingCollection.contact = contact;
		pendingCollection.setSpell(contact.getSpell());
		// The button switches to the collected state at once, before the store reports back; type
		// 2 makes the handler broadcast the change.
		contactStore.addCollectionRecently(pendingCollection, new ContactResultHandler(2));
		// Type 2 also copies pendingCollection into recentlyCollection so that an immediate
		// removal has an entry to pass.
		updateCollectState(2);
	}

	public void removeCollection() {
		// Admin contacts cannot be removed, matching isCollected, which always treats them as
		// collected.
		if (contact.pidType != PidType.ADMIN) {
			contactStore.removeCollectionRecently(recentlyCollection, new ContactResultHandler(1));
			updateCollectState(1);
		}
	}

	/**
	 * Type 1 shows the not-collected state and type 2 the collected state; any other value does
	 * nothing.
	 */
	private void updateCollectState(int type) {
		switch (type) {
		case 1:
			collectButton.setImageResource(R.drawable.button_collect_user);
			collectButton.setTag("false");
			this.collected = false;
			break;
		case 2:
			collectButton.setImageResource(R.drawable.button_collect_user_ok);
			this.collected = true;
			collectButton.setTag("true");
			recentlyCollection = pendingCollection;
			break;
		}
	}

	/**
	 * Kept so that repeated taps do not stack delete confirmations.
	 */
	private Dialog deleteDialog;

	private void confirmDelete() {
		// A new dialog is built only when none exists or the previous one has been dismissed.
		if (deleteDialog == null || !deleteDialog.isShowing()) {
			String name = "";
			// A missing contact or name gives an empty name in the message instead of failing.
			if (contact != null && contact.name != null)
				name = contact.name;
			deleteDialog = new AlertDialog.Builder(PersonDetailActivity.this)
					.setMessage(getString(R.string.del_person_msg, name))
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteContact();
						}

					}).create();
			deleteDialog.show();
		}
	}

	/**
	 * Refreshes the contact after the screen's views are set up. Deleted contacts are fetched from
	 * the server directly, and all others go through the collection store with a type-0 handler.
	 */
	public void loadContact() {
		if (contact == null) {
			return;
		}

		if (contact.isDelete == IsDelete.YES) {
			ContactListRequest request = new ContactListRequest();
			List<IdVersion> updateVersionList = new ArrayList<IdVersion>();
			IdVersion idAndVersion = new IdVersion();
			idAndVersion.serverId = contact.serverId;
			// Version 0 with a single server id asks the server for this one contact.
			idAndVersion.version = 0;
			updateVersionList.add(idAndVersion);
			request.idVersions = updateVersionList;
			ContactNet.fetchContactList(request, new Callback() {

				@Override
				public <T> void deliver(CallbackInfo<T> result) {
					if (!result.error) {
						List<T> dataList = result.dataList;
						if (dataList != null) {
							// Only a reply with exactly one contact is used, and only if that
							// contact has no leave time.
							if (dataList.size() == 1) {
								@SuppressWarnings("unchecked")
								Contact tmpContact = (Contact) dataList.get(0);
								if (tmpContact != null && tmpContact.leaveTime == 0) {
									Contact localTmp = ContactService
											.getContact(tmpContact.serverId);
									// The server copy overwrites the local row only if a local row
									// exists and the server version is positive; it reuses the
									// local id so the update targets that row.
									if (localTmp != null && tmpContact.version > 0) {
										tmpContact.id = localTmp.id;
										try {
											new ContactDaoImpl().updateExisting(tmpContact);
										} catch (SQLException e) {
											e.printStackTrace();
											AppLogger.logException("PersonDetailActivity", e);
										}
									}
								}
							}
						}
					}
				}
			});
		} else {
			// 刷新本地联系人信息及更新最近联系人信息
			contactStore.refreshContact(contact.serverId, new ContactResultHandler(0));
		}
	}

	// 结果处理接口
	@SuppressLint("HandlerLeak")
	private class ContactResultHandler extends CallbackWithType {

		/**
		 * Each construction site passes a type: 0 for the contact refresh, 1 for a favourite
		 * removal, 2 for a favourite addition. onResult switches on it.
		 */
		public ContactResultHandler(int type) {
			super(type);
		}

		@Override
		public void onResult(int type, CallbackInfo<?> cbInfo) {
			// Results that arrive after the screen closes are dropped.
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}

			switch (type) {
			case 0:
				if (cbInfo.error) {
					// 错误返回
					if (SRC_REDENTLY.equals(fromSource3)) {
						// 从最近联系人进来，删除相应的最近联系人信息
						long serverId = contact.serverId;
						try {
							CollectionStoreImpl.RecentlyDao.deleteByServerId(serverId);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						Toast.makeText(PersonDetailActivity.this,
								getString(R.string.user_not_exist), Toast.LENGTH_SHORT).show();
					} else {// 其他来源根据错误码从本地数据库查询
						// Other sources fall back to the local copy only for these error codes,
						// and only while the current contact has no name, which is the case for a
						// placeholder built from a bare id.
						if (((cbInfo.errorCode >= 2 && cbInfo.errorCode <= 4) || cbInfo.errorCode == 9)
								&& contact != null && TextUtils.isEmpty(contact.name)) {
							Contact tmpContact = findContact(contact.serverId);
							if (tmpContact != null) {
								contact = tmpContact;
								if (!isFinishing()) {
									dataController.loadData();
									dataController.onPostInit();
									dataController.setupViews(PersonDetailActivity.this);
									dataController.setupListeners(PersonDetailActivity.this);
									dataController.setupData(PersonDetailActivity.this);

								}

							}
						}
					}
				} else {
					Contact c = (Contact) cbInfo.data;
					// A successful reply with no data keeps the current contact. If that contact
					// has no name, it is swapped for the local copy, or the handler stops before
					// rebuilding when no local copy exists.
					if (c == null) {
						if (contact != null) {
							if (TextUtils.isEmpty(contact.name)) {
								Contact tmpContact = findContact(contact.serverId);
								if (tmpContact == null) {
									return;
								}
								contact = tmpContact;
							}
						}
					} else if (c.result >= 0) {
						contact = c;
						try {
							ContactDaoImpl.INSTANCE.save(contact);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else if (c.result == ErrorCodes.CONTACT_NOT_EXIST) {
						if (!isFinishing()) {
							AppLogger.info("PersonDetailActivity", "contact not exist");
							errorInfoText.setText(R.string.persion_not_exist);
							errorInfoText.setVisibility(View.VISIBLE);
							if (contact != null)
								contact.isDelete = IsDelete.YES;
						}
					}
					// Rebuilds the whole screen in the controller's order: views and title,
					// collect listener, collect and error state, texts and visibility, then the
					// chat listener.
					if (!isFinishing()) {
						dataController.loadData();
						dataController.onPostInit();
						dataController.setupViews(PersonDetailActivity.this);
						dataController.setupListeners(PersonDetailActivity.this);
						dataController.setupData(PersonDetailActivity.this);

					}
				}
				break;
			case 1:
			case 2:
				// Both favourite results broadcast locally so that other screens can reload their
				// favourite lists; an error result broadcasts as well.
				LocalBroadcastManager.getInstance(MoaApplication.getInstance2())
						.sendBroadcast(
								new Intent(BroadcastActions.COLLECTION_CHANGE_RECEIVER));
				break;
			default:
				break;
			}
		}

	}

	private void deleteContact() {
		// Called only from the confirmation dialog's Yes button.
		showLoading(R.string.deleting);
		ContactNet.deleteContact(contact.serverId, new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> result) {
				// If the screen is closing, the callback returns before the local delete and
				// before the loading view is cleared.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				if (!result.error) {
					try {
						// The local row is removed only after the server confirms, and this
						// happens on the callback's thread, not the UI thread.
						ContactService.deleteByServerId(contact.serverId);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onRefresh();
						if (result.error) {
							Toast.makeText(PersonDetailActivity.this, R.string.delete_err,
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(PersonDetailActivity.this, R.string.succeeddelete,
									Toast.LENGTH_SHORT).show();
							// On success, the refresh service's start time is reset to now before
							// the screen closes.
							DataRefreshService.setAppStartTime(System.currentTimeMillis());
							finishWithResult();
						}
					}// end run
				});// end runUIThread
			}
		});
	}

	private void finishWithResult() {
		// Every exit path reports RESULT_OK, whatever happened on the screen.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always closes with a result.
		finishWithResult();
	};

	// 联系人为空或已被删除时不可操作
	private boolean isContactUnavailable() {
		return contact == null || contact.isDelete == IsDelete.YES;
	}

	// 刷新联系人
	private void syncContact(long serverID) {
		try {
			// Fire-and-forget refresh: the callback is empty, and any exception is logged at info
			// level.
			ContactService.refreshContact(serverID, new Callback() {

				@Override
				public <T> void deliver(CallbackInfo<T> result) {
				}
			}, true);
		} catch (Exception e) {
			AppLogger.info("PersonDetailActivity", e.toString());
		}

	}

	// 受限查看时隐藏私聊入口
	private void checkLimitSee() {
		ContactAvatarService.checkLimitSee(contact, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> result) {
				if (result.data != null && (Boolean) result.data) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							takeImView.setVisibility(View.GONE);
							limitSeeView.setVisibility(View.VISIBLE);
							limitSeeView.setClickable(true);
						}
					});

				}
			}
		});

	}

	// 各种监听类，分别负责处理联系方式、名字、性别、部门与头像，收藏与取消收藏各事件
	@SuppressLint("NewApi")
	private class PersonDataController extends BaseActivityController implements View.OnClickListener {

		public PersonDataController(Activity activity) {
			super(activity);
		}

		/**
		 * Reads the contact, the source, the hide-chat flag and a fallback id from the intent,
		 * then prefers the locally stored copy.
		 */
		@Override
		public void handleIntent(Intent intent) {
			contact = (Contact) intent.getParcelableExtra(KEY_CONTANCT);
			fromSource3 = intent.getStringExtra(SRC_EXTRA);
			hideTakeIm = intent.getBooleanExtra(EXTRA_HIDE_TAKE_IM, false);
			long contactId = intent.getLongExtra(KEY_CONTANCTID, 0);
			if (contact != null) {
				// A parcelled contact's serverId overrides the contactId extra.
				contactId = contact.serverId;
			}
			if (contactId > 0) {
				Contact hunterContact = findContact(contactId);
				if (hunterContact != null) {
					contact = hunterContact;
				} else if (contact == null) {
					contact = new Contact();
					contact.setServerId(contactId);
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void loadData() {
			// Without a contact, the controller is marked finished and no views are bound.
			if (contact == null) {
				this.finished = true;
				return;
			}

			// A reload would otherwise add a second title bar to the container.
			if (titleBar != null) {// 重新加载时先去掉上一次的标题栏
				((ViewGroup) findViewById(R.id.title_container)).removeAllViews();
			}
			// The title bar has a back button on the left and an edit text item on the right;
			// setupListeners later relabels the right item or hides it.
			titleBar = TitleBar.create(
					activity,
					this,
					(activity instanceof TitleBar.StatusBarHost) ? (TitleBar.StatusBarHost) activity : null,

					this, R.string.title_null,

					this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
					TextView.class, R.string.title_edit);
			titleBar.hideBottomLine();
			titleBar.setBackgroundColor2(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
			titleBar.setLeftTextColor(0, getResources().getColor(R.color.admin_special_color));

			// 控件初始化
			phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
			msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
			emailLayout = (LinearLayout) findViewById(R.id.email_layout);
			collectLayout = (LinearLayout) findViewById(R.id.collect_layout);
			// These tags are the action types that handleContactAction switches on.
			phoneLayout.setTag(1);
			msgLayout.setTag(2);
			emailLayout.setTag(3);
			collectButton = (ImageView) findViewById(R.id.contact_collect);

			nameText = (TextView) findViewById(R.id.txt_person_name);
			sexView = (ImageView) findViewById(R.id.imgvi_sex);
			departmentText = (TextView) findViewById(R.id.txt_person_depart);
			takeImView = findViewById(R.id.linear_take_im);
			avatarView = (ImageView) findViewById(R.id.img_user_avater);
			unactiveLayout = (LinearLayout) findViewById(R.id.linear_action_unactive);
			unactiveText = (TextView) findViewById(R.id.txt_action_unactive);
			errorInfoText = (TextView) findViewById(R.id.error_info);
			personalCardView = (TextImageNormalForm) findViewById(R.id.personal_card);
			limitSeeView = findViewById(R.id.view_limit_see);
			Contact self = MoaApplication.getInstance2().getCurrentContact();
			// The user's own card never shows the chat or activation rows.
			if (contact.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
				takeImView.setVisibility(View.GONE);
				unactiveLayout.setVisibility(View.GONE);
			} else if (contact.workStatus == WorkStatus.INIT) {
				unactiveLayout.setVisibility(View.VISIBLE);
				takeImView.setVisibility(View.GONE);
				// 判断代办是否已经发送
				if (self != null && !notified) {
					unactiveLayout.setEnabled(true);
					unactiveText.setText(R.string.unactivite_msg);
					findViewById(R.id.linear_take_unactive).setBackgroundResource(
							R.drawable.shape_public_btn_fill_red_nocorner_press);
				}
			} else if (contact.workStatus == WorkStatus.LEAVE) {
				// A contact who has left shows the activation row as a disabled status label and
				// no chat entry.
				unactiveLayout.setEnabled(false);
				unactiveText.setText(R.string.off_statued);
				findViewById(R.id.linear_take_unactive).setBackgroundResource(
						R.drawable.shape_public_btn_fill_disable);
				unactiveLayout.setVisibility(View.VISIBLE);
				takeImView.setVisibility(View.GONE);
			} else {
				unactiveLayout.setVisibility(View.GONE);
				takeImView.setVisibility(hideTakeIm ? View.GONE : View.VISIBLE);
			}
			unactiveLayout.setOnClickListener(this);
			phoneLayout.setOnClickListener(this);
			msgLayout.setOnClickListener(this);
			emailLayout.setOnClickListener(this);
			personalCardView.setOnClickListener(this);

			avatarView.setOnClickListener(this);
		}

		@Override
		public void onPostInit() {
			// The collect listener is attached separately from the other listeners in loadData,
			// and only when onPostInit is called.
			collectButton.setOnClickListener(this);
		}

		@Override
		public void setupViews(Activity activity) {
			// Sets the collected state only; it never resets the button to not-collected.
			if (isCollected()) {
				collected = true;
				collectButton.setImageResource(R.drawable.button_collect_user_ok);
				collectButton.setTag("true");
			}

			if (contact != null && contact.isDelete == IsDelete.YES) {
				AppLogger.info("PersonDetailActivity",
						"mUserData IsDelete.YES ; mUserData = " + String.valueOf(contact));
				errorInfoText.setText(R.string.persion_not_exist);
				errorInfoText.setVisibility(View.VISIBLE);
			}
			// 个人信息的样式设置
			personalCardView.setName(R.string.visiting_card_detail);
			personalCardView.showBottomDivider(true);
			personalCardView.showTopDivider(true);
		}

		@Override
		public void setupListeners(Activity activity) {
			// Despite its name, this method fills the texts, icons and row visibility from the
			// contact and decides the title's right item.
			Contact self = MoaApplication.getInstance2().getCurrentContact();
			if (contact == null) {
				errorInfoText.setText(R.string.persion_not_exist);
				errorInfoText.setVisibility(View.VISIBLE);

				titleBar.hideRightItem(0);
			} else {
				// 提供编辑写显示判断
				if (self != null
						&& contact.serverId != self.serverId
						&& (self.pidType == PidType.ADMIN || PrivilegeChecker
								.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER)
								&& contact.pidType != PidType.ADMIN)) {
					titleBar.setRightItemResource(0, R.string.edit);
					titleBar.showRightItem(0);
					// For a contact who has left and is not deleted, the right item becomes
					// Delete, and onClick routes it to confirmDelete. A null work status or a
					// deleted contact hides it.
					if (contact.workStatus == WorkStatus.LEAVE
							&& (contact.isDelete == null || contact.isDelete == IsDelete.NO)) {
						titleBar.setRightItemResource(0, R.string.delete);
					} else if (contact.workStatus == null || contact.isDelete == IsDelete.YES) {
						titleBar.hideRightItem(0);
					}
				} else {
					titleBar.hideRightItem(0);
				}

				// 性别
				if (contact != null && contact.getSex() != null) {
					if (contact.getSex() == Sex.FEMALE) {
						sexView.setImageResource(R.drawable.girl_h);
					} else if (contact.getSex() == Sex.MALE) {
						sexView.setImageResource(R.drawable.boy_h);
					} else {
						sexView.setImageResource(0);
					}
				} else {
					sexView.setImageResource(0);
				}

				loadAvatar();

				// 电话名称部门
				if (!TextUtils.isEmpty(contact.name)) {
					nameText.setText(contact.name);
					takeImView.setEnabled(true);
					personalCardView.setEnabled(true);
				} else {
					nameText.setText("");
					takeImView.setEnabled(false);
					personalCardView.setEnabled(false);
				}
				String depart = "";
				// A department of "/" is treated as none, and post and job number are appended
				// after a space. For example, department "/", post "Clerk" and employee id "7"
				// give " Clerk" followed by a space and the formatted job number.
				if (!TextUtils.isEmpty(contact.getDepartment())
						&& !contact.getDepartment().equals("/")) {
					depart = contact.getDepartment();
				}
				if (!TextUtils.isEmpty(contact.getPost())) {
					depart += " " + contact.getPost();
				}
				if (!TextUtils.isEmpty(contact.getEmployeeId())) {
					depart += " " + getString(R.string.job_number_format, contact.getEmployeeId());
				}
				departmentText.setText(depart);
				// 联系方式的显示
				Contact.ContactBlob blob = contact.getContactBlob();

				collectLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.email_line).setVisibility(View.VISIBLE);

				boolean hasPhones = false;
				boolean hasEmails = false;
				if (blob != null) {
					List<PhoneType> phoneList = contact.getContactBlob().phoneTypeList;
					if (phoneList != null && phoneList.size() > 0) {
						hasPhones = true;
					}
					if (blob.emailTypeList != null && blob.emailTypeList.size() > 0) {
						hasEmails = true;
					}
				}

				// Contacts who have left never show the email row, even if they have addresses.
				if (contact.workStatus == WorkStatus.LEAVE) {
					hasEmails = false;
				}
				// The SMS row always follows the phone row, since both use the phone list; the
				// msg_line separator is shown only when there are phones.
				if (hasPhones && hasEmails) {
					phoneLayout.setVisibility(View.VISIBLE);
					msgLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.msg_line).setVisibility(View.VISIBLE);
				} else if (hasPhones && !hasEmails) {
					phoneLayout.setVisibility(View.VISIBLE);
					msgLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.GONE);
					findViewById(R.id.msg_line).setVisibility(View.VISIBLE);
				} else if (!hasPhones && hasEmails) {
					phoneLayout.setVisibility(View.GONE);
					msgLayout.setVisibility(View.GONE);
					emailLayout.setVisibility(View.VISIBLE);
				} else if (!hasPhones && !hasEmails) {
					phoneLayout.setVisibility(View.GONE);
					msgLayout.setVisibility(View.GONE);
					emailLayout.setVisibility(View.GONE);
				}
				// The contact's hideAccount setting or the domain-wide setting hides the phone and
				// SMS rows after the checks above, but leaves the email row alone.
				if (contact.hideAccount == DomainSetting.HIDE
						|| (AppSession.getInstance().domainSetting != null && AppSession
								.getInstance().domainSetting.hideContentNumber == DomainSetting.HIDE)) {
					phoneLayout.setVisibility(View.GONE);
					msgLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void setupData(Activity activity) {
			// The chat entry responds to taps only after setupData runs.
			takeImView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.view_title_left: {
				// 处理标题左边
				finishWithResult();
			}
				break;
			// The right item edits a contact who has not left (result handled as request 12) and
			// deletes one who has, matching the label set in setupListeners.
			case R.id.view_title_right: {
				// 联系人可用时才处理点击
				if (!isContactUnavailable()) {
					if (contact.workStatus != WorkStatus.LEAVE) {
						Intent intent = new Intent();
						intent.setClass(PersonDetailActivity.this, EditContactActivity.class);
						intent.putExtra(KEY_CONTANCT, contact);
						startActivityForResult(intent, 12);
					} else {
						confirmDelete();
					}
				}
			}
				break;
			case R.id.img_user_avater: {
				// 查看用户大头像
				if (isContactUnavailable()) {
					return;
				}
				// Only contacts with a thumbLabel open the full-size image viewer; the others get
				// a toast.
				if (!TextUtils.isEmpty(contact.thumbLabel)) {
					ArrayList<String> imgList = new ArrayList<String>();
					imgList.add(contact.thumbLabel);
					IntentManager.MiscIntents.startImageShow(PersonDetailActivity.this, imgList, true,
							PictureInfo.Type.CONTACT.name(), 0);

					ActivityUtils.applyTransition(PersonDetailActivity.this);

				} else {
					Toast.makeText(PersonDetailActivity.this, R.string.user_have_not_photo, Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case R.id.phone_layout:
			case R.id.msg_layout:
			case R.id.email_layout: {
				// 联系方式
				// 联系人可用时才处理点击
				if (contact == null || isContactUnavailable()) {
					return;
				}
				Object tag = v.getTag();
				// The row's Integer tag picks the action, so a row without a tag does nothing.
				if (tag != null && tag instanceof Integer) {
					handleContactAction((Integer) tag);
				}

			}
				break;
			case R.id.contact_collect: {
				if (!isContactUnavailable()) {
					// collected decides the direction, so a tap toggles between addCollection and
					// removeCollection.
					if (collected) {
						removeCollection();
					} else {
						addCollection();
					}
				}
			}
				break;
			case R.id.personal_card: {
				if (!isContactUnavailable()) {
					openVisitingCard();
				}
				break;
			}
			case R.id.linear_take_im: {
				if (!isContactUnavailable()) {
					// Chatting with oneself is refused by comparing with the current user's
					// contact. Other chats open with CLEAR_TOP and record an IM recent entry.
					if (!contact.equals(MoaApplication.getInstance2().getCurrentContact())) {
						new ChatNavigator().openContactChat(activity, contact,
								new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
						saveRecentlyOperation(OperationType.IM, "");
					} else {
						showToast(activity.getString(R.string.not_contact_with_self));
					}
				}
				break;
			}
			case R.id.linear_action_unactive: {
				if (!isContactUnavailable()) {
					// Each tap sends a new notice request; loadData and the send result disable
					// the button once a notice has gone out.
					resendNotify();
				}
			}
				break;
			default:
				break;
			}
		}
	}
}
