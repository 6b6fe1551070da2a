/*
 * Works out when a Schedule next occurs relative to a reference day, and stores the answer back in
 * the schedule's valid, nextScheduleTime and lastScheduleTime fields. A caller builds one of the
 * nested rules (daily, weekly, monthly, yearly or once) with the schedule and a reference
 * Calendar, then calls refreshNextTime. For a schedule with an end, each rule's computeFirstTime
 * returns the last occurrence on or before repeatEndTime, and computeNextTime uses that as its
 * cutoff. A null next time marks the schedule invalid and records computeLastTime. A repeatEndTime
 * of zero means the schedule repeats with no end.
 */
package com.garsadex.pocket.schedule.helper;

import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;

public class RecurrenceRules {

    /**
     * Holds the schedule and reference calendar shared by every rule; subclasses supply the three
     * compute methods and read these fields directly.
     */
    public static abstract class RecurrenceRule {

        protected Schedule schedule;
        protected Calendar calendar;

        protected int year;
        protected int month;
        protected int day;

        /**
         * year, month (0-based, as Calendar.MONTH returns) and day are read once here, so later
         * changes to the passed Calendar do not reach them, though subclasses still read calendar
         * itself.
         */
        public RecurrenceRule(Schedule schedule, Calendar calendar) {
            this.schedule = schedule;
            this.calendar = calendar;
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Recomputes only when the stored next time falls on a day before the reference day; a
         * next time on or after it is kept, so repeated calls on the same day change nothing.
         */
        public void refreshNextTime() {
            if(!isNextScheduleOutdated()) {
                return;
            }

            Long nextTime = computeNextTime();
            // A null next time means no occurrence remains. nextScheduleTime is zeroed, and
            // lastScheduleTime is overwritten only when the rule can name a last occurrence.
            if(nextTime == null) {
                schedule.valid = false;
                schedule.nextScheduleTime = 0;
                Long lastTime = computeLastTime();
                if (lastTime != null) {
                    schedule.lastScheduleTime = lastTime;
                }
            } else {
                schedule.valid = true;
                schedule.nextScheduleTime = nextTime;
            }
        }

        protected abstract Long computeNextTime();

        protected abstract Long computeLastTime();

        protected abstract long computeFirstTime();

        protected boolean isRepeatForever() {
            return 0 == schedule.repeatEndTime;
        }

        /**
         * Compares calendar dates only, so a next time earlier on the same day as the reference is
         * not treated as outdated.
         */
        private boolean isNextScheduleOutdated() {
            Calendar nextCal = TimeUtils.toCalendar(schedule.nextScheduleTime);
            return new TimeUtils.DateTriple(year, month, day).isAfter(
                    new TimeUtils.DateTriple(nextCal.get(Calendar.YEAR), nextCal.get(Calendar.MONTH), nextCal.get(Calendar.DAY_OF_MONTH)));
        }

        /**
         * Day count from beginTime to the reference day; OnceRule treats a positive value as the
         * reference being after the begin date.
         */
        protected long daysSinceStart() {
            return TimeUtils.daysBetween(calendar, TimeUtils.toCalendar(schedule.beginTime));
        }

        /**
         * Day count from beginTime to repeatEndTime; the rules read a negative value as an end
         * before the begin.
         */
        protected long daysSpan() {
            return TimeUtils.daysBetween(TimeUtils.toCalendar(schedule.repeatEndTime), TimeUtils.toCalendar(schedule.beginTime));
        }
    }

    /**
     * Occurrences every repeatFrequency days counted from beginTime, keeping beginTime's time of
     * day.
     */
    public static class DailyRule extends RecurrenceRule {

        public DailyRule(Schedule schedule, Calendar calendar) {
            super(schedule, calendar);
        }

