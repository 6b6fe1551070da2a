/*
 * List adapter for communication records with two row layouts: legwork drafts, shown as a sign-out
 * header, and ordinary records. getView inflates a layout for each row type, caches its views in a
 * ViewHolder through setTag, and hands the row to bindHeader or bindRecordItem. Row binding reads
 * the values from the setters, so those setters should run before the list is shown. The
 * mediaPlayer and playingFileKey fields are shared by all rows, so only one voice clip plays at a
 * time. playVoice, updatePlayState and stopPlayback keep those two fields and the play bars in
 * step.
 */
package com.garsadex.pocket.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.activity.CustomerRecordDetailActivity;
import com.garsadex.pocket.file.relation.FileDownloadService;
import com.garsadex.pocket.legwork.PromoSmsHelper;
import com.garsadex.pocket.legwork.activity.LegWrkDetailActivity;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher.LineType;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.activity.SalesOppRecordDetailActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *外勤联系人沟通记录适配器
 * 
 */
public class CustomerRecordAdapter extends BaseListAdapter<ComRecordLineVo> {
	/**
	 * One player shared by every row. It is null when nothing is loaded and is released when a
	 * clip completes or is stopped.
	 */
	protected MediaPlayer mediaPlayer;

	/**
	 * File key of the clip now playing. Null or empty means nothing is playing. Rows compare their
	 * own voice key with it when bound to decide which play state to show.
	 */
	protected String playingFileKey;

	/**
	 * May stay null, in which case bindRecordItem skips loading avatars.
	 */
	private ImageWorker avatarWorker;
	private ImageWorker imageWorker;

	private Activity activity;

	/**
	 * Stays 0 until setCustomerServerId is called. It is sent with detail intents, the sign-out
	 * intent and deletion requests.
	 */
	private long customerServerId;

	private String customerName;

	/**
	 * Passed to PromoSmsHelper.isPromoFlaggedByVo to decide whether the visit/SMS area shows.
	 */
	private boolean allowEdit;

	private FileDownloadService fileManager;

	private String salesOppName;

	private long salesOppServerId;

	/**
	 * Sales-opportunity mode uses the long time format. It opens SalesOppRecordDetailActivity,
	 * hides the record type label and the visit area, and turns off copy on long press.
	 */
	private boolean salesOppMode = false;

	private Contact currentContact;

	/**
	 * 是否可编辑。
	 */
	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	public CustomerRecordAdapter(Activity context, List<ComRecordLineVo> items) {
		super(context, items);

		activity = context;
		fileManager = new FileDownloadService();
		currentContact = MoaApplication.getInstance2().getCurrentContact();
	}

	public void setCustomerServerId(long customerServerId) {
		this.customerServerId = customerServerId;
	}

	// 供删除监听器使用
	Activity getHostActivity() {
		return activity;
	}

