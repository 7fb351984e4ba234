/*
 * Renders one clock widget frame onto a Canvas from the settings in a ClockThemeItem and the
 * images supplied by a ClockThemeManager. makeImage draws the background stretched to the default
 * widget size, then picks the analog, image-digit or font-date renderer from widgetType, and then
 * draws an optional overlay on top. Each renderer places elements at the item info points and
 * draws them at intrinsic size through drawDrawable, which skips null images. Only the analog path
 * uses the Time argument. The digital paths read the current time from Calendar and the system
 * clock. Canvas.save is called after many draws, and only the analog hands pair it with restore.
 */
package com.zentarex.clock;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import com.zentarex.clock.data.ClockThemeItem;

import java.util.Calendar;

public class ClockWidgetDrawer {
    /**
     * The draw order sets the stacking order: background first, then the clock body, then the
     * overlay, so a later image covers an earlier one where they overlap.
     */
    public static void makeImage(ClockThemeManager clockThemeManager, Canvas canvas, Time time) {
        int defaultWidgetWidthSize = clockThemeManager.getDefaultWidgetWidthSize();
        int defaultWidgetHeightSize = clockThemeManager.getDefaultWidgetHeightSize();
        ClockThemeItem clockThemeItem = clockThemeManager.getClockThemeItem();
        Drawable drawableWidgetBG = clockThemeManager.getDrawableWidgetBG();
        if (drawableWidgetBG != null) {
            drawableWidgetBG.setBounds(0, 0, defaultWidgetWidthSize, defaultWidgetHeightSize);
            drawableWidgetBG.draw(canvas);
            canvas.save();
        }
        // widgetType 0 selects the analog clock, 1 the digital clock built from digit images, and
        // 2 the digital clock with font-rendered dates.
        if (clockThemeItem.widgetType == 0) {
            // Fractional hours and minutes let the hands move smoothly. For 15:30:30, hour = 15 +
            // (30 + 0.5) / 60 = 15.508 and minute = 30.5. hour is not reduced modulo 12, but
            // 15.508 / 12 * 360 is about 465 degrees, which lands at the same angle as 3.508
            // hours.
            float hour = (float) time.hour + ((float) time.minute + (float) time.second / 60.0f) / 60.0f;
            float minute = (float) time.minute + (float) time.second / 60.0f;
            drawAnalogClock(clockThemeManager, clockThemeItem, canvas, hour, minute);
        } else if (clockThemeItem.widgetType == 1) {
            drawDigitalClock(clockThemeManager, clockThemeItem, canvas);
        } else if (clockThemeItem.widgetType != 2) {
            // Any other widgetType returns here, so neither a clock body nor the overlay is drawn,
            // but the background has already been painted.
            return;
        } else {
            drawDigitalClockWithFont(clockThemeManager, clockThemeItem, canvas);
        }
        if (clockThemeItem.useOverlayImage) {
            Drawable drawableCover = clockThemeManager.getDrawableCover();
            if (drawableCover != null) {
                // The overlay is anchored at the origin at its intrinsic size and is not scaled to
                // the widget size, unlike the background.
                drawableCover.setBounds(0, 0, drawableCover.getIntrinsicWidth(), drawableCover.getIntrinsicHeight());
                drawableCover.draw(canvas);
                canvas.save();
            }
        }
    }

