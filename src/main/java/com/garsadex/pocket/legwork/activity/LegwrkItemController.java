/*
 * Fills one list row with a field-work record (LegWorkVo) and wires up its click actions. The
 * caller first supplies the row's views: bindView looks them up in a convertView, and bindHolder
 * copies them from the adapter's ViewHolder. Both then call bind, which resets and sets every
 * section of the row. The view fields are shared state, so the public setters (record state,
 * "more" text, visibility helpers) act on whichever row was bound last and must follow a bind
 * call. Clicks open other screens through AppRouter, open the chat forwarding screen, resend or
 * delete through LegWorkRepository, and report back to the caller through LegwrkItemListener.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.legwork.PromoSmsHelper;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LegwrkItemController {
	/**
	 * Callbacks to the hosting screen. onResend fires when the resend link is tapped, before the
	 * repository resend starts. onAudioClick receives the voice clip's file key. onDelete fires
	 * only after the repository reports a successful delete.
	 */
	public interface LegwrkItemListener {
		public void onResend(LegWorkVo vo);

		public void onAudioClick(String imCommand);

		public void onDelete(LegWorkVo vo);
	}

	private TextView nameText;
	private TextView timeLocationText;
	private TextView contentText;
	private TextView customerText;
	private TextView visitTimeText;
	private Activity activity;
	private FlexiblePictureLayout photoLayout;
	private TextView longErrorText;
	private TextView moreText;
	private TextView signExceptionText;
	private FrameLayout customerContainer;
	private ImageView avatar;
	private ImageView line4Image;
	private ImageView line6Image;
	private RelativeLayout recordPlayBar;
	private TextView recordLengthText;
	private ProgressBar recordProgress;
	private ImageView playRecordImage;
	private RelativeLayout recordBar;
	private TextView resendText;
	private TextView errorAlertText;
	/**
	 * Draws the creator's avatar; the separate imageWorker below is the one the photo grid uses.
	 */
	private ImageWorker imageLoader;
	private ImageView topDivider;
	/**
	 * Passed to PromoSmsHelper to decide whether the visit row is shown.
	 */
	private boolean canEdit;
	private LegwrkItemListener listener;
	private RecordState recordState;

	private LinearLayout attitudeContainer;
	private FrameLayout repostContainer;
	private FrameLayout commentContainer;
	private FrameLayout lookContainer;
	private TextView repostButton;
	private TextView commentButton;
	private TextView lookButton;
	private RelativeLayout visitLayout;

	/**
	 * Set through setImageWorker and handed to the photo layout on every bind.
	 */
	private ImageWorker imageWorker;

	/**
	 * The activity supplies resources and strings, and starts every screen opened from this row.
	 */
	public LegwrkItemController(Activity activity, ImageWorker imageLoader) {
		this.imageLoader = imageLoader;
		this.activity = activity;
	}

	public void setListener(LegwrkItemListener listener) {
		this.listener = listener;
	}

	public void bindView(View convertView, LegWorkVo vo) {
		findViews(convertView);
		bind(vo);
	}

	/**
	 * Call this before bind, since bind hands this worker to the photo layout; it passes null as
	 * the worker's loading bitmap.
	 */
	public void setImageWorker(ImageWorker imageWorker) {
		this.imageWorker = imageWorker;
		imageWorker.setLoadingBitmap(null);
	}

	/**
	 * Reuses the view references the adapter already resolved instead of looking them up again.
	 */
	public void bindHolder(BaseLegWrkListActivity.BaseLegwrkListAdapter.ViewHolder holder, LegWorkVo vo) {
		copyHolderViews(holder);
		bind(vo);
	}

	/**
	 * Resolves every view field from a row layout; an id missing from that layout leaves its field
	 * null, which the null checks around the repost, comment and look views allow for.
	 */
	private void findViews(View convertView) {
		topDivider = (ImageView) convertView.findViewById(R.id.top_divider);
		avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
		nameText = (TextView) convertView.findViewById(R.id.txt_name);
		errorAlertText = (TextView) convertView.findViewById(R.id.txt_error_alert);
		timeLocationText = (TextView) convertView.findViewById(R.id.txt_time_location);
		contentText = (TextView) convertView.findViewById(R.id.txt_legwrk_content);
		photoLayout = (FlexiblePictureLayout) convertView.findViewById(R.id.gl_photo_container);
		customerText = (TextView) convertView.findViewById(R.id.txt_customer_click);
		moreText = (TextView) convertView.findViewById(R.id.txt_more_click);
		longErrorText = (TextView) convertView.findViewById(R.id.txt_long_error);
		line4Image = (ImageView) convertView.findViewById(R.id.img_line4);
		recordPlayBar = (RelativeLayout) convertView.findViewById(R.id.rl_record_play_bar);
		customerContainer = (FrameLayout) convertView.findViewById(R.id.frame_customer_container);
		recordLengthText = (TextView) convertView.findViewById(R.id.tv_record_length);
		playRecordImage = (ImageView) convertView.findViewById(R.id.iv_play_record);
		recordProgress = (ProgressBar) convertView.findViewById(R.id.progressBar);
		recordBar = (RelativeLayout) convertView.findViewById(R.id.rl_record_bar);
		resendText = (TextView) convertView.findViewById(R.id.txt_resend_txt);
		visitTimeText = (TextView) convertView.findViewById(R.id.txt_visit_time);
		signExceptionText = (TextView) convertView.findViewById(R.id.txt_sign_exception);
		visitLayout = (RelativeLayout) convertView.findViewById(R.id.relative_msg_visit);

		attitudeContainer = (LinearLayout) convertView.findViewById(R.id.linear_attitude_container);

		repostContainer = (FrameLayout) convertView.findViewById(R.id.frame_repost_container);
		commentContainer = (FrameLayout) convertView.findViewById(R.id.frame_comment_container);
		lookContainer = (FrameLayout) convertView.findViewById(R.id.frame_look_container);

		repostButton = (TextView) convertView.findViewById(R.id.btn_repost);
		commentButton = (TextView) convertView.findViewById(R.id.btn_comment);
		lookButton = (TextView) convertView.findViewById(R.id.btn_look);
		line6Image = (ImageView) convertView.findViewById(R.id.img_line6);
	}

	/**
	 * Takes the same field set as findViews, copied from the holder field by field.
	 */
	private void copyHolderViews(BaseLegWrkListActivity.BaseLegwrkListAdapter.ViewHolder holder) {
		topDivider = holder.topDivider;
		avatar = holder.avatar;
		nameText = holder.nameText;
		errorAlertText = holder.errorAlertText;
		timeLocationText = holder.timeLocationText;
		contentText = holder.contentText;
		photoLayout = holder.photoContainer;
		customerText = holder.customerText;
		moreText = holder.moreText;
		longErrorText = holder.longErrorText;
		line4Image = holder.divider4;
		recordPlayBar = holder.recordPlayBar;
		customerContainer = holder.customerContainer;
		recordLengthText = holder.recordLengthText;
		playRecordImage = holder.playRecordIcon;
		recordProgress = holder.progressBar;
		recordBar = holder.recordBar;
		resendText = holder.resendText;
		visitTimeText = holder.visitTimeText;
		signExceptionText = holder.signExceptionText;

		attitudeContainer = holder.attitudeContainer;
		repostContainer = holder.repostContainer;
		commentContainer = holder.commentContainer;
		lookContainer = holder.lookContainer;

		repostButton = holder.repostButton;
		commentButton = holder.commentButton;
		lookButton = holder.lookButton;
		visitLayout = holder.msgVisitLayout;
		line6Image = holder.divider6;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	/**
	 * Each visibility, text and listener is set on every call because row views are recycled;
	 * leaving one out would show a previous record's state. A null record returns at once and
	 * leaves the views untouched.
	 */
	public void bind(final LegWorkVo vo) {
		if (vo == null) {
			return;
		}
		// Hidden up front; only the voice branch below shows it again.
		recordPlayBar.setVisibility(View.GONE);
		updateSignException(vo);

		// 设置默认头像
		final Contact creator = vo.creator;
		// When applyDeletedState returns false, the creator's picture, name and links to the
		// person detail screen are set here; otherwise the views stay as that helper left them.
		if (!ContactViewUtils.applyDeletedState(avatar, nameText, imageLoader, creator, vo.creatorId)) {
			PictureInfo info = PictureInfo.newContactSmall(creator.thumbLabel);
			imageLoader.displayImage(info, creator.name, avatar);
			nameText.setText(creator.getName());
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppRouter.PersonDetailIntents.startPersonDetail(activity, creator, false);
				}
			});
			nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppRouter.PersonDetailIntents.startPersonDetail(activity, creator, false);
				}
			});

		}
		// The formatted work time, three spaces, then the start address, or nothing after the
		// spaces when there is no start position or its address is empty.
		String timeAndLocationStr = TimeUtils.formatTime(vo.workTime) + "   " + ((vo.startPosition != null && !TextUtils.isEmpty(vo.startPosition.mapaddr)) ? vo.startPosition.mapaddr : "");
		timeLocationText.setText(timeAndLocationStr);

		// Clears pictures left by the record previously bound to this row before any are added.
		photoLayout.removeAll();
		photoLayout.setImageWorker(imageWorker);
		// Drafts show only the draft label. The customer, photo, distance and resend parts are
		// hidden, and the time line loses its click action because updateStatusViews is not called
		// for drafts.
		if (vo.dataType == LegWork.WorkType.DRAFT) {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(R.string.list_draft_str);
			customerText.setVisibility(View.GONE);
			photoLayout.setVisibility(View.GONE);
			longErrorText.setVisibility(View.GONE);
			customerContainer.setVisibility(View.GONE);
			resendText.setVisibility(View.GONE);

			errorAlertText.setTextColor(Color.parseColor("#324C81"));
			timeLocationText.setTextColor(Color.parseColor("#324C81"));
			timeLocationText.setOnClickListener(null);
			timeLocationText.setClickable(false);
		} else {

			customerText.setVisibility(View.VISIBLE);
			photoLayout.setVisibility(View.VISIBLE);
			longErrorText.setVisibility(View.VISIBLE);
			customerContainer.setVisibility(View.VISIBLE);
			resendText.setVisibility(View.VISIBLE);

			updateStatusViews(vo);

			// Shows the reply count when it is above zero, else the comment label; the look button
			// likewise shows the number of extraIds, or its label when there are none.
			commentButton.setText((vo.replyCount > 0) ? ("" + vo.replyCount) : activity.getString(R.string.comment));
			lookButton.setText((!CollectionUtils.isNotEmpty(vo.extraIds)) ? activity.getString(R.string.wrkreport_look) : ("" + vo.extraIds.size()));

			// Forward, comment and look act only for records that reached the server. For any
			// other status their listeners are cleared, so a reused row cannot act on an earlier
			// record.
			if (vo.sendStatus == SendStatus.SUCCESS) {
				// 转发
				if (repostContainer != null) {
					repostContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (creator != null) {
								// The creator's name fills forwardLegwork's customerName argument.
								forwardLegwork(vo.serverId, creator.name, vo.workTime);
							}
						}
					});
				}
				if (repostButton != null) {
					repostButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (creator != null) {
								forwardLegwork(vo.serverId, creator.name, vo.workTime);
							}
						}
					});
				}

				// 评论
				if (commentButton != null) {
					commentButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Contact c = vo.creator;
							if (c != null) {
								Intent itt = new Intent(activity, LegWrkDetailActivity.class);
								itt.putExtra("serverid", vo.serverId);
								itt.putExtra("pid", c.serverId);
								// 没有评论的时候，直接显示输入框，激活输入键盘
								itt.putExtra("extra_show_keyboard_at_first", vo.replyCount <= 0);
								activity.startActivity(itt);
							}
						}
					});
				}

				// 查看
				if (lookButton != null) {
					lookButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Contact c = vo.creator;
							if (c != null) {
								Intent itt = new Intent(activity, LegWrkDetailActivity.class);
								itt.putExtra("serverid", vo.serverId);
								itt.putExtra("pid", c.serverId);
								activity.startActivity(itt);
							}
						}
					});
				}
			} else {
				if (repostContainer != null) {
					repostContainer.setOnClickListener(null);
				}
				if (repostButton != null) {
					repostButton.setOnClickListener(null);
				}
				if (commentButton != null) {
					commentButton.setOnClickListener(null);
				}
				if (lookButton != null) {
					lookButton.setOnClickListener(null);
				}
			}

			// 内容图片
			if (vo.voice != null) {
				recordPlayBar.setVisibility(View.VISIBLE);
				contentText.setVisibility(View.GONE);
				recordPlayBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAudioClick(vo.voice.getFileKey());
						}
					}
				});
				// The clip length is followed by a double-quote mark, so 12 shows as 12".
				recordLengthText.setText(vo.voice.getLength() + "\"");
			} else if (vo.textContent != null) {
				recordPlayBar.setVisibility(View.GONE);
				contentText.setVisibility(View.VISIBLE);

				// Empty or null text clears the view so no earlier text remains.
				if (!TextUtils.isEmpty(vo.textContent.getText())) {
					contentText.setText(vo.textContent.getText());
				} else {
					contentText.setText("");
				}
			}

			// Replaces a null picture list on the record itself, so later reads see an empty list.
			if (vo.pictures == null) {
				vo.pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
			}

			final ArrayList<String> imageUrls = new ArrayList<String>();
			final ArrayList<String> watermarks = new ArrayList<String>();

			// Free sizing is used only when there is exactly one picture.
			photoLayout.setImageSizeFree(vo.pictures.size() == 1);
			for (ImJsonParser.ImPictureOrFile p : vo.pictures) {
				photoLayout.add(p);

				// imageUrls and watermarks are filled in step, and a missing watermark becomes "",
				// so index i in both lists refers to the same picture when the viewer opens at the
				// tapped position.
				imageUrls.add(p.toString());
				watermarks.add(p.watermark == null ? "" : p.watermark);
			}

			if (imageUrls.size() > 0) {
				photoLayout.setVisibility(View.VISIBLE);
				photoLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
					@Override
					public void onClick(int position, String url, List<String> urlList) {
						AppRouter.MiscIntents.startImageShow(activity, imageUrls, watermarks, true, position);
					}
				});

			} else {
				photoLayout.setVisibility(View.GONE);
			}

			// A deleted customer keeps its row but shows the deleted label with no icon and no
			// click action.
			if (vo.customerDeleted) {
				customerText.setText(R.string.legwrk_customer_has_del);
				customerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				customerText.setOnClickListener(null);
			} else {
				customerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer, 0, 0, 0);
				// Writes "" back into the record so the empty-name check below sees it.
				if (vo.customerName == null)
					vo.customerName = "";
				customerText.setText(vo.customerName);
				customerText.setSingleLine();
				customerText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppRouter.CustomerIntents.startCustomerInfo(activity, vo.customerId, true);
					}
				});
			}

			// The distance between position and startPosition is shown only for sent records that
			// have both points, and only when it is above 1000. It is then divided by 1000 and
			// rounded half-up to two places, so 2345.678 becomes 2.35, while 980 hides the line.
			if (vo.position != null && vo.startPosition != null && vo.sendStatus == SendStatus.SUCCESS) {
				longErrorText.setVisibility(View.VISIBLE);
				double distance = LocationUtils.distance(new LatLng(vo.position.lat, vo.position.lon), new LatLng(vo.startPosition.lat, vo.startPosition.lon));
				if (distance > 1000) {
					double distanceKM = new BigDecimal(distance / 1000D).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					longErrorText.setText(activity.getString(R.string.distance_customer_position, "" + distanceKM));
				} else {
					longErrorText.setVisibility(View.GONE);
				}
			} else {
				longErrorText.setVisibility(View.GONE);
			}
			// The listener is set even when the row is hidden; a hidden view receives no clicks.
			boolean canShow = PromoSmsHelper.isPromoFlagged(vo, canEdit);
			visitLayout.setVisibility(canShow ? View.VISIBLE : View.GONE);
			visitLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PromoSmsHelper.showSmsDialog(activity, vo, null);
				}
			});
			// Without a usable customer (empty name, id below 1, or deleted), every customer row
			// is hidden and the divider below gets a top margin. Otherwise the margin is reset to
			// zero, which a recycled row needs after it has shown a record without a customer.
			if (TextUtils.isEmpty(vo.customerName) || vo.customerId < 1 || vo.customerDeleted) {
				customerText.setVisibility(View.GONE);
				longErrorText.setVisibility(View.GONE);
				customerContainer.setVisibility(View.GONE);
				visitLayout.setVisibility(View.GONE);
				((ViewGroup.MarginLayoutParams) line6Image.getLayoutParams()).setMargins(0, (int) activity.getResources().getDimension(R.dimen.public_form_margin), 0, 0);
			} else {
				((ViewGroup.MarginLayoutParams) line6Image.getLayoutParams()).setMargins(0, 0, 0, 0);

			}
		}

	}

	/**
	 * Starts with both the exception marker and the visit time hidden, then shows at most one of
	 * them. The marker appears when sign-out lies more than 500 from the start point; otherwise
	 * the visit time appears when a sign-out time exists.
	 */
	public void updateSignException(final LegWorkVo vo) {
		// Only logs the inconsistent record; the distance check below then skips it.
		if (vo.signOutTime > 0 && vo.signOutPosition == null) {
			AppLogger.warn("LegwrkItemController", "signOutPosition is null. vo:" + vo);
		}
		if (signExceptionText != null)
			signExceptionText.setOnClickListener(null);
		visitTimeText.setVisibility(View.GONE);
		signExceptionText.setVisibility(View.GONE);
		if (vo.startPosition != null && vo.signOutPosition != null) {
			LatLng start = new LatLng(vo.startPosition.lat, vo.startPosition.lon);
			LatLng sign = new LatLng(vo.signOutPosition.lat, vo.signOutPosition.lon);
			final double distance = LocationUtils.distance(start, sign);
			// The distance is fixed when this listener is created. At tap time, a distance above
			// 1000 is divided by 1000 and passed to MoneyFormatter with 1 and the km label;
			// otherwise it is passed with 0 and the m label. So 1530 passes 1.53 with km, and 720
			// passes 720 with m.
			if (distance > 500) {
				signExceptionText.setVisibility(View.VISIBLE);
				signExceptionText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = signExceptionText.getContext();
						String distanceStr;
						if (distance > 1000) {
							distanceStr = MoneyFormatter.format(distance / 1000, 1) + context.getString(R.string.km);
						} else {
							distanceStr = MoneyFormatter.format(distance, 0) + context.getString(R.string.m);
						}

						// The dialog combines the rounded sign interval with that distance; the
						// handler for its one button is empty.
						ConfirmDialog.show(context, context.getString(R.string.sign_exception_alert_new, formatSignInterval(vo), distanceStr), context.getString(R.string.confirm), new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
					}
				});
				// a sign exception hides the visit time
				return;
			} else {
				signExceptionText.setVisibility(View.GONE);
			}
		} else {
			signExceptionText.setVisibility(View.GONE);
		}
		if (vo.signOutTime <= 0) {
			visitTimeText.setVisibility(View.GONE);
		} else {
			visitTimeText.setVisibility(View.VISIBLE);
			visitTimeText.setTextColor(Color.parseColor("#999999"));
			// signOutTime minus workTime, read as milliseconds by formatDurationText's division by
			// 60000; for example, 5,460,000 shows as 1 hour 31 minutes.
			long time = vo.signOutTime - vo.workTime;
			visitTimeText.setText(activity.getText(R.string.legwrk_time) + formatDurationText(activity, time));
		}
	}

	/**
	 * Rounds any partial minute up, then switches to hours from 60 minutes. For example, 61,000 ms
	 * gives 2 minutes, 3,600,000 gives 1 hour with the hour-only string, and 5,460,000 gives 91
	 * minutes, shown as 1 hour 31 minutes. Zero gives 0 minutes.
	 */
	public static String formatDurationText(Context context, long duration) {
		int minute = (int) (duration / 60000 + (duration % 60000 > 0 ? 1 : 0));
		String text = "";
		if (minute < 60) {
			text = String.format(context.getString(R.string.common_time_minute), "" + minute);
		} else {
			int hour = minute / 60;
			minute %= 60;
			if (minute <= 0)
				text = context.getString(R.string.common_time_hour, "" + hour);
			else
				text = context.getString(R.string.common_time_hour_minute, "" + hour, "" + minute);
		}
		return text;
	}

	/**
	 * Uses the same rounding and hour split as formatDurationText on signOutTime minus workTime,
	 * but with the legwrk_time strings and this controller's activity; the result feeds the sign
	 * exception dialog.
	 */
	public String formatSignInterval(LegWorkVo vo) {
		long duration = vo.signOutTime - vo.workTime;
		int minute = (int) (duration / 60000 + (duration % 60000 > 0 ? 1 : 0));
		String text = "";
		if (minute < 60) {
			text = String.format(activity.getString(R.string.legwrk_time_minute), "" + minute);
		} else {
			int hour = minute / 60;
			minute %= 60;
			if (minute <= 0)
				text = activity.getString(R.string.legwrk_time_hour, "" + hour);
			else
				text = activity.getString(R.string.legwrk_time_hour_minute, "" + hour, "" + minute);
		}
		return text;
	}

	/**
	 * A null status leaves the status views as they were. Text sizes, colors, drawables and
	 * visibility are set in each case because rows are reused across statuses; failure uses 12dp
	 * text, while sending and success use 10dp.
	 */
	public void updateStatusViews(final LegWorkVo vo) {
		if (vo.sendStatus != null) {
			switch (vo.sendStatus) {
			case FAILURE:
				errorAlertText.setVisibility(View.VISIBLE);
				timeLocationText.setVisibility(View.VISIBLE);
				errorAlertText.setText(R.string.send_fail);
				// The fail icon is bounded to a 13dp square and placed left of the alert with 10
				// pixels of padding.
				Drawable drawable = activity.getResources().getDrawable(R.drawable.msg_send_fail);
				drawable.setBounds(0, 0, DensityUtils.dpToPx(activity.getResources(), 13), DensityUtils.dpToPx(activity.getResources(), 13));
				errorAlertText.setCompoundDrawablePadding(10);
				errorAlertText.setCompoundDrawables(drawable, null, null, null);
				errorAlertText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				timeLocationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				resendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				resendText.setText(R.string.resend_legwrk);
				resendText.setVisibility(View.VISIBLE);
				// onResend is called before the resend request goes out; a failed request is only
				// logged.
				resendText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (listener != null) {
							listener.onResend(vo);
						}
						LegWorkRepository.resendLegwork(vo.localId, new RequestSingleCallbackImpl() {

							@Override
							public void onResult(Callback.CallbackInfo<?> info) {
								if (info.error) {
									Log.e("LegwrkItemController", "resendLegwork error:" + info.error);
								}
							}
						});
					}
				});
				// While a record is failed, the time line becomes a delete link: two spaces
				// followed by the delete label.
				timeLocationText.setText("  " + activity.getString(R.string.delete));
				timeLocationText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmDialog.show(activity, activity.getString(R.string.if_delte_legwrk), activity.getString(R.string.yes), activity.getString(R.string.no), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Deletes by local id after the user confirms. An error shows its
								// message, and any exception from showing it is ignored; only
								// success reaches onDelete.
								LegWorkRepository.deleteLegWork(vo.localId, new RequestSingleCallbackImpl() {
									@Override
									public void onResult(Callback.CallbackInfo<?> info) {
										if (info.error) {
											try {
												new ErrorMessages().showError(activity, info.errorCode);
											} catch (Exception e) {
											}
										} else {
											if (listener != null) {
												listener.onDelete(vo);
											}
										}
									}
								});
							}
						});
					}
				});
				errorAlertText.setTextColor(Color.parseColor("#e54c3a"));
				timeLocationText.setTextColor(Color.parseColor("#324C81"));
				break;
			case SENDING:
				errorAlertText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				timeLocationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				resendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				errorAlertText.setVisibility(View.VISIBLE);
				// While sending, the time line is hidden and the alert shows the sending label
				// with its icon.
				timeLocationText.setVisibility(View.GONE);
				errorAlertText.setText(R.string.sending);
				resendText.setText("");
				resendText.setVisibility(View.GONE);
				errorAlertText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_sending, 0, 0, 0);

				errorAlertText.setTextColor(Color.parseColor("#324C81"));
				break;
			case SUCCESS:
				// 发送成功，隐藏提示文字
				errorAlertText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				timeLocationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				resendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				errorAlertText.setVisibility(View.GONE);
				resendText.setText("");
				resendText.setVisibility(View.GONE);
				timeLocationText.setVisibility(View.VISIBLE);
				errorAlertText.setTextColor(Color.parseColor("#324C81"));
				timeLocationText.setTextColor(Color.parseColor("#324C81"));
				errorAlertText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// Opens the map with start and end each written as "lon,lat,mapaddr". End stays
				// empty when there is no position, and nothing opens when there is no start
				// position.
				timeLocationText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String end = "";
						if (vo.position != null) {
							end = vo.position.lon + "," + vo.position.lat + "," + vo.position.mapaddr;
						}
						if (vo.startPosition != null) {
							String start = vo.startPosition.lon + "," + vo.startPosition.lat + "," + vo.startPosition.mapaddr;
							AppRouter.MiscIntents.startMapLegworkLocation(activity, start, end);
						}
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a single IM leg-work message carrying the server id and a text made from the name and
	 * formatted time, then opens the chat forwarding screen with a one-element list.
	 */
	public void forwardLegwork(long serverId, String customerName, long time) {
		ImJsonParser.ImLegWrk legWrk = new ImJsonParser.ImLegWrk();
		legWrk.legWorkSid = serverId;
		legWrk.content = activity.getString(R.string.transform_legwrk, customerName, TimeUtils.formatTime(time));
		IMBaseChatMessage message = ImMessageBuilder.buildLegWrkMessage(legWrk);
		ArrayList<IMBaseChatMessage> al = new ArrayList<IMBaseChatMessage>();
		al.add(message);
		AppRouter.ChatIntents.startTransformChat(activity, al);
	}

	/**
	 * Opens the image viewer at the stored position through the controller's activity, then
	 * applies the activity transition.
	 */
	private class ImageClickListener implements View.OnClickListener {
		private ArrayList<String> imageUrls;
		private int position;
		LegwrkItemController controller;

		@Override
		public void onClick(View v) {
			AppRouter.MiscIntents.startImageShow(controller.activity, imageUrls, true, position);
			ActivityUtils.applyTransition(controller.activity);
		}
	}

	/**
	 * The "more" link and its divider line are shown or hidden together.
	 */
	public void setMoreVisibility(int visibility) {
		moreText.setVisibility(visibility);
		line4Image.setVisibility(visibility);
	}

	public void setCustomerContainerVisibility(int visibility) {
		customerContainer.setVisibility(visibility);
	}

	/**
	 * The count is passed as a string into the legwrk_has_number format.
	 */
	public void setMoreText(Resources resources, int num) {
		moreText.setText(resources.getString(R.string.legwrk_has_number, "" + num));
	}

	public void setMoreClickListener(View.OnClickListener listener) {
		moreText.setOnClickListener(listener);
	}

	/**
	 * Display states for the voice play bar, applied through setRecordState.
	 */
	public static enum RecordState {
		NONE, LOADING, PLAYING
	}

	/**
	 * Stores the state as given, null included, but draws null as NONE. NONE restores the static
	 * play icon, which also replaces a running wave animation. LOADING swaps the icon for the
	 * spinner. PLAYING sets the wave drawable and starts it when it is an AnimationDrawable.
	 */
	public void setRecordState(RecordState recordState) {
		this.recordState = recordState;
		RecordState state = recordState != null ? recordState : RecordState.NONE;
		switch (state) {
		case NONE:
			recordBar.setBackgroundResource(R.drawable.rect_for_record);
			recordLengthText.setTextColor(getColor4(R.color.record_text_color));
			playRecordImage.setImageResource(R.drawable.play_record);
			playRecordImage.setVisibility(View.VISIBLE);
			recordProgress.setVisibility(View.GONE);
			break;
		case LOADING:
			recordBar.setBackgroundResource(R.drawable.rect_for_record);
			recordLengthText.setTextColor(getColor4(R.color.record_text_color));
			playRecordImage.setVisibility(View.GONE);
			recordProgress.setVisibility(View.VISIBLE);
			break;
		case PLAYING:
			recordBar.setBackgroundResource(R.drawable.rect_for_record_playing);
			recordLengthText.setTextColor(getColor4(R.color.record_border_color_for_playing));
			playRecordImage.setImageResource(R.drawable.orange_wave_anim);
			Drawable drawable = playRecordImage.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				animationDrawable.start();
			}
			playRecordImage.setVisibility(View.VISIBLE);
			recordProgress.setVisibility(View.GONE);
			break;
		}
	}

	public void setLine6Visibility(int visibility) {
		line6Image.setVisibility(visibility);
	}

	/**
	 * Uses the one-argument Resources.getColor, which newer Android versions deprecate, hence the
	 * suppressed warning.
	 */
	@SuppressWarnings("deprecation")
	public int getColor4(int colorId) {
		return activity.getResources().getColor(colorId);
	}

}
