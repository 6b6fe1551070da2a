/*
 * Runs the promotional SMS flow for one visit record, given either as a LegWorkVo or as a
 * ComRecordLineVo. Small helpers read the type, server id, customer id and contacts from whichever
 * vo is non-null, and LegWorkVo wins when both are set. buildSmsDialog starts three asynchronous
 * loads at once: server time, which enables or disables the free-send button; the SMS text, which
 * is retried every two seconds on error; and the customer record, whose contacts that have mobiles
 * are written back into the vo. Sending goes straight to sendSms for one contact or through the
 * phone chooser for several. A successful send dismisses the dialog, shows a toast and posts a
 * SendResult on the default EventBus.
 */
package com.garsadex.pocket.legwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.customer.CustomerHelpData;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.FreeSmsVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.sangforwidget.BaseCatalogDialog;
import com.garsadex.pocket.sangforwidget.dialog.FloatingDialog;
import com.garsadex.pocket.sangforwidget.dialog.SingleButtonDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.ui.widget.ClickableColorSpan;
import com.garsadex.pocket.ui.widget.LinkMovement;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Has no fields, and every member is static. The state of one dialog lives in final locals that
 * its anonymous listeners capture.
 */
public class PromoSmsHelper {

	/**
	 * 是否需要展示模块
	 */
	public static boolean isPromoFlagged(com.garsadex.pocket.legwork.vo.LegWorkVo vo, boolean isDetailOrNew) {
		// Returns false for every input, and neither argument is read.
		return false;
	}

	public static boolean isPromoFlaggedByVo(com.garsadex.pocket.legwork.vo.ComRecordLineVo vo, boolean isDetailOrNew) {
		// Returns false whatever the line vo or the flag holds.
		return false;
	}