    /**
     * The font variant draws week, month and AM/PM as images and renders up to two date lines as
     * text drawables from format patterns. It has no hour or minute digits of its own.
     */
    private static void drawDigitalClockWithFont(ClockThemeManager clockThemeManager, ClockThemeItem clockThemeItem, Canvas canvas) {
        Calendar instance = Calendar.getInstance();
        if (clockThemeItem.weekItemInfo.showItem) {
            int weekX = clockThemeItem.weekItemInfo.point.x;
            int weekY = clockThemeItem.weekItemInfo.point.y;
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, and MONTH below runs from 0 (January) to 11.
            // Both are passed to the manager unchanged.
            drawDrawable(canvas, weekX, weekY, clockThemeManager.getDrawableWeekOfDay(instance.get(Calendar.DAY_OF_WEEK)));
        }
        if (clockThemeItem.monthItemInfo.showItem) {
            int monthX = clockThemeItem.monthItemInfo.point.x;
            int monthY = clockThemeItem.monthItemInfo.point.y;
            drawDrawable(canvas, monthX, monthY, clockThemeManager.getDrawableMonth(instance.get(Calendar.MONTH)));
        }
        // The AM/PM image appears only in 12-hour mode, and only when the theme enables it.
        if (!clockThemeItem.use24hour && clockThemeItem.ampmItemInfo.showItem) {
            if (instance.get(Calendar.AM_PM) == Calendar.AM) {
                int amX = clockThemeItem.ampmItemInfo.point.x;
                int amY = clockThemeItem.ampmItemInfo.point.y;
                drawDrawable(canvas, amX, amY, clockThemeManager.getDrawableFromFile("am.png"));
            } else {
                int pmX = clockThemeItem.ampmItemInfo.point.x;
                int pmY = clockThemeItem.ampmItemInfo.point.y;
                drawDrawable(canvas, pmX, pmY, clockThemeManager.getDrawableFromFile("pm.png"));
            }
        }
        if (clockThemeItem.dateFormatItemInfo1.showItem) {
            // The pattern is evaluated against the current time. Colour, size and style come from
            // the same item info, and the third argument is passed as null.
            Drawable drawable = clockThemeManager.getDrawableFromString(
                    getDateFormatString(clockThemeItem.dateFormatItemInfo1.fontDateFormat),
                    clockThemeItem.dateFormatItemInfo1.colorCode,
                    null,
                    clockThemeItem.dateFormatItemInfo1.fontSize,
                    clockThemeItem.dateFormatItemInfo1.fontStyle);
            if (drawable != null) {
                int dateX = clockThemeItem.dateFormatItemInfo1.point.x;
                int dateY = clockThemeItem.dateFormatItemInfo1.point.y;
                drawDrawable(canvas, dateX, dateY, drawable);
            }
        }
        if (clockThemeItem.dateFormatItemInfo2.showItem) {
            Drawable drawable2 = clockThemeManager.getDrawableFromString(
                    getDateFormatString(clockThemeItem.dateFormatItemInfo2.fontDateFormat),
                    clockThemeItem.dateFormatItemInfo2.colorCode,
                    null,
                    clockThemeItem.dateFormatItemInfo2.fontSize,
                    clockThemeItem.dateFormatItemInfo2.fontStyle);
            // A null drawable2 is harmless here, because drawDrawable draws nothing for null.
            int date2X = clockThemeItem.dateFormatItemInfo2.point.x;
            int date2Y = clockThemeItem.dateFormatItemInfo2.point.y;
            drawDrawable(canvas, date2X, date2Y, drawable2);
        }
    }

    private static String getDateFormatString(String str) {
        // DateFormat.format fills the pattern with the current moment. For example, "EEE d" gives
        // something like "Tue 5", depending on locale.
        return DateFormat.format(str, System.currentTimeMillis()).toString();
    }

