/*
 * Fills an activity's ListView with one person's clock-in detail: a header built from the contact,
 * then one row for each shift group with that group's on-work and off-work punch. showDetail
 * stores the shift groups in a field that the inner adapter reads on every call, adds the header,
 * sets the adapter and refreshes. Each row binds its begin and end items through bindShiftItem.
 * That method either takes the exception path (late, early, out of range, location, pictures,
 * reason) or shows a plain punch time. Rows are recycled through view holders, so the binding
 * steps set visibility explicitly on the views they touch.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwClockExceptionVo;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwStatUserClockDetailVo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.widget.BubbleWidget;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity must already hold a view with id listView when this object is built, because the
 * constructor looks it up at once. onClick on this class does nothing.
 */
public class PwPunchDetailInfo implements View.OnClickListener {
	private BaseFragmentActivity activity;
	private ListView listView;
	
	private PunchDetailAdapter adapter;
	/**
	 * Set by showDetail and read by every adapter call; the adapter keeps no copy of its own, so
	 * this field is what the list shows after refresh.
	 */
	private List<PwShiftGroupVo> shiftGroups;
	private ImageWorker imageWorker;
	/**
	 * Shared by all rows: bindLocation writes the stored or resolved address here and then shows
	 * it, so it holds whatever the last bound or resolved row left.
	 */
	private String lastAddress = "";
	
	public ListView getListView(){
		return listView;
	}
	
	public PwPunchDetailInfo(BaseFragmentActivity activity) {
		super();
		this.activity = activity;
		
		initViews();
	}
	private void initViews() {
		listView = (ListView) activity.findViewById(R.id.listView);

		// One image fetcher serves both the header avatar and the exception thumbnails in every
		// row.
		imageWorker=new ImageWorker2(activity).getImageFetcher();
	}
	
	/**
	 * The header is added before setAdapter; the contact may be null, which createHeaderView
	 * handles with a placeholder.
	 */
	public void showDetail(PwStatUserClockDetailVo statDetailVo){
		Contact contact=statDetailVo.contact;
		shiftGroups = statDetailVo.shiftGroups;
		adapter = new PunchDetailAdapter();
		
		listView.addHeaderView(createHeaderView(contact));
		listView.setAdapter(adapter);
		
		refresh();
	}
	
