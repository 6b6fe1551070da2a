/*
 * Fills the rows of several work-track list screens. Each nested controller provides a getView for
 * one adapter: on first use it inflates a row layout and stores a holder of looked-up views in the
 * row's tag, and on later calls it reuses that holder and rebinds it from the item at the given
 * position. The staff-track and lost-connect rows share avatar click handling, and the
 * lost-connect rows use the two static helpers at the end to colour and link their text. The
 * lost-connect list also resolves addresses in the background, guarded by a view tag. The two
 * location-time lists clear and rebuild a container of child rows on every bind.
 */
package com.garsadex.pocket.worktrack.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DateFormats;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.pojo.WtTimePart;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;
import com.garsadex.pocket.worktrack.pojo.WtTrack;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;
import com.garsadex.pocket.worktrack.vo.WtSelectDateVo;
import com.garsadex.pocket.worktrack.vo.WtTrackLineVo;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * Has only static members and nested static classes, so it is used without creating an instance;
 * each nested controller is called from an adapter's getView with the list, position and recycled
 * view.
 */
public class WorkTrackViewUtils {
    /**
     * Binds staff track summary rows from WtTrackLineVo items; what is shown depends on the
     * track's reportType and on the list type passed in.
     */
    public static class WorkTrackDetailListController {
        /**
         * Looks up every child view once when a row is inflated; getView keeps the holder in the
         * row's tag so recycled rows skip the findViewById calls.
         */
        public static class TrackHolder {
            public View rootView;
            ImageView avatarView;
            TextView nameText;
            TextView subInfoText;
            TextView dateText;
            ImageView arrowIcon;
            TextView distanceTitleText;
            TextView distanceValueText;
            TextView stayTimeTitleText;
            TextView stayTimeValueText;
            LinearLayout normalInfoLayout;
            TextView lostStateText;
            TextView extraStateText;
            LinearLayout infoLayout;
            View bottomDivider;