    /**
     * Digits are drawn one image per digit in this order: hour, AM/PM, minutes, colon, day, date
     * suffix, weekday, month. moveX carries a centering shift from the hour to the minutes and
     * colon, and adjustX carries one from the day to the weekday and month.
     */
    private static void drawDigitalClock(ClockThemeManager clockThemeManager, ClockThemeItem clockThemeItem, Canvas canvas) {
        // shift applied to minutes and colon when a leading zero hour digit is hidden and centered
        int moveX = 0;
        int hour;
        Calendar instance = Calendar.getInstance();
        if (clockThemeItem.hourItemInfo.showItem) {
            int hourOffsetX = 0;
            if (clockThemeItem.use24hour) {
                // HOUR_OF_DAY runs 0-23 and HOUR 0-11. A 12-hour value of 0 is shown as 12.
                hour = instance.get(Calendar.HOUR_OF_DAY);
            } else {
                // Calendar.HOUR gives 0 at noon and midnight, and that value is shown as 12.
                hour = instance.get(Calendar.HOUR);
                if (hour == 0) {
                    hour = 12;
                }
            }
            // If the theme gives a separate point for the second hour digit, centering is turned
            // off. The write goes to the shared theme item, so the flag stays false on later calls
            // with the same item.
            if (clockThemeItem.hourNextPoint.x != 0 && clockThemeItem.hourNextPoint.y != 0) {
                clockThemeItem.alignCenterTime = false;
            }
            // Hour 9 splits into tens 0 and ones 9, and hour 12 splits into 1 and 2.
            int hourTens = hour / 10;
            int hourOnes = hour % 10;
            Drawable hourTensDrawable = clockThemeManager.getDrawbleNumberOfTime(hourTens);
            Drawable hourOnesDrawable = clockThemeManager.getDrawbleNumberOfTime(hourOnes);
            if (hourTensDrawable != null && hourOnesDrawable != null) {
                // By default the ones digit sits one tens-digit width to the right of the hour
                // point.
                hourOffsetX = hourTensDrawable.getIntrinsicWidth();
                // For a single-digit 12-hour time with centering on, the ones digit moves left by
                // half a digit width, and moveX pulls the minutes and colon left by the same
                // amount. For example, a tens width of 20 gives hourOffsetX = 10 and moveX = 10,
                // so the ones digit is drawn at hour.x + 10 and the minutes at minute.x - 10.
                if (!clockThemeItem.useTwoDigitHour && clockThemeItem.alignCenterTime && hourTens == 0 && !clockThemeItem.use24hour) {
                    hourOffsetX = hourTensDrawable.getIntrinsicWidth() / 2;
                    moveX = hourOffsetX;
                }
                // In 12-hour mode a zero tens digit is never drawn, even when useTwoDigitHour is
                // set. In 24-hour mode it is always drawn, so 07 appears as 07.
                if (hourTens != 0 || clockThemeItem.use24hour) {
                    int hourX = clockThemeItem.hourItemInfo.point.x;
                    int hourY = clockThemeItem.hourItemInfo.point.y;
                    drawDrawable(canvas, hourX, hourY, hourTensDrawable);
                }
                // A zero x or zero y in hourNextPoint means no custom point, and the ones digit
                // then follows the tens digit.
                if (clockThemeItem.hourNextPoint.x == 0 || clockThemeItem.hourNextPoint.y == 0) {
                    int hourOnesX = clockThemeItem.hourItemInfo.point.x + hourOffsetX;
                    int hourOnesY = clockThemeItem.hourItemInfo.point.y;
                    drawDrawable(canvas, hourOnesX, hourOnesY, hourOnesDrawable);
                } else {
                    int hourNextX = clockThemeItem.hourNextPoint.x;
                    int hourNextY = clockThemeItem.hourNextPoint.y;
                    drawDrawable(canvas, hourNextX, hourNextY, hourOnesDrawable);
                }
            }
            if (!clockThemeItem.use24hour && clockThemeItem.ampmItemInfo.showItem) {
                int ampmShift = 0;
                // This case applies only to the two-digit hours 10 to 12, where hourOffsetX is the
                // full tens width. The shift is subtracted below: an AM/PM placed right of the
                // hour moves left, and one placed left moves right. For example, with a width of
                // 20, hour 11 and an AM/PM at x 150 against an hour at x 50, it is drawn at 130.
                if (!clockThemeItem.useTwoDigitHour && clockThemeItem.alignCenterTime && clockThemeItem.alignRightAMPM && hourTens != 0) {
                    if (clockThemeItem.ampmItemInfo.point.x > clockThemeItem.hourItemInfo.point.x) {
                        ampmShift = hourOffsetX;
                    } else {
                        ampmShift = -hourOffsetX;
                    }
                }
                if (instance.get(Calendar.AM_PM) == Calendar.AM) {
                    int amX = clockThemeItem.ampmItemInfo.point.x - ampmShift;
                    int amY = clockThemeItem.ampmItemInfo.point.y;
                    drawDrawable(canvas, amX, amY, clockThemeManager.getDrawableFromFile("am.png"));
                } else {
                    int pmX = clockThemeItem.ampmItemInfo.point.x - ampmShift;
                    int pmY = clockThemeItem.ampmItemInfo.point.y;
                    drawDrawable(canvas, pmX, pmY, clockThemeManager.getDrawableFromFile("pm.png"));
                }
            }
        }
        if (clockThemeItem.minuteItemInfo.showItem) {
            // A minute of 7 splits into tens 0 and ones 7. The tens digit is always drawn, so
            // minutes always show two digits.
            int minute = instance.get(Calendar.MINUTE);
            int minuteTens = minute / 10;
            int minuteOnes = minute % 10;
            Drawable minuteTensDrawable = clockThemeManager.getDrawbleNumberOfTime(minuteTens);
            Drawable minuteOnesDrawable = clockThemeManager.getDrawbleNumberOfTime(minuteOnes);
            if (minuteTensDrawable != null && minuteOnesDrawable != null) {
                if (clockThemeItem.minuteNextPoint.x == 0 || clockThemeItem.minuteNextPoint.y == 0) {
                    int minuteX = clockThemeItem.minuteItemInfo.point.x - moveX;
                    int minuteY = clockThemeItem.minuteItemInfo.point.y;
                    drawDrawable(canvas, minuteX, minuteY, minuteTensDrawable);
                    // The ones position is computed from the unshifted point plus the tens width,
                    // and moveX is subtracted in the draw call, so both digits shift together.
                    int minuteOnesX = clockThemeItem.minuteItemInfo.point.x + minuteTensDrawable.getIntrinsicWidth();
                    int minuteOnesY = clockThemeItem.minuteItemInfo.point.y;
                    drawDrawable(canvas, minuteOnesX - moveX, minuteOnesY, minuteOnesDrawable);
                } else {
                    // With a custom minuteNextPoint, only the tens digit takes the moveX shift,
                    // and the ones digit stays at its fixed point.
                    int minuteX = clockThemeItem.minuteItemInfo.point.x - moveX;
                    int minuteY = clockThemeItem.minuteItemInfo.point.y;
                    drawDrawable(canvas, minuteX, minuteY, minuteTensDrawable);
                    int minuteNextX = clockThemeItem.minuteNextPoint.x;
                    int minuteNextY = clockThemeItem.minuteNextPoint.y;
                    drawDrawable(canvas, minuteNextX, minuteNextY, minuteOnesDrawable);
                }
            }
        }
        if (clockThemeItem.colonItemInfo.showItem) {
            // The colon shifts by moveX along with the minutes, so the centered hour, colon and
            // minutes keep their spacing.
            int colonX = clockThemeItem.colonItemInfo.point.x - moveX;
            int colonY = clockThemeItem.colonItemInfo.point.y;
            drawDrawable(canvas, colonX, colonY, clockThemeManager.getDrawableFromFile("colon.png"));
        }
        // adjustX stays 0 unless a leading zero day digit is hidden. In that case the weekday and
        // month move right by half a digit width.
        int adjustX = 0;
        if (clockThemeItem.dayItemInfo.showItem) {
            int dayEndX = 0;
            int dayEndY = 0;
            // With use31date the day of the month is one whole image, from 1 to 31, rather than
            // two digit images.
            if (clockThemeItem.use31date) {
                Drawable drawableDayOfMonth = clockThemeManager.getDrawableDayOfMonth(instance.get(Calendar.DAY_OF_MONTH));
                if (drawableDayOfMonth != null) {
                    int dayX = clockThemeItem.dayItemInfo.point.x;
                    int dayY = clockThemeItem.dayItemInfo.point.y;
                    drawDrawable(canvas, dayX, dayY, drawableDayOfMonth);
                    // dayEndX and dayEndY record where the day ends, so the date suffix can be
                    // placed relative to it. They stay 0 when no day image is drawn.
                    dayEndX = clockThemeItem.dayItemInfo.point.x + drawableDayOfMonth.getIntrinsicWidth();
                    dayEndY = clockThemeItem.dayItemInfo.point.y;
                }
            } else {
                int day = instance.get(Calendar.DAY_OF_MONTH);
                int dayTens = day / 10;
                int dayOnes = day % 10;
                Drawable dayTensDrawable = clockThemeManager.getDrawableNumberOfDay(dayTens);
                Drawable dayOnesDrawable = clockThemeManager.getDrawableNumberOfDay(dayOnes);
                if (dayTensDrawable != null && dayOnesDrawable != null) {
                    boolean showDayTens = true;
                    // Example: on day 5 with a ones width of 18, adjustX = 9 and the tens digit is
                    // skipped. The ones digit still sits at the tens offset, and dayEndX is
                    // computed as in the two-digit case.
                    if (!clockThemeItem.useTwoDigitDay && clockThemeItem.alignCenterDate && dayTens == 0) {
                        adjustX = dayOnesDrawable.getIntrinsicWidth() / 2;
                        showDayTens = false;
                    }
                    if (showDayTens) {
                        int dayX = clockThemeItem.dayItemInfo.point.x;
                        int dayY = clockThemeItem.dayItemInfo.point.y;
                        drawDrawable(canvas, dayX, dayY, dayTensDrawable);
                        dayEndX = dayX + dayTensDrawable.getIntrinsicWidth() + dayOnesDrawable.getIntrinsicWidth();
                    } else {
                        dayEndX = clockThemeItem.dayItemInfo.point.x + dayTensDrawable.getIntrinsicWidth() + dayOnesDrawable.getIntrinsicWidth();
                    }
                    // As with the hour and minutes, a zero x or zero y in dayNextPoint means the
                    // ones digit follows the tens digit on the same row.
                    if (clockThemeItem.dayNextPoint.x == 0 || clockThemeItem.dayNextPoint.y == 0) {
                        int dayOnesX = clockThemeItem.dayItemInfo.point.x + dayTensDrawable.getIntrinsicWidth();
                        int dayOnesY = clockThemeItem.dayItemInfo.point.y;
                        drawDrawable(canvas, dayOnesX, dayOnesY, dayOnesDrawable);
                        dayEndY = dayOnesY;
                    } else {
                        int dayNextX = clockThemeItem.dayNextPoint.x;
                        int dayNextY = clockThemeItem.dayNextPoint.y;
                        drawDrawable(canvas, dayNextX, dayNextY, dayOnesDrawable);
                        dayEndY = dayNextY;
                    }
                }
            }
            // The suffix point is an offset from the day's end, not an absolute position. For
            // example, a day at x 40 with digit widths 18 + 18 gives dayEndX = 76, and a suffix
            // offset of (2, -3) puts the suffix at (78, dayY - 3). The dayEndX > 0 test skips the
            // suffix when no day was drawn.
            if (clockThemeItem.dateEndItemInfo.showItem && dayEndX > 0) {
                int dateEndX = clockThemeItem.dateEndItemInfo.point.x + dayEndX;
                int dateEndY = clockThemeItem.dateEndItemInfo.point.y + dayEndY;
                drawDrawable(canvas, dateEndX, dateEndY, clockThemeManager.getDrawableDateEnd(instance.get(Calendar.DAY_OF_MONTH)));
            }
        }
        if (clockThemeItem.weekItemInfo.showItem) {
            int weekX = clockThemeItem.weekItemInfo.point.x + adjustX;
            int weekY = clockThemeItem.weekItemInfo.point.y;
            drawDrawable(canvas, weekX, weekY, clockThemeManager.getDrawableWeekOfDay(instance.get(Calendar.DAY_OF_WEEK)));
        }
        if (clockThemeItem.monthItemInfo.showItem) {
            int monthX = clockThemeItem.monthItemInfo.point.x + adjustX;
            int monthY = clockThemeItem.monthItemInfo.point.y;
            drawDrawable(canvas, monthX, monthY, clockThemeManager.getDrawableMonth(instance.get(Calendar.MONTH)));
        }
    }

