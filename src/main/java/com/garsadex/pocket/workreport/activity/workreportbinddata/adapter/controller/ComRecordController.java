/*
 * Binds one record (a ComRecordLineVo, either a chat-style line or a LEGWORK visit) to a row of
 * views, and routes the row's taps to other screens. The constructor looks up every child view
 * once; bindData then fills them in a fixed sequence: author, time and sign-in address, voice bar
 * or text, pictures, distance warnings and visit duration for LEGWORK lines, the customer or
 * sales-opportunity link, and the like/comment bar. updateVisitInfo and setVoiceState are helpers
 * that bindData calls, and setVoiceState is also driven later by VoicePlayer callbacks. Click
 * handlers capture the bound record, and several store it in the static
 * RecordDelegate.selectedRecord before starting another screen. The isBeingViewed flag switches
 * the row between a sales-opportunity mode and a customer mode and changes the time format.
 */
package com.garsadex.pocket.workreport.activity.workreportbinddata.adapter.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.legwork.activity.LegWrkDetailActivity;
import com.garsadex.pocket.legwork.activity.LegwrkItemController;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.subscribe.controller.ActionBarHolder;
import com.garsadex.pocket.subscribe.delegate.RecordDelegate;
import com.garsadex.pocket.subscribe.func.VoicePlayer;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds direct references to the views of one row layout, so binding a new record only sets values
 * and never searches the view tree again.
 */
public class ComRecordController {

    /**
     * Row view that was passed in; every lookup and every getContext call goes through it.
     */
    public View rootView;
    public FrameLayout hasReadFrame;
    public LinearLayout rootLayout;//根布局
    public ImageView lineImage;//线
    ImageView line6Image;//6边线
    /**
     * Wraps the like/comment container; bindData gives it a new listener and new counts on every
     * bind.
     */
    public ActionBarHolder attitudeController;

    ImageView avatarImage; // 头像
    TextView nameText; // 名字
    TextView subText; // 副标题
    TextView visitTimeText; // 拜访时长
    TextView signExceptionText; // 签到异常
    ImageView deleteImage;//删除按钮
    TextView recordContent; // 文字内容
    RelativeLayout playBar;
    TextView lengthText;
    ImageView playIcon;
    ProgressBar progressBar;
    RelativeLayout recordBar; // 语音外框
    FlexiblePictureLayout pictureContainer; // 碎片图片容器
    TextView longErrorText; // 是否长距离签到

    FrameLayout customerContainer; // 客户容器
    TextView customerClickText; // 客户点击文本
    TextView recordType; // 记录类型
    TextView commentText; // 回复内容
    View spaceHolder; // 底部空白

    /**
     * Views are resolved here, so rootView must already be inflated from a layout that contains
     * all the ids initViews asks for.
     */
    public ComRecordController(View rootView) {
        this.rootView = rootView;
        initViews();
    }

    /**
     * Calling this again looks up the views once more and replaces attitudeController with a new
     * holder, which drops the listener set by an earlier bindData.
     */
    public void initViews() {
        hasReadFrame = (FrameLayout) rootView.findViewById(R.id.frame_has_read);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root_layout);
        avatarImage = (ImageView) rootView.findViewById(R.id.img_avatar);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        subText = (TextView)rootView.findViewById(R.id.txt_sub_text);
        visitTimeText = (TextView)rootView.findViewById(R.id.txt_visit_time);
        signExceptionText = (TextView)rootView.findViewById(R.id.txt_sign_exception);

        deleteImage = (ImageView) rootView.findViewById(R.id.image_delete);
        recordContent = (TextView) rootView.findViewById(R.id.txt_record_content);
        playBar = (RelativeLayout) rootView.findViewById(R.id.rl_record_play_bar);
        lengthText = (TextView) rootView.findViewById(R.id.tv_record_length);
        playIcon = (ImageView) rootView.findViewById(R.id.iv_play_record);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recordBar = (RelativeLayout) rootView.findViewById(R.id.rl_record_bar);
        pictureContainer = (FlexiblePictureLayout) rootView.findViewById(R.id.gl_photo_container);
        longErrorText = (TextView) rootView.findViewById(R.id.txt_long_error);
        customerContainer = (FrameLayout) rootView.findViewById(R.id.frame_customer_container);
        customerClickText = (TextView) rootView.findViewById(R.id.txt_customer_click);
        recordType = (TextView) rootView.findViewById(R.id.txt_record_type);
        commentText = (TextView) rootView.findViewById(R.id.tv_comment);
        spaceHolder = rootView.findViewById(R.id.space_holder);