	public static void showDetailDialog(Activity activity, String content,
			com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo, com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {
		// The boolean is true only when getSmsType gives 1, meaning a LegWorkVo is present or the
		// line is of LEGWORK type. Types 2 and -1 both give false. When called from the SMS
		// dialog, content is the url of the loaded FreeSmsVo.
		AppRouter.startCommonUseHelp(
				activity,
				activity.getString(R.string.know_detail),
				CustomerHelpData.buildDefaultVisitQuestions(activity,
						getSmsType(legWorkVo, lineVo) == 1 ? true : false, content));

	}

	/**
	 * 展示短信对话框
	 */

	public static void showSmsDialog(final Activity activity,
			LegWorkVo legWorkVo, ComRecordLineVo lineVo) {
		// Building the dialog already starts its network loads, so results can update its views
		// before or after show runs.
		Dialog dialog = buildSmsDialog(activity, legWorkVo, lineVo);
		dialog.show();

	}

	/**
	 * Returns 1 for a present LegWorkVo or a LEGWORK line, 2 for any other line type, and -1, with
	 * a log entry, when both are null. For example, a null legWorkVo and a line of another type
	 * give 2. The value goes to both getFreeSms and sendFreeSms.
	 */
	public static int getSmsType(com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {
		int smsType;
		if (legWorkVo != null) {
			smsType = 1;
		} else if (lineVo != null) {

			if (lineVo.lineType == ComRecordFetcher.LineType.LEGWORK) {
				smsType = 1;
			} else {
				smsType = 2;
			}
		} else {
			AppLogger.info("PromoSmsHelper", "unknow sms type vo1:" + legWorkVo
					+ " vo2:" + lineVo);
			smsType = -1;
		}
		return smsType;
	}

	/**
	 * Uses the same precedence as getSmsType and gives 0, with a log entry, when both vos are
	 * null.
	 */
	public static long getServerId(
			com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {
		long serverId;
		if (legWorkVo != null) {
			serverId = legWorkVo.serverId;
		} else if (lineVo != null) {
			serverId = lineVo.serverId;
		} else {
			AppLogger.info("PromoSmsHelper", "unknow sms serverId vo1:" + legWorkVo
					+ " vo2:" + lineVo);
			serverId = 0;
		}
		return serverId;
	}

	/**
	 * Uses the same precedence but gives 0 silently when both are null. The result keys both the
	 * customer request and the local database lookup.
	 */
	public static long getCusId(com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {
		long id;
		if (legWorkVo != null) {
			id = legWorkVo.customerId;
		} else if (lineVo != null) {
			id = lineVo.customerId;
		} else {
			id = 0;
		}
		return id;
	}

	public static String getCusName(
			com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {
		MoaApplication.getInstance2().getResources();
		// The contacts are copied into a new list, so removing those without mobiles below leaves
		// the vo's own list intact. If legWorkVo exists but its contact list is null, lineVo's
		// contacts are used instead.
		List<Customer.CusContact> cusContacts = new ArrayList<Customer.CusContact>();
		if (legWorkVo != null && legWorkVo.customerContacts != null) {
			cusContacts.addAll(legWorkVo.customerContacts);
		} else if (lineVo != null && lineVo.customerContacts != null) {
			cusContacts.addAll(lineVo.customerContacts);
		}
		Iterator<Customer.CusContact> iterator = cusContacts.iterator();
		while (iterator.hasNext()) {
			Customer.CusContact next = iterator.next();
			if (!CollectionUtils.isNotEmpty(next.mobiles)) {
				iterator.remove();
			}
		}
		String cusName;
		// A name comes back only when exactly one contact has a mobile. With none or with two or
		// more, null is returned and the server gets no name. A failure while formatting is logged
		// and also gives null.
		if (CollectionUtils.isNotEmpty(cusContacts)) {

			if (cusContacts.size() > 1) {
				cusName = null;
			} else {
				Customer.CusContact cus = cusContacts.get(0);
				if (TextUtils.isEmpty(cus.name)) {
					cusName = null;
				} else {
					try {
						cusName = formatContactName(cus);
					} catch (Exception e) {
						cusName = null;
						AppLogger.info("PromoSmsHelper", "\u622a\u53d6\u8054\u7cfb\u4eba\u540d\u5b57\u51fa\u73b0\u9519\u8bef."
								+ Log.getStackTraceString(e));
					}

				}
			}
		} else {
			cusName = null;
		}
		return cusName;
	}

	public static String formatContactName(Customer.CusContact cus) {
		MoaApplication instance = MoaApplication.getInstance2();
		Resources resources = instance.getApplicationContext().getResources();

		// Starts as the raw name, so any path that assigns nothing returns the name unchanged.
		// That covers an exempt name, and a sex value other than null, FEMALE or MALE.
		String nameFormated = cus.name;

		final String name_full = cus.name;
		String name = name_full;

		if (!StringUtils.isNotBlank(name)) {
			nameFormated = null;
		} else {

			// Length counts UTF-16 chars. Blank, one-char and longer-than-three names give null.
			// Three-char names that contain the teacher, lady, women, sir or boss string stay as
			// they are, and so do two-char names that contain the master string. Any other two- or
			// three-char name gets a form of address in parentheses.
			int size = name.length();
			// 只处理2到3个字的名字
			if (size <= 3 && size != 1) {

				// 3个字且已带称呼，或2个字且带"总"的，保持原名
				if ((size != 3
						|| !(name.contains(resources.getString(R.string.teacher))
								|| name.contains(resources
										.getString(R.string.lady))
								|| name.contains(resources
										.getString(R.string.women))
								|| name.contains(resources
										.getString(R.string.sir)) || name
									.contains(resources.getString(R.string.boss))))
						&& (size != 2
						|| !name.contains(resources.getString(R.string.master)))) {

					// 性别未知时,
					if (cus.sex == null) {

						// When sex is unknown, both forms are joined with a slash. For example, a
						// two-char name gives name + "(" + sir + "/" + women + ")".
						nameFormated = name + "("
								+ resources.getString(R.string.sir) + "/"
								+ resources.getString(R.string.women) + ")";
					} else if (cus.sex.equals(Sex.FEMALE)) {

						nameFormated = name + "("
								+ resources.getString(R.string.women) + ")";

					} else if (cus.sex.equals(Sex.MALE)) {
						nameFormated = name + "("
								+ resources.getString(R.string.sir) + ")";
					}
				}
			} else {
				// 1个字或大于3个字,不使用名字

				nameFormated = null;
			}
		}

		return nameFormated;
	}

	/**
	 * Returns the vo's own list, not a copy. buildPhoneDialog removes contacts without mobiles
	 * directly from this list, which changes the vo.
	 */
	public static List<Customer.CusContact> getCusContacts(
			com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {
		List<Customer.CusContact> cusContacts;
		if (legWorkVo != null) {
			cusContacts = legWorkVo.customerContacts;

		} else if (lineVo != null) {

			cusContacts = lineVo.customerContacts;
		} else {
			AppLogger.info("PromoSmsHelper", "unknow sms getCusContacts vo1:"
					+ legWorkVo + " vo2:" + lineVo);
			cusContacts = null;
		}
		return cusContacts;
	}

	/**
	 * Builds a new list holding only contacts whose mobiles list is non-empty. It returns null
	 * when the source is null or empty, and an empty list when contacts exist but none has a
	 * mobile. The send button treats both cases alike.
	 */
	public static List<Customer.CusContact> getContactsWithMobile(
			Activity activity,
			com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {

		List<Customer.CusContact> cusContacts = getCusContacts(legWorkVo, lineVo);
		List<Customer.CusContact> cusContactsContainMobile = null;
		if (CollectionUtils.isNotEmpty(cusContacts)) {
			cusContactsContainMobile = new ArrayList<Customer.CusContact>();
			Iterator<Customer.CusContact> it = cusContacts.iterator();
			while (it.hasNext()) {
				Customer.CusContact next = it.next();
				if (CollectionUtils.isNotEmpty(next.mobiles)) {
					cusContactsContainMobile.add(next);
				}
			}
		} else {
			cusContactsContainMobile = null;
		}
		return cusContactsContainMobile;
	}

	public static void showPhoneChooser(final Activity activity,
			com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo, String content) {
		Dialog buildPhoneDialog = buildPhoneDialog(activity, legWorkVo, lineVo, content);
		// When no contact has a mobile, buildPhoneDialog returns a bare SingleButtonDialog, and
		// that dialog is still shown.
		buildPhoneDialog.show();
	}

	public static void showEmptyContactDialog(Activity activity) {
		final FloatingDialog dialog = new FloatingDialog(activity);
		// Reuses the SMS layout but hides every part except the no-contact text. INVISIBLE keeps a
		// view's space, while GONE removes it from the layout.
		View messageView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_sms_view, null, false);
		dialog.setMessageView(messageView);
		TextView sendFreeBtn = (TextView) messageView
				.findViewById(R.id.txt_send_free);
		TextView sendFreeBtnUnclick = (TextView) messageView
				.findViewById(R.id.txt_send_free_unclcik);
		TextView smsContent = (TextView) messageView
				.findViewById(R.id.sms_content);

		ProgressBar progress = (ProgressBar) messageView
				.findViewById(R.id.progressBar);

		TextView txtGoodForPromotion = (TextView) messageView
				.findViewById(R.id.txt_good_for_promo);

		final TextView txtNoneContact = (TextView) messageView
				.findViewById(R.id.txt_none_contact);

		ImageView lineTop = (ImageView) messageView.findViewById(R.id.line_top);
		ImageView lineBottom = (ImageView) messageView
				.findViewById(R.id.line_bottom);
		lineBottom.setVisibility(View.INVISIBLE);
		lineTop.setVisibility(View.INVISIBLE);
		sendFreeBtn.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.btn_green_selector));

		sendFreeBtn.setVisibility(View.INVISIBLE);
		sendFreeBtnUnclick.setVisibility(View.GONE);
		smsContent.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.INVISIBLE);
		txtGoodForPromotion.setVisibility(View.GONE);
		txtNoneContact.setVisibility(View.VISIBLE);
		dialog.show();
	}

	private static BaseCatalogDialog buildSmsDialog(
			final Activity activity,
			final com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			final com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo) {
		// 标记对话框是否已关闭
		final ArrayList<Boolean> flags = new ArrayList<Boolean>();
		// A one-element list serves as a mutable flag because anonymous classes can only capture
		// final locals. Index 0 becomes true on dismiss, and each retry runnable reads it before
		// sending a new request.
		flags.add(false);
		final BaseCatalogDialog dialog = new BaseCatalogDialog(activity);
		dialog.setTitle(R.string.sms_visit_content);

		View messageView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_sms_view, null, false);
		dialog.setContentLayout(messageView);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing first keeps exactly one element, so get(0) stays valid in the retry
				// runnables.
				flags.clear();
				flags.add(true);

			}
		});