	long getCustomerServerId() {
		return customerServerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setSalesOppName(String salesOppName) {
		this.salesOppName = salesOppName;
	}

	public void setSalesOppServerId(long salesOppServerId) {
		this.salesOppServerId = salesOppServerId;
	}

	public void setAvatarWorker(ImageWorker avatarWorker) {
		this.avatarWorker = avatarWorker;
	}

	public void setImageWorker(ImageWorker imageWorker) {
		this.imageWorker = imageWorker;
	}

	/**
	 * 机会模式的话，就是说沟通记录显示在销售漏斗中。
	 */
	public void setSalesOppMode(boolean salesOppMode) {
		this.salesOppMode = salesOppMode;
	}

	/**
	 * A holder fills only the fields of its own row type. The other type's fields stay null, which
	 * is why bindHeader checks each view for null.
	 */
	public class ViewHolder {
		LinearLayout rootLayout;
		ImageView avatar;
		TextView visitTimeText; // 拜访时长
		TextView signExceptionText; // 签到异常
		TextView longErrorText;// 与客户坐标的距离
		TextView signOutButton;
		ImageView topDivider;
		TextView signOutPositionText;
		TextView signOutCustomerText;
		TextView signOutTagText;
		ImageView signOutDivider;
		ImageView signOutDividerNoMargin;
		ImageView signOutTopDivider;

		TextView nameText;
		TextView subText;

		TextView recordContent;
		TextView recordType;

		ImageView divider; // 分割线
		ImageView deleteImage; //删除按钮
		FlexiblePictureLayout photoContainer; //照片容器
		
		RelativeLayout playBar;
		
		TextView lengthText;
		ImageView playIcon;
		ProgressBar progressBar;
		
		TextView commentText;

		RelativeLayout visitLayout;
		ImageView visitDivider;

		RelativeLayout playBarContainer;
		
	}
	
	/**
	 * True for both null and "".
	 */
	public boolean isBlank(String string) {
		return TextUtils.isEmpty(string);
	}

	public int getColor2(int resId) {
		return context.getResources().getColor(resId);
	}

	@Override
	public int getItemViewType(int position) {
		// Draft rows use type 1 and every other line type uses 0. getViewTypeCount must return 2
		// to match, so ListView only hands back a convertView of the same type and the cached
		// holder has the right fields.
		if (items2.get(position).lineType == LineType.LEGWORK_DRAFT) {
			return 1;
		}

		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Empty hook that the delete listeners call after a record is removed; subclasses can override
	 * it.
	 */
	public void onRecordRemoved() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.item_comunicate_record, parent, false);
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root_layout);
				holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
				holder.subText = (TextView) convertView.findViewById(R.id.txt_sub_text);
				holder.recordContent = (TextView) convertView.findViewById(R.id.txt_record_content);
				holder.recordType = (TextView) convertView.findViewById(R.id.txt_record_type);
				holder.divider = (ImageView) convertView.findViewById(R.id.img_line);
				holder.deleteImage = (ImageView) convertView.findViewById(R.id.image_delete);
				holder.photoContainer = (FlexiblePictureLayout) convertView.findViewById(R.id.gl_photo_container);
				holder.playBar = (RelativeLayout) convertView.findViewById(R.id.rl_record_play_bar);
				holder.lengthText = (TextView) convertView.findViewById(R.id.tv_record_length);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play_record);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.playBarContainer = (RelativeLayout) convertView.findViewById(R.id.rl_record_bar);
				holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.longErrorText = (TextView) convertView.findViewById(R.id.txt_long_error);
				holder.visitTimeText = (TextView) convertView.findViewById(R.id.txt_visit_time);
				holder.signExceptionText = (TextView) convertView.findViewById(R.id.txt_sign_exception);
				holder.visitLayout = (RelativeLayout) convertView.findViewById(R.id.relative_msg_visit);
				holder.visitDivider = (ImageView) convertView.findViewById(R.id.img_line6);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_draft_layout_sign_out, parent, false);
				holder.topDivider = (ImageView) convertView.findViewById(R.id.top_divider);
				holder.signOutButton = (TextView) convertView.findViewById(R.id.btn_sign_out);
				holder.signOutTopDivider = (ImageView) convertView.findViewById(R.id.img_line1);
				holder.signOutPositionText = (TextView) convertView.findViewById(R.id.txt_position_txt);
				holder.signOutCustomerText = (TextView) convertView.findViewById(R.id.txt_customer);
				holder.signOutTagText = (TextView) convertView.findViewById(R.id.txt_tag_txt);
				holder.signOutDivider = (ImageView) convertView.findViewById(R.id.img_line);
				holder.signOutDividerNoMargin = (ImageView) convertView.findViewById(R.id.img_line_not_margin);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An out-of-range position or a null entry skips binding, so the recycled view keeps its
		// old contents.
		if (CollectionUtils.isValidIndex(position, items2)) {
			ComRecordLineVo vo = items2.get(position);
			if (vo != null) {
				switch (getItemViewType(position)) {
				case 0:
					bindRecordItem(position, holder, vo);
					break;
				case 1:
					bindHeader(holder, vo);
					break;
				// Unreachable with the current two types; it falls back to the normal record
				// layout.
				default:
					bindRecordItem(position, holder, vo);
					break;
				}
			}
		}
		return convertView;
	}

	public void bindHeader(ViewHolder holder, final ComRecordLineVo vo) {
		if (holder.signOutCustomerText != null) {
			holder.signOutCustomerText.setText(customerName);
		}

		// The long format is used in sales-opportunity mode and the short format otherwise.
		String dateStr =salesOppMode?TimeUtils.formatTime(vo.createdTime): TimeUtils.formatShortTime(vo.createdTime);
		String locationStr = "";
		if (vo.signInPosition != null) {
			locationStr = vo.signInPosition.mapaddr;
		}
		// mapaddr can be null; it is replaced with "" so the text never reads "null".
		if (locationStr == null) {
			locationStr = "";
		}
		if (holder.signOutPositionText != null) {
			holder.signOutPositionText.setText(dateStr + " " + locationStr);
		}

		if (holder.topDivider != null) {
			// The header row always hides its top divider.
			holder.topDivider.setVisibility(View.GONE);
		}
		if (holder.signOutButton != null) {
			holder.signOutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppRouter.LegworkIntents.startLegworkSignout(activity, vo.recordId, customerServerId, 1, 11);
				}
			});
		}
	}

	/**
	 * "lon,lat,mapaddr" from the last non-null updatePosition call, for example lon 116.3, lat
	 * 39.9, addr A gives "116.3,39.9,A". It is null until then, and is passed to the map screen
	 * next to the record's own position.
	 */
	private String positionText;

	public void updatePosition(MapPosition pos) {
		if (pos != null) {
			positionText = pos.lon + "," + pos.lat + "," + pos.mapaddr;
		}
	}
	
	/**
	 * The keyboard request holds only when there are no replies. With showKeyboard true and
	 * replyCount 3 the detail opens without the keyboard. Legwork lines open LegWrkDetailActivity
	 * by server id. Other lines pass the whole record under "comrecord" to one of two detail
	 * activities, chosen by salesOppMode.
	 */
	private OnClickListener createOpenDetailListener(final ComRecordLineVo vo,final boolean showKeyboard) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					boolean keyboard = showKeyboard;
					if (showKeyboard && vo.replyCount > 0) {
						keyboard = false;
					}
					if (vo.lineType == ComRecordFetcher.LineType.LEGWORK) {// 外勤
						// 打开外勤详情
						Intent intent = new Intent(activity, LegWrkDetailActivity.class);
						intent.putExtra("serverid", vo.serverId);
						// "pid" is added only when the record has a contact.
						if (vo.contact != null) {
							// 客户id
							intent.putExtra("pid", vo.contact.serverId);
						}
						intent.putExtra("extra_show_keyboard", keyboard);
						intent.putExtra("extra_show_keyboard_at_first", keyboard);
						activity.startActivity(intent);
					} else {
						Intent data = new Intent();
						if (salesOppMode) {
							data.putExtra("comrecord", vo);
							data.putExtra("extra_show_keyboard", keyboard);
							data.putExtra("customerServerId", customerServerId);
							data.putExtra("salesOppServerId", salesOppServerId);
							data.putExtra("salesOppName", salesOppName);
							data.setClass(activity, SalesOppRecordDetailActivity.class);
						}else{
							data.putExtra("comrecord", vo);
							data.putExtra("extra_show_keyboard", keyboard);
							data.putExtra("customerServerId", customerServerId);
							data.putExtra("customerName", customerName);
							data.setClass(activity, CustomerRecordDetailActivity.class);
						}
						activity.startActivity(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Rows are recycled, so every visibility, text and listener set here must be set on each path,
	 * or a row could show another record's state.
	 */
	public void bindRecordItem(final int position, final ViewHolder holder, final ComRecordLineVo vo) {
		holder.deleteImage.setVisibility(View.GONE);
		//设置回复数
		if (vo != null && vo.replyCount > 0) {
			// Counts from 100 up show "99+", for example 150 gives "99+" and 42 gives "42". A
			// count of 0 shows the plain comment label.
			if (vo.replyCount >= 100) {
				holder.commentText.setText("99+");
			} else {
				holder.commentText.setText(String.valueOf(vo.replyCount));
			}
		} else {
			holder.commentText.setText(R.string.comment);
		}
		// The contact's name, avatar image and avatar click are set only when applyDeletedState
		// returns false.
		boolean noTag = ContactViewUtils.applyDeletedState(holder.avatar, holder.nameText, avatarWorker, vo.contact,
				vo.creatorId);
		if (!noTag) {
			holder.nameText.setText(vo.contact.getName());
			if (avatarWorker != null) {
				PictureInfo pictureInfo = PictureInfo
						.newContactSmall(vo.contact.thumbLabel);
				avatarWorker.displayImage(pictureInfo,
						vo.contact.name, holder.avatar);
			}
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The overridable hook runs before the person detail screen opens.
					onAvatarClicked();
					AppRouter.PersonDetailIntents.startPersonDetail(context, vo.contact, true);
				}
			});
		}
		holder.deleteImage.setVisibility(View.GONE);
		holder.commentText.setVisibility(View.VISIBLE);
		// Tapping the comment count opens the detail with the keyboard requested, subject to the
		// reply-count rule in createOpenDetailListener.
		holder.commentText.setOnClickListener(createOpenDetailListener(vo,true));
		
		String dateStr = salesOppMode?TimeUtils.formatTime(vo.createdTime):TimeUtils.formatShortTime(vo.createdTime);
		String addrStr = "";
		if (vo.signInPosition != null && (!TextUtils.isEmpty(vo.signInPosition.mapaddr))) {
			addrStr = vo.signInPosition.mapaddr;
		}
		// Legwork lines get a different sub-text color from the grey used for other types.
		holder.subText.setTextColor(Color.parseColor((vo.lineType == LineType.LEGWORK) ? "#324C81"
				: "#999999"));
		holder.subText.setText(dateStr + "   " + addrStr);
		holder.subText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPosition pos = vo.signInPosition;
				// The map opens only when the record has a sign-in position. It gets that position
				// in the same lon,lat,addr form as positionText.
				if (pos != null) {
					String posstr = pos.lon + "," + pos.lat + "," + pos.mapaddr;
					AppRouter.MiscIntents.startMapLegworkLocation(activity, posstr, positionText);
				}
			}
		});
		// Records with a non-blank voice file key show the play bar in place of the text content.
		if (vo.voice != null && !isBlank(vo.voice.getFileKey())) {
			holder.playBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String fileKey = vo.voice.getFileKey();
					// If a clip is playing, this row is reset to NONE and the player is released.
					// Tapping a different clip then loads the new one, while tapping the clip that
					// is playing just stops it.
					if (!TextUtils.isEmpty(playingFileKey)) {
						updatePlayState(holder, PlayState.NONE);
						if (!playingFileKey.equals(fileKey)) {
							mediaPlayer.stop();
							mediaPlayer.release();
							playingFileKey = "";
							playVoice(holder, fileKey);
						} else {
							mediaPlayer.stop();
							mediaPlayer.release();
							playingFileKey = "";
						}
					} else {
						playVoice(holder, fileKey);
					}
				}
			});
			holder.recordContent.setVisibility(View.GONE);
			holder.playBar.setVisibility(View.VISIBLE);
			// Length is shown with a trailing double quote, for example 12 gives 12".
			holder.lengthText.setText(vo.voice.getLength() + "\"");
			// The play state comes from playingFileKey, so a recycled row shows PLAYING only when
			// its own clip is the one playing.
			if (isBlank(playingFileKey) || !playingFileKey.equals(vo.voice.getFileKey())) {
				updatePlayState(holder, PlayState.NONE);
			} else {
				updatePlayState(holder, PlayState.PLAYING);
			}
		} else {
			holder.playBar.setVisibility(View.GONE);
			holder.recordContent.setVisibility(View.VISIBLE);
			holder.recordContent.setText(vo.content);
			// Copy on long press is offered only outside sales-opportunity mode and only for types
			// other than TALK and LEGWORK. Otherwise the listener is cleared so a recycled row
			// does not keep an old one.
			if (!salesOppMode &&vo.lineType != LineType.TALK && vo.lineType != LineType.LEGWORK) {
				holder.recordContent.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String[] more_operates = new String[] { getStringRes(R.string.copy) };
						MoaSelectDialog.OnItemSelectListener itemClickListener = new MoaSelectDialog.OnItemSelectListener() {

							@Override
							public void onItemSelected(int index, String item) {
								ClipboardUtils.copy((CharSequence) vo.content);
							}
						};
						ConfirmDialog.show(activity, getStringRes(R.string.operation), more_operates,
								itemClickListener);
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});

			} else {
				holder.recordContent.setOnLongClickListener(null);
			}
		}

		if (vo.lineType == LineType.LEGWORK) {
			MapPosition signInPosition = vo.signInPosition;
			MapPosition customerPosition = vo.customerPosition;
			if (customerPosition != null && signInPosition != null) {
				// The distance is treated as meters. Beyond 1000 it is shown in km, rounded
				// half-up to two places, so 1234.5 m becomes 1.2345 and then 1.23.
				double distance = LocationUtils.getDistance(customerPosition, signInPosition);
				if (distance > 1000) {
					holder.longErrorText.setVisibility(View.VISIBLE);
					BigDecimal decimal = new BigDecimal(distance / 1000);
					decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
					double tmpDistance = decimal.doubleValue();
					holder.longErrorText.setText(activity.getString(R.string.distance_customer_position, tmpDistance
							+ ""));
				} else {
					holder.longErrorText.setVisibility(View.GONE);
				}
			} else {
				holder.longErrorText.setVisibility(View.GONE);
			}
			// The exception and visit-time check needs both a sign-in and a sign-out position;
			// without both, both labels are hidden.
			if (signInPosition != null && vo.signOutPosition != null) {
				bindSignException(holder, vo, signInPosition);
			} else {
				holder.signExceptionText.setVisibility(View.GONE);
				holder.visitTimeText.setVisibility(View.GONE);
			}

		} else {
			holder.longErrorText.setVisibility(View.GONE);
			holder.visitTimeText.setVisibility(View.GONE);
			holder.signExceptionText.setVisibility(View.GONE);
		}
		holder.recordType.setVisibility(salesOppMode?View.GONE:View.VISIBLE);
		holder.recordType.setText((vo.lineType == LineType.LEGWORK) ? R.string.leg_wrk : R.string.comunicate_chat);

		if(salesOppMode){
			holder.visitLayout.setVisibility(View.GONE);
			holder.visitDivider.setVisibility(View.GONE);
		}else{
			if (PromoSmsHelper.isPromoFlaggedByVo(vo, allowEdit)) {
				holder.visitLayout.setVisibility(View.VISIBLE);
				// When the visit area shows, the divider under it is hidden on the last row, where
				// position equals getCount() - 1. When the area is hidden, the ordinary divider
				// follows the same last-row rule.
				holder.visitDivider.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.visitLayout.setVisibility(View.GONE);
				holder.visitDivider.setVisibility(View.GONE);
				holder.divider.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
			}
			
			// 点击事件, 打电话,发短信
			holder.visitLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The SMS dialog needs an Activity, so clicks from any other kind of context
					// do nothing.
					if (context instanceof Activity) {
							PromoSmsHelper.showSmsDialog((Activity) context, null, vo);
					}
				}
			});
		
		}

		bindPictures(holder, vo);

	}

	/**
	 * A sign-out more than 500 m from the sign-in shows the exception label, and tapping it shows
	 * a distance alert. Otherwise a sign-out time above 0 shows the visit duration, and without
	 * one both labels are hidden.
	 */
	public void bindSignException(final ViewHolder holder, final ComRecordLineVo vo, MapPosition signInPosition) {
		final double distance = LocationUtils.getDistance(vo.signOutPosition, signInPosition);

		if (distance > 500) {
			holder.signExceptionText.setVisibility(View.VISIBLE);
			holder.visitTimeText.setVisibility(View.GONE);
			holder.signExceptionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context ctx = holder.signExceptionText.getContext();
					String distanceStr = "";
					// Above 1000 the alert uses km, passing distance/1000 with digit argument 1;
					// otherwise it uses m with digit argument 0.
					if (distance > 1000) {
						String kmstr = ctx.getString(R.string.km);
						distanceStr = MoneyFormatter.format(distance / 1000, 1) + kmstr;
					} else {
						String mstr = ctx.getString(R.string.m);
						distanceStr = MoneyFormatter.format(distance, 0) + mstr;
					}
					String smsg = ctx.getString(R.string.sign_exception_alert, distanceStr);
					String okStr = ctx.getString(R.string.confirm);

					ConfirmDialog.show(ctx, smsg, okStr, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});

				}
			});
		} else {
			if (vo.signOutTime > 0) {
				holder.signExceptionText.setVisibility(View.GONE);
				holder.visitTimeText.setVisibility(View.VISIBLE);

				holder.visitTimeText.setTextColor(Color.parseColor("#999999"));
				// The difference in milliseconds is rounded up to whole minutes, so 61,000 ms
				// gives 1 minute plus a 1000 ms remainder, which makes 2.
				long diff = vo.signOutTime - vo.createdTime;
				long diffMin = diff / (60 * 1000);
				if (diff % (60 * 1000) > 0) {
					diffMin++;
				}
				// Under 60 minutes only minutes are shown. 120 minutes gives 2 hours with no
				// minute part, and 90 minutes gives 1 hour and 30 minutes.
				if (diffMin < 60) {
					String minStr = activity.getString(R.string.legwrk_time_minute);
					minStr = String.format(minStr, (int) diffMin);
					holder.visitTimeText.setText(minStr);
				} else {
					int hour = (int) (diffMin / 60);
					int min = (int) (diffMin % 60);
					String hrStr;
					if (min <= 0) {
						hrStr = activity.getString(R.string.legwrk_time_hour, hour);
					} else {
						hrStr = activity.getString(R.string.legwrk_time_hour_minute, hour, min);
					}
					holder.visitTimeText.setText(hrStr);
				}
			} else {
				holder.visitTimeText.setVisibility(View.GONE);
				holder.signExceptionText.setVisibility(View.GONE);
			}
		}
	}

	public void bindPictures(ViewHolder holder, ComRecordLineVo vo) {
		// A null list is replaced with an empty list on the record itself, so later binds see the
		// same list.
		if (vo.pictures == null) {
			vo.pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
		}
		// 隐藏和显示
		holder.photoContainer.setVisibility(vo.pictures.size() > 0 ? View.VISIBLE : View.GONE);
		// The container is cleared before adding, so a recycled row does not pile up pictures from
		// earlier records.
		holder.photoContainer.removeAll();
		holder.photoContainer.setImageWorker(imageWorker);

		// 展示图片轮播
		final List<String> fileNames = new ArrayList<String>();
		final ArrayList<String> watermarks = new ArrayList<String>();
		if(gson==null){
			gson=new Gson();
		}
		for (ImJsonParser.ImPictureOrFile pic : vo.pictures) {
			fileNames.add(pic.toString());
			holder.photoContainer.add(pic);
			// A null watermark becomes "" so the watermark list stays index-aligned with
			// fileNames.
			watermarks.add(pic.watermark == null ? "" : pic.watermark);
		}
		// A lone picture is shown at free size; two or more use the container's grid sizing.
		holder.photoContainer.setImageSizeFree(vo.pictures.size() == 1);
		// Only legwork records pass the watermarks to the image viewer. Both viewers get a copy of
		// fileNames and the tapped index.
		if (vo.lineType == ComRecordFetcher.LineType.LEGWORK) {
			holder.photoContainer.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
				@Override
				public void onClick(int index, String label, List<String> labels) {
					AppRouter.MiscIntents.startImageShow(context, new ArrayList<String>(fileNames), watermarks,true, index);
				}
			});
		} else {
			holder.photoContainer.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
				@Override
				public void onClick(int index, String label, List<String> labels) {
					AppRouter.MiscIntents.startImageShow(context, new ArrayList<String>(fileNames), true, index);
				}
			});
		}
	}

	/**
	 * NONE shows the play icon, LOADING swaps it for the spinner, and PLAYING uses the playing
	 * background and text color with the animated wave.
	 */
	public void updatePlayState(ViewHolder holder, PlayState state) {
		switch (state) {
		case NONE:
			holder.playBarContainer.setBackgroundResource(R.drawable.rect_for_record);
			holder.lengthText.setTextColor(getColor2(R.color.record_text_color));
			holder.playIcon.setImageResource(R.drawable.play_record);
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		case LOADING:
			holder.playBarContainer.setBackgroundResource(R.drawable.rect_for_record);
			holder.lengthText.setTextColor(getColor2(R.color.record_text_color));
			holder.playIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		case PLAYING:
			holder.playBarContainer.setBackgroundResource(R.drawable.rect_for_record_playing);
			holder.lengthText.setTextColor(getColor2(R.color.record_border_color_for_playing));
			holder.playIcon.setImageResource(R.drawable.orange_wave_anim);
			Drawable drawable = holder.playIcon.getDrawable();
			// The wave is started only when the resource turns out to be an AnimationDrawable.
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable playAnim = (AnimationDrawable) drawable;
				playAnim.start();
			}
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * The row shows LOADING while the file loads asynchronously. On error the row goes back to
	 * NONE, the key is cleared and any throwable from the toast is ignored.
	 */
	public void playVoice(final ViewHolder holder, final String fileKey) {
		updatePlayState(holder, PlayState.LOADING);
		fileManager.loadFileAsync(fileKey, new CallbackWithType(0) {
			@Override
			public void onResult(int code, final Callback.CallbackInfo<?> info) {
				if (info.error) {
					updatePlayState(holder, PlayState.NONE);
					playingFileKey = "";
					try {
						new ErrorMessages().showErrorToast(context, info.errorCode);
					} catch (Exception e) {
					} catch (Error e) {
					}
				} else {
					// file path
					final String path = (String) info.data;
					AppLogger.info("CustomerInfoAdapter", "play voice :" + path);
					// A blank path or a missing file starts nothing and leaves playingFileKey
					// unset. The notifyDataSetChanged below then rebinds the row to NONE.
					if (!TextUtils.isEmpty(path)) {
						File f = new File(path);
						if (f.exists()) {
							// The earlier player is released before a new one replaces it, so two
							// players are never held at once.
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
							// MediaPlayer.create returns null when it cannot prepare the file. The
							// method then returns before notifyDataSetChanged, so the row is not
							// rebound.
							if (mediaPlayer == null) { // 播放失败
								Toast.makeText(context, R.string.voice_init_fail, Toast.LENGTH_SHORT).show();
								return;
							}
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// After completion the player is released and dropped
									// here.
									mp.release();
									mediaPlayer = null;
									playingFileKey = "";
									updatePlayState(holder, PlayState.NONE);
								}
							});
							mediaPlayer.start();
							updatePlayState(holder, PlayState.PLAYING);
							// The key is set only after start, and the notifyDataSetChanged that
							// follows rebinds every row against it, which puts the other rows back
							// to NONE.
							playingFileKey = fileKey;
						}

					}
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Acts only while the player is playing; a loaded player that is not playing is left as it is.
	 * An IllegalStateException from the player is ignored.
	 */
	public void stopPlayback() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				playingFileKey = "";
			}
		} catch (IllegalStateException ise) {
		}
	}

	private enum PlayState {
		NONE, LOADING, PLAYING;
	}

	/**
	 * Empty hook that runs when a contact avatar is tapped, before the person detail screen opens.
	 */
	public void onAvatarClicked() {

	}
}