            public TrackHolder(View rootView) {
                this.rootView = rootView;
                avatarView = (ImageView) rootView.findViewById(R.id.iv_staff_icon);
                nameText = (TextView) rootView.findViewById(R.id.tv_staff_name);
                subInfoText = (TextView) rootView.findViewById(R.id.tv_staff_sub_info);
                dateText = (TextView) rootView.findViewById(R.id.tv_staff_date);
                arrowIcon = (ImageView) rootView.findViewById(R.id.iv_staff_right_arrow);
                distanceTitleText = (TextView) rootView.findViewById(R.id.tv_track_distance_title);
                distanceValueText = (TextView) rootView.findViewById(R.id.tv_track_info_distance);
                stayTimeTitleText = (TextView) rootView.findViewById(R.id.tv_track_stay_time_title);
                stayTimeValueText = (TextView) rootView.findViewById(R.id.tv_track_info_stay_time);
                normalInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_track_info_normal);
                lostStateText = (TextView) rootView.findViewById(R.id.tv_track_info_lost_state);
                extraStateText = (TextView) rootView.findViewById(R.id.tv_track_info_extra_state);
                infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_track_info);
                bottomDivider = rootView.findViewById(R.id.div_bottom);
            }
        }

        /**
         * Positions outside the list make list.get throw IndexOutOfBoundsException; callers cast
         * the returned raw Object to the item type they expect.
         */
        protected static Object getItem(List list, int position) {
            return list.get(position);
        }

        /**
         * Writes one item into a holder that resetViews has already put into its default state, so
         * each branch only has to turn on and fill what it needs. A null item leaves the reset row
         * as it is. A null contact skips the avatar and name, and a null track skips every track
         * field and the date and arrow.
         */
        static void bindTrackInfo(final Context context, TrackHolder holder, List dataList, int position, ImageWorker imageWorker, int type) {
            // Every item in dataList must be a WtTrackLineVo, otherwise this cast throws
            // ClassCastException.
            WtTrackLineVo vo = (WtTrackLineVo) getItem(dataList, position);
            if (vo == null) {
                return;
            }
            final Contact contact = vo.contact;
            if (contact != null) {
                holder.avatarView.setVisibility(View.VISIBLE);
                PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
                imageWorker.displayImage(pictureInfo, contact.name, holder.avatarView);
                // The listener is set again on each bind, so a recycled row always opens the
                // contact it currently shows; contact is final so the anonymous class can capture
                // it.
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A contact that is not marked deleted opens by its serverId; any other
                        // isDelete value opens the detail screen with -1L instead.
                        if (contact.isDelete == IsDelete.NO) {
                            RosterNavigator.openPersonDetail(context, contact.serverId);
                        } else {
                            RosterNavigator.openPersonDetail(context, -1L);
                        }
                    }
                });
                holder.nameText.setText(ContactViewUtils.getContactDisplayName(context, contact));
            }
            WtTrack track = vo.track;
            if (track != null) {
                // reportType 1 and 0 hide the normal info block and show one extra-state message
                // in its own colour resource. Types 2 and 3 fill distance and stay time. Any other
                // value leaves the row as resetViews set it, with the normal block visible and its
                // value texts gone.
                if (track.reportType == 1) {
                    holder.normalInfoLayout.setVisibility(View.GONE);
                    holder.extraStateText.setVisibility(View.VISIBLE);
                    holder.extraStateText.setText(context.getString(R.string.work_track_no_track));
                    holder.extraStateText.setTextColor(context.getResources().getColor(R.color.color_f44940));
                } else if (track.reportType == 0) {
                    holder.normalInfoLayout.setVisibility(View.GONE);
                    holder.extraStateText.setVisibility(View.VISIBLE);
                    holder.extraStateText.setText(context.getString(R.string.work_track_no_need_location));
                    holder.extraStateText.setTextColor(context.getResources().getColor(R.color.vote_item));
                } else if (track.reportType == 2) {
                    holder.distanceValueText.setVisibility(View.VISIBLE);
                    holder.stayTimeValueText.setVisibility(View.VISIBLE);
                    holder.lostStateText.setVisibility(View.VISIBLE);
                    holder.distanceTitleText.setText(context.getString(R.string.work_track_staff_detail_distance_title));
                    String distance = context.getString(R.string.work_track_staff_detail_state_distance);
                    String lostTimeText = context.getString(R.string.work_track_staff_detail_lost_time);
                    // The distance string is a format resource whose placeholder receives
                    // moveDistance as formatted by MoneyFormatter with 1 as the second argument.
                    holder.distanceValueText.setText(String.format(distance, MoneyFormatter.format(track.moveDistance, 1)));
                    holder.stayTimeTitleText.setText(context.getString(R.string.work_track_staff_detail_stay_time_title));
                    holder.stayTimeValueText.setText(TimeUtils.formatDuration(context, track.stayTime));
                    holder.lostStateText.setText(String.format(lostTimeText, TimeUtils.formatDuration(context, track.lostTime)));
                } else if (track.reportType == 3) {
                    holder.distanceValueText.setVisibility(View.VISIBLE);
                    holder.stayTimeValueText.setVisibility(View.VISIBLE);
                    holder.distanceTitleText.setText(context.getString(R.string.work_track_staff_detail_distance_title));
                    String distance = context.getString(R.string.work_track_staff_detail_state_distance);
                    holder.distanceValueText.setText(String.format(distance, MoneyFormatter.format(track.moveDistance, 1)));
                    holder.stayTimeTitleText.setText(context.getString(R.string.work_track_staff_detail_stay_time_title));
                    holder.stayTimeValueText.setText(TimeUtils.formatDuration(context, track.stayTime));
                }
                // Types 1 and 2 show the track date and the arrow; type 0 shows only the arrow.
                // Both steps need a non-null track, since they sit inside the track check.
                if (type == 1 || type == 2) {
                    holder.dateText.setVisibility(View.VISIBLE);
                    final String date = TimeUtils.formatDate(track.date);
                    holder.dateText.setText(date);
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }
                if (type == 0) {
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Rows are recycled, so a view turned on for an earlier item would stay visible; this puts
         * every optional view back to its default before each bind. It changes visibility only,
         * not text, so bindTrackInfo must set any text it shows.
         */
        static void resetViews(TrackHolder holder) {
            holder.normalInfoLayout.setVisibility(View.VISIBLE);
            holder.subInfoText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);
            holder.distanceValueText.setVisibility(View.GONE);
            holder.stayTimeValueText.setVisibility(View.GONE);
            holder.lostStateText.setVisibility(View.GONE);
            holder.extraStateText.setVisibility(View.GONE);
        }

        /**
         * Reuses convertView when given, creating and tagging a TrackHolder only for new rows,
         * then resets and binds it. The returned view is the one the adapter must hand back to the
         * list.
         */
        public static View getView(Context context, List dataList, int position, View convertView, ViewGroup parent, LayoutInflater inflater, ImageWorker imageWorker, int type) {
            TrackHolder holder = null;
            if (convertView == null) {
                // Inflated with a null root, so layout parameters declared on the layout's root
                // element are not applied by the inflater.
                convertView = inflater.inflate(R.layout.item_worktrack_staff_list, null);
                holder = new TrackHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TrackHolder) convertView.getTag();
            }
            resetViews(holder);
            // Only list types 0, 1 and 2 get their data bound; for any other type the row is
            // returned in its reset state with no item read.
            if (type == 0
                    || type == 1
                    || type == 2) {
                bindTrackInfo(context, holder, dataList, position, imageWorker, type);
            }
            return convertView;
        }
    }

    /**
     * Binds rows for staff whose location reporting has stopped, from WtUserPointVo items:
     * contact, last known location (resolved to an address if needed) and the exception reason.
     */
    public static class WorkTrackLostConnectListController {
        public static class LostConnectHolder {
            public View rootView;
            ImageView avatarView;
            TextView nameText;
            TextView subInfoText;
            TextView dateText;
            ImageView arrowIcon;
            TextView locationText;
            TextView exceptionText;
            View bottomDivider;

            public LostConnectHolder(View rootView) {
                this.rootView = rootView;
                avatarView = (ImageView) rootView.findViewById(R.id.iv_staff_icon);
                nameText = (TextView) rootView.findViewById(R.id.tv_staff_name);
                subInfoText = (TextView) rootView.findViewById(R.id.tv_staff_sub_info);
                dateText = (TextView) rootView.findViewById(R.id.tv_staff_date);
                arrowIcon = (ImageView) rootView.findViewById(R.id.iv_staff_right_arrow);
                locationText = (TextView) rootView.findViewById(R.id.tv_track_location);
                exceptionText = (TextView) rootView.findViewById(R.id.tv_track_exeption);
                bottomDivider = rootView.findViewById(R.id.div_bottom);
            }
        }

        protected static Object getItem(List list, int position) {
            return list.get(position);
        }

        /**
         * Returns convertView in every path, including when the item is null or binding throws, so
         * the list always receives a row.
         */
        public static View getView(final Context context, List dataList, int position, View convertView, ViewGroup parent, LayoutInflater inflater, ImageWorker imageWorker, int type) {
            LostConnectHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_worktrack_lost_connect_list, null);
                holder = new LostConnectHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LostConnectHolder) convertView.getTag();
            }
            // Clearing the tag first means a resolver callback still pending for this recycled
            // row, started for a different point, sees a tag mismatch and drops its result.
            holder.locationText.setTag(null);
            // Any exception from casting or binding is caught and logged, leaving the row partly
            // bound rather than failing the whole list.
            try {
                WtUserPointVo vo = (WtUserPointVo) getItem(dataList, position);
                if (vo == null) {
                    return convertView;
                }
                final Contact contact = vo.contact;
                // The lost-connect rows never show the arrow or sub-info, so they are hidden on
                // every bind.
                holder.arrowIcon.setVisibility(View.GONE);
                holder.subInfoText.setVisibility(View.GONE);
                if (contact != null) {
                    PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
                    imageWorker.displayImage(pictureInfo, contact.name, holder.avatarView);
                    holder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (contact.isDelete == IsDelete.NO) {
                                RosterNavigator.openPersonDetail(context, contact.serverId);
                            } else {
                                RosterNavigator.openPersonDetail(context, -1L);
                            }
                        }
                    });
                    holder.nameText.setText(ContactViewUtils.getContactDisplayName(context, contact));
                }
                WtUserPoint point = vo.userPoint;
                if (point != null) {
                    final WtPoint wtPoint = point.point;
                    // Only a point with positive latitude and positive longitude is treated as a
                    // location; a null point, or zero or negative coordinates, falls to the none
                    // message below.
                    if (wtPoint != null && wtPoint.latitude > 0 && wtPoint.longitude > 0) {
                        // When the point already has an address it is shown at once; otherwise the
                        // address is looked up first.
                        if (wtPoint.position != null && !TextUtils.isEmpty(wtPoint.position)) {
                            // The format string receives three values: the point time formatted
                            // with dateTimeFormat, the address, and the radius rounded to the
                            // nearest whole number, so a radius of 12.6 prints as 13.
                            String infoText = String.format(context.getString(R.string.work_track_staff_last_location), TimeUtils.formatTime(wtPoint.time, DateFormats.dateTimeFormat), wtPoint.position, Math.round(wtPoint.radius));
                            WorkTrackViewUtils.setLocationText(holder.locationText, wtPoint, infoText);
                        } else {
                            // The resolver answers later, so the holder is captured in a final
                            // local for the callback. The text view is tagged with the point, and
                            // the callback writes only while the row still shows that point.
                            final LostConnectHolder lastHolder = holder;
                            lastHolder.locationText.setTag(wtPoint);
                            // The resolver is given the coordinates and reports back through
                            // onAddressResolved; the view is filled only from that callback.
                            new AddressResolver(wtPoint.latitude, wtPoint.longitude).resolve(context,
                                    new AddressResolver.AddressCallback() {
                                        @Override
                                        public void onAddressResolved(String address) {
                                            String addressText = null;
                                            if (!TextUtils.isEmpty(address)) {
                                                // A non-empty address is stored on the point before
                                                // the tag check, so the point keeps it even if the
                                                // row has moved on, and a later bind of the same
                                                // point takes the direct branch without resolving
                                                // again.
                                                wtPoint.position = address;
                                                addressText = wtPoint.position;
                                            } else {
                                                // With an empty or null address the raw coordinates
                                                // are shown instead; for latitude 30.5 and longitude
                                                // 114.3 the text reads (30.5,114.3).
                                                addressText = "(" + wtPoint.latitude + "," + wtPoint.longitude + ")";
                                            }
                                            if (lastHolder.locationText.getTag() != wtPoint) {
                                                return;
                                            }
                                            String infoText = String.format(context.getString(R.string.work_track_staff_last_location), TimeUtils.formatTime(wtPoint.time, DateFormats.dateTimeFormat), addressText, Math.round(wtPoint.radius));
                                            WorkTrackViewUtils.setLocationText(lastHolder.locationText, wtPoint, infoText);
                                        }
                                    });
                        }
                    } else {
                        // Shown for a missing point or non-positive coordinates;
                        // createHighlightedText colours the first five characters differently from
                        // the rest.
                        holder.locationText.setVisibility(View.VISIBLE);
                        SpannableStringBuilder textStrBuilder = WorkTrackViewUtils.createHighlightedText(context, context.getString(R.string.work_track_staff_last_location_none));
                        holder.locationText.setText(textStrBuilder);
                    }
                    String exceptionDescText = null;
                    // Maps exceptionType 0 to 4 to one message each; the checks are written in the
                    // order 0, 1, 3, 2, 4, but each value matches only its own branch.
                    if (point.exceptionType == 0) {
                        exceptionDescText = context.getString(R.string.work_track_staff_exception_type_app_close);
                    } else if (point.exceptionType == 1) {
                        exceptionDescText = context.getString(R.string.work_track_staff_exception_type_upload_location_off);
                    } else if (point.exceptionType == 3) {
                        exceptionDescText = context.getString(R.string.work_track_staff_exception_type_location_failed);
                    } else if (point.exceptionType == 2) {
                        exceptionDescText = context.getString(R.string.work_track_staff_exception_type_env_failed);
                    } else if (point.exceptionType == 4) {
                        exceptionDescText = context.getString(R.string.work_track_staff_exception_type_no_agree);
                    }
                    // For any exceptionType outside 0 to 4 the text stays null and exceptionText
                    // is not written on this bind.
                    if (exceptionDescText != null) {
                        SpannableStringBuilder textStrBuilder = WorkTrackViewUtils.createHighlightedText(context, exceptionDescText);
                        holder.exceptionText.setText(textStrBuilder);
                    }
                }
            } catch (Exception e) {
                // Only the exception's toString is logged, under the controller's name as the tag.
                AppLogger.error("WorkTrackLostConnectListController", e.toString());
            }
            return convertView;
        }
    }

    /**
     * Binds rows for staff who do not need locating, from WtUserPointVo items, adding a section
     * header before each group of the same noneedType.
     */
    public static class WorkTrackNoNeedLocateListController {
        public static class NoNeedLocateHolder {
            public View rootView;
            private ListSeparator tabView;
            private ImageView iconView;
            private TextView nameText;
            private RelativeLayout itemLayout;

            public NoNeedLocateHolder(View rootView) {
                this.rootView = rootView;
                tabView = (ListSeparator) rootView.findViewById(R.id.tv_work_track_noneedlocate_tab);
                iconView = (ImageView) rootView.findViewById(R.id.iv_work_track_noneedlocate_icon);
                nameText = (TextView) rootView.findViewById(R.id.tv_work_track_noneedlocate_name);
                itemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_work_track_noneedlocate_item);
            }
        }

        protected static Object getItem(List list, int position) {
            return list.get(position);
        }

        public static View getView(final Context context, List dataList, int position, View convertView, ViewGroup parent, LayoutInflater inflater, ImageWorker imageWorker, int type) {
            NoNeedLocateHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_worktrack_noneedlocate_list, null);
                holder = new NoNeedLocateHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NoNeedLocateHolder) convertView.getTag();
            }
            // Both the header and the item body start hidden on each bind; they are turned on only
            // when the item's data calls for them.
            holder.tabView.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.GONE);
            try {
                WtUserPointVo vo = (WtUserPointVo) getItem(dataList, position);
                if (vo == null) {
                    return convertView;
                }
                final Contact contact = vo.contact;
                // The item body is shown only for an item with a contact; without one the row
                // shows at most a header.
                if (contact != null) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.nameText.setText(ContactViewUtils.getContactDisplayName(context, contact));
                    PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.thumbLabel);
                    imageWorker.displayImage(pictureInfo, contact.name, holder.iconView);
                }
                WtUserPoint point = vo.userPoint;
                if (point != null) {
                    // The header decision compares with the previous list item; if that item or
                    // its userPoint is null, previousPoint stays null and no header is added
                    // except at position 0.
                    WtUserPoint previousPoint = null;
                    if ((position - 1) >= 0) {
                        WtUserPointVo previousPointVo = (WtUserPointVo) getItem(dataList, position - 1);
                        if (previousPointVo != null) {
                            previousPoint = previousPointVo.userPoint;
                        }
                    }
                    // A section header is shown where the no-need type changes
                    if (position == 0 || (previousPoint != null && point.noneedType != previousPoint.noneedType)) {
                        // Only noneedType 1 and 2 have header texts. For types [1, 1, 2] in order,
                        // headers appear at positions 0 and 2; a different type at position 0 or
                        // at a change gets no header.
                        if (point.noneedType == 1) {
                            holder.tabView.setVisibility(View.VISIBLE);
                            holder.tabView.setText(context.getString(R.string.work_track_staff_noneedlocation_current_time));
                        } else if (point.noneedType == 2) {
                            holder.tabView.setVisibility(View.VISIBLE);
                            holder.tabView.setText(context.getString(R.string.work_track_staff_noneedlocation_today));
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.error("WorkTrackNoNeedLocateListController", e.toString());
            }
            return convertView;
        }
    }

    /**
     * Binds staff rows of the need-location list from WtUserTimeLineVo items, listing one line per
     * time part and showing a delete icon or an arrow by list type.
     */
    public static class WorkTrackStaffListController {
        public interface OnClick {
            void onClick(int position, View view);
        }

        static class StaffHolder {
            private TextView nameText;
            private LinearLayout timeLayout;
            private ImageView deleteIcon;
            private ImageView arrowIcon;

            public StaffHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.tv_work_track_staff_name);
                timeLayout = (LinearLayout) view.findViewById(R.id.ll_work_track_time);
                deleteIcon = (ImageView) view.findViewById(R.id.privilege_member_delete);
                arrowIcon = (ImageView) view.findViewById(R.id.iv_work_track_staff_arrow);
            }
        }

        protected static WtUserTimeLineVo getItem(List<WtUserTimeLineVo> list, int position) {
            return list.get(position);
        }

        /**
         * position and listener are final so the delete click handler can report this row's
         * position; the handler is replaced on each bind of the row.
         */
        public static View getView(final Context context, List<WtUserTimeLineVo> dataList, final int position, View convertView, ViewGroup parent, LayoutInflater inflater, int type, final OnClick listener) {
            StaffHolder holder = null;
            if (convertView == null) {
                // Inflated against parent without attaching, so the layout's root layout
                // parameters come from the list while the adapter adds the view itself.
                convertView = inflater.inflate(R.layout.item_work_track_need_location_staff, parent, false);
                holder = new StaffHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StaffHolder) convertView.getTag();
            }
            WtUserTimeLineVo vo = getItem(dataList, position);
            if (vo == null) {
                return convertView;
            }
            Contact contact = vo.contact;
            // The contact is passed through even when null; the display name comes entirely from
            // ContactViewUtils.
            holder.nameText.setText(ContactViewUtils.getContactDisplayName(context, contact));
            if (vo.locationTime != null) {
                WtLocationTime time = vo.locationTime;
                if (CollectionUtils.isNotEmpty(time.timeParts)) {
                    List<WtTimePart> partList = time.timeParts;
                    int partSize = partList.size();
                    // Child lines are cleared and inflated again on each bind that has time parts,
                    // so a recycled row does not keep lines from its earlier item.
                    holder.timeLayout.removeAllViews();
                    for (int i = 0; i < partSize; i++) {
                        View view = inflater.inflate(R.layout.item_work_track_need_location_staff_time, null, false);
                        TextView timeValue = (TextView) view.findViewById(R.id.tv_time_value);
                        String timeStr = context.getString(R.string.time);
                        // A single part is labelled with the plain time string; with several parts
                        // each gets its 1-based index, so three parts give the time string
                        // followed by 1, 2 and 3, each then ending in a colon.
                        if (partSize != 1) {
                            timeStr = context.getString(R.string.time) + String.valueOf(i + 1);
                        }
                        timeStr = timeStr + ":";
                        WtTimePart timePart = partList.get(i);
                        if (CollectionUtils.isNotEmpty(timePart.timePoints)) {
                            List<WtTimePoint> pointList = timePart.timePoints;
                            if (CollectionUtils.isNotEmpty(pointList)) {
                                // The shown text is label, space resource, the formatted days,
                                // space resource, then the formatted time points; a part without
                                // time points is added with its time text left as inflated.
                                String dateStr = WorkTrackFormatter.formatDays(timePart.days);
                                String timeAreaStr = WorkTrackFormatter.formatTimePoints(pointList);
                                timeValue.setText(timeStr + context.getString(R.string.work_track_space) + dateStr + context.getString(R.string.work_track_space) + timeAreaStr);
                            }
                        }
                        holder.timeLayout.addView(view);
                    }
                }
            }
            // List type 1 shows the delete icon and hides the arrow; every other type shows the
            // arrow and hides the delete icon.
            if (type == 1) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClick(position, view);
                        }
                    }
                });
                holder.arrowIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Binds the configured location-time rows: one child per time part that has days, an edit
     * button on the first child, and a custom-date row when the item has self-defined dates.
     */
    public static class WorkTrackLocationTimeListController {
        public interface OnLocationTimeClick {
            void onLocationTimeClick(int position);
        }

        protected static WtLocationTime getItem(List<WtLocationTime> dataList, int position) {
            return dataList.get(position);
        }

        /**
         * listener may be null, in which case the edit button is still shown but its click does
         * nothing.
         */
        public static View getView(final Context context, List<WtLocationTime> dataList, final int position, View convertView, ViewGroup parent, LayoutInflater inflater, final OnLocationTimeClick listener) {
            com.garsadex.pocket.worktrack.util.LocationTimeHolders.ContainerHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_work_track_location_time, parent, false);
                holder = new com.garsadex.pocket.worktrack.util.LocationTimeHolders.ContainerHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (com.garsadex.pocket.worktrack.util.LocationTimeHolders.ContainerHolder) convertView.getTag();
            }
            WtLocationTime locationTime = getItem(dataList, position);
            if (locationTime != null) {
                boolean isGone = false;
                // isGone is true when the item has self-defined excluded dates or added times; it
                // decides both the last divider and whether the custom-date row is appended.
                if (locationTime.selfDefineTime != null && (CollectionUtils.isNotEmpty(locationTime.selfDefineTime.excludeDates) || CollectionUtils.isNotEmpty(locationTime.selfDefineTime.addTimes))) {
                    isGone = true;
                }
                // Children are rebuilt from scratch on every bind, so nothing from a recycled
                // row's earlier item survives.
                holder.containerLayout.removeAllViews();
                if (CollectionUtils.isNotEmpty(locationTime.timeParts)) {
                    List<WtTimePart> timePointList = locationTime.timeParts;
                    int size = timePointList.size();
                    for (int i = 0; i < size; i++) {
                        WtTimePart timePart = timePointList.get(i);
                        // Null parts and parts without days add no child, so the number of
                        // children can be smaller than the number of parts.
                        if (timePart != null && CollectionUtils.isNotEmpty(timePart.days)) {
                            View childView = inflater.inflate(R.layout.item_work_track_select_location_time_item, null, false);
                            // Each child gets a white background from the pull-refresh library's
                            // colour resource; the select list below does not set one.
                            childView.setBackgroundColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                            com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder dateHolder = new com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder(childView);
                            childView.setTag(dateHolder);
                            // The last part normally ends with lastDivider; when a custom-date row
                            // will follow, it keeps the plain itemDivider so the custom row's own
                            // divider closes the block. customDivider is used only by the custom
                            // row.
                            if (i == (size - 1)) {
                                if (isGone) {
                                    dateHolder.itemDivider.setVisibility(View.VISIBLE);
                                    dateHolder.lastDivider.setVisibility(View.GONE);
                                } else {
                                    dateHolder.itemDivider.setVisibility(View.GONE);
                                    dateHolder.lastDivider.setVisibility(View.VISIBLE);
                                }
                                dateHolder.customDivider.setVisibility(View.GONE);
                            } else {
                                dateHolder.itemDivider.setVisibility(View.VISIBLE);
                                dateHolder.lastDivider.setVisibility(View.GONE);
                                dateHolder.customDivider.setVisibility(View.GONE);
                            }
                            String dateText = WorkTrackFormatter.formatDays(timePart.days);
                            dateHolder.dateText.setText(dateText);
                            if (CollectionUtils.isNotEmpty(timePart.timePoints)) {
                                List<WtTimePoint> timePointItemList = timePart.timePoints;
                                // Exactly two time points fill one on/off row; other counts than 2
                                // or 4 leave both rows as the layout inflated them.
                                if (timePointItemList.size() == 2) {
                                    dateHolder.firstRowLayout.setVisibility(View.VISIBLE);
                                    dateHolder.secondRowLayout.setVisibility(View.GONE);
                                    dateHolder.firstOnText.setText(String.format(context.getString(R.string.work_track_on_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointItemList.get(0).time)));
                                    dateHolder.firstOffText.setText(String.format(context.getString(R.string.work_track_off_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointItemList.get(1).time)));
                                }
                                // Four time points fill two rows, points 0 and 1 as the morning
                                // pair and points 2 and 3 as the afternoon pair.
                                if (timePointItemList.size() == 4) {
                                    dateHolder.firstRowLayout.setVisibility(View.VISIBLE);
                                    dateHolder.secondRowLayout.setVisibility(View.VISIBLE);
                                    dateHolder.firstOnText.setText(String.format(context.getString(R.string.work_track_mor_on_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointItemList.get(0).time)));
                                    dateHolder.firstOffText.setText(String.format(context.getString(R.string.work_track_mor_off_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointItemList.get(1).time)));
                                    dateHolder.secondOnText.setText(String.format(context.getString(R.string.work_track_noon_on_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointItemList.get(2).time)));
                                    dateHolder.secondOffText.setText(String.format(context.getString(R.string.work_track_noon_off_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointItemList.get(3).time)));
                                }
                            }
                            // Check and edit are hidden on every child, so only the edit shown on
                            // child 0 below is visible.
                            dateHolder.checkView.setVisibility(View.GONE);
                            dateHolder.editView.setVisibility(View.GONE);
                            holder.containerLayout.addView(childView);
                        }
                    }
                    // The edit button is placed on child 0. This needs at least one time part with
                    // days; if every part was skipped, no edit button is shown.
                    if (holder.containerLayout.getChildCount() > 0) {
                        com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder dateHolder = (com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder) holder.containerLayout.getChildAt(0).getTag();
                        dateHolder.editView.setVisibility(View.VISIBLE);
                        dateHolder.editView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onLocationTimeClick(position);
                                }
                            }
                        });
                    }
                }
                // The custom row is added after the edit step, so child 0 read there is always a
                // tagged time-part row; this row is not tagged and shows only the customer_date
                // text with its custom divider.
                if (isGone) {
                    View childView = inflater.inflate(R.layout.item_work_track_select_location_time_item, null, false);
                    childView.setBackgroundColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                    com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder dateHolder = new com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder(childView);
                    dateHolder.firstRowLayout.setVisibility(View.GONE);
                    dateHolder.secondRowLayout.setVisibility(View.GONE);
                    dateHolder.dateText.setVisibility(View.VISIBLE);
                    dateHolder.dateText.setText(context.getString(R.string.customer_date));
                    dateHolder.itemDivider.setVisibility(View.GONE);
                    dateHolder.lastDivider.setVisibility(View.GONE);
                    dateHolder.customDivider.setVisibility(View.VISIBLE);
                    holder.containerLayout.addView(childView);
                }
            }
            return convertView;
        }
    }

    /**
     * Builds the same time-part rows as the location-time list, but marks child 0 with a check
     * showing whether this item is the selected one.
     */
    public static class WorkTrackSelectLocationTimeListController {
        protected static WtLocationTime getItem(List<WtLocationTime> dataList, int position) {
            return dataList.get(position);
        }

        public static View getView(Context context, List<WtLocationTime> dataList, int position, View convertView, ViewGroup parent, LayoutInflater inflater, long selectTime) {
            com.garsadex.pocket.worktrack.util.LocationTimeHolders.ContainerHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_work_track_select_location_time, parent, false);
                holder = new com.garsadex.pocket.worktrack.util.LocationTimeHolders.ContainerHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (com.garsadex.pocket.worktrack.util.LocationTimeHolders.ContainerHolder) convertView.getTag();
            }
            WtLocationTime locationTime = getItem(dataList, position);
            if (locationTime != null) {
                boolean isGone = false;
                if (locationTime.selfDefineTime != null && (CollectionUtils.isNotEmpty(locationTime.selfDefineTime.excludeDates) || CollectionUtils.isNotEmpty(locationTime.selfDefineTime.addTimes))) {
                    isGone = true;
                }
                // The item's id is what gets compared with selectTime to decide the check mark.
                long date = locationTime.id;
                holder.containerLayout.removeAllViews();
                if (CollectionUtils.isNotEmpty(locationTime.timeParts)) {
                    List<WtTimePart> timePartList = locationTime.timeParts;
                    int size = timePartList.size();
                    for (int i = 0; i < size; i++) {
                        WtTimePart timePart = timePartList.get(i);
                        if (timePart != null && CollectionUtils.isNotEmpty(timePart.days)) {
                            View childView = inflater.inflate(R.layout.item_work_track_select_location_time_item, null, false);
                            com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder dateHolder = new com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder(childView);
                            childView.setTag(dateHolder);
                            if (i == (size - 1)) {
                                if (isGone) {
                                    dateHolder.itemDivider.setVisibility(View.VISIBLE);
                                    dateHolder.lastDivider.setVisibility(View.GONE);
                                } else {
                                    dateHolder.itemDivider.setVisibility(View.GONE);
                                    dateHolder.lastDivider.setVisibility(View.VISIBLE);
                                }
                                dateHolder.customDivider.setVisibility(View.GONE);
                            } else {
                                dateHolder.itemDivider.setVisibility(View.VISIBLE);
                                dateHolder.lastDivider.setVisibility(View.GONE);
                                dateHolder.customDivider.setVisibility(View.GONE);
                            }
                            String dateText = WorkTrackFormatter.formatDays(timePart.days);
                            dateHolder.dateText.setText(dateText);
                            if (CollectionUtils.isNotEmpty(timePart.timePoints)) {
                                List<WtTimePoint> timePointList = timePart.timePoints;
                                if (timePointList.size() == 2) {
                                    dateHolder.firstRowLayout.setVisibility(View.VISIBLE);
                                    dateHolder.secondRowLayout.setVisibility(View.GONE);
                                    dateHolder.firstOnText.setText(String.format(context.getString(R.string.work_track_on_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointList.get(0).time)));
                                    dateHolder.firstOffText.setText(String.format(context.getString(R.string.work_track_off_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointList.get(1).time)));
                                }
                                if (timePointList.size() == 4) {
                                    dateHolder.firstRowLayout.setVisibility(View.VISIBLE);
                                    dateHolder.secondRowLayout.setVisibility(View.VISIBLE);
                                    dateHolder.firstOnText.setText(String.format(context.getString(R.string.work_track_mor_on_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointList.get(0).time)));
                                    dateHolder.firstOffText.setText(String.format(context.getString(R.string.work_track_mor_off_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointList.get(1).time)));
                                    dateHolder.secondOnText.setText(String.format(context.getString(R.string.work_track_noon_on_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointList.get(2).time)));
                                    dateHolder.secondOffText.setText(String.format(context.getString(R.string.work_track_noon_off_work), context.getString(R.string.work_track_space) + TimeUtils.formatTimeOfDay(timePointList.get(3).time)));
                                }
                            }
                            dateHolder.editView.setVisibility(View.GONE);
                            dateHolder.checkView.setVisibility(View.GONE);
                            holder.containerLayout.addView(childView);
                        }
                    }
                    // As in the location-time list, the mark needs child 0; if no time part was
                    // added, no check mark is shown.
                    if (holder.containerLayout.getChildCount() > 0) {
                        com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder dateHolder = (com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder) holder.containerLayout.getChildAt(0).getTag();
                        dateHolder.checkView.setVisibility(View.VISIBLE);
                        // Equal values show the selected drawable, any other value the unchecked
                        // one; with id 42, selectTime 42 selects the row and 43 does not.
                        if (date == selectTime) {
                            dateHolder.checkView.setBackgroundResource(R.drawable.picture_selected_orange);
                        } else {
                            dateHolder.checkView.setBackgroundResource(R.drawable.uncheck);
                        }
                    }
                }
                // Same custom-date row as in the location-time list, added after the check step so
                // child 0 stays a tagged time-part row.
                if (isGone) {
                    View childView = inflater.inflate(R.layout.item_work_track_select_location_time_item, null, false);
                    com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder dateHolder = new com.garsadex.pocket.worktrack.util.LocationTimeHolders.TimePartHolder(childView);
                    dateHolder.firstRowLayout.setVisibility(View.GONE);
                    dateHolder.secondRowLayout.setVisibility(View.GONE);
                    dateHolder.dateText.setVisibility(View.VISIBLE);
                    dateHolder.dateText.setText(context.getString(R.string.customer_date));
                    dateHolder.itemDivider.setVisibility(View.GONE);
                    dateHolder.lastDivider.setVisibility(View.GONE);
                    dateHolder.customDivider.setVisibility(View.VISIBLE);
                    holder.containerLayout.addView(childView);
                }
            }
            return convertView;
        }
    }

    /**
     * Binds a list of reporting frequencies, one per row, marking the row whose value matches the
     * current frequency.
     */
    public static class WorkTrackFrequencyListController {
        static class FrequencyHolder {
            private TextImageNormalForm form;

            public FrequencyHolder(View view) {
                form = (TextImageNormalForm) view.findViewById(R.id.tnf_work_track_frequency);
            }
        }

        protected static Integer getItem(List<Integer> list, int position) {
            return list.get(position);
        }

        public static View getView(Context context, List<Integer> list, int position, View convertView, ViewGroup parent, LayoutInflater inflater, int value) {
            FrequencyHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_work_track_frequency, parent, false);
                holder = new FrequencyHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FrequencyHolder) convertView.getTag();
            }
            // Entries must be non-null, since the Integer is unboxed to int here.
            int sourceFrequency = getItem(list, position);
            String name = WorkTrackFormatter.formatFrequency(context, sourceFrequency);
            // Only the row whose frequency equals value is set editable; every other row is set
            // not editable.
            if (sourceFrequency == value) {
                holder.form.setEditable(true);
            } else {
                holder.form.setEditable(false);
            }
            // The last row's bottom divider runs full width and all others are indented; in a list
            // of four, only position 3 gets the full divider.
            if (position == list.size() - 1) {
                holder.form.setBottomDividerIndent(false);
            } else {
                holder.form.setBottomDividerIndent(true);
            }
            holder.form.setName(name);
            // The same check icon is set on every row; setEditable above differs per row.
            holder.form.setExtraIcon(R.drawable.list_item_check);
            return convertView;
        }
    }

    /**
     * Binds the weekday selection rows from WtSelectDateVo items, naming each row from the
     * weekDays array.
     */
    public static class WorkTrackTimeSelectDayListController {
        static class WorkDayHolder {
            private TextImageNormalForm form;

            public WorkDayHolder(View view) {
                form = (TextImageNormalForm) view.findViewById(R.id.select_content);
            }
        }

        public interface OnClick {
            void onClick(View view, int position);
        }

        protected static WtSelectDateVo getItem(List<WtSelectDateVo> list, int position) {
            return list.get(position);
        }

        public static View getView(Context context, List<WtSelectDateVo> list, final int position, View convertView, ViewGroup parent, LayoutInflater inflater, String[] weekDays, final OnClick listener) {
            WorkDayHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_workday, parent, false);
                holder = new WorkDayHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WorkDayHolder) convertView.getTag();
            }
            // The top divider is hidden only on the first row.
            holder.form.showTopDivider(position != 0);
            WtSelectDateVo vo = getItem(list, position);
            // weekDays is read by position, so it needs at least as many entries as the list;
            // items must also be non-null, as vo is used without a check.
            holder.form.setName(weekDays[position]);
            // A selected day shows the selected icon and a name icon whose drawable tells
            // configured from unconfigured; an unselected day hides the name icon.
            if (vo.selected) {
                holder.form.setExtraIcon(R.drawable.selected);
                holder.form.setEditable(true);
                holder.form.getNameIcon().setVisibility(View.VISIBLE);
                if (vo.configured) {
                    holder.form.setNameIcon(R.drawable.workday_config);
                } else {
                    holder.form.setNameIcon(R.drawable.workday_unconfig);
                }
            } else {
                holder.form.setEditable(false);
                holder.form.getNameIcon().setVisibility(View.GONE);
            }
            // The name-icon click reports the row's position; the listener is set even when the
            // icon is hidden, and listener may be null.
            holder.form.getNameIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view, position);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Builds a clickable location line from a point: the first five characters keep a label colour
     * and the rest is coloured as a link that opens the point on a map. infoText must have at
     * least five characters, or setSpan throws.
     */
    public static void setLocationText(TextView textView, final WtPoint wtPoint, String infoText) {
        // The map target is taken from the point now, so the address stored on the point at this
        // moment is the one the link opens.
        final LocationPointInfo locationPointInfo = new LocationPointInfo();
        locationPointInfo.address = wtPoint.position;
        locationPointInfo.longitude = wtPoint.longitude;
        locationPointInfo.latitude = wtPoint.latitude;
        textView.setVisibility(View.VISIBLE);
        SpannableStringBuilder textStrBuilder = new SpannableStringBuilder(infoText);
        // The movement method is what lets the text view deliver taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The first five characters are the label; the rest is the clickable location
        textStrBuilder.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.vote_item)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textStrBuilder.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.public_color_link)), 5, infoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span covers the same range as the link colour, from index 5 to the end of the text.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MapLauncher.showLocation(view.getContext(), locationPointInfo);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Draws the link at alpha 177 of 255 without an underline, leaving the colour to
                // the ForegroundColorSpan.
                textPaint.setAlpha(177);
                textPaint.setUnderlineText(false);
            }
        };
        textStrBuilder.setSpan(clickableSpan, 5, infoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(textStrBuilder);
        // Undoes the focusability that setMovementMethod turns on, so the text view does not take
        // focus away from its row.
        textView.setFocusable(false);
        // A transparent highlight hides the background flash TextView draws on a pressed link.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Returns the text with the first five characters in one colour and the rest in another; text
     * must have at least five characters, or setSpan throws.
     */
    public static SpannableStringBuilder createHighlightedText(Context context, String text) {
        SpannableStringBuilder textStrBuilder = new SpannableStringBuilder(text);
        textStrBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.vote_item)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textStrBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.vote_title)), 5, textStrBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textStrBuilder;
    }
}