		/**
		 * UI
		 */
		final TextView sendFreeBtn = (TextView) messageView
				.findViewById(R.id.txt_send_free);
		final TextView sendFreeBtnUnclick = (TextView) messageView
				.findViewById(R.id.txt_send_free_unclcik);

		final TextView smsContent = (TextView) messageView
				.findViewById(R.id.sms_content);

		final ProgressBar progress = (ProgressBar) messageView
				.findViewById(R.id.progressBar);

		final TextView txtGoodForPromotion = (TextView) messageView
				.findViewById(R.id.txt_good_for_promo);

		final TextView txtNoneContact = (TextView) messageView
				.findViewById(R.id.txt_none_contact);

		final ImageView lineTop = (ImageView) messageView
				.findViewById(R.id.line_top);
		final ImageView lineBottom = (ImageView) messageView
				.findViewById(R.id.line_bottom);
		progress.setVisibility(View.VISIBLE);

		// On success this chooses which send button to show. On error it re-sends the same
		// callback after two seconds, and keeps doing so until a request succeeds or the dialog is
		// dismissed. Only this callback returns early when the activity is finishing.
		LegWorkRepository.fetchServerTime(new Callback() {

			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (activity.isFinishing()) {
					return;
				}
				if (!info.error) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Long millis = (Long) info.data;
							// A null time leaves both buttons in their layout's initial state.
							if (millis != null) {
								Calendar c = Calendar.getInstance();
								TimeZone zone = TimeZone.getTimeZone("GMT+8");
								c.setTimeZone(zone);
								// The hour is read in GMT+8 whatever the device's zone. For
								// example, 21:59 gives hour 21 and enables sending, while 22:00
								// gives 22 and shows the disabled text, so the free window runs
								// from 08:00 to 21:59:59.
								c.setTimeInMillis(millis);
								int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
								// 仅在8点至21点(GMT+8)之间可以免费发送
								if (hourOfDay >= 8 && hourOfDay <= 21) {
									sendFreeBtnUnclick
											.setText(activity
													.getResources()
													.getString(
															R.string.free_send));
									sendFreeBtnUnclick
											.setVisibility(View.GONE);
									sendFreeBtn
											.setBackgroundDrawable(activity
													.getResources()
													.getDrawable(
															R.drawable.btn_green_selector));

									sendFreeBtn.setVisibility(View.VISIBLE);

								} else {
									sendFreeBtn.setVisibility(View.GONE);
									sendFreeBtnUnclick
											.setText(activity
													.getResources()
													.getString(
															R.string.free_send_unable));
									sendFreeBtnUnclick
											.setVisibility(View.VISIBLE);

								}
							}
						}
					});

				} else {
					// Inside the Runnable below, `this` would mean the Runnable, so the callback
					// is captured here for the retry.
					final Callback callback = this;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The Handler is created inside runOnUiThread, so it binds to the main
							// looper, and the delayed retry runs on the UI thread.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									boolean dismiss = flags.get(0);
									if (!dismiss) {
										LegWorkRepository.fetchServerTime(callback);
									}
								}
							}, 2000);

						}
					});
				}

			}
		});

		String companyName = ApplicationUtils.getCompanyName();
		if (companyName == null) {
			companyName = "";
		}
		// Characters in the first class, including ASCII '(', become '<', and those in the second,
		// including ')', become '>'. For example, "Foo(Bar)" becomes "Foo<Bar>". The null check
		// above keeps replaceAll from being called on null.
		companyName = companyName.replaceAll("[\uff08(\u3010]", "<");
		companyName = companyName.replaceAll("[)\uff09\u3011]", ">");
		final String smsCompanyName = companyName;
		// 加载短信文本，成功则收起进度条并设置按钮，失败则2秒后重试
		CustomerService.getFreeSms(getSmsType(legWorkVo, lineVo),
				getServerId(legWorkVo, lineVo), getCusName(legWorkVo, lineVo),
				companyName, new Callback() {

					@Override
					public <T> void deliver(CallbackInfo<T> info) {

						// The callback is captured before entering the Runnable because the retry
						// below passes it again.
						final Callback callback = this;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (info.error) {
									// On failure the load is retried every 2 seconds with the same
									// callback until it succeeds or the dialog is dismissed.
									// Retries pass the same company name built above.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {

											Log.i("PromoSmsHelper",
													"dialog.isShowing():"
															+ dialog.isShowing());
											boolean dismiss = flags.get(0);
											if (!dismiss) {

												progress.setVisibility(View.VISIBLE);

												AppLogger.info("PromoSmsHelper",
														"\u53d1\u9001\u8bf7\u6c42 type->"
																+ getSmsType(
																		legWorkVo,
																		lineVo)
																+ "  sid->"
																+ getServerId(
																		legWorkVo,
																		lineVo)
																+ " cusName->"
																+ getCusName(
																		legWorkVo,
																		lineVo));
												// getCusName runs again on each retry, so it can
												// pick up contacts that the customer load has
												// written back into the vo in the meantime.
												CustomerService
														.getFreeSms(getSmsType(
																legWorkVo,
																lineVo),
																getServerId(
																		legWorkVo,
																		lineVo),
																getCusName(
																		legWorkVo,
																		lineVo),
																smsCompanyName,
																callback);
											}

										}
									}, 2000);
								} else {

									// On success the progress bar is hidden. A null FreeSmsVo
									// leaves the content empty and the send button without a
									// listener.
									progress.setVisibility(View.GONE);

									final FreeSmsVo freeSmsVo = (FreeSmsVo) info.data;
									if (freeSmsVo == null) {
										AppLogger.info("PromoSmsHelper",
												"promoSms FreeSmsVo is null.");
										return;
									}
									final String text = freeSmsVo.content;
									final String url = freeSmsVo.url;

									AppLogger.info("PromoSmsHelper", "\u77ed\u4fe1\u5185\u5bb9\u52a0\u8f7d:"
											+ text + " url:" + url);

									// Clickable spans only receive taps when the TextView has a
									// movement method.
									smsContent

											.setMovementMethod(LinkMovement
													.getInstance());

									// The promotion text is appended after the content, so indices
									// found in the content still hold in the builder. The url is
									// searched only in the content, and only its first occurrence
									// is linked. For example, a 10-char url at index 20 gets a
									// span over 20 to 30, end exclusive.
									SpannableStringBuilder ssb = new SpannableStringBuilder(
											text);

									String appendText = activity
											.getString(R.string.promotion_append);
									ssb.append(appendText);

									int startIndex = text.indexOf(url);
									if (startIndex != -1) {
										ssb.setSpan(
												new ClickableColorSpan(Color
														.parseColor("#576b94"),
														0, 0, url) {
													@Override
													public void onClick(
															final View view) {
														// Opens the in-app browser with the url passed under
														// the "extra_url" key.
														Intent intent = new Intent(
																activity,
																WebBrowserActivity.class);
														intent.putExtra(
																"extra_url",
																url);
														activity.startActivity(intent);

													}
												}, startIndex, startIndex
														+ url.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
									smsContent.setText(ssb);

									// Contacts are read again on each click, so contacts written
									// back by the customer load are seen. Only `text`, the server
									// content without the appended promotion string, is sent. With
									// one contact, sendSms dismisses this dialog on success; with
									// several, this dialog is closed and the chooser opens.
									sendFreeBtn
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													List<Customer.CusContact> cusContancts = getContactsWithMobile(
															activity,
															legWorkVo, lineVo);

													if (!CollectionUtils
															.isNotEmpty(cusContancts)) {
														dialog.dismiss();
														showEmptyContactDialog(activity);
														return;
													}
													if (cusContancts.size() == 1) {

														Customer.CusContact cusContact = cusContancts
																.get(0);

														PromoSmsHelper
																.sendSms(
																		activity,
																		legWorkVo,
																		lineVo,
																		text,
																		cusContact.mobiles,
																		dialog);

													} else {
														dialog.dismiss();
														PromoSmsHelper
																.showPhoneChooser(
																		activity,
																		legWorkVo,
																		lineVo,
																		text);

													}

												}
											});

									txtGoodForPromotion
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Passes the url, not the SMS text, as the help
													// content.
													PromoSmsHelper
															.showDetailDialog(
																	activity,
																	freeSmsVo.url,
																	legWorkVo,
																	lineVo);
												}
											});

								}
							}
						});
					}
				});

		// 用客戶id 加载联系人 如果没有一个联系人包含手机号
		// 不显示发送按钮，显示无联系人手机好提示.

		final List<CustomerDetailVo> details = new ArrayList<CustomerDetailVo>();
		// A delivery on the LOCALE channel is only stored in details and returns at once. The UI
		// is driven by the other deliveries.
		CustomerService.getCustomer(getCusId(legWorkVo, lineVo),
				new SendingListener() {
					@Override
					public <T> void deliver(final SendingInfo<T> info) {
						CustomerDetailVo detail = null;
						if (info.channel == SendingChannel.LOCALE) {
							detail = (CustomerDetailVo) info.data;
							if (detail != null) {
								details.add(detail);
							}
							return;
						}
						if (info.error) {
							AppLogger
									.info("PromoSmsHelper",
											"\u5f39\u7a97\u52a0\u8f7d \u5ba2\u6237\u5185\u5bb9 \u5931\u8d25\uff0cinfo.errorCode:"
													+ info.errorCode);
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Only these two error codes switch the dialog to the
									// no-contact state. Any other error leaves the dialog as it
									// is.
									if (info.errorCode == CommonConstants.ErrorCodes.CUSTOMER_NOT_EXIST
											|| info.errorCode == CommonConstants.ErrorCodes.CUSTOMER_NO_ACCESS) {
										lineBottom.setVisibility(View.INVISIBLE);
										lineTop.setVisibility(View.INVISIBLE);

										sendFreeBtn
												.setVisibility(View.INVISIBLE);
										smsContent
												.setVisibility(View.INVISIBLE);
										progress.setVisibility(View.INVISIBLE);
										txtGoodForPromotion
												.setVisibility(View.GONE);
										txtNoneContact
												.setVisibility(View.VISIBLE);
										dialog.setButtonText("");
									}

								}
							});

							return;
						} else {
							// 网络没有返回数据时从本地数据库读取客户
							if (info.data == null) {
								// When the network sends no data, the customer is read from the
								// local database by the same id. A SQLException is printed and
								// data stays null, so the Runnable below changes nothing.
								try {
									// The result is stored back into info.data so the Runnable
									// below reads it the same way as network data.
									info.data = (T) CustomerDetailVo.CustomerDetailConverter
											.fromCustomer(CustomerDaoImpl.INSTANCE
													.findById(getCusId(legWorkVo,
															lineVo)));
								} catch (SQLException e1) {
									e1.printStackTrace();
								}

							}

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									final CustomerDetailVo detailVo = (CustomerDetailVo) info.data;
									if (detailVo != null) {

										// Contacts without mobiles are skipped, and contactId is
										// copied only for contacts that are kept.
										List<CustomerDetailVo.CustomerContactVo> customerContactVos = detailVo.contacts;
										List<Customer.CusContact> cusContacts = new ArrayList<Customer.CusContact>();
										for (CustomerDetailVo.CustomerContactVo vo : customerContactVos) {
											Customer.CusContact cusContact = new Customer.CusContact();
											cusContact.name = vo.name;
											cusContact.mobiles = vo.mobiles;
											if (CollectionUtils.isNotEmpty(vo.mobiles)) {
												cusContact.contactId = vo.contactId;
												cusContacts.add(cusContact);
											}

										}

										// The same new list replaces the contacts of each non-null
										// vo. getCusName, getContactsWithMobile and
										// buildPhoneDialog read it later.
										if (legWorkVo != null) {
											legWorkVo.customerContacts = cusContacts;

										}
										if (lineVo != null) {
											lineVo.customerContacts = cusContacts;
										}

										// A deleted customer, or a customer whose contacts have no
										// mobiles, gets the same hidden layout as a missing
										// customer.
										if (detailVo.deleted
												|| !CollectionUtils
														.isNotEmpty(cusContacts)) {

											lineBottom
													.setVisibility(View.INVISIBLE);
											lineTop.setVisibility(View.INVISIBLE);

											sendFreeBtn
													.setVisibility(View.INVISIBLE);
											smsContent
													.setVisibility(View.INVISIBLE);
											progress.setVisibility(View.INVISIBLE);
											txtGoodForPromotion
													.setVisibility(View.GONE);
											txtNoneContact
													.setVisibility(View.VISIBLE);
											dialog.setButtonText("");
										}
									}
								}
							});

						}
					}
				}, true, true);
		return dialog;
	}

	private static SingleButtonDialog buildPhoneDialog(final Activity activity,
			final com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			final com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo,
			final String content1) {
		// A null list is replaced by an empty one so the filter and the emptiness check below are
		// safe. With an empty result, a dialog without view or listeners is returned.
		List<Customer.CusContact> temp = getCusContacts(legWorkVo, lineVo);
		if (temp == null) {
			temp = new ArrayList<Customer.CusContact>();
		}
		final List<Customer.CusContact> cusContacts = temp;
		Iterator<Customer.CusContact> itr = cusContacts.iterator();
		while (itr.hasNext()) {
			Customer.CusContact cusContact = itr.next();
			if (!CollectionUtils.isNotEmpty(cusContact.mobiles)) {
				// 去掉没有手机的联系人
				itr.remove();
			}
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		final SingleButtonDialog dialog = new SingleButtonDialog(activity);
		if (!CollectionUtils.isNotEmpty(cusContacts)) {
			return dialog;
		}

		View messageView = inflater.inflate(R.layout.dialog_phone_view, null,
				false);
		dialog.setTitle(R.string.choose_phone);
		dialog.setMessageView(messageView);
		dialog.setSingleText(R.string.ok);
		final LinearLayout contentLayout = (LinearLayout) messageView
				.findViewById(R.id.linear_content);
		final List<Customer.CusContact> selected = new ArrayList<Customer.CusContact>();

		//默认选择第一个选项
		selected.add(cusContacts.get(0));

		// Every row but the last shows a separator, and only the first row starts with its check
		// image marked by the "1" tag.
		for (int i = 0; i < cusContacts.size(); i++) {
			Customer.CusContact mCusContact = cusContacts.get(i);
			addContactItem(contentLayout, inflater, i == cusContacts.size() - 1 ? false
					: true, i == 0 ? true : false, mCusContact,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The check image holding tag "1" is the current selection. It is
							// hidden and untagged, and then the clicked row's image takes the tag,
							// so at most one image carries it. The row view's own tag is its
							// contact, which replaces the selection.
							View view = contentLayout.findViewWithTag("1");
							if (view != null) {
								ImageView tagView = (ImageView) view;
								tagView.setVisibility(View.GONE);
								tagView.setTag(null);
							}
							ImageView img = (ImageView) v
									.findViewById(R.id.img_tag);
							img.setVisibility(View.VISIBLE);
							img.setTag("1");
							Object tag = v.getTag();
							if (tag instanceof Customer.CusContact) {
								Customer.CusContact contact = (Customer.CusContact) tag;
								selected.clear();
								selected.add(contact);

							}
						}
					});
		}
		// After the preselection, `selected` always holds one contact, and the first contact is
		// the fallback. The dialog is handed to sendSms so that a successful send dismisses it.
		dialog.setSingleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Customer.CusContact cusContact = null;
				if (CollectionUtils.isNotEmpty(selected)) {
					cusContact = selected.get(0);
				} else {
					cusContact = cusContacts.get(0);
				}
				AppLogger
						.info("PromoSmsHelper", "\u53d1\u9001\u77ed\u4fe1\uff1a" + cusContact.name);

				sendSms(activity, legWorkVo, lineVo, content1, cusContact.mobiles,
						dialog);

			}
		});

		return dialog;
	}

	private static void addContactItem(LinearLayout parent,
			LayoutInflater inflater, boolean sepVisible, boolean firstItem,
			Customer.CusContact contactsVo, View.OnClickListener clickListener) {
		View itemView = inflater.inflate(R.layout.item_phone_view, parent, false);
		ImageView imgSep = (ImageView) itemView.findViewById(R.id.line_bottom);
		TextView txtContent = (TextView) itemView.findViewById(R.id.txt_content);
		ImageView imgTag = (ImageView) itemView.findViewById(R.id.img_tag);
		itemView.setTag(contactsVo);
		if (firstItem) {
			imgTag.setTag("1");
		}
		imgTag.setVisibility(firstItem ? View.VISIBLE : View.GONE);

		imgSep.setVisibility(sepVisible ? View.VISIBLE : View.INVISIBLE);

		// Missing names and mobiles are normalized on the contact object itself, so those changes
		// stay on the vo's contact.
		if (contactsVo.name == null) {
			contactsVo.name = "";
		}
		if (TextUtils.isEmpty(contactsVo.name)) {
			txtContent.setText(R.string.none_name);
		} else {
			txtContent.setText(contactsVo.name);
		}
		TextView txtSub = (TextView) itemView.findViewById(R.id.txt_sub);
		if (contactsVo.mobiles == null) {
			contactsVo.mobiles = new ArrayList<String>();
		}
		StringBuilder builder = new StringBuilder();
		for (String mobile : contactsVo.mobiles) {
			// Each mobile is followed by the separator, and the last char is trimmed afterwards.
			// For example, two mobiles give m1 + separator + m2.
			builder.append(mobile).append("\u3001");
		}
		try {
			if (builder.length() <= 0) {
				txtSub.setText("");
			} else {
				txtSub.setText(builder.substring(0, builder.length() - 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		parent.addView(itemView);
		itemView.setOnClickListener(clickListener);

	}

	/**
	 * Adds no members to its parent class, but events posted by sendSms carry this nested type.
	 */
	public static class SendResult extends com.garsadex.pocket.legwork.SendResult {
	}

	public static void sendSms(final Activity activity,
			com.garsadex.pocket.legwork.vo.LegWorkVo legWorkVo,
			com.garsadex.pocket.legwork.vo.ComRecordLineVo lineVo, String content,
			List<String> phones, final Dialog dialog) {
		// A null phone list is sent as an empty list. Type and server id use the same precedence
		// as the helpers above.
		if (phones == null) {
			phones = new ArrayList<String>();
		}
		CustomerService.sendFreeSms(getSmsType(legWorkVo, lineVo),
				getServerId(legWorkVo, lineVo), content, phones,
				new Callback() {

					@Override
					public <T> void deliver(final CallbackInfo<T> info) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (!info.error) {
									// On success, the dialog passed in is dismissed: the SMS
									// dialog for a single contact, or the chooser otherwise.
									dialog.dismiss();
									VerifyToast toast = VerifyToast
											.makeText(
													activity,
													activity.getString(R.string.has_sended));
									toast.getToastManager();
									toast.setGravityAndOffset(Gravity.CENTER,
											0, 0);
									toast.show();
									// success is true for a LegWorkVo or a LEGWORK line, and false
									// for any other line type even though the send worked. For
									// example, a line of another type posts false with that line's
									// serverId.
									SendResult sendResult = new SendResult();
									if (legWorkVo != null) {
										sendResult.success = true;
										sendResult.serverId = legWorkVo.serverId;
									} else if (lineVo != null) {
										sendResult.success = lineVo.lineType != ComRecordFetcher.LineType.LEGWORK ? false
												: true;
										sendResult.serverId = lineVo.serverId;
									}

									EventBus.getDefault().post(sendResult);
								} else {
									// On failure an error message is shown for the error code, and
									// the dialog stays open.
									new ErrorMessages().showError(activity,
											info.errorCode);
								}
							}
						});
					}
				});
	}
}