    /**
     * The dial is drawn at its intrinsic size at the analog item point. Each hand image is
     * centered on the pivot, or on the dial when there is no custom pivot, and then rotated about
     * the pivot. Nothing is drawn without a dial image.
     */
    private static void drawAnalogClock(ClockThemeManager clockThemeManager, ClockThemeItem clockThemeItem, Canvas canvas, float hour, float minute) {
        int handX;
        int handY;
        Drawable dialDrawable = clockThemeManager.getDrawableFromFile("clock_dial.png");
        if (dialDrawable != null) {
            int dialX = clockThemeItem.analogClockItemInfo.point.x;
            int dialY = clockThemeItem.analogClockItemInfo.point.y;
            Log.d("tag", "sX " + dialX);
            Log.d("tag", "sY " + dialY);
            int intrinsicWidth = dialDrawable.getIntrinsicWidth();
            int intrinsicHeight = dialDrawable.getIntrinsicHeight();
            // The pivot defaults to the dial's center. A shown custom position is an offset from
            // the dial's top-left corner instead.
            int pivotX = dialX + (intrinsicWidth / 2);
            int pivotY = dialY + (intrinsicHeight / 2);
            if (clockThemeItem.analogCustomPositionItemInfo.showItem) {
                pivotX = dialX + clockThemeItem.analogCustomPositionItemInfo.point.x;
                pivotY = dialY + clockThemeItem.analogCustomPositionItemInfo.point.y;
            }
            dialDrawable.setBounds(dialX, dialY, dialX + intrinsicWidth, dialY + intrinsicHeight);
            dialDrawable.draw(canvas);
            // This save gives each hand's restore a clean state, so the hour rotation is undone
            // before the minute hand rotates from 0 degrees.
            canvas.save();
            Drawable hourHandDrawable = clockThemeManager.getDrawableFromFile("clock_hand_hour.png");
            if (hourHandDrawable != null) {
                int intrinsicWidth2 = hourHandDrawable.getIntrinsicWidth();
                int intrinsicHeight2 = hourHandDrawable.getIntrinsicHeight();
                if (clockThemeItem.analogCustomPositionItemInfo.showItem) {
                    // Example for the centered case: a 200x200 dial at (10,10) and a 20x120 hand
                    // give handX = 10 + 90 = 100 and handY = 10 + 40 = 50. The hand's center is
                    // then (110,110), which is the default pivot.
                    handX = (clockThemeItem.analogClockItemInfo.point.x + clockThemeItem.analogCustomPositionItemInfo.point.x) - (intrinsicWidth2 / 2);
                    handY = (clockThemeItem.analogClockItemInfo.point.y + clockThemeItem.analogCustomPositionItemInfo.point.y) - (intrinsicHeight2 / 2);
                } else {
                    handX = clockThemeItem.analogClockItemInfo.point.x + ((dialDrawable.getIntrinsicWidth() - intrinsicWidth2) / 2);
                    handY = clockThemeItem.analogClockItemInfo.point.y + ((dialDrawable.getIntrinsicHeight() - intrinsicHeight2) / 2);
                }
                hourHandDrawable.setBounds(handX, handY, handX + intrinsicWidth2, handY + intrinsicHeight2);
                // The angle is 30 degrees per hour, so hour 3.5 gives 105 degrees. At 0 degrees
                // the hand is drawn as its image stands, and positive angles turn clockwise on
                // screen.
                canvas.rotate((hour / 12.0f) * 360.0f, (float) pivotX, (float) pivotY);
                hourHandDrawable.draw(canvas);
                canvas.restore();
                canvas.save();
            }
            Drawable minuteHandDrawable = clockThemeManager.getDrawableFromFile("clock_hand_minute.png");
            if (minuteHandDrawable != null) {
                int intrinsicWidth3 = minuteHandDrawable.getIntrinsicWidth();
                int intrinsicHeight3 = minuteHandDrawable.getIntrinsicHeight();
                if (clockThemeItem.analogCustomPositionItemInfo.showItem) {
                    handX = (clockThemeItem.analogClockItemInfo.point.x + clockThemeItem.analogCustomPositionItemInfo.point.x) - (intrinsicWidth3 / 2);
                    handY = (clockThemeItem.analogClockItemInfo.point.y + clockThemeItem.analogCustomPositionItemInfo.point.y) - (intrinsicHeight3 / 2);
                } else {
                    handX = clockThemeItem.analogClockItemInfo.point.x + ((dialDrawable.getIntrinsicWidth() - intrinsicWidth3) / 2);
                    handY = clockThemeItem.analogClockItemInfo.point.y + ((dialDrawable.getIntrinsicHeight() - intrinsicHeight3) / 2);
                }
                minuteHandDrawable.setBounds(handX, handY, handX + intrinsicWidth3, handY + intrinsicHeight3);
                // The angle is 6 degrees per minute, so minute 30.5 gives 183 degrees.
                canvas.rotate((minute / 60.0f) * 360.0f, (float) pivotX, (float) pivotY);
                minuteHandDrawable.draw(canvas);
                canvas.restore();
                canvas.save();
            }
        }
    }

    /**
     * The drawable is placed with its top-left at (x, y) at its intrinsic size. A null drawable is
     * skipped, so callers can pass a lookup result straight in.
     */
    private static void drawDrawable(Canvas canvas, int x, int y, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(x, y, drawable.getIntrinsicWidth() + x, drawable.getIntrinsicHeight() + y);
            drawable.draw(canvas);
            canvas.save();
        }
    }
}
