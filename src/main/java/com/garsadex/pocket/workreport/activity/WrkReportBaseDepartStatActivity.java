/*
 * Shows, for one department or for a chosen group of contacts, the people counted by a report
 * submission statistic, paged twenty at a time from WrkReportService, and lets the user open a
 * person or share the statistic as a chat message. readIntent picks the mode from the intent.
 * loadFirstPage and loadNextPage then send either the department id or the contact sid list, with
 * the running item count as offset, and post results to the main thread. Concrete screens supply
 * the report type ordinal and the stat type. Stat type 0 turns on day section headers and submit
 * times in the rows, and picks the submitted wording when sharing.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.TransformMessageSender;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.vo.ReportGroupVo;
import com.garsadex.pocket.workreport.vo.ReportGroupVo.ReportGroupItem;
import com.garsadex.pocket.workreport.vo.ReportSection;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Subclasses implement getReportTypeOrdinal and getStatType. getStatType is also read in the
 * adapter's constructor, so it must already answer when createAdapter runs during setupViews.
 */
public abstract class WrkReportBaseDepartStatActivity extends WrkReportBaseStatListActivity<ReportGroupItem> implements AdapterView.OnItemClickListener {

	protected TextView timeView;
	protected TextView totalView;
	protected TextView countView;
	protected TextView writeStatusView;
	protected TextView reportTypeView;

	/**
	 * Set only in contact mode: the sids of the chosen contacts, and the name text used as the
	 * title and in the shared text.
	 */
	protected List<Long> contactSids;
	protected String contactNames;

	/**
	 * Mode flag, true unless the intent says otherwise; it decides whether departSid/departName or
	 * contactSids/contactNames are filled and sent.
	 */
	protected boolean extra_by_depart;
	protected long departSid;
	protected String departName;

	/**
	 * Running count of items received across all pages, used as the offset of the next request;
	 * e.g. after two pages of 20 the next request starts at 40.
	 */
	protected long total;
	/**
	 * Positive contact server ids seen so far, kept once each by the set; every next-page request
	 * sends them along.
	 */
	protected Set<Long> contactServerIds = new HashSet<Long>();

	protected long getTotal() {
		return total;
	}

	protected void addTotal(long count) {
		total += count;
	}

	/**
	 * Puts the total label and the number, with a space on each side, into the header, then lets
	 * the subclass add its own header texts through showTotalCount.
	 */
	protected void showTotal(int total) {
		totalView.setText(R.string.comma_and_total);
		countView.setText(" " + total + " ");
		showTotalCount(total);
		return;
	}

	/** Header texts of the concrete screens (period, report type, who wrote) for the total shown. */
	protected void showTotalCount(int total) {
	}

	protected abstract int getReportTypeOrdinal();

	protected abstract int getStatType();

	/**
	 * Inflates one header with the time, total, count, write-status and report-type labels. The
	 * base class adds it to the list before the adapter is set, so these fields exist before any
	 * load result arrives.
	 */
	protected List<View> createHeaderViews() {
		List<View> headerViews = new ArrayList<View>();
		View header = LayoutInflater.from(this).inflate(R.layout.view_wrkreport_stat_per_depart, contentListView, false);
		timeView = (TextView) header.findViewById(R.id.tv_time);
		totalView = (TextView) header.findViewById(R.id.tv_total);
		countView = (TextView) header.findViewById(R.id.tv_count);
		writeStatusView = (TextView) header.findViewById(R.id.tv_people_write_or_not);
		reportTypeView = (TextView) header.findViewById(R.id.tv_report_type);
		headerViews.add(header);
		return headerViews;
	}

	@Override
	protected void readIntent() {
		super.readIntent();
		Intent intent = getIntent();
		extra_by_depart = intent.getBooleanExtra("extra_by_depart", true);
		if (extra_by_depart) {
			departSid = intent.getLongExtra("extra_deaprt_sid", 0);
			// A missing or non-positive department sid closes the screen, but finish() does not
			// return early, so onCreate still goes on through createTitleBar, setupViews and
			// loadFirstPage.
			if (departSid <= 0) {
				showToastById(R.string.department_not_exist);
				finish();
			} else {
				// sid 1 stands for contacts without a department
				if (departSid == 1) {
					departName = getString(R.string.no_depart);
				} else {
					departName = intent.getStringExtra("extra_depart_name");
				}
			}
		} else {
			// The extra is cast to ArrayList; when CollectionUtils.isNotEmpty rejects the list,
			// the screen closes the same way as for a bad department sid.
			contactSids = (ArrayList<Long>) intent.getSerializableExtra("extra_contact_sids");
			if (!CollectionUtils.isNotEmpty(contactSids)) {
				showToastById(R.string.error_fail_to_load_data);
				finish();
			} else {
				contactNames = intent.getStringExtra("extra_contact_names");
			}
		}

	}