	/**
	 * The adapter is created in showDetail, so calling refresh before showDetail throws a
	 * NullPointerException.
	 */
	public void refresh(){
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
	/******************************* Adapter *********************************/
	/*************************************************************************/
	class PunchDetailAdapter extends BaseAdapter{
		/**
		 * Written at the start of getView and read by bindShiftItem for the same row, so it only
		 * has meaning during a getView call.
		 */
		private int currentPosition = 0;
		
		public PunchDetailAdapter() {
		}
		
		@Override
		public int getCount() {
			return shiftGroups.size();
		}
		
		@Override
		public Object getItem(int position) {
			return shiftGroups.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Stored before binding so bindShiftItem can tell whether it is drawing the first
			// group.
			currentPosition = position;
			PunchGroupHolder holder;
			View rowView = convertView;
			if (rowView == null) {
				rowView = LayoutInflater.from(activity).inflate(R.layout.view_pw_punch_detail_item, parent, false);
				holder = new PunchGroupHolder(rowView);
				rowView.setTag(holder);
			} else {
				holder = (PunchGroupHolder) rowView.getTag();
			}
			
			// 工作时段
			if(shiftGroups.size()>1){
				// With more than one group each row gets a numbered heading, e.g. position 0 shows
				// the working-hours text followed by 1; with a single group the heading and the
				// bottom line are both hidden.
				holder.hoursView.setVisibility(View.VISIBLE);
				holder.hoursView.setText(activity.getString(R.string.planwork_working_hours) + (position+1));
			}else{
				holder.hoursView.setVisibility(View.GONE);
				holder.bottomLine.setVisibility(View.GONE);
			}
			
			// 上班、下班打卡状态
			PwShiftGroupVo shiftGroup = shiftGroups.get(position);
			// Either item may be null, and that half of the row is then hidden.
			PwShiftItemVo beginItem = shiftGroup.onWorkItem;
			PwShiftItemVo endItem = shiftGroup.offWorkItem;
			
			if(beginItem!=null){
				holder.goWorkLayout.setVisibility(View.VISIBLE);
				AppLogger.debug("PwShiftItemVo", "begin:"+beginItem.toString());
				// The begin item is bound before the end item, so in the first row of a
				// multi-group list an exception on the end item decides bottomLine last.
				bindShiftItem(beginItem, holder.goWorkHolder, holder, true);
				
				// line1 is shown only when the begin punch carries an exception.
				if(beginItem.clockInfo!=null && beginItem.clockInfo.exception!=null){
					holder.goWorkHolder.line1.setVisibility(View.VISIBLE);
				}
			}else{
				holder.goWorkLayout.setVisibility(View.GONE);
			}
			
			if(endItem!=null){
				holder.offWorkLayout.setVisibility(View.VISIBLE);
				bindShiftItem(endItem, holder.offWorkHolder, holder, false);
				AppLogger.debug("PwShiftItemVo", "end:"+endItem.toString());
			}else{
				holder.offWorkLayout.setVisibility(View.GONE);
			}
			return rowView;
		}
		
		
		/**
		 * Fills one half of a row: an exception goes to bindExceptionItem, a clean punch shows its
		 * clock time, and a missing clockInfo shows the no-punch text in the dotting color. The
		 * shift time and the on/off label are set in all three cases.
		 */
		private void bindShiftItem(PwShiftItemVo shiftItem, PunchItemHolder holder, PunchGroupHolder groupHolder, boolean isBegin){
			long dttShift = shiftItem.time;
			// 打卡数据
			if (shiftItem.clockInfo != null) {
				PwClockInfoVo clockInfo = shiftItem.clockInfo;
				
				PwClockExceptionVo exception = clockInfo
						.exception;
				if (exception != null) { // 有异常, 需要设置时间对话框与上下班间的连线
					bindExceptionItem(holder, shiftItem, clockInfo, exception);
					
					// This applies only in a multi-group list: in the first row, an exception on
					// the end item shows bottomLine and one on the begin item hides it; later rows
					// hide it.
					if (shiftGroups.size() > 1) {
						if (currentPosition == 0) {
							if (isBegin) {
								groupHolder.bottomLine.setVisibility(View.GONE);
							} else {
								groupHolder.bottomLine.setVisibility(View.VISIBLE);
							}
						} else {
							groupHolder.bottomLine.setVisibility(View.GONE);
						}
					}
				} else { // 无异常
					long dttClock = clockInfo.clockTime;
					long dttRecord = clockInfo.date;
					String clockStr = TimeUtils.formatTime(dttClock, activity.getString(R.string.house_day),TimeUtils.getTimeZone());
					// When the clock time falls on a different day from the record date, the
					// next-day text is put before the time, e.g. a punch after midnight for the
					// previous day's record.
					if(TimeUtils.isSameDay(dttRecord, dttClock)){
						holder.rightTimeView.setText(activity.getString(R.string.planwork_punch)+ " " + clockStr);
					}else{
						holder.rightTimeView.setText(activity.getString(R.string.planwork_punch)+ " " + activity.getString(R.string.planwork_next_day) + clockStr);
					}
					holder.exceptionBubble.setVisibility(View.GONE);
				}
			} else {// 没有打卡记录
				holder.rightTimeView.setText(activity.getString(R.string.planwork_no_punch));
				holder.rightTimeView.setTextColor(activity.getResources().getColor(R.color.public_color_dotting));
				holder.exceptionBubble.setVisibility(View.GONE);
			}
			// 班次时间
			holder.middleTimeView.setText(PwPlanUtils.formatClockTime(dttShift));
			// 打卡时间的左边显示“上班”还是“下班”
			if(shiftItem.type==0){
				// Type 0 gets the on-work label and type 1 the off-work label; any other type
				// leaves the left text unchanged.
				holder.leftTimeView.setText(activity.getString(R.string.on_work));
			}else if(shiftItem.type==1){
				holder.leftTimeView.setText(activity.getString(R.string.off_work));
			}
		}
		
		/**
		 * Shows the exception bubble with the actual clock time and, chosen by exception type, a
		 * right-hand summary; location, pictures and reason are bound afterwards. Pictures must be
		 * bound before the reason, because bindExceptionReason reads imageLayout's visibility.
		 */
		private void bindExceptionItem(PunchItemHolder holder, PwShiftItemVo shiftItem,
				PwClockInfoVo clockInfo, PwClockExceptionVo exception) {
			// 15dp on three sides and 5dp at the bottom, converted to pixels with the screen
			// density.
			holder.timeLayout.setPadding(dpToPx(activity, 15), dpToPx(activity, 15),dpToPx(activity, 15), dpToPx(activity, 5));
			
			long dttShift = shiftItem.time;
			long dttClock = clockInfo.clockTime;
			long dttRecord = clockInfo.date;
			String clockStr = TimeUtils.formatTime(dttClock, activity.getString(R.string.house_day), TimeUtils.getTimeZone());
			
			// 设置异常项的布局
			holder.exceptionBubble.setVisibility(View.VISIBLE);
			holder.rightTimeView.setTextColor(activity.getResources().getColor(R.color.public_color_dotting));
			if(TimeUtils.isSameDay(dttRecord,dttClock)){
				holder.exceptionTimeView.setText(activity.getString(R.string.planwork_punch_time) +" "+ clockStr);
			}else{
				holder.exceptionTimeView.setText(activity.getString(R.string.planwork_punch_time) +" "+ activity.getString(R.string.planwork_next_day) + clockStr);
			}
			int exceptionType = exception.type;
			// The shift time is an offset from the record date, so lateness is clock minus (date +
			// shift). For example, a record date at midnight, a shift offset of 32,400,000 ms
			// (9:00) and a clock at 9:10 give 600,000 ms, which formatDuration turns into text.
			// Type 4 uses the reverse difference for leaving early.
			if (exceptionType == 3) {
				String lateStr = AttendanceUtils.formatDuration(dttClock - dttShift - dttRecord,activity);
				holder.rightTimeView.setText(activity.getString(R.string.planwork_late) + lateStr);
				holder.exceptionTypeView.setVisibility(View.GONE);
			} else if (exceptionType == 4) {
				String earlyStr = AttendanceUtils.formatDuration(dttShift + dttRecord - dttClock,activity);
				holder.rightTimeView.setText(activity.getString(R.string.planwork_leave_early) + earlyStr);
				holder.exceptionTypeView.setVisibility(View.GONE);
			} else if (exceptionType == 2) {
				// Type 2 also shows a tag whose text and background are chosen by outsideType 0, 1
				// or 10; other outsideType values set neither.
				holder.rightTimeView.setText(activity.getString(R.string.planwork_out_of_range));
				holder.exceptionTypeView.setVisibility(View.VISIBLE);
				// 异常标签
				if (exception.outsideType == 0) {
					holder.exceptionTypeView.setText(activity.getString(R.string.outside_travel));
					holder.exceptionTypeView.setBackgroundResource(R.drawable.rounded_rectangle_travel);
				} else if (exception.outsideType == 1) {
					holder.exceptionTypeView.setText(activity.getString(R.string.business_outside));
					holder.exceptionTypeView.setBackgroundResource(R.drawable.rounded_rectangle_outside_office);
				} else if (exception.outsideType == 10) {
					holder.exceptionTypeView.setText(activity.getString(R.string.outside_other));
					holder.exceptionTypeView.setBackgroundResource(R.drawable.rounded_rectangle_other);
				}
			}else if(exceptionType == 6){
				// Type 6 hides the bubble again right after it was shown above; any type not
				// matched shows the no-punch text.
				holder.rightTimeView.setText(activity
						.getString(R.string.planwork_no_punch_result));
				holder.exceptionBubble.setVisibility(View.GONE);
			}else {
				holder.rightTimeView.setText(activity.getString(R.string.planwork_no_punch));
			}
			bindLocation(holder, clockInfo);
			bindExceptionImages(holder, exception);
			bindExceptionReason(holder, exception);
			
			// line3 is hidden for every exception item.
			holder.line3.setVisibility(View.GONE);
		}
		
		/**
		 * Decides whether the reason area shows. With no reason and no pictures the whole area is
		 * hidden; with no reason but pictures the image padding is removed; with a reason, both
		 * the text and its divider show.
		 */
		private void bindExceptionReason(PunchItemHolder holder,
				PwClockExceptionVo exception) {
			String exceptionReason = exception.reason;
			holder.imageTextLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(exceptionReason)) {
				holder.reasonView.setVisibility(View.GONE);
				if(holder.imageLayout.getVisibility()!=View.VISIBLE){
					holder.reasonLine.setVisibility(View.INVISIBLE);
					holder.imageTextLayout.setVisibility(View.GONE);
				}else{
					holder.imageLayout.setPadding(0, 0, 0, 0);
				}
			} else {
				holder.reasonView.setVisibility(View.VISIBLE);
				holder.reasonLine.setVisibility(View.VISIBLE);
				holder.reasonView.setText(exceptionReason);
			}
		}
		
		/**
		 * Tags the address view with its location so an asynchronous lookup writes to the view
		 * only while it is still bound to that location. An address that is empty or the literal
		 * text "null" triggers a lookup from latitude and longitude.
		 */
		private void bindLocation(PunchItemHolder holder, PwClockInfoVo clockVo) {
			final PwPosition location = clockVo.position;
			final TextView addressView = holder.addressView;
			addressView.setTag(location);
			if (location != null) {
				if(TextUtils.isEmpty(location.address) || location.address.equals("null")){
					// Cleared so the view shows no address until the lookup answers.
					lastAddress = null;
					AddressResolver addressResolver = new AddressResolver(location.latitude,
	                        location.longitude); 
					addressResolver.resolve(activity, new AddressResolver.AddressCallback() {  
	                    @Override
	                    public void onAddressResolved(String address) {
	                    	// The resolved address is stored on the location object itself, so
	                    	// later binds of the same object and the map click use it without
	                    	// another lookup.
	                    	location.address = address;
	                        // lastAddress is shared by all rows; the row's text is refreshed only
	                        // while it is still bound to this location.
	                        lastAddress = address;
	                        if (addressView.getTag() == location) {
	                        	addressView.setText(address);
	                        }
	                    } 
                    });
				}else{
					lastAddress = location.address;
				}
				holder.addressView.setVisibility(View.VISIBLE);
				holder.addressView.setText(lastAddress);
				
				// The click reads location.address when tapped, so it picks up an address that was
				// resolved after binding.
				holder.addressView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LocationPointInfo info=new LocationPointInfo();
						info.latitude=location.latitude;
						info.longitude=location.longitude;
						info.address=location.address;
						MapLauncher.showLocation(activity, info);
					}
				});
			}else{
				holder.addressView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Shows up to three thumbnails from the exception's pictures. A fourth or later picture
		 * gets no thumbnail but is still in the name list passed to the viewer.
		 */
		private void bindExceptionImages(PunchItemHolder holder,
				PwClockExceptionVo exception) {
			List<ImJsonParser.ImPictureOrFile> imagePaths = exception.pictures;
			if (CollectionUtils.isNotEmpty(imagePaths)) {
				// Built once from the full list so each thumbnail opens the viewer at its own
				// index among all pictures.
				final ArrayList<String> fileNames=toFileNames(imagePaths);
				holder.imageLayout.setVisibility(View.VISIBLE);
				if(imagePaths.size()>=1){
					holder.image1.setVisibility(View.VISIBLE);
					loadExceptionImage(imagePaths.get(0), holder.image1);
					bindImageClick(holder.image1, 0,
							fileNames);
				}
				// Image slots beyond the list size are hidden.
				if(imagePaths.size()>=2){
					holder.image2.setVisibility(View.VISIBLE);
					loadExceptionImage(imagePaths.get(1), holder.image2);
					bindImageClick(holder.image2, 1,
							fileNames);
				}else{
					holder.image2.setVisibility(View.GONE);
				}
				if(imagePaths.size()>=3){
					holder.image3.setVisibility(View.VISIBLE);
					loadExceptionImage(imagePaths.get(2), holder.image3);
					bindImageClick(holder.image3, 2,
							fileNames);
				}else{
					holder.image3.setVisibility(View.GONE);
				}
				
			}else{
				holder.imageLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Each entry's toString is used as its name, the same string that loadExceptionImage
		 * passes to PictureInfo.
		 */
		private ArrayList<String> toFileNames(List<ImJsonParser.ImPictureOrFile> imagePaths){
			ArrayList<String> fileNames=new ArrayList<String>();
			for(ImJsonParser.ImPictureOrFile i:imagePaths){
				fileNames.add(i.toString());
			}
			return fileNames;
		}
		
		private void loadExceptionImage(ImJsonParser.ImPictureOrFile imageFileName,
				ImageView view) {
			if(imageFileName!=null&& view!=null){
				// Small-image variant, with isARGB8888 set before display.
				PictureInfo pictureInfo=PictureInfo.newImageSmall(imageFileName.toString(), false);
				pictureInfo.isARGB8888=true;
				imageWorker.displayImage(pictureInfo, view);
			}
		}
		
		private void bindImageClick(ImageView image, final int position,
				final ArrayList<String> imageNames) {
			if (image != null) {
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is the thumbnail's index in imageNames, so the viewer starts on
						// the tapped picture.
						IntentManager.MiscIntents.startImageShow(activity, imageNames, true, false, position, 15);
						ActivityUtils.applyTransition(activity);
					}
				});
			}
		}
		
		/**
		 * Holder for a whole row. Its two PunchItemHolders look up their views inside the on-work
		 * and off-work sub-layouts, so both halves can use the same ids.
		 */
		class PunchGroupHolder {
			/**
			 * 工作时段
			 */
			public TextView hoursView;
			public View goWorkLayout;
			public View offWorkLayout;
			public PunchItemHolder goWorkHolder;
			public PunchItemHolder offWorkHolder;
			
			public View bottomLine;
			
			public PunchGroupHolder(View layoutView) {
				super();
				hoursView = (TextView) layoutView.findViewById(R.id.tv_working_hours);
				goWorkLayout = layoutView.findViewById(R.id.layout_go_work);
				offWorkLayout = layoutView.findViewById(R.id.layout_off_work);
				bottomLine = layoutView.findViewById(R.id.line_bottom);
				
				goWorkHolder = new PunchItemHolder(goWorkLayout);
				offWorkHolder = new PunchItemHolder(offWorkLayout);
			}
		}
		
		/**
		 * Per-half view cache; every lookup is scoped to the layout passed to the constructor.
		 */
		public class PunchItemHolder{
			
			
			/**
			 * 左边时间文本
			 */
			private TextView leftTimeView;
			/**
			 * 右边时间文本
			 */
			private TextView rightTimeView;
			/**
			 * 中间时间文本
			 */
			private TextView middleTimeView;
			
			// 时间文本的父布局
			private LinearLayout timeLayout;
			
			// 异常的布局
			private BubbleWidget exceptionBubble;
			// 异常的打卡时间
			private TextView exceptionTimeView;
			// 异常类型 (外出, 出差, 其它 等)
			private TextView exceptionTypeView;
			// 异常的打卡地址
			private TextView addressView;
			
			private TextView reasonView;
			
			private LinearLayout imageLayout;
			
			private LinearLayout imageTextLayout;
			
			private ImageView image1;
			private ImageView image2;
			private ImageView image3;
			
			/**
			 * Filled in the constructor with the three image slots in order.
			 */
			private List<ImageView> imageViews = new ArrayList<ImageView>();
			
			private View line1;
			private View line3;
			private View reasonLine;
			
			public PunchItemHolder(View layoutView) {
				// 时间文本
				leftTimeView = (TextView) layoutView.findViewById(R.id.tv_time_left);
				rightTimeView = (TextView) layoutView.findViewById(R.id.tv_time_right);
				middleTimeView = (TextView) layoutView.findViewById(R.id.tv_time_middle);
				timeLayout = (LinearLayout) layoutView.findViewById(R.id.layout_time);
				// 异常项的布局
				exceptionBubble = (BubbleWidget) layoutView.findViewById(R.id.layout_exception);
				exceptionTimeView = (TextView) layoutView.findViewById(R.id.tv_time_exception);
				exceptionTypeView = (TextView) layoutView.findViewById(R.id.tv_time_exception_type);
				addressView = (TextView) layoutView.findViewById(R.id.tv_exception_address);
				reasonView = (TextView) layoutView.findViewById(R.id.tv_exception_reason);
				imageLayout = (LinearLayout) layoutView.findViewById(R.id.layout_exception_image);
				imageTextLayout = (LinearLayout) layoutView.findViewById(R.id.layout_exception_tv_image);
				image1=(ImageView) layoutView.findViewById(R.id.iv_exception_01);
				image2=(ImageView) layoutView.findViewById(R.id.iv_exception_02);
				image3=(ImageView) layoutView.findViewById(R.id.iv_exception_03);
				
				imageViews.add(image1);
				imageViews.add(image2);
				imageViews.add(image3);
				
				line1 = layoutView.findViewById(R.id.line1);
				line3 = layoutView.findViewById(R.id.line3);
				reasonLine = layoutView.findViewById(R.id.line_reason);
			}
		}
	}
	
	/**
	 * A deleted or null contact gets the no_title text, a blank detail line, a rounded default
	 * avatar and a click that opens person detail with -1. Otherwise empty fields become "", so a
	 * contact with only a post shows " post" in the detail line; the avatar is loaded from the
	 * thumb label, and a click opens that contact's serverId.
	 */
	private View createHeaderView(Contact mContact) {
		// Inflated without a parent, because addHeaderView attaches it to the list.
		View header = LayoutInflater.from(activity).inflate(R.layout.view_pw_report_detail_top, null, false);
		ImageView img = (ImageView) header.findViewById(R.id.contact_item_head);
		// 名字
		TextView name = (TextView) header.findViewById(R.id.item_name);
		// 部门与职位
		TextView detail = (TextView) header.findViewById(R.id.item_detail);
		
		if (mContact != null) {
			if (mContact.isDelete == IsDelete.YES) {
				name.setText(activity.getString(R.string.no_title));
				detail.setText("");
				img.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils
						.decodeResource(activity.getResources(),
								R.drawable.ic_user_default)));
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RosterNavigator.openPersonDetail(activity, -1L);
					}
				});
			} else {
				String personname = "";
				String departmentName = "";
				String post = "";
				
				if (!TextUtils.isEmpty(mContact.name))
					personname = mContact.name;
				if (!TextUtils.isEmpty(mContact.department))
					departmentName = mContact.department;
				if (!TextUtils.isEmpty(mContact.post))
					post = mContact.post;

				name.setText(personname);
				detail.setText(departmentName + " " + post);
				String thumbLabel=mContact.getThumbLabel();
				PictureInfo picture=PictureInfo.newContactSmall(thumbLabel);
				imageWorker.displayImage(picture, personname, img);
				
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RosterNavigator.openPersonDetail(activity, mContact.serverId);
					}
				});
				
			}
		} else {
			name.setText(activity.getString(R.string.no_title));
			detail.setText("");
			img.setImageBitmap(BitmapUtils
					.getRoundedCornerBitmap(BitmapUtils.decodeResource(
							activity.getResources(), R.drawable.ic_user_default)));
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RosterNavigator.openPersonDetail(activity, -1L);
				}
			});
		}
		return header;
	}
	
	/**
	 * 根据屏幕密度将dp值转换成像素
	 */
	public int dpToPx(Context context, float dpValue) {
	    // Adding 0.5 before truncation rounds to the nearest pixel: 15dp at density 1.5 is 22.5 +
	    // 0.5 = 23px, and at density 2.0 it is 30.5, truncated to 30px.
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
}