        lineImage = (ImageView) rootView.findViewById(R.id.img_line);
        line6Image = (ImageView) rootView.findViewById(R.id.img_line6);

        View linearAttitudeContainer = rootView.findViewById(R.id.linear_attitude_container);
        attitudeController = new ActionBarHolder(linearAttitudeContainer);
    }

    /**
     * Every dialog, string lookup and screen launch in this class uses this context, so those
     * features need rootView to be attached to an Activity.
     */
    public Context getContext() {
        return rootView.getContext();
    }

    /**
     * 绑定数据
     * @param position
     * @param vo
     */
    public void bindData(final int position, final ComRecordLineVo vo, ImageWorker imageWorker, final boolean isBeingViewed, ImageWorker photoWorker) {
        // 1、头像、名字
        if (vo == null) {
            // A null record leaves the row exactly as the previous bind left it, because none of
            // the reset steps below run.
            return;
        }
        // These three views are hidden on every bind, whatever the record type.
        line6Image.setVisibility(View.GONE);
        deleteImage.setVisibility(View.GONE);//在工作报告里没有删除按钮
        commentText.setVisibility(View.GONE);//在工作报告里不显示评论内容
        
        // The name, avatar image and avatar click are set only when applyDeletedState returns
        // false. On a true result the avatar gets no new click listener here.
        if (!ContactViewUtils.applyDeletedState(avatarImage, nameText, imageWorker, vo.contact, vo.creatorId)) {
            nameText.setText(vo.contact.getName());
            // 头像
            if (imageWorker != null) {
                PictureInfo pictureInfo = PictureInfo.newContactSmall(vo.contact.thumbLabel);
                imageWorker.displayImage(pictureInfo, vo.contact.name, avatarImage);
            }
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.PersonDetailIntents.startPersonDetail(getContext(), vo.contact, true);
                }
            });
        }

        // 2、拜访时间 : 地点

        String dataString = (isBeingViewed ? TimeUtils.formatTime(vo.createdTime) : TimeUtils.formatShortTime(vo.createdTime));
        String placeString = "";
        if (vo.signInPosition != null && !TextUtils.isEmpty(vo.signInPosition.mapaddr)) {
            placeString = vo.signInPosition.mapaddr;
        }
        String subString = dataString + "   " + placeString;
        // LEGWORK lines get the darker colour for the time and address, and all other types get
        // grey.
        subText.setTextColor(Color.parseColor(vo.lineType == ComRecordFetcher.LineType.LEGWORK ? "#324C81" : "#999999"));
        subText.setText(subString);
        subText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vo.signInPosition != null) {
                    // Each point is passed as "lon,lat,mapaddr". The end point stays an empty
                    // string when the record has no customer position, and nothing happens on tap
                    // if there is no sign-in position.
                    String starPos = vo.signInPosition.lon + "," + vo.signInPosition.lat + "," + vo.signInPosition.mapaddr;
                    String endPos = "";
                    if (vo.customerPosition != null) {
                        endPos = vo.customerPosition.lon + "," + vo.customerPosition.lat + "," + vo.customerPosition.mapaddr;
                    }

                    // The map launcher needs an Activity, so from any other context the tap is
                    // silently ignored.
                    if (getContext() instanceof Activity) {
                        AppRouter.MiscIntents.startMapLegworkLocation((Activity) getContext(), starPos, endPos);
                    }

                }
            }
        });

        // 3、文本和语音
        recordContent.setOnLongClickListener(null);
        // The long-click listener is cleared just above, so only text rows that pass the check
        // further down get the copy action back. A voice record needs a non-null voice object with
        // a non-empty file key; otherwise the text branch is taken.
        if (vo.voice != null && !TextUtils.isEmpty(vo.voice.getFileKey())) {
            playBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String serverId = vo.voice.getFileKey();
                    // The file key doubles as the play id. The callbacks move this row's bar
                    // through LOADING, PLAYING and NONE while playback runs.
                    VoicePlayer.getInstance().play(getContext(), serverId, new VoicePlayer.VoicePlayerListener() {
                        @Override
                        public void onPrepare(String voicePath) {
                            Log.i("ComRecordController", "onVoiceLoading:" + voicePath + " position:" + position);
                            setVoiceState(LegwrkItemController.RecordState.LOADING);

                        }

                        @Override
                        public void onStart(String voicePath) {
                            Log.i("ComRecordController", "onVoicePlay:" + voicePath);
                            setVoiceState(LegwrkItemController.RecordState.PLAYING);

                        }

                        @Override
                        public void onStop(String voicePath) {
                            Log.i("ComRecordController", "onVoiceStop:" + voicePath);
                            setVoiceState(LegwrkItemController.RecordState.NONE);
                        }
                    });
                }
            });

            recordContent.setVisibility(View.GONE);
            playBar.setVisibility(View.VISIBLE);
            // The length is shown with a trailing double quote, for example a length of 12 becomes
            // 12".
            lengthText.setText(vo.voice.getLength() + "\"");

            String curVoice = VoicePlayer.getInstance().getPlayingPath();
            Log.i("ComRecordController", "curVoice:" + curVoice);
            // Playback state lives in the VoicePlayer singleton and not in this row. On each bind
            // the bar is set to PLAYING only when the player's current path equals this record's
            // file key, so a row bound to another record shows NONE.
            if (!TextUtils.isEmpty(curVoice) && (curVoice.equals(vo.voice.getFileKey()))) {
                setVoiceState(LegwrkItemController.RecordState.PLAYING);
            } else {
                setVoiceState(LegwrkItemController.RecordState.NONE);
            }
        } else {
            playBar.setVisibility(View.GONE);
            recordContent.setVisibility(View.VISIBLE);
            recordContent.setText(vo.content);

            // Copy on long press is offered only outside the viewed mode, and only for line types
            // that are neither TALK nor LEGWORK.
            if(!isBeingViewed && vo.lineType != ComRecordFetcher.LineType.TALK && vo.lineType != ComRecordFetcher.LineType.LEGWORK) {
                recordContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String[] contents = new String[]{
                                getContext().getString(R.string.copy)//复制
                        };
                        ConfirmDialog.show(getContext(), getContext().getString(R.string.operation), contents, new MoaSelectDialog.OnItemSelectListener() {

                            @Override
                            public void onItemSelected(int position, String text) {
                                // The dialog has a single entry, so the selected index is ignored
                                // and the record's full content is always copied.
                                ClipboardUtils.copy((CharSequence) vo.content);
                            }
                        });
                        return false;
                    }
                });
            }
        }

        // 4、照片
        if (CollectionUtils.isNotEmpty(vo.pictures)) {
            // The container is cleared before the pictures are added, so pictures from an earlier
            // bind do not pile up. Exactly one picture is shown at free size, and two or more use
            // the grid sizing.
            pictureContainer.setVisibility(View.VISIBLE);
            pictureContainer.setImageWorker(photoWorker);
            pictureContainer.removeAll();
            pictureContainer.setImageSizeFree(vo.pictures.size() == 1);

            // The URL and watermark lists are filled in the same loop, one entry per picture. A
            // null watermark becomes "" so the two lists keep the same length and the clicked
            // index points to the same picture in both.
            final ArrayList<String> picUrls = new ArrayList<String>();
            final ArrayList<String> waterMarkers = new ArrayList<String>();
            for(ImJsonParser.ImPictureOrFile pic: vo.pictures) {
                pictureContainer.add(pic);
                picUrls.add(pic.toString());
                String watermark = pic.watermark == null ? "" : pic.watermark;
                waterMarkers.add(watermark);
            }
            pictureContainer.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
                @Override
                public void onClick(int index, String url, List<String> images) {
                    // The viewer gets the lists built during binding, not the images list the
                    // callback supplies, and opens at the tapped index.
                    AppRouter.MiscIntents.startImageShow(getContext(), picUrls,
                            waterMarkers, true, index);
                }
            });

        } else {
            pictureContainer.setVisibility(View.GONE);
        }

        // 是否长距离拜访
        if (vo.lineType == ComRecordFetcher.LineType.LEGWORK) {
            MapPosition signInPosition = vo.signInPosition;
            MapPosition customerPosition = vo.customerPosition;
            if (customerPosition == null || signInPosition == null) {
                longErrorText.setVisibility(View.GONE);
            } else {
                // The warning appears when the sign-in point is more than 1000 from the customer;
                // the code treats the distance as metres.
                double distance = LocationUtils.getDistance(customerPosition, signInPosition);
                if (distance > 1000.0) {
                    longErrorText.setVisibility(View.VISIBLE);
                    // Example: a distance of 2345.678 gives k = 2.345678, which rounds half-up at
                    // two decimals to 2.35, and "2.35" is placed into the string resource.
                    double k = distance / 1000;
                    BigDecimal b = new BigDecimal(k);
                    double k1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    longErrorText.setText(getContext().getString(R.string.distance_customer_position, k1 + ""));
                } else {
                    longErrorText.setVisibility(View.GONE);
                }
            }
            // 拜访时长或签到异常
            if (signInPosition != null && vo.signOutPosition != null) {
                updateVisitInfo(vo, signInPosition);
            } else {
                signExceptionText.setVisibility(View.GONE);
                visitTimeText.setVisibility(View.GONE);
            }
        } else {
            longErrorText.setVisibility(View.GONE);
            visitTimeText.setVisibility(View.GONE);
            signExceptionText.setVisibility(View.GONE);
        }

        // 5、联系人客户
        if (!isBeingViewed) {
            spaceHolder.setVisibility(View.VISIBLE);
            if (vo.customerDeleted) { // 联系客户已被删除
                customerClickText.setText(R.string.legwrk_customer_has_del);
                // A deleted customer gets the deleted text, no icon and no click, so a listener
                // left from an earlier bind is removed.
                customerClickText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                customerClickText.setOnClickListener(null);
            } else {
                customerClickText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_customer, 0, 0, 0);

                // This writes "" back into the record, so a null customerName is also replaced for
                // any later reader of the same object.
                if (vo.customerName == null) {
                    vo.customerName = "";
                }
                customerClickText.setText(vo.customerName);
                customerClickText.setSingleLine();
                customerClickText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The static selectedRecord is set before the screen starts; whatever runs
                        // next reads the record from there.
                        RecordDelegate.selectedRecord = vo;
                        if (getContext() instanceof Activity) {
                            AppRouter.CustomerIntents.startCustomerInfo((Activity) getContext(), vo.customerId, true);
                        }
                    }
                });
            }
        } else {
            spaceHolder.setVisibility(View.GONE);
            if (vo.salesOppDeleted) { // 销售机会已删除
                customerClickText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                customerClickText.setOnClickListener(null);
                customerClickText.setText(R.string.salesopp_has_deleted);
            } else {
                customerClickText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_money, 0, 0, 0);

                if (vo.customerName == null) {
                    vo.customerName = "";
                }
                // This branch shows salesOppContent, while the null check above applies to
                // customerName.
                customerClickText.setText(vo.salesOppContent);
                customerClickText.setSingleLine();
                customerClickText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecordDelegate.selectedRecord = vo;
                        if (getContext() instanceof Activity) {
                            // Only salesOppId and fixed arguments are passed; the full record
                            // reaches the next screen through RecordDelegate.selectedRecord.
                            AppRouter.SalesOppIntents.startSalesOppDetail((Activity) getContext(), vo.salesOppId, 0, false);
                        }
                    }
                });
            }
        }

        // This check runs after both branches and hides the whole link whenever customerId is zero
        // or negative, in the sales-opportunity mode as well.
        if (vo.customerId <= 0) {
            customerContainer.setVisibility(View.GONE);
        } else {
            customerContainer.setVisibility(View.VISIBLE);
        }

        // 6 记录类型
        recordType.setVisibility(View.GONE); //类型不显示
        // The text is still set while the view stays hidden: LEGWORK gets the legwork label and
        // every other type gets the chat label.
        recordType.setText(vo.lineType == ComRecordFetcher.LineType.LEGWORK
                ? R.string.leg_wrk
                : R.string.comunicate_chat);

        // 7、点赞/评论
        attitudeController.setActionListener(new ActionBarHolder.ActionBarListener() {
            @Override
            public void onCommentClicked() {
                RecordDelegate.selectedRecord = vo;
                if (isBeingViewed) {
                    AppRouter.RecordDetailIntents.startSalesOppRecordDetail(
                            getContext(), vo.serverId, (vo.replyCount <= 0));
                } else {
                    if(vo.lineType == ComRecordFetcher.LineType.TALK) {
                        AppRouter.RecordDetailIntents.startCustomerRecordDetail(
                                getContext(), vo.serverId, (vo.replyCount <= 0));
                    } else {
                        if(getContext() instanceof Activity) {
                            Intent intent = new Intent((Activity) getContext(), LegWrkDetailActivity.class);
                            intent.putExtra("serverid", vo.serverId);
                            if (vo.contact != null) {
                                // The contact's server id is sent only when a contact exists; the
                                // record id and a false keyboard flag are always sent.
                                intent.putExtra("pid", vo.contact.serverId);
                            }
                            intent.putExtra("extra_show_keyboard_at_first", false);
                            getContext().startActivity(intent);
                        }
                    }

                }
            }

            @Override
            public void onRepostClicked() {
                // Reposting hands the whole record to the static helper, using the context of a
                // view in this row.
                ComRecordLineVo.sendToIm(recordType.getContext(), vo);
            }
        });

        // Replacing a null list with an empty one lets size() run; the record object itself is
        // changed.
        if (vo.likes == null) {
            vo.likes = new ArrayList<>();
        }
        attitudeController.setCounts(vo.replyCount, vo.likes.size());
        
    }

    /**
     * 修正界面（签到时候根据地理位置处理签到异常）
     * @param vo
     * @param signMapPosition
     */
    public void updateVisitInfo(ComRecordLineVo vo, MapPosition signMapPosition) {
        // The sign-out point is compared with the sign-in point passed in. A gap over 500 shows
        // the exception label, which explains itself on tap, instead of a duration.
        final double distance = LocationUtils.getDistance(vo.signOutPosition, signMapPosition);
        if (distance > 500.0) {
            signExceptionText.setVisibility(View.VISIBLE);
            visitTimeText.setVisibility(View.GONE);
            signExceptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    // The dialog text switches unit at 1000. For example 1500 is formatted as 1.5
                    // with one decimal and the km string, while 800 is formatted with no decimals
                    // and the m string.
                    ConfirmDialog.show(context
                            , context.getString(R.string.sign_exception_alert,
                                    distance > 1000.0
                                            ? MoneyFormatter.format(distance / 1000.0, 1) + context.getString(R.string.km)
                                            : MoneyFormatter.format(distance, 0) + context.getString(R.string.m))
                            , context.getString(R.string.confirm)
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        } else if (vo.signOutTime > 0) {
            // This branch runs only when the points are within 500 and a sign-out time is set. A
            // zero or negative sign-out time hides both labels.
            signExceptionText.setVisibility(View.GONE);
            visitTimeText.setVisibility(View.VISIBLE);
            visitTimeText.setTextColor(Color.parseColor("#999999"));
            // Partial minutes round up. For example 125000 ms is 2 whole minutes with 5000 ms left
            // over, so 3 minutes are shown; exactly 3600000 ms is 60 minutes and uses the
            // hour-only text; 3725000 ms becomes 63 minutes, shown as 1 hour 3 minutes.
            long detaTime = vo.signOutTime - vo.createdTime;
            long mins = detaTime / DateUtils.MINUTE_IN_MILLIS;
            long leftSeconds = detaTime % DateUtils.MINUTE_IN_MILLIS;
            // With a negative difference the remainder is negative or zero, so no minute is added
            // and the value goes to the minute text.
            int realTime = (int) (mins + (leftSeconds > 0 ? 1 : 0));
            if (realTime < 60) {
                String realTimeStr = String.format(getContext().getString(R.string.legwrk_time_minute), realTime);
                visitTimeText.setText(realTimeStr);
            } else {
                int hours = realTime / 60;
                int minutes = realTime % 60;
                String realTimeStr = "";
                if (minutes <= 0) {
                    realTimeStr = getContext().getString(R.string.legwrk_time_hour, hours);
                } else {
                    realTimeStr = getContext().getString(R.string.legwrk_time_hour_minute, hours, minutes);
                }
                visitTimeText.setText(realTimeStr);
            }
        } else {
            visitTimeText.setVisibility(View.GONE);
            signExceptionText.setVisibility(View.GONE);
        }

    }

    /**
     * Each state sets the background, the length text colour and which of the icon or spinner is
     * visible, so a bar can switch between states in any order.
     */
    public void setVoiceState(LegwrkItemController.RecordState state) {
        switch (state) {
            case NONE:
                recordBar.setBackgroundResource(R.drawable.rect_for_record);
                lengthText.setTextColor(getContext().getResources().getColor(R.color.record_text_color));
                playIcon.setImageResource(R.drawable.play_record);
                playIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            // LOADING does not change the icon image; it hides the icon and shows the spinner
            // until a later state shows the icon again.
            case LOADING:
                recordBar.setBackgroundResource(R.drawable.rect_for_record);
                lengthText.setTextColor(getContext().getResources().getColor(R.color.record_text_color));
                playIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case PLAYING:
                recordBar.setBackgroundResource(R.drawable.rect_for_record_playing);
                lengthText.setTextColor(getContext().getResources().getColor(R.color.record_border_color_for_playing));
                // The wave resource is started only when it loads as an AnimationDrawable;
                // otherwise it is shown as a still image.
                playIcon.setImageResource(R.drawable.orange_wave_anim);
                Drawable d = playIcon.getDrawable();
                if (d instanceof AnimationDrawable) {
                    AnimationDrawable anim = (AnimationDrawable) d;
                    anim.start();
                }
                playIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }
}
