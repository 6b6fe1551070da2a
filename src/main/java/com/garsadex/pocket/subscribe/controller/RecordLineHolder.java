/*
 * Binds one communication or legwork record into a feed row: author, time and place, text or voice
 * clip, legwork distance and visit-time notes, pictures, the comment and repost bar, and a link to
 * the related customer or sales opportunity. The constructor finds every view once. bindRecord
 * then fills each part from a ComRecordLineVo and installs click handlers that capture that
 * record, hiding or showing each optional view on every call so an earlier binding does not carry
 * over. The forSalesOpp flag changes the time format, the detail screen, the copy option and the
 * link target. Voice playback goes through the shared VoicePlayer, whose callbacks drive
 * setVoiceState.
 */
package com.garsadex.pocket.subscribe.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IntentManager;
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
import com.garsadex.pocket.subscribe.delegate.RecordDelegate;
import com.garsadex.pocket.subscribe.func.VoicePlayer;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RecordLineHolder {

    public View itemView;
    ImageView avatarImage;
    TextView subText;
    TextView nameText;
    TextView recordContentText;
    TextView recordTypeText;
    ImageView deleteImage;
    FlexiblePictureLayout pictureLayout;

    TextView commentText;

    RelativeLayout playBar;
    TextView lengthText;
    ImageView playImage;
    ProgressBar progressBar;
    RelativeLayout recordBar;

    public FrameLayout hasReadFrame;

    public LinearLayout rootLayout;

    public ImageView lineImage;

    TextView longErrorText;
    TextView signExceptionText;
    TextView visitTimeText;

    /**
     * Wraps the comment and repost bar inside this row; bindRecord gives it a new listener on
     * every bind.
     */
    public ActionBarHolder attitudeBar;

    FrameLayout customerContainer;
    TextView customerClickText;
    View spaceHolder;
    ImageView line6Image;

    public RecordLineHolder(View view) {
        itemView = view;
        bindViews();
    }

    public void bindViews() {

        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root_layout);

        avatarImage = (ImageView) itemView.findViewById(R.id.img_avatar);
        nameText = (TextView) itemView.findViewById(R.id.txt_name);
        subText = (TextView) itemView.findViewById(R.id.txt_sub_text);
        recordContentText = (TextView) itemView.findViewById(R.id.txt_record_content);
        recordTypeText = (TextView) itemView.findViewById(R.id.txt_record_type);
        lineImage = (ImageView) itemView.findViewById(R.id.img_line);
        deleteImage = (ImageView) itemView.findViewById(R.id.image_delete);
        pictureLayout = (FlexiblePictureLayout) itemView.findViewById(R.id.gl_photo_container);
        playBar = (RelativeLayout) itemView.findViewById(R.id.rl_record_play_bar);
        lengthText = (TextView) itemView.findViewById(R.id.tv_record_length);
        playImage = (ImageView) itemView.findViewById(R.id.iv_play_record);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        recordBar = (RelativeLayout) itemView.findViewById(R.id.rl_record_bar);
        commentText = (TextView) itemView.findViewById(R.id.tv_comment);
        longErrorText = (TextView) itemView.findViewById(R.id.txt_long_error);
        visitTimeText = (TextView) itemView.findViewById(R.id.txt_visit_time);
        signExceptionText = (TextView) itemView.findViewById(R.id.txt_sign_exception);
        attitudeBar = new ActionBarHolder(itemView.findViewById(R.id.linear_attitude_container));
        hasReadFrame = (FrameLayout) itemView.findViewById(R.id.frame_has_read);
        customerContainer = (FrameLayout) itemView.findViewById(R.id.frame_customer_container);
        customerClickText = (TextView) itemView.findViewById(R.id.txt_customer_click);
        spaceHolder = itemView.findViewById(R.id.space_holder);
        line6Image = (ImageView) itemView.findViewById(R.id.img_line6);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * A null record leaves every view as it was. A null avatarWorker means no avatar image is
     * requested; imageWorker is handed to the picture layout as given. position is only logged.
     */
    public void bindRecord(final int position, final ComRecordLineVo record, ImageWorker avatarWorker, final boolean forSalesOpp, ImageWorker imageWorker) {
        if (record != null) {
            line6Image.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            // When this returns true, the name and avatar are left as the helper set them, and
            // this method attaches no avatar click. Otherwise the name, the small avatar and a
            // person-detail click come from record.contact.
            boolean isSet = ContactViewUtils.applyDeletedState(avatarImage, nameText, avatarWorker, record.contact, record.creatorId);
            if (!isSet) {
                nameText.setText(record.contact.getName());
                if (avatarWorker != null) {
                    PictureInfo thumbUrlLabel = PictureInfo.newContactSmall(record.contact.thumbLabel);
                    avatarWorker.displayImage(thumbUrlLabel, record.contact.name, avatarImage);
                }
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.PersonDetailIntents.startPersonDetail(getContext(), record.contact, true);
                    }
                });
            }

            deleteImage.setVisibility(View.GONE);
            // subtext
            String timeStr = forSalesOpp ? TimeUtils.formatTime(record.createdTime) : TimeUtils.formatTimeOfDay(record.createdTime);
            // Sales-opportunity feeds use the full time format, others only the time of day. The
            // address follows after three spaces and is left out when the sign-in position or its
            // address is missing.
            String subtext = timeStr + "   " + ((record.signInPosition == null || TextUtils.isEmpty(record.signInPosition.mapaddr)) ? "" : record.signInPosition.mapaddr);
            // Legwork lines get a different text color from all other types.
            subText.setTextColor(Color.parseColor(record.lineType == ComRecordFetcher.LineType.LEGWORK ? "#324C81" : "#999999"));
            subText.setText(subtext);
            subText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing without a sign-in position. The customer position is
                    // optional and becomes an empty string when absent. Each location is passed as
                    // "lon,lat,address", and the map opens only from an Activity context.
                    if (record.signInPosition != null) {
                        String inLocation = record.signInPosition.lon + "," + record.signInPosition.lat + "," + record.signInPosition.mapaddr;
                        String outLocation = record.customerPosition != null ? record.customerPosition.lon + "," + record.customerPosition.lat + "," + record.customerPosition.mapaddr : "";
                        if (getContext() instanceof Activity) {
                            Activity activity = (Activity) getContext();
                            IntentManager.MiscIntentsHolder.startMapLegworkLocation(activity, inLocation, outLocation);
                        }
                    }
                }
            });

            // Cleared first, so a copy action from an earlier bind does not stay on a record that
            // should not have one.
            recordContentText.setOnLongClickListener(null);
            // A voice clip with a non-empty file key takes the place of the text; otherwise the
            // text is shown.
            if (record.voice != null && !TextUtils.isEmpty(record.voice.getFileKey())) {
                playBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String voiceUrl = record.voice.getFileKey();
                        // The callbacks update this holder's play bar: loading while preparing,
                        // playing once started, idle when stopped.
                        VoicePlayer.getInstance().play(getContext(), voiceUrl, new VoicePlayer.VoicePlayerListener() {
                            @Override
                            public void onPrepare(String path) {
                                Log.i("ComRecordController", "onVoiceLoading:" + path + " position:" + position);
                                setVoiceState(LegwrkItemController.RecordState.LOADING);
                            }

                            @Override
                            public void onStart(String path) {
                                Log.i("ComRecordController", "onVoicePlay:" + path);
                                setVoiceState(LegwrkItemController.RecordState.PLAYING);
                            }

                            @Override
                            public void onStop(String path) {
                                Log.i("ComRecordController", "onVoiceStop:" + path);
                                setVoiceState(LegwrkItemController.RecordState.NONE);
                            }
                        });
                    }
                });
                recordContentText.setVisibility(View.GONE);
                playBar.setVisibility(View.VISIBLE);
                lengthText.setText(record.voice.getLength() + "\"");
                // On a rebind, the playing look comes back only when the player's current path
                // equals this record's file key; any other row is set to idle.
                String curVoice = VoicePlayer.getInstance().getPlayingPath();
                Log.i("ComRecordController", "curVoice:" + curVoice);
                if (!TextUtils.isEmpty(curVoice) && curVoice.equals(record.voice.getFileKey())) {
                    setVoiceState(LegwrkItemController.RecordState.PLAYING);
                } else {
                    setVoiceState(LegwrkItemController.RecordState.NONE);
                }
            } else {
                playBar.setVisibility(View.GONE);
                recordContentText.setVisibility(View.VISIBLE);
                recordContentText.setText(record.content);
                //复制
                if (!forSalesOpp && (record.lineType != ComRecordFetcher.LineType.TALK && record.lineType != ComRecordFetcher.LineType.LEGWORK)) {
                    // Only outside sales-opportunity feeds, and only for types other than TALK and
                    // LEGWORK. The dialog's one item copies record.content to the clipboard.
                    recordContentText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final String[] strs = new String[]{
                                    getContext().getString(R.string.copy)
                            };
                            ConfirmDialog.show(getContext(), getContext().getString(R.string.operation), strs, new MoaSelectDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(int selectIndex, String itemName) {
                                    ClipboardUtils.copy(record.content);
                                }
                            });
                            return false;
                        }
                    });
                }
            }

            // leg wrk
            if (record.lineType == ComRecordFetcher.LineType.LEGWORK) {
                MapPosition signInPosition = record.signInPosition;
                if (record.customerPosition != null && signInPosition != null) {
                    // Only legwork lines with both a customer and a sign-in position can show this
                    // note. It appears when they are more than 1000 apart, and the value is
                    // divided by 1000 and rounded half-up to two places: 1234.5 gives 1.23.
                    double distance = LocationUtils.getDistance(record.customerPosition, signInPosition);
                    if (distance > 1000) {
                        longErrorText.setVisibility(View.VISIBLE);
                        BigDecimal bigDecimal = new BigDecimal(distance / 1000);
                        double res = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        longErrorText.setText(getContext().getString(R.string.distance_customer_position, "" + res));
                    } else {
                        longErrorText.setVisibility(View.GONE);
                    }
                } else {
                    longErrorText.setVisibility(View.GONE);
                }
                // The visit time and the sign exception both need sign-in and sign-out positions;
                // showDistanceTime picks which one shows.
                if (signInPosition == null || record.signOutPosition == null) {
                    visitTimeText.setVisibility(View.GONE);
                    signExceptionText.setVisibility(View.GONE);
                } else {
                    showDistanceTime(record, signInPosition);
                }
            } else {
                longErrorText.setVisibility(View.GONE);
                visitTimeText.setVisibility(View.GONE);
                signExceptionText.setVisibility(View.GONE);
            }

            // Hidden in sales-opportunity feeds; elsewhere it reads legwork for LEGWORK and the
            // chat label for every other type.
            recordTypeText.setVisibility(forSalesOpp ? View.GONE : View.VISIBLE);
            recordTypeText.setText(record.lineType == ComRecordFetcher.LineType.LEGWORK ? R.string.leg_wrk : R.string.comunicate_chat);

            attitudeBar.setActionListener(new ActionBarHolder.ActionBarListener() {
                @Override
                public void onCommentClicked() {
                    // The record goes into the static RecordDelegate.selectedRecord before any
                    // screen opens. Sales-opportunity feeds open the sales-opportunity detail,
                    // TALK lines the customer record detail, and other types LegWrkDetailActivity
                    // (only from an Activity context), with the contact's id when there is a
                    // contact. The first two also get a flag that is true when replyCount <= 0.
                    RecordDelegate.selectedRecord = record;
                    if (forSalesOpp) {
                        IntentManager.RecordDetailIntents.startSalesOppRecordDetail(getContext(), record.serverId, record.replyCount <= 0);
                    } else if (record.lineType == ComRecordFetcher.LineType.TALK) {
                        IntentManager.RecordDetailIntents.startCustomerRecordDetail(getContext(), record.serverId, record.replyCount <= 0);
                    } else if (getContext() instanceof Activity) {
                        Activity activity = (Activity) getContext();
                        Intent intent = new Intent(activity, LegWrkDetailActivity.class);
                        intent.putExtra("serverid", record.serverId);
                        if (record.contact != null) {
                            intent.putExtra("pid", record.contact.serverId);
                        }
                        intent.putExtra("extra_show_keyboard_at_first", false);
                        getContext().startActivity(intent);
                    }
                }

                @Override
                public void onRepostClicked() {
                    ComRecordLineVo.sendToIm(recordTypeText.getContext(), record);
                }
            });
            // 人
            if (record.relatedIds == null) {
                record.relatedIds = new ArrayList<Long>();
            }
            attitudeBar.setCounts(record.replyCount, record.relatedIds.size());
            // 图片
            if (CollectionUtils.isNotEmpty(record.pictures)) {
                pictureLayout.setVisibility(View.VISIBLE);
                pictureLayout.setImageWorker(imageWorker);
                pictureLayout.removeAll();
                // A single picture may take its own size; two or more use the layout's fixed size.
                // removeAll above clears pictures from an earlier bind.
                if (record.pictures.size() == 1) {
                    pictureLayout.setImageSizeFree(true);
                } else {
                    pictureLayout.setImageSizeFree(false);
                }
                // Both lists are filled in picture order, so index i in each belongs to the same
                // picture and matches the index the click reports; a null watermark becomes "".
                final ArrayList<String> names = new ArrayList<String>();
                final ArrayList<String> watermarks = new ArrayList<String>();
                for (ImJsonParser.ImPictureOrFile picture : record.pictures) {
                    pictureLayout.add(picture);
                    names.add(picture.toString());
                    watermarks.add(picture.watermark == null ? "" : picture.watermark);
                }
                pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
                    @Override
                    public void onClick(int index, String pid, List<String> pids) {
                        IntentManager.MiscIntentsHolder.startImageShow(getContext(), names, watermarks, true, index);
                    }
                });
            } else {
                pictureLayout.setVisibility(View.GONE);
            }
            // 客户
            customerContainer.setVisibility(View.VISIBLE);
            // A deleted customer or sales opportunity gets the deleted text with no icon and no
            // click; otherwise the row shows an icon and a click that opens the detail.
            if (!forSalesOpp) {
                spaceHolder.setVisibility(View.VISIBLE);
                if (record.customerDeleted) {
                    customerClickText.setText(R.string.legwrk_customer_has_del);
                    customerClickText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    customerClickText.setOnClickListener(null);
                } else {
                    customerClickText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer, 0, 0, 0);
                    // Changes the record itself, so customerName is never null after this bind.
                    if (record.customerName == null) {
                        record.customerName = "";
                    }
                    customerClickText.setText(record.customerName);
                    customerClickText.setSingleLine();
                    customerClickText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecordDelegate.selectedRecord = record;
                            if (getContext() instanceof Activity) {
                                Activity activity = (Activity) getContext();
                                IntentManager.CustomerIntents.startCustomerInfo(activity, record.customerId, true);
                            }
                        }
                    });
                }
            } else {
                spaceHolder.setVisibility(View.GONE);
                if (record.salesOppDeleted) {
                    customerClickText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    customerClickText.setOnClickListener(null);
                    customerClickText.setText(R.string.salesopp_has_deleted);
                } else {
                    customerClickText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_money, 0, 0, 0);
                    if (record.customerName == null) {
                        record.customerName = "";
                    }
                    // In this branch the text is salesOppContent, and the click opens the sales
                    // opportunity by salesOppId.
                    customerClickText.setText(record.salesOppContent);
                    customerClickText.setSingleLine();
                    customerClickText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecordDelegate.selectedRecord = record;
                            if (getContext() instanceof Activity) {
                                Activity activity = (Activity) getContext();
                                IntentManager.SalesOppIntents.startSalesOppDetail(activity, record.salesOppId, 0, false);
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Compares the sign-out and sign-in positions. Above 500, the exception label replaces the
     * visit time, and a tap opens an alert showing the distance: above 1000 it is divided by 1000
     * and formatted with 1 plus the km string, otherwise formatted with 0 plus the m string. The
     * alert's confirm handler is empty. At 500 or less, the visit time shows only when signOutTime
     * is positive.
     */
    public void showDistanceTime(final ComRecordLineVo record, MapPosition signInPosition) {
        final double distance = LocationUtils.getDistance(record.signOutPosition, signInPosition);
        if (distance > 500) {
            signExceptionText.setVisibility(View.VISIBLE);
            visitTimeText.setVisibility(View.GONE);
            signExceptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    String tips;
                    if (distance > 1000) {
                        String distanceValue = MoneyFormatter.format(distance / 1000.0, 1);
                        String km = context.getString(R.string.km);
                        tips = distanceValue + km;
                    } else {
                        String distanceValue = MoneyFormatter.format(distance, 0);
                        String km = context.getString(R.string.m);
                        tips = distanceValue + km;
                    }
                    String tipsTotal = context.getString(R.string.sign_exception_alert, tips);
                    ConfirmDialog.show(context, tipsTotal, context.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            });
        } else {
            if (record.signOutTime > 0) {
                signExceptionText.setVisibility(View.GONE);
                visitTimeText.setVisibility(View.VISIBLE);
                visitTimeText.setTextColor(Color.parseColor("#999999"));
                long timeDiff = record.signOutTime - record.createdTime;
                // Any leftover milliseconds round up to a whole minute: 90,500 ms is 1 full minute
                // plus a remainder, so 2. Below 60 the minutes string is used; 60 gives 1 with the
                // hour-only string, and 90 gives 1 hour 30 minutes.
                int totalMinutes = (int) (timeDiff / (60 * 1000) + (timeDiff % (60 * 1000) > 0 ? 1 : 0));
                if (totalMinutes < 60) {
                    String timeStr = String.format(getContext().getString(R.string.legwrk_time_minute), totalMinutes);
                    visitTimeText.setText(timeStr);
                } else {
                    int hour = totalMinutes / 60;
                    int minute = totalMinutes % 60;
                    String timeStr;
                    if (minute <= 0) {
                        timeStr = getContext().getString(R.string.legwrk_time_hour, hour);
                    } else {
                        timeStr = getContext().getString(R.string.legwrk_time_hour_minute, hour, minute);
                    }
                    visitTimeText.setText(timeStr);
                }
            } else {
                visitTimeText.setVisibility(View.GONE);
                signExceptionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * NONE and PLAYING set the icon, background and text color. LOADING swaps the icon for the
     * progress bar and keeps the idle background. PLAYING starts the wave drawable when it is an
     * AnimationDrawable, so the waves move.
     */
    public void setVoiceState(LegwrkItemController.RecordState state) {
        switch (state) {
            case NONE:
                recordBar.setBackgroundResource(R.drawable.rect_for_record);
                lengthText.setTextColor(getContext().getResources().getColor(R.color.record_text_color));
                playImage.setImageResource(R.drawable.play_record);
                playImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case LOADING:
                recordBar.setBackgroundResource(R.drawable.rect_for_record);
                lengthText.setTextColor(getContext().getResources().getColor(R.color.record_text_color));
                playImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case PLAYING: {
                recordBar.setBackgroundResource(R.drawable.rect_for_record_playing);
                lengthText.setTextColor(getContext().getResources().getColor(R.color.record_border_color_for_playing));
                playImage.setImageResource(R.drawable.orange_wave_anim);
                Drawable drawable = playImage.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.start();
                }
                playImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

    }
}