        @Override
        protected Long computeNextTime() {
            Long nextTime = null;
            if (isRepeatForever()) {
                Calendar startCal = TimeUtils.toCalendar(schedule.beginTime);
                // Finds the smallest multiple of repeatFrequency that is not less than daysPassed.
                // Example: frequency 3, daysPassed 7 gives 7%3=1 so shift 1, plus 7/3=2, so shift
                // 3 and the date moves 9 days from the begin; daysPassed 6 gives shift 2, which is
                // the reference day itself.
                long daysPassed = TimeUtils.daysBetween(calendar, startCal);
                // round up to the next multiple of the repeat frequency
                long shift = (daysPassed % schedule.repeatFrequency == 0) ? 0 : 1;
                shift += daysPassed / schedule.repeatFrequency;
                startCal.add(Calendar.DAY_OF_MONTH, (int) (shift * schedule.repeatFrequency));
                nextTime = startCal.getTimeInMillis();
            } else {
                Calendar endCal = TimeUtils.toCalendar(computeFirstTime());
                // For a bounded schedule the same rounding applies only while the reference day is
                // not after the last in-range occurrence; past it, the result stays null and the
                // schedule becomes invalid.
                if (!new TimeUtils.DateTriple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).isAfter(
                        new TimeUtils.DateTriple(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH)))) {
                    Calendar startCal = TimeUtils.toCalendar(schedule.beginTime);
                    long daysPassed = TimeUtils.daysBetween(calendar, startCal);
                    long shift = (daysPassed % schedule.repeatFrequency == 0) ? 0 : 1;
                    shift += daysPassed / schedule.repeatFrequency;
                    startCal.add(Calendar.DAY_OF_MONTH, (int) (shift * schedule.repeatFrequency));
                    nextTime = startCal.getTimeInMillis();
                }
            }
            return nextTime;

        }

        @Override
        protected Long computeLastTime() {
            Calendar startCal = TimeUtils.toCalendar(schedule.beginTime);
            long daysPassed = daysSpan();
            // Rounds the begin-to-end span down to a whole number of periods. Example: span 10,
            // frequency 3 gives 9, so the last occurrence is 9 days after the begin.
            startCal.add(Calendar.DAY_OF_MONTH, (int) ((daysPassed / schedule.repeatFrequency) * schedule.repeatFrequency));
            return startCal.getTimeInMillis();
        }

