/*
 * Draws one month as a Sunday-first grid of seven columns, under a half-cell band of weekday
 * headers. month always holds day 1 of the month shown. setCalendarData, clickLeftMonth and
 * clickRightMonth move it and clear the marks through setSpDate, which re-measures and redraws the
 * view. onMeasure and onDraw use the same cell size, width / 7, and the same row count, so the
 * drawn grid fits the measured height.
 */
package com.telnorix.risk.activity.attendance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telnorix.parentrisk.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名：CalendarView
 * 功能描述：考勤月历，按星期排列一个月的日期，出勤、缺勤的日子画上标记
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** 当前显示月份的第一天 */
	private Calendar month = Calendar.getInstance();
	/** 日 → ISATTENDANCE */
	private Map<Integer, String> spDate = new HashMap<Integer, String>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable attendance;
	private Drawable absence;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		attendance = getResources().getDrawable(R.drawable.attendance);
		absence = getResources().getDrawable(R.drawable.absence);
		// Pinning month to day 1 makes DAY_OF_WEEK give the first day's column, and it lets later
		// month steps land on day 1 of the new month.
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	public void setCalendarData(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		setSpDate(new HashMap<Integer, String>());
	}

	/**
	 * The map is kept by reference, not copied. requestLayout is needed because a different month
	 * can need a different number of rows; invalidate repaints the marks.
	 */
	public void setSpDate(Map<Integer, String> map) {
		spDate = map;
		requestLayout();
		invalidate();
	}

	public void clickLeftMonth() {
		// Because month sits on day 1, stepping back never clamps or spills into another month.
		month.add(Calendar.MONTH, -1);
		setSpDate(new HashMap<Integer, String>());
	}

	public void clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		setSpDate(new HashMap<Integer, String>());
	}

	/** 本月第一天之前的空格数 */
	private int firstColumn() {
		// SUNDAY is 1, so a month that starts on a Wednesday (4) gets 3 blank cells before day 1.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int rows() {
		// Gives the ceiling of (blank cells + days) / 7. For example, 3 blanks and 31 days make 34
		// cells, and (34 + 6) / 7 = 5 rows.
		return (firstColumn() + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / 7;
		// The height is a half-cell header plus one cell per row, and resolveSize respects the
		// parent's limit. For example, width 700 gives cell 100, and 5 rows give 50 + 500 = 550.
		setMeasuredDimension(width, resolveSize(cell / 2 + cell * rows(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 7f;
		float top = cell / 2;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// This offset moves the baseline so that text is vertically centered on the given y.
		float textOffset = -(fm.ascent + fm.descent) / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			// Each header letter is centered within the top half-cell band.
			canvas.drawText(WEEK[i], cell * i + cell / 2, top / 2 + textOffset, paint);
		}

		int first = firstColumn();
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Each mark spans 80% of a cell, with a radius of 0.4 cell.
		int radius = (int) (cell * 0.4f);
		for (int day = 1; day <= days; day++) {
			// pos counts cells from the grid's top left. For example, with first = 3, day 1 has
			// pos 3 (column 3, row 0) and day 5 has pos 7 (column 0, row 1).
			int pos = first + day - 1;
			float cx = cell * (pos % 7) + cell / 2;
			float cy = top + cell * (pos / 7) + cell / 2;
			String mark = spDate.get(day);
			int textColor = Color.BLACK;
			// spDate is keyed by day of month. "1" draws the attendance image and "0" the absence
			// image; any other non-null value draws a gray outline circle, and days with no entry
			// show plain text.
			if ("1".equals(mark) || "0".equals(mark)) {
				Drawable d = "1".equals(mark) ? attendance : absence;
				d.setBounds((int) cx - radius, (int) cy - radius, (int) cx + radius, (int) cy + radius);
				d.draw(canvas);
				// The number is drawn in white on top of the image.
				textColor = Color.WHITE;
			} else if (mark != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.GRAY);
				canvas.drawCircle(cx, cy, radius, paint);
				// The style goes back to FILL so the day number and later headers are drawn
				// filled.
				paint.setStyle(Paint.Style.FILL);
			}
			paint.setColor(textColor);
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
		}
	}
}