	@Override
	protected void setupViews() {
		super.setupViews();
		contentListView.setOnItemClickListener(this);
	}

	@Override
	protected void createTitleBar() {
		// The right item is the share button. It stays hidden until showContent runs, so sharing
		// is offered only after the first page has loaded, and it stays hidden when that load
		// fails.
		titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.forward);
		if (extra_by_depart) {
			titleBar.setCenterTextValue(departName);
		} else {
			titleBar.setCenterTextValue(contactNames);
		}
		titleBar.hideRightItem(0);
	}

	@Override
	protected void showContent() {
		super.showContent();
		titleBar.showRightItem(0);
	}

	/**
	 * Adds the positive server ids of the given items to contactServerIds; null or empty lists and
	 * items without a contact add nothing.
	 */
	private void collectServerIds(List<ReportGroupItem> items) {
		if (items != null && items.size() > 0) {
			for (ReportGroupItem it : items) {
				if (it.contact != null && it.contact.serverId > 0) {
					contactServerIds.add(it.contact.serverId);
				}
			}
		}
	}

	@Override
	protected void loadFirstPage() {
		// The one-element department list is built every time but passed only in department mode;
		// contact mode passes contactSids in its place.
		List<Long> departIds = new ArrayList<Long>();
		departIds.add(departSid);
		Callback callback = new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				// Both branches post to the main thread with runOnUiThread, because they touch
				// views and the shared item list. A failure shows the retry view through
				// onLoadFailed.
				if (info.error) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onLoadFailed(info.errorCode);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Only the first group of the section is used. When there is no group
							// at all, the list is left as it was and only showContent runs.
							ReportSection rs = (ReportSection) info.data;
							if (rs != null && rs.groups != null && rs.groups.size() > 0) {
								ReportGroupVo rg = rs.groups.get(0);
								// The section's sectionId is what the header shows as the total.
								showTotal((int) rs.sectionId);
								List<ReportGroupItem> items;
								// A group without an item list yields an empty list, so
								// replaceItems still clears the old rows.
								if (rg.items != null) {
									items = rg.items;
								} else {
									items = new ArrayList<ReportGroupVo.ReportGroupItem>();
								}
								if (items != null) {
									addTotal(items.size());
								}
								replaceItems(items);
								collectServerIds(items);
							}
							showContent();
						}
					});
				}
			};
		};
		// Page size is 20 and the offset is getTotal(); the server id list argument is null on the
		// first page.
		WrkReportService.loadSubmitStatistics(callback, getReportTypeOrdinal(), startTime, getStatType(), extra_by_depart ? departIds : null, null,
				extra_by_depart ? null : contactSids, getTotal(), 20L);
	}

	@Override
	protected void loadNextPage() {
		List<Long> departIds = new ArrayList<Long>();
		departIds.add(departSid);
		Callback callback = new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				// An error is shown through showError, which ends the pending load-more but leaves
				// the has-more state unchanged.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (info.error) {
							showError(info.errorCode);
						} else {
							ReportSection rs = (ReportSection) info.data;
							// A page counts as data only if its first group has at least one item;
							// anything else ends paging with updateHasMore(false). Any non-empty
							// page, even one shorter than 20, keeps paging on.
							if (rs != null && rs.groups != null && rs.groups.size() > 0 && rs.groups.get(0).items != null && rs.groups.get(0).items.size() > 0) {
								ReportGroupVo rg = rs.groups.get(0);
								showTotal((int) rs.sectionId);
								List<ReportGroupItem> items = rg.items;
								if (items != null) {
									addTotal(items.size());
								}
								appendItems(items);
								collectServerIds(items);
								updateHasMore(true);
							} else {
								updateHasMore(false);
							}
						}
					}
				});
			};
		};

		// Besides the offset, next pages send a new list built from the server ids gathered so
		// far.
		WrkReportService.loadSubmitStatistics(callback, getReportTypeOrdinal(), startTime, getStatType(), extra_by_depart ? departIds : null, new ArrayList<Long>(contactServerIds), extra_by_depart ? null
				: contactSids, getTotal(), 20L);
	}

	@Override
	protected BaseAdapter createAdapter() {
		// The adapter gets the base class's items list; replaceItems and appendItems change that
		// same list and then notify the adapter.
		DepartStatAdapter adapter = new DepartStatAdapter(this, items);
		adapter.setImageLoader(imageCache);
		return adapter;
	}

	@Override
	protected void onLeftClick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		shareStatistics();
	}

	/**
	 * Builds the text of the shared message: a date in the Shanghai zone, then the submitted or
	 * not-submitted phrase for the report type, then the department or contact names in
	 * parentheses. The year goes into the date only when startTime is not in the current year.
	 */
	private String buildShareContent() {
		String ret = "";
		int type = getReportTypeOrdinal();
		if (type == WrkReport.ReportType.DAILY.ordinal()) {
			if (!TimeUtils.isThisYear(startTime)) {
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_day_month_year));
				sdf.setTimeZone(TimeUtils.getShanghaiZone());
				ret = ret + sdf.format(startTime);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_day_month));
				sdf.setTimeZone(TimeUtils.getShanghaiZone());
				ret = ret + sdf.format(startTime);
			}
			ret = ret + getString(getStatType() == 0 ? R.string.person_submitted_daily : R.string.person_not_submitted_daily);
		} else if (type == WrkReport.ReportType.WEEKLY.ordinal()) {
			if (!TimeUtils.isThisYear(startTime)) {
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
				sdf.setTimeZone(TimeUtils.getShanghaiZone());
				ret = ret + sdf.format(startTime);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month));
				sdf.setTimeZone(TimeUtils.getShanghaiZone());
				ret = ret + sdf.format(startTime);
			}
			// Weekly text is the month, then the week of month from formatWeekOfMonthDefault, then
			// the weekly phrase.
			ret = ret + TimeUtils.formatWeekOfMonthDefault(startTime);
			ret = ret + getString(getStatType() == 0 ? R.string.person_submitted_weekly : R.string.person_not_submitted_weekly);
		} else {
			// Every ordinal other than daily and weekly takes this month-based monthly wording.
			if (!TimeUtils.isThisYear(startTime)) {
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
				sdf.setTimeZone(TimeUtils.getShanghaiZone());
				ret = ret + sdf.format(startTime);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month));
				sdf.setTimeZone(TimeUtils.getShanghaiZone());
				ret = ret + sdf.format(startTime);
			}
			ret = ret + getString(getStatType() == 0 ? R.string.person_submitted_monthly : R.string.person_not_submitted_monthly);
		}
		ret = ret + "(";
		if (extra_by_depart) {
			ret = ret + departName;
		} else {
			// Contact names are cut before their last '('; e.g. "X(3)" gives "X", while names
			// without '(' are used whole.
			int index = contactNames.lastIndexOf("(");
			if (index != -1) {
				ret = ret + contactNames.substring(0, index);
			} else {
				ret = ret + contactNames;
			}
		}
		ret = ret + ")";
		return ret;
	}

	private void shareStatistics() {
		// Fills an ImStatistics with a type string chosen by report type, isSubmitted from stat
		// type 0, startTime as the date, the department or contact fields by mode, and
		// buildShareContent as readable text, then hands it to
		// TransformMessageSender.sendStatistics.
		ImJsonParser.ImStatistics stats = new ImJsonParser.ImStatistics();
		int type = getReportTypeOrdinal();
		if (type == WrkReport.ReportType.DAILY.ordinal()) {
			stats.type = "dailySubmittedStatistics";
		} else if (type == WrkReport.ReportType.WEEKLY.ordinal()) {
			stats.type = "weeklySubmittedStatistics";
		} else {
			stats.type = "monthlySubmittedStatistics";
		}
		stats.isSubmitted = getStatType() == 0;
		stats.date = startTime;
		if (extra_by_depart) {
			stats.departmentSid = departSid;
			stats.departmentName = departName;
		} else {
			stats.personSids = contactSids;
			stats.personsName = contactNames;
		}
		stats.content = buildShareContent();
		TransformMessageSender.sendStatistics(this, stats);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count the header rows, so they are subtracted; e.g. with one header,
		// position 3 opens items.get(2). Positions past the last item, such as a footer row, do
		// nothing.
		int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
		if (position - headerViewsCount < items.size()) {
			AppRouter.personDetail.startPersonDetail(this, items.get(position - headerViewsCount).contact, false);
		}
		return;
	}

	/**
	 * Binds each ReportGroupItem to a contact row: avatar, name, department and post, dimmed when
	 * the contact's work status is INIT, and for stat type 0 also a day section header and the
	 * submit time.
	 */
	private class DepartStatAdapter extends BaseListAdapter<ReportGroupItem> {

		/**
		 * One PictureInfo per contact server id, built from the thumb label on first bind and
		 * reused on later binds of the same contact.
		 */
		private final java.util.Map<Long, PictureInfo> pictureInfoCache = new java.util.HashMap<Long, PictureInfo>();

		private int blackTextColor;
		private int dimBlackTextColor;
		private int grayTextColor;
		private int dimGrayTextColor;
		/**
		 * Zero-duration animations with fillAfter hold the avatar at half or full opacity on
		 * versions before Honeycomb, where View.setAlpha does not exist.
		 */
		private AlphaAnimation fadeInAnim;
		private AlphaAnimation fadeOutAnim;
		private ImageWorker imageLoader;

		/**
		 * Set only for stat type 0, like timeFormat. The two calendars are reused for every day
		 * comparison instead of being created per row.
		 */
		private TimeZone timeZone;
		private Calendar currentCalendar;
		private Calendar previousCalendar;
		private SimpleDateFormat timeFormat;

		public DepartStatAdapter(Context context, List<ReportGroupItem> items) {
			super(context, items);
			blackTextColor = context.getResources().getColor(R.color.text_color_black_info);
			dimBlackTextColor = context.getResources().getColor(R.color.alpha_text_color_black_info);
			grayTextColor = context.getResources().getColor(R.color.text_color_gray_info);
			dimGrayTextColor = context.getResources().getColor(R.color.alpha_text_color_gray_info);
			fadeInAnim = new AlphaAnimation(0.5f, 1f);
			fadeInAnim.setFillAfter(true);
			fadeInAnim.setDuration(0);
			fadeOutAnim = new AlphaAnimation(1f, 0.5f);
			fadeOutAnim.setFillAfter(true);
			fadeOutAnim.setDuration(0);

			if (getStatType() == 0) {
				timeZone = TimeUtils.getShanghaiZone();
			}

			currentCalendar = TimeUtils.getCalendar();
			previousCalendar = TimeUtils.getCalendar();

			if (getStatType() == 0) {
				timeFormat = new SimpleDateFormat("HH:mm");
			}
		}

		@Override
		public void setImageLoader(ImageWorker worker) {
			this.imageLoader = worker;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder vh = null;
			// Only freshly inflated rows get a new holder and, for stat type 0, visible section
			// and time views; recycled rows take the holder from their tag.
			if (v == null) {
				vh = new ViewHolder();
				v = inflater.inflate(R.layout.item_report_contact_with_section, contentListView, false);

				vh.avatarView = (ImageView) v.findViewById(R.id.img_contact_head);
				vh.nameView = (TextView) v.findViewById(R.id.txt_contact_name);
				vh.groupView = (TextView) v.findViewById(R.id.txt_contact_group);
				vh.positionView = (TextView) v.findViewById(R.id.position);
				vh.lineView = v.findViewById(R.id.img_line);
				vh.bottomLineView = v.findViewById(R.id.img_line_bottom);
				vh.sectionView = v.findViewById(R.id.view_section);
				vh.sectionNameView = (TextView) v.findViewById(R.id.section_name);
				if (getStatType() == 0) {
					vh.sectionView.setVisibility(View.VISIBLE);
				}
				vh.timeView = (TextView) v.findViewById(R.id.tv_time);
				if (getStatType() == 0) {
					vh.timeView.setVisibility(View.VISIBLE);
				}

				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			ReportGroupItem rgItem = getItem(position);
			Contact contact = rgItem.contact;
			// For stat type 0 the item's count is read as a time in milliseconds: formatted as
			// HH:mm here and compared by day in bindSectionHeader. timeFormat has no zone set, so
			// it uses the device default.
			if (getStatType() == 0) {
				bindSectionHeader(position, vh, rgItem);
				if (timeFormat == null) {
					timeFormat = new SimpleDateFormat("HH:mm");
				}
				vh.timeView.setText(timeFormat.format(rgItem.count));
			}
			// Only the last row shows the bottom line; visibility is set both ways because rows
			// are recycled.
			if (position + 1 == getCount()) {
				vh.bottomLineView.setVisibility(View.VISIBLE);
			} else {
				vh.bottomLineView.setVisibility(View.GONE);
			}

			// Rows whose item has no contact get no avatar, texts or colors set here.
			if (contact != null) {
				PictureInfo pi = pictureInfoCache.get(contact.serverId);
				if (pi == null) {
					pi = PictureInfo.newContactSmall(contact.thumbLabel);
					pictureInfoCache.put(contact.serverId, pi);
				}

				// Contacts in INIT work status get half opacity and dimmed colors; every other
				// status resets full opacity and normal colors, which recycled rows need.
				if (contact.workStatus == WorkStatus.INIT) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						vh.avatarView.setAlpha(0.5f);
					} else {
						vh.avatarView.startAnimation(fadeOutAnim);
					}
					vh.nameView.setTextColor(dimBlackTextColor);
					vh.groupView.setTextColor(dimGrayTextColor);
					vh.positionView.setTextColor(dimGrayTextColor);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						vh.avatarView.setAlpha(1f);
					} else {
						vh.avatarView.startAnimation(fadeInAnim);
					}
					vh.nameView.setTextColor(blackTextColor);
					vh.groupView.setTextColor(grayTextColor);
					vh.positionView.setTextColor(grayTextColor);
				}

				imageLoader.displayImage(pi, contact.name, vh.avatarView);
				vh.nameView.setText(contact.name);
				vh.groupView.setText(contact.department);
				vh.positionView.setText(contact.post);
				// The department line is hidden when the department text is null or empty.
				if (TextUtils.isEmpty(contact.department)) {
					vh.groupView.setVisibility(View.GONE);
				} else {
					vh.groupView.setVisibility(View.VISIBLE);
				}
			}
			return v;
		}

		/**
		 * Shows a day header above the first row and above any row whose time falls on another day
		 * than the row before; other rows show a plain separator line. E.g. 09:00 and 17:00 of one
		 * day, then 08:00 the next day, give header, line, header. The first row always uses the
		 * day-month format; later headers add the year when the time is not in this year.
		 */
		private void bindSectionHeader(int position, ViewHolder vh, ReportGroupItem rgItem) {
			if (position == 0) {
				vh.lineView.setVisibility(View.GONE);
				vh.sectionView.setVisibility(View.VISIBLE);
				vh.sectionNameView.setText(TimeUtils.formatTime(rgItem.count, getString(R.string.date_format_day_month), timeZone) + getString(R.string.submition));
			} else {
				ReportGroupItem previousItem = getItem(position - 1);
				currentCalendar.setTimeInMillis(rgItem.count);
				previousCalendar.setTimeInMillis(previousItem.count);
				if (!TimeUtils.areSameDay(currentCalendar, previousCalendar)) {
					vh.lineView.setVisibility(View.GONE);
					vh.sectionView.setVisibility(View.VISIBLE);
					int format = R.string.date_format_day_month_year;
					if (TimeUtils.isThisYear(rgItem.count)) {
						format = R.string.date_format_day_month;
					}
					vh.sectionNameView.setText(TimeUtils.formatTime(rgItem.count, getString(format), timeZone) + getString(R.string.submition));
				} else {
					vh.lineView.setVisibility(View.VISIBLE);
					vh.sectionView.setVisibility(View.GONE);
				}
			}
		}

		protected class ViewHolder {
			public ImageView avatarView;
			public TextView nameView;
			public TextView groupView;
			public TextView positionView;
			public View lineView;
			public View bottomLineView;
			public View sectionView;
			public TextView sectionNameView;
			public TextView timeView;
		}
	}
}