        @Override
        protected long computeFirstTime() {
            long first = 0;
            long daysSpan = daysSpan();
            // An end before the begin leaves the begin itself as the only in-range occurrence;
            // otherwise this matches computeLastTime.
            if (daysSpan < 0) {
                first = schedule.beginTime;
            } else {
                long times = daysSpan / schedule.repeatFrequency * schedule.repeatFrequency;
                Calendar startCal = TimeUtils.toCalendar(schedule.beginTime);
                startCal.add(Calendar.DAY_OF_MONTH, (int) times);
                first = startCal.getTimeInMillis();
            }
            return first;
        }
    }

    /**
     * Occurrences on the flagged weekdays; the offsets only land on the right days when
     * TimeUtils.getDayOfWeek and repeatWeekdays use the same 0–6 numbering.
     */
    public static class WeeklyRule extends RecurrenceRule {

        private boolean[] weekdayFlags;

        public WeeklyRule(Schedule schedule, Calendar calendar) {
            super(schedule, calendar);
            weekdayFlags = new boolean[7];
            List<Integer> repeatWeekdays = schedule.repeatWeekdays;
            if (repeatWeekdays != null) {
                for(Integer weekday : repeatWeekdays) {
                    if(weekday != null) {
                        // Values are folded modulo 7, so 7 and 0 set the same flag; null entries
                        // are skipped.
                        weekdayFlags[weekday % 7] = true;
                    }
                }
            }
        }

        /**
         * Scans forward from the base weekday, counting the base itself, for at most seven steps.
         * Example: flags {1, 4} and base 5 visit 5, 6, 0, 1 and return 1. Returns null when no
         * flag is set.
         */
        private Integer findNextWeekday(int baseWeekday) {
            int weekday = baseWeekday % 7;
            for(int i=0; i<7; ++i, weekday = (weekday+1)%7) {
                if(weekdayFlags[weekday]) {
                    return weekday;
                }
            }
            return null;
        }

        /**
         * The same scan run backward (adding 6 modulo 7), returning the nearest flagged weekday on
         * or before the base.
         */
        private Integer findPrevWeekday(int baseWeekday) {
            int weekday = baseWeekday & 7;
            for(int i=0; i<7; ++i, weekday = (weekday+6)%7) {
                if(weekdayFlags[weekday]) {
                    return weekday;
                }
            }
            return null;
        }

        @Override
        protected Long computeNextTime() {
            Long nextTime = null;
            if (isRepeatForever()) {
                int weekday = TimeUtils.getDayOfWeek(calendar);
                Integer nextWeekday = findNextWeekday(weekday);
                if(nextWeekday != null) {
                    Calendar nextDate = TimeUtils.toCalendar(calendar.getTimeInMillis());
                    // Days to add run from 0 to 6. Example: reference weekday 5, next flagged
                    // weekday 1 gives (1+7-5)%7 = 3.
                    nextDate.add(Calendar.DATE, ((nextWeekday + 7) - weekday) % 7);
                    nextTime = nextDate.getTimeInMillis();
                } else {
                    // With no weekday flagged, the existing next time is returned unchanged, so
                    // the schedule stays valid.
                    nextTime = schedule.nextScheduleTime;
                }
            } else {
                Calendar endCal = TimeUtils.toCalendar(computeFirstTime());
                // Past the last in-range occurrence the result stays null; otherwise this repeats
                // the unbounded lookup.
                if (!new TimeUtils.DateTriple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).isAfter(
                        new TimeUtils.DateTriple(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH)))) {
                    int weekday = TimeUtils.getDayOfWeek(calendar);
                    Integer nextWeekday = findNextWeekday(weekday);
                    if(nextWeekday != null) {
                        Calendar nextDate = TimeUtils.toCalendar(calendar.getTimeInMillis());
                        nextDate.add(Calendar.DATE, ((nextWeekday + 7) - weekday) % 7);
                        nextTime = nextDate.getTimeInMillis();
                    } else {
                        nextTime = schedule.nextScheduleTime;
                    }
                }
            }
            return nextTime;
        }

        @Override
        protected Long computeLastTime() {
            Calendar lastDate = TimeUtils.toCalendar(schedule.repeatEndTime);

            int endWeekday = TimeUtils.getDayOfWeek(lastDate);
            Calendar lastTime = TimeUtils.toCalendar(lastDate.getTimeInMillis());
            Integer nextWeekday = findPrevWeekday(endWeekday);
            Long nextTime = null;
            if(nextWeekday != null) {
                // Moves back from the end date to the nearest flagged weekday on or before it.
                // Example: end weekday 3, flagged weekday 1 gives ((3+7)-1)%7 = 2, so the result
                // is 2 days earlier. With nothing flagged, the stored lastScheduleTime is kept.
                lastTime.add(Calendar.DATE, ((endWeekday+7) - nextWeekday)%7*-1);
                nextTime = lastTime.getTimeInMillis();
            } else {
                nextTime = schedule.lastScheduleTime;
            }

            return nextTime;
        }

        @Override
        protected long computeFirstTime() {
            long first = 0;
            long daysPassed = daysSpan();
            if (daysPassed < 0) {
                first = schedule.beginTime;
            } else {
                Calendar startCal = TimeUtils.toCalendar(schedule.beginTime);
                int weekday = TimeUtils.getDayOfWeek(startCal);
                // Walks beginTime forward by whole weeks and then the leftover days, landing on
                // repeatEndTime's date while keeping beginTime's time of day. Example: span 17 and
                // begin weekday 2 gives 2 weeks plus 3 days, at weekday 5.
                long weeksPassed = daysPassed / 7;
                daysPassed %= 7;
                weekday = (int) ((weekday + daysPassed) % 7);
                startCal.add(Calendar.WEEK_OF_YEAR, (int) weeksPassed);
                startCal.add(Calendar.DAY_OF_MONTH, (int) daysPassed);

                // Then steps back to the nearest flagged weekday. If none is flagged, the end date
                // itself is returned.
                Integer nextWeekday = findPrevWeekday(weekday);
                if(nextWeekday != null) {
                    startCal.add(Calendar.DAY_OF_MONTH, ((weekday+7) - nextWeekday)%7*-1);
                }

                first = startCal.getTimeInMillis();
            }
            return first;
        }
    }

    /**
     * Occurrences on flagged days of the month, read from the schedule's repeatWeekdays list as
     * 1-based day numbers. A date that does not exist in a month, such as the 31st of April, is
     * skipped rather than moved.
     */
    public static class MonthlyRule extends RecurrenceRule {

        private boolean[] dayFlags = new boolean[31];

        public MonthlyRule(Schedule schedule, Calendar calendar) {
            super(schedule, calendar);

            List<Integer> repeatDays = schedule.repeatWeekdays;
            if (repeatDays != null) {
                for(Integer day : repeatDays) {
                    if(day != null) {
                        // Day 1 maps to index 0 and day 31 to index 30.
                        dayFlags[(day-1) % 31] = true;
                    }
                }
            }
        }

        /**
         * Steps backward from baseDay, adding 30 modulo 31, and returns a 1-based day number or
         * null when no day is flagged.
         */
        private Integer findPreviousDay(int baseDay) {
            int day = (baseDay-1) % 31;
            for(int i=0; i<31; ++i, day = (day+30)%31) {
                if(dayFlags[day]) {
                    return day+1;
                }
            }
            return null;
        }

        /**
         * Scans forward from baseDay, counting baseDay itself, and wraps from 31 to 1. Returns a
         * 1-based day, or null when no day is flagged.
         */
        private Integer findPrevDay(int baseDay) {
            int day = (baseDay-1) % 31;
            for(int i=0; i<31; ++i, day = (day+1)%31) {
                if(dayFlags[day]) {
                    return day+1;
                }
            }
            return null;
        }

        @Override
        protected Long computeNextTime() {
            Long nextTime = null;
            if (isRepeatForever()) {
                // The result keeps beginTime's time of day but takes the reference date, then
                // advances to the first flagged day that exists on or after it.
                Calendar newDate = TimeUtils.toCalendar(schedule.beginTime);
                int baseYear = calendar.get(Calendar.YEAR);
                int baseMonth = calendar.get(Calendar.MONTH);
                int baseDay = calendar.get(Calendar.DAY_OF_MONTH);
                newDate.set(baseYear, baseMonth, baseDay);

                while(true) {
                    // No flagged day at all falls back to beginTime.
                    Integer nextDay = findPrevDay(baseDay);
                    if(nextDay == null) {
                        nextTime = schedule.beginTime;
                        break;
                    } else if(nextDay < baseDay) {
                        baseMonth = (baseMonth==11)?0:baseMonth + 1;
                        if(baseMonth == 0) {
                            baseYear++;
                        }
                        baseDay = nextDay;
                        if(TimeUtils.isValidDate(baseDay, baseMonth, baseYear)) {
                            newDate.set(baseYear, baseMonth, baseDay);
                            nextTime = newDate.getTimeInMillis();
                            break;
                        } else {
                            baseMonth = (baseMonth==11)?0:baseMonth + 1;
                            if(baseMonth == 0) {
                                baseYear++;
                            }
                            baseDay = 1;
                        }
                    } else {
                        // The flagged day is in the current month.
                        baseDay = nextDay;
                        if(TimeUtils.isValidDate(baseDay, baseMonth, baseYear)) {
                            newDate.set(baseYear, baseMonth, baseDay);
                            nextTime = newDate.getTimeInMillis();
                            break;
                        } else {
                            baseMonth = (baseMonth==11)?0:baseMonth + 1;
                            if(baseMonth == 0) {
                                baseYear++;
                            }
                            baseDay = 1;
                        }
                    }
                }
            } else {
                Calendar endCal = TimeUtils.toCalendar(computeFirstTime());
                // For a bounded schedule the search runs only while the reference day is not after
                // the last in-range occurrence; past it, the result stays null.
                if (!new TimeUtils.DateTriple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).isAfter(
                        new TimeUtils.DateTriple(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH)))) {
                    Calendar newDate = TimeUtils.toCalendar(schedule.beginTime);
                    int baseYear = calendar.get(Calendar.YEAR);
                    int baseMonth = calendar.get(Calendar.MONTH);
                    int baseDay = calendar.get(Calendar.DAY_OF_MONTH);
                    newDate.set(baseYear, baseMonth, baseDay);

                    while (true) {
                        Integer nextDay = findPrevDay(baseDay);
                        if (nextDay == null) {
                            nextTime = schedule.beginTime;
                            break;
                        } else if(nextDay < baseDay) {
                            baseMonth = (baseMonth==11)?0:baseMonth + 1;
                            if(baseMonth == 0) {
                                baseYear++;
                            }
                            baseDay = nextDay;
                            if(TimeUtils.isValidDate(baseDay, baseMonth, baseYear)) {
                                newDate.set(baseYear, baseMonth, baseDay);
                                nextTime = newDate.getTimeInMillis();
                                break;
                            } else {
                                baseMonth = (baseMonth==11)?0:baseMonth + 1;
                                if(baseMonth == 0) {
                                    baseYear++;
                                }
                                baseDay = 1;
                            }
                        } else {
                            baseDay = nextDay;
                            if(TimeUtils.isValidDate(baseDay, baseMonth, baseYear)) {
                                newDate.set(baseYear, baseMonth, baseDay);
                                nextTime = newDate.getTimeInMillis();
                                break;
                            } else {
                                baseMonth = (baseMonth==11)?0:baseMonth + 1;
                                if(baseMonth == 0) {
                                    baseYear++;
                                }
                                baseDay = 1;
                            }
                        }
                    }
                }
            }
            return nextTime;
        }

        @Override
        protected Long computeLastTime() {
            // Searches backward from repeatEndTime's date for the latest flagged day that exists,
            // keeping beginTime's time of day. It stops once the begin date is no longer before
            // the date being checked, which leaves beginTime as the result.
            Calendar lastDate = TimeUtils.toCalendar(schedule.repeatEndTime);
            Calendar lastTime = TimeUtils.toCalendar(schedule.beginTime);
            Calendar startTime = TimeUtils.toCalendar(schedule.beginTime);

            Long nextTime = lastTime.getTimeInMillis();

            int curYear = lastDate.get(Calendar.YEAR);
            int curMonth = lastDate.get(Calendar.MONTH);
            int curDay = lastDate.get(Calendar.DAY_OF_MONTH);

            TimeUtils.DateTriple curDate = new TimeUtils.DateTriple(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
            TimeUtils.DateTriple lastDateTri = new TimeUtils.DateTriple(lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH));

            while(curDate.isBefore(lastDateTri)) {
                Integer nextDay = findPreviousDay(curDay);
                if(nextDay == null) {
                    nextTime = schedule.beginTime;
                    break;
                } else if(nextDay > curDay) {
                    if(curMonth == 0) {
                        curMonth = 11;
                        --curYear;
                    } else {
                        --curMonth;
                    }
                    curDay = nextDay;
                    if(TimeUtils.isValidDate(curDay, curMonth, curYear)) {
                        lastTime.set(curYear, curMonth, curDay);
                        nextTime = lastTime.getTimeInMillis();
                        break;
                    }
                    // After a failed date the search resumes from one day earlier, and the lower
                    // bound check uses that new date.
                    --curDay;
                    if(curDay == 0) {
                        curDay = 31;
                    }
                    lastDateTri = new TimeUtils.DateTriple(curYear, curMonth, curDay);
                } else {
                    curDay = nextDay;
                    if(TimeUtils.isValidDate(curDay, curMonth, curYear)) {
                        lastTime.set(curYear, curMonth, curDay);
                        nextTime = lastTime.getTimeInMillis();
                        break;
                    }
                    --curDay;
                    lastDateTri = new TimeUtils.DateTriple(curYear, curMonth, curDay);
                }
            }
            return nextTime;
        }

        @Override
        protected long computeFirstTime() {
            long first = 0;
            if (isRepeatForever()) {
                // The unbounded case never reaches this method through computeNextTime, which
                // calls it only when an end is set.
                first = Long.MAX_VALUE;
            } else {
                Calendar startTime = TimeUtils.toCalendar(schedule.beginTime);
                Calendar lastDate = TimeUtils.toCalendar(schedule.repeatEndTime);

                TimeUtils.DateTriple curDate = new TimeUtils.DateTriple(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
                TimeUtils.DateTriple endDate = new TimeUtils.DateTriple(lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH));

                int endYear = lastDate.get(Calendar.YEAR);
                int endMonth = lastDate.get(Calendar.MONTH);
                int endDay = lastDate.get(Calendar.DAY_OF_MONTH);

                // The same backward search as computeLastTime, but the result takes
                // repeatEndTime's time of day.
                while(curDate.isBefore(endDate)) {
                    Integer prevDay = findPreviousDay(endDay);
                    if(prevDay == null) {
                        first = schedule.beginTime;
                        break;
                    } else if(prevDay > endDay) {
                        if(endMonth == 0) {
                            endMonth = 11;
                            --endYear;
                        } else {
                            --endMonth;
                        }
                        endDay = prevDay;
                        if(TimeUtils.isValidDate(endDay, endMonth, endYear)) {
                            lastDate.set(endYear, endMonth, endDay);
                            first = lastDate.getTimeInMillis();
                            break;
                        }
                        --endDay;
                        // Steps down to the month's real last day, for example 28 February in a
                        // non-leap year, before scanning again.
                        while(!TimeUtils.isValidDate(endDay, endMonth, endYear)) {
                            --endDay;
                        }
                        endDate = new TimeUtils.DateTriple(endYear, endMonth, endDay);
                    } else {
                        // A day not beyond endDay in the same month always exists, so it is taken
                        // without a validity check.
                        endDay = prevDay;
                        lastDate.set(endYear, endMonth, endDay);
                        first = lastDate.getTimeInMillis();
                        break;
                    }
                }

                // Zero means the loop never found a day, for example when the begin date is not
                // before the end date, so beginTime is used.
                if(first == 0) {
                    first = startTime.getTimeInMillis();
                }
            }
            return first;
        }
    }

    /**
     * Occurrences once a year on a fixed month and day.
     */
    public static class YearlyRule extends RecurrenceRule {

        public YearlyRule(Schedule schedule, Calendar calendar) {
            super(schedule, calendar);
        }

        @Override
        protected Long computeNextTime() {
            Long nextTime = null;
            if (isRepeatForever()) {
                Calendar newCal = TimeUtils.toCalendar(schedule.nextScheduleTime);
                TimeUtils.DateTriple curDate = new TimeUtils.DateTriple(newCal.get(Calendar.YEAR), newCal.get(Calendar.MONTH), newCal.get(Calendar.DAY_OF_MONTH));
                TimeUtils.DateTriple nextDate = new TimeUtils.DateTriple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Puts the stored next time's month and day into the reference year, and uses the
                // following year if that date is already past. Example: stored 5 March, reference
                // 1 June 2024 gives 5 March 2025.
                curDate = new TimeUtils.DateTriple(nextDate.year, curDate.month, curDate.day);
                if (!curDate.isBefore(nextDate)) {
                    newCal.set(Calendar.YEAR, curDate.year);
                    nextTime = newCal.getTimeInMillis();
                } else {
                    newCal.set(Calendar.YEAR, nextDate.year + 1);
                    nextTime = newCal.getTimeInMillis();
                }
            } else {
                Calendar beginCal = TimeUtils.toCalendar(computeFirstTime());
                TimeUtils.DateTriple startDate = new TimeUtils.DateTriple(beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DAY_OF_MONTH));
                TimeUtils.DateTriple nextDate = new TimeUtils.DateTriple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // A bounded schedule applies the same rule only while the reference day is not
                // after the last in-range occurrence.
                if (!nextDate.isAfter(startDate)) {
                    Calendar newCal = TimeUtils.toCalendar(schedule.nextScheduleTime);
                    TimeUtils.DateTriple curDate = new TimeUtils.DateTriple(newCal.get(Calendar.YEAR), newCal.get(Calendar.MONTH), newCal.get(Calendar.DAY_OF_MONTH));
                    TimeUtils.DateTriple nextDate2 = new TimeUtils.DateTriple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    curDate = new TimeUtils.DateTriple(nextDate2.year, curDate.month, curDate.day);
                    if (!curDate.isBefore(nextDate2)) {
                        newCal.set(Calendar.YEAR, curDate.year);
                        nextTime = newCal.getTimeInMillis();
                    } else {
                        newCal.set(Calendar.YEAR, nextDate2.year + 1);
                        nextTime = newCal.getTimeInMillis();
                    }
                }
            }
            return nextTime;
        }

        @Override
        protected Long computeLastTime() {
            Calendar endCal = TimeUtils.toCalendar(schedule.repeatEndTime);
            Calendar lastCal = TimeUtils.toCalendar(schedule.beginTime);
            TimeUtils.DateTriple endDate = new TimeUtils.DateTriple(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH));
            TimeUtils.DateTriple lastDate = new TimeUtils.DateTriple(lastCal.get(Calendar.YEAR), lastCal.get(Calendar.MONTH), lastCal.get(Calendar.DAY_OF_MONTH));
            // The begin's anniversary in the end year, or the year before if that anniversary
            // falls after the end date. Example: begin 1 August 2020 and end 10 May 2023 give 1
            // August 2022.
            lastDate = new TimeUtils.DateTriple(endDate.year, lastDate.month, lastDate.day);
            if (lastDate.isAfter(endDate)) {
                lastCal.set(Calendar.YEAR, endDate.year - 1);
            } else {
                lastCal.set(Calendar.YEAR, endDate.year);
            }
            return lastCal.getTimeInMillis();
        }

        @Override
        protected long computeFirstTime() {
            long first = 0;
            long daysSpan = daysSpan();
            if (daysSpan < 0) {
                first = schedule.beginTime;
            } else {
                Calendar startCal = TimeUtils.toCalendar(schedule.beginTime);
                int startYear = startCal.get(Calendar.YEAR);
                int startMonth = startCal.get(Calendar.MONTH);
                int startDay = startCal.get(Calendar.DAY_OF_MONTH);

                Calendar endCal = TimeUtils.toCalendar(schedule.repeatEndTime);
                int endYear = endCal.get(Calendar.YEAR);
                int endMonth = endCal.get(Calendar.MONTH);
                int endDay = endCal.get(Calendar.DAY_OF_MONTH);

                TimeUtils.DateTriple startDate = new TimeUtils.DateTriple(startYear, startMonth, startDay);
                TimeUtils.DateTriple endDate = new TimeUtils.DateTriple(endYear, endMonth, endDay);

                if(endDate.isBefore(startDate)) {
                    first = schedule.beginTime;
                } else {
                    // An end in the begin's own year leaves the begin as the last in-range
                    // occurrence; later years use the same anniversary rule as computeLastTime.
                    if(startYear == endYear) {
                        first = schedule.beginTime;
                    } else {
                        startDate = new TimeUtils.DateTriple(endDate.year, startDate.month, startDate.day);
                        if(startDate.isAfter(endDate)) {
                            startDate = new TimeUtils.DateTriple(startDate.year - 1, startDate.month, startDate.day);
                        }
                        startCal.set(Calendar.YEAR, startDate.year);
                        first = startCal.getTimeInMillis();
                    }
                }
            }

            return first;
        }
    }

    /**
     * A single occurrence at beginTime.
     */
    public static class OnceRule extends RecurrenceRule {

        public OnceRule(Schedule schedule, Calendar calendar) {
            super(schedule, calendar);
        }

        @Override
        protected Long computeNextTime() {
            // The stored next time holds until the reference day is later than the begin day;
            // after that, null makes the schedule invalid.
            return daysSinceStart() > 0 ? null : schedule.nextScheduleTime;
        }

        @Override
        protected Long computeLastTime() {
            return schedule.beginTime;
        }

        @Override
        protected long computeFirstTime() {
            return schedule.beginTime;
        }
    }
}
