/*
 * Builds input forms for property fields and routes picker results back to them. createForm
 * chooses the form type from extra.getKind(): 1 text, 2 numeric input, 3 year/month/day wheel, 4
 * single-select list, 5 day/hour/minute wheel, and anything else text. It then attaches the extra
 * to the form. Select forms are registered in formsByKey under a key built from the form index and
 * property id, and the host activity must forward onActivityResult so the chosen item is written
 * back to that form and its extra. Date wheel dialogs are built on first click and cached in the
 * view's tag. "Now" is shifted by a server time offset read once in the constructor.
 */
package com.garsadex.pocket.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.customer.activity.CustomerCommonEditActivity;
import com.garsadex.pocket.filter.NumericCharInputFilter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.EditableForm;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.uin.widget.forms.FormValue;
import com.garsadex.pocket.uin.widget.forms.SelectableFormValue;
import com.garsadex.pocket.uin.widget.forms.SimpleFormValue;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class PropFormMaker {
    private Activity activity;
    /**
     * Only kind-4 select forms are registered here, keyed by the same mark sent to the select
     * screen, so onActivityResult can find the form from the returned extra_tag.
     */
    private LinkedHashMap<Long, Form> formsByKey = new LinkedHashMap<Long, Form>();
    private int requestCode;
    /**
     * Offset added to System.currentTimeMillis() wherever the current time is needed. It is read
     * only once, at construction.
     */
    private long initTime;
    private String yearUnit;
    private String monthUnit;
    private String dayUnit;
    private OnInitDatesListener dateInitListener;
    /**
     * Boxed so that null means "not yet computed". initDayRange fills both on first use, and they
     * keep that day's range for the maker's life.
     */
    private Long todayStart, todayEnd;
    private String todayLabel, dateFormat;
    private String[] weekNames;

    /**
     * @see #createForm(PropFieldExtra, int) 创建form的时候必须传入
     * @see #onActivityResult(int, int, Intent) 方法要做对比requestCode
     */
    public PropFormMaker(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.initTime = ApplicationUtils.getServerTimeOffset();
    }

    public void setDateInitListener(OnInitDatesListener dateInitListener) {
        this.dateInitListener = dateInitListener;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code or a non-OK result, so callers can pass the
        // result elsewhere. True means the result was handled here, even when no value changed.
        if (resultCode != Activity.RESULT_OK || requestCode != this.requestCode)
            return false;
        // extra_tag carries the form mark. A missing tag gives 0, which matches only the form with
        // index 0 and prop id 0.
        long markTag = data.getLongExtra("extra_tag", 0);
        int selectedIndex = data.getIntExtra("extra_selected_index", -1);
        Form selectForm = formsByKey.get(markTag);
        if (selectForm == null)
            return false;
        PropFieldExtra extra = (PropFieldExtra) selectForm.getExtra();
        // An index of -1 means nothing was chosen and leaves the form untouched. An index past the
        // end of the items clears both the form value and the extra's selection.
        if (selectedIndex >= 0 && extra.getKind() == 4) {
            List<ItemValue> itemList = extra.getItems();
            if (selectedIndex < itemList.size()) {
                ItemValue selectedItem = itemList.get(selectedIndex);
                selectForm.setFormValue(new SelectableFormValue(selectedItem));
                extra.setSelectedItem(selectedItem);
            } else {
                selectForm.setFormValue(null);
                extra.setSelectedItem((ItemValue) null);
            }
        }
        return true;
    }

    /**
     * formIndex is used only for kind 4, where it becomes the upper half of the select form's key.
     * The other kinds ignore it.
     */
    public Form createForm(PropFieldExtra extra, int formIndex) {
        Form form = null;
        switch (extra.getKind()) {
            case 1:
                form = createTextForm(extra);
                break;
            case 2:
                form = createInputForm(extra);
                break;
            case 3:
                form = createYearPickerForm(extra);
                break;
            case 4:
                form = createSelectForm(extra, formIndex);
                break;
            case 5:
                form = createDayPickerForm(extra);
                break;
            default:
                form = createTextForm(extra);
                break;
        }
        if (form != null)
            form.setExtra(extra);
        return form;
    }

    private EditableForm createInputForm(PropFieldExtra extra) {
        TextEditableForm form = new TextEditableForm(activity);
        form.setName(extra.getName());
        // The numeric filter together with the number-and-decimal input type limits entry to
        // numeric text of up to 50 characters. The hint puts the field name into enter_prop_s.
        form.addFilter(new NumericCharInputFilter());
        form.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        form.setValueSingleLine(false);
        form.setValueMaxLen(50);
        form.setHint(activity.getString(R.string.enter_prop_s, extra.getName()));
        return form;

    }

    private EditableForm createTextForm(PropFieldExtra extra) {
        TextEditableForm form = new TextEditableForm(activity);
        form.setName(extra.getName());
        form.setValueSingleLine(false);
        // Free multi-line text of up to 500 characters.
        form.setValueMaxLen(500);
        form.setHint(activity.getString(R.string.enter_prop_s, extra.getName()));
        return form;

    }

    private TextImageNormalForm createYearPickerForm(PropFieldExtra extra) {
        TextImageNormalForm form = new TextImageNormalForm(activity);
        form.setFocusedWhenTouched(true);
        form.setName(extra.getName());
        form.setValueSingleLine(false);
        form.setOnClickListener(new OnYYMMddClick(extra));
        return form;

    }

    private TextImageNormalForm createDayPickerForm(PropFieldExtra extra) {
        TextImageNormalForm form = new TextImageNormalForm(activity);
        form.setFocusedWhenTouched(true);
        form.setName(extra.getName());
        form.setValueSingleLine(false);
        form.setOnClickListener(new OnddHHmmClick(extra));
        return form;

    }

    private class OnYYMMddClick implements View.OnClickListener {
        private Calendar startCal;
        private Calendar minCal, maxCal;
        private PropFieldExtra extra;

        public OnYYMMddClick(PropFieldExtra extra) {
            this.extra = extra;
            // The range runs from 00:00:00 on January 1 of year Y-5 to one second before January 1
            // of Y+6. For a current offset year Y, that means the last second of Y+5.
            this.startCal = TimeUtils.toCalendar(getInitTime() + System.currentTimeMillis());
            this.minCal = TimeUtils.getCalendar();
            this.maxCal = TimeUtils.getCalendar();
            minCal.setTimeInMillis(startCal.getTimeInMillis());
            maxCal.setTimeInMillis(startCal.getTimeInMillis());
            int year = startCal.get(Calendar.YEAR);
            minCal.set(year - 5, 0, 1, 0, 0, 0);
            maxCal.set(year + 5 + 1, 0, 1, 0, 0, 0);
            maxCal.add(Calendar.SECOND, -1);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            DateTimeWheelDialog wheel;
            // The dialog is built only on the first click and stored in the view's tag. Later
            // clicks reuse it, so the start value and range fixed on that first click stay in
            // effect.
            if (tag == null) {
                TextImageNormalForm form = (TextImageNormalForm) v;
                String oldDateStr = form.getValueTrim();
                // An existing value seeds the start date. If it does not parse with the birthday
                // format, the start falls back to the current offset time.
                if (!TextUtils.isEmpty(oldDateStr)) {
                    try {
                        long oldTime = TimeUtils.parse(oldDateStr,
                                CustomerCommonEditActivity.DATE_FORMAT_BIRTHDAY, TimeUtils.getTimeZone());
                        startCal.setTimeInMillis(oldTime);
                    } catch (ParseException e) {
                        startCal.setTimeInMillis(System.currentTimeMillis() + getInitTime());
                        AppLogger.error("PropFormMaker", Log.getStackTraceString(e));
                    }
                } else {
                    // The listener runs only when the form is empty. It may adjust all three
                    // calendars in place before they are passed to the dialog.
                    if (dateInitListener != null)
                        dateInitListener.onInitDates(startCal, minCal, maxCal, this.extra);
                }
                wheel = new DateTimeWheelDialog(activity, minCal, maxCal, startCal,
                        new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DATE}, null,
                        new DateTimeWheelDialog.WheelTextFormatter() {

                            @Override
                            public String format2(int index, Calendar c, boolean loop, int field) {
                                String fmtText = "";
                                switch (field) {
                                    case Calendar.YEAR:
                                        fmtText = (index + getYearUnit());
                                        break;
                                    // For example, MONTH index 0 shows as 1 followed by the month
                                    // unit. Any field not listed shows an empty string.
                                    case Calendar.MONTH:
                                        // 月份从0开始
                                        fmtText = (index + 1 + getMonthUnit());
                                        break;
                                    case Calendar.DATE:
                                        fmtText = (index + getDayUnit());
                                        break;
                                }
                                return fmtText;
                            }
                        }, false);
                wheel.setTitleText(activity.getString(R.string.choose) + form.getName());
                // The confirm listener reads the form back from the dialog tag.
                wheel.setTag(v);
                wheel.setConfirmListener(new WheelDialog.ConfirmListener() {

                    @Override
                    public boolean confirm(Context context, WheelDialog dialog, int... indexes) {
                        Object tag = dialog.getTag();
                        if (tag instanceof TextImageNormalForm) {
                            TextImageNormalForm form = (TextImageNormalForm) tag;
                            long timeInMillis = ((DateTimeWheelDialog) dialog).getSelectedDate()
                                    .getTimeInMillis();
                            // The selected date is stored using the same birthday format that
                            // onClick parses.
                            String date = TimeUtils.formatTime(timeInMillis,
                                    CustomerCommonEditActivity.DATE_FORMAT_BIRTHDAY,
                                    TimeUtils.getTimeZone());
                            form.setFormValue(new SimpleFormValue(date));
                        }
                        return true;
                    }
                });
                v.setTag(wheel);
            } else {
                wheel = (DateTimeWheelDialog) tag;
            }
            wheel.show();

        }

    }

    private class OnddHHmmClick implements View.OnClickListener {
        private Calendar startCal;
        private Calendar minCal, maxCal;
        private PropFieldExtra extra;

        public OnddHHmmClick(PropFieldExtra extra) {
            this.extra = extra;
            this.minCal = TimeUtils.getCalendar();
            // minCal and maxCal are six months either side of the device clock, while startCal
            // uses the server-offset time. For example, month M gives a range from M-6 to M+6 at
            // the same day and time.
            this.startCal = TimeUtils.toCalendar(getInitTime() + System.currentTimeMillis());
            this.maxCal = TimeUtils.getCalendar();
            minCal.add(Calendar.MONTH, -6);
            maxCal.add(Calendar.MONTH, 6);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            DateTimeWheelDialog wheel;
            if (tag == null) {
                TextImageNormalForm form = (TextImageNormalForm) v;
                String oldDateStr = form.getValueTrim();
                if (!TextUtils.isEmpty(oldDateStr)) {
                    try {
                        long oldTime = TimeUtils.parse(oldDateStr,
                                CustomerCommonEditActivity.DATE_FORMAT_DAY, TimeUtils.getTimeZone());
                        startCal.setTimeInMillis(oldTime);
                    } catch (ParseException e) {
                        // computeDefaultTime clears minutes, seconds and milliseconds, so a parse
                        // failure starts the wheel at the top of the current offset hour.
                        startCal.setTimeInMillis(computeDefaultTime());
                        AppLogger.error("PropFormMaker", Log.getStackTraceString(e));
                    }
                } else {
                    if (dateInitListener != null)
                        dateInitListener.onInitDates(startCal, minCal, maxCal, this.extra);
                }
                wheel = new DateTimeWheelDialog(activity, minCal, maxCal, startCal, new int[]{
                        Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE}, new int[]{2, 1, 1},
                        new DateTimeWheelDialog.WheelTextFormatter() {

                            @Override
                            public String format2(int index, Calendar c, boolean loop, int field) {
                                String fmtText = null;
                                long timeInMillis = c.getTimeInMillis();
                                switch (field) {
                                    case Calendar.HOUR_OF_DAY:
                                        // Hour and minute show the bare number without unit or
                                        // padding, so 5 shows as "5". SECOND and any other field
                                        // yield null.
                                        fmtText = String.valueOf(index);
                                        break;
                                    case Calendar.MINUTE:
                                        fmtText = (String.valueOf(index));
                                        break;
                                    case Calendar.DATE:
                                        // A day inside today's range shows the today label. Other
                                        // days show the date in the format_MM_dash_dd format plus
                                        // a weekday from sign_week_arrays, indexed by DAY_OF_WEEK
                                        // - 1, so Sunday (1) maps to element 0.
                                        if (timeInMillis >= getTodayStart()
                                                && timeInMillis < getTodayEnd()) {
                                            fmtText = getTodayLabel();
                                        } else {
                                            fmtText = (TimeUtils.formatTime(c.getTimeInMillis(),
                                                    getDateFormat(), TimeUtils.getTimeZone()) + "  " + getWeekNames()[c
                                                    .get(Calendar.DAY_OF_WEEK) - 1]);
                                        }
                                        break;
                                    case Calendar.SECOND:
                                        break;
                                }
                                return fmtText;
                            }
                        }, false);
                // The confirm listener reads the form back from the dialog tag.
                wheel.setTag(v);
                wheel.setConfirmListener(new WheelDialog.ConfirmListener() {

                    @Override
                    public boolean confirm(Context context, WheelDialog dialog, int... indexes) {
                        Object tag = dialog.getTag();
                        if (tag instanceof TextImageNormalForm) {
                            TextImageNormalForm form = (TextImageNormalForm) tag;
                            long timeInMillis = ((DateTimeWheelDialog) dialog).getSelectedDate()
                                    .getTimeInMillis();
                            // The value is stored using DATE_FORMAT_DAY, the format onClick
                            // parses.
                            String date = TimeUtils.formatTime(timeInMillis,
                                    CustomerCommonEditActivity.DATE_FORMAT_DAY, TimeUtils.getTimeZone());
                            form.setFormValue(new SimpleFormValue(date));
                        }
                        return true;
                    }
                });
                v.setTag(wheel);
            } else {
                wheel = (DateTimeWheelDialog) tag;
            }
            wheel.show();

        }

    }

    private Form createSelectForm(final PropFieldExtra extra, int formIndex) {
        TextImageNormalForm form = new TextImageNormalForm(activity);
        form.setFocusedWhenTouched(true);
        form.setName(extra.getName());
        // 高32位为form序号, 低位为属性id
        long key = (((long) formIndex) << 32) | extra.getPropId();
        form.setMark(key);
        // A later form with an equal key replaces the earlier one, and only the later form
        // receives results.
        formsByKey.put(key, form);
        form.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextImageNormalForm form = (TextImageNormalForm) v;
                // The extra is read from the view because createForm attaches it only after this
                // method returns.
                PropFieldExtra extra = (PropFieldExtra) form.getExtra();
                List<ItemValue> originalItems = extra.getItems();
                // The items are copied into an ArrayList to pass to startFormSingleSelect. A null
                // item list becomes an empty list.
                ArrayList<ItemValue> items = new ArrayList<ItemValue>();
                if (originalItems != null)
                    items.addAll(originalItems);
                FormValue fv = form.getFormValue();
                int selectedIndex = -1;
                if (fv instanceof SelectableFormValue) {
                    // indexOf relies on ItemValue equality. It gives -1 when nothing is selected
                    // or the stored item is no longer in the list.
                    selectedIndex = items.indexOf(((SelectableFormValue) fv).item);
                }
                long formMark = form.getMark();
                // onActivityResult looks the form up by extra_tag, so that extra has to carry this
                // mark back.
                AppRouter.SelectIntents.startFormSingleSelect(activity, extra.getName(), items,
                        selectedIndex, formMark, requestCode);
            }
        });

        return form;
    }

    /**
     * The field is read at click time and compared in onActivityResult. Changing it drops results
     * from launches made with the old code.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    private long getInitTime() {
        return initTime;
    }

    /**
     * The unit and label strings, here and in the getters below, are loaded from resources on
     * first use and cached for the maker's life.
     */
    private String getYearUnit() {
        if (yearUnit == null) {
            yearUnit = activity.getString(R.string.unit_year);
        }
        return yearUnit;
    }

    private String getMonthUnit() {
        if (monthUnit == null) {
            monthUnit = activity.getString(R.string.unit_month);
        }
        return monthUnit;
    }

    private String getDayUnit() {
        if (dayUnit == null) {
            dayUnit = activity.getString(R.string.unit_ri);
        }
        return dayUnit;
    }

    /**
     * 计算默认的时间
     */
    private long computeDefaultTime() {
        // Gives the current offset time rounded down to the hour.
        Calendar cal = TimeUtils.getCalendar();
        cal.setTimeInMillis(System.currentTimeMillis() + getInitTime());
        TimeUtils.clearFields(cal, new int[]{Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND});
        return cal.getTimeInMillis();
    }

    private void initDayRange() {
        // Today spans from local midnight, after clearTime, up to but not including the next
        // midnight, with the server offset applied.
        long currentTime = System.currentTimeMillis() + getInitTime();
        Calendar cal = TimeUtils.getCalendar();
        cal.setTimeInMillis(currentTime);
        TimeUtils.clearTime(cal);
        todayStart = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        todayEnd = cal.getTimeInMillis();
    }

    private long getTodayStart() {
        if (todayStart == null) {
            initDayRange();
        }
        return todayStart;
    }

    private long getTodayEnd() {
        if (todayEnd == null) {
            initDayRange();
        }
        return todayEnd;
    }

    private String getTodayLabel() {
        if (todayLabel == null) {
            todayLabel = activity.getString(R.string.today);
        }
        return todayLabel;
    }

    private String getDateFormat() {
        if (dateFormat == null) {
            dateFormat = activity.getString(R.string.format_MM_dash_dd);
        }
        return dateFormat;
    }

    private String[] getWeekNames() {
        if (weekNames == null) {
            weekNames = activity.getResources().getStringArray(R.array.sign_week_arrays);
        }
        return weekNames;
    }

    /**
     * Called only when a date form is empty on its first click. Implementations should change the
     * three calendars in place, because the click handler keeps using these same objects.
     */
    public interface OnInitDatesListener {
        /**
         * @param startCal 默认的时间
         * @param minCal   可选的最早时间
         * @param maxCal   可选的最晚时间
         * @param extra    对应的属性
         */
        public void onInitDates(Calendar startCal, Calendar minCal, Calendar maxCal,
                                PropFieldExtra extra);
    }
}
