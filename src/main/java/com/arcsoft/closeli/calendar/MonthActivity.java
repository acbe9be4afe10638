/*
 * Shows a month calendar for one camera, identified by extras from the launching intent, in a
 * ViewSwitcher holding two MonthView pages made by makeView. Date changes go through
 * onDateChanged, which prepares the hidden page, flips to it and picks the slide direction by
 * comparing months. currentTime holds the selected date and is read by the listeners and
 * ChangeReceiver. Day statuses come from the intent's DateItem list and are turned into a map
 * keyed by date string, pushed to the visible page on each resume.
 */
package com.arcsoft.closeli.calendar;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.common.data.DateItem;
import com.closeli.cotcloud.aws.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Month activity
 */
public class MonthActivity extends BaseActivity implements
		Animation.AnimationListener, ViewSwitcher.ViewFactory, DateChangeListener {

	/**
	 * Header TextView ids in column order. dayNumbers supplies the 1-based column position used to
	 * compute each column's weekday.
	 */
	private static final int[] dayIds = { R.id.day0, R.id.day1, R.id.day2,
			R.id.day3, R.id.day4, R.id.day5, R.id.day6 };
	private static final int[] dayNumbers = { 1, 2, 3, 4, 5, 6, 7 };
	private Animation slideUpIn;
	private Animation slideUpOut;
	private Animation slideDownIn;
	private Animation slideDownOut;
	/**
	 * switcher, currentTime and macId are package-private so ChangeReceiver and the click
	 * listeners can read them.
	 */
	ViewSwitcher switcher;
	Time currentTime;
	private int firstDayOfWeek;
	private String cameraSrc = "";
	String macId = "";
	private String deviceName = "";
	private long fromDate = System.currentTimeMillis();
	private int mode;
	private List<DateItem> dateList;

	private ProgressBar progressBar;
	private BroadcastReceiver receiver;
	private ImageButton nextButton;
	private ImageButton prevButton;

	private boolean pendingSelection = false;

	/**
	 * The receiver is built in the constructor so the same instance is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public MonthActivity() {
		super();
		receiver = new ChangeReceiver(this);
	}

	/**
	 * ViewSwitcher.setFactory calls this once for each of its two pages. onCreate sets the factory
	 * only after reading the extras, so cameraSrc, macId, mode and currentTime are already filled
	 * in.
	 */
	@Override
	public View makeView() {
		MonthView v = new MonthView(this, this, cameraSrc, macId, mode);
		v.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		v.setSelectedTime(currentTime);
		return v;
	}

	public void updateTitle(Time time) {
		TextView monthTv = (TextView) findViewById(R.id.title);
		StringBuffer sb = new StringBuffer(TimeFormatter.format(this, time));
		monthTv.setText(sb);
	}

	@Override
	public void onDateChanged(Time time, boolean animation) {
		updateTitle(time);
		MonthView switcherView = (MonthView) switcher.getCurrentView();
		Time oldTime = switcherView.getTime();
		if (animation) {
			// Months are 0-based, so month plus 12 times year orders months across years. December
			// of year Y gives 12Y+11 and January of Y+1 gives 12Y+12, so that move counts as
			// forward.
			int oldHash = oldTime.month + 12 * oldTime.year;
			int newHash = time.month + 12 * time.year;
			// An equal value, meaning the same month, also slides up.
			if (newHash >= oldHash) {
				switcher.setInAnimation(slideUpIn);
				switcher.setOutAnimation(slideUpOut);
			} else {
				switcher.setInAnimation(slideDownIn);
				switcher.setOutAnimation(slideDownOut);
			}
		} else {
			switcher.setInAnimation(null);
			switcher.setOutAnimation(null);
		}
		// Prepare the next view with the same selection mode and time
		MonthView next = (MonthView) switcher.getNextView();
		next.setSelectionMode(switcherView.getSelectionMode());
		next.setSelectedTime(time);
		next.refresh();
		next.prepare();

		// swipe to the next view
		switcher.showNext();
		next.requestFocus();
		// currentTime is updated only after the switch, so the listeners then see the newly shown
		// date.
		currentTime = time;
	}

	/**
	 * Moves the selection to now with minute and second zeroed. It updates the visible page in
	 * place, with no page flip or animation.
	 */
	public void showToday() {
		Time newTime = new Time();
		newTime.set(System.currentTimeMillis());
		newTime.minute = 0;
		newTime.second = 0;
		newTime.normalize(false);

		TextView monthTv = (TextView) findViewById(R.id.title);
		StringBuffer sb = new StringBuffer(TimeFormatter.format(this, newTime));
		monthTv.setText(sb);

		currentTime = newTime;

		MonthView currentView = (MonthView) switcher.getCurrentView();
		currentView.setSelectedTime(newTime);
		currentView.refresh();
	}

	int getFirstDayOfWeek2() {
		return firstDayOfWeek;
	}

	void refreshView() {
		MonthView monthView = (MonthView) switcher.getCurrentView();
		monthView.setDayInfoMap(buildDateMap());
	}

	/**
	 * Returns an empty map when the intent carried no date list. A date that appears twice keeps
	 * the later entry and its index.
	 */
	HashMap<String, DayInfo> buildDateMap() {
		HashMap<String, DayInfo> dayMap = new HashMap<String, DayInfo>();
		if (dateList == null) {
			return dayMap;
		}
		for (int i = 0; i < dateList.size(); i++) {
			DateItem dateInfo = dateList.get(i);
			DayInfo info = new DayInfo();
			info.setIndex(i);
			info.setDate(dateInfo.getDate());
			info.setStatus(dateInfo.getStatus());
			dayMap.put(dateInfo.getDate(), info);
		}
		return dayMap;
	}

	/**
	 * Only slideDownIn and slideUpIn have this listener, so it runs when the incoming page
	 * finishes sliding in.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		MonthView monthView = (MonthView) switcher.getCurrentView();
		monthView.onAnimationFinished();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_calendar);
		// Zero resources turn off the enter transition for this activity.
		overridePendingTransition(0, 0);

		// These extras overwrite the field defaults, including the empty-string ones.
		cameraSrc = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.src");
		macId = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.macid");
		deviceName = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
		mode = getIntent().getIntExtra("com.closeli.cotcloud.aws.mode",
				-1);
		fromDate = getIntent().getLongExtra("com.closeli.cotcloud.aws.fromdate", System.currentTimeMillis());
		dateList = (List<DateItem>) getIntent().getSerializableExtra("com.closeli.cotcloud.aws.datelist");
		currentTime = new Time();
		currentTime.set(fromDate);
		// normalize(true) ignores the daylight-saving flag when computing fields.
		currentTime.normalize(true);
		
		Calendar cal = Calendar.getInstance();
		firstDayOfWeek = cal.getFirstDayOfWeek();
		// label the columns starting from the locale's first day of week
		for (int i = 0; i < 7; i++) {
			// firstDayOfWeek uses Calendar constants, Sunday 1 through Saturday 7. With Monday (2)
			// first, column 0 gives (0+1)%7+1 = 2 and column 6 gives 7%7+1 = 1, Sunday. The sum is
			// never negative because the smallest value is 1-2+1 = 0.
			int index = (firstDayOfWeek - 2 + dayNumbers[i]) % 7 + 1;
			String day = DateUtils.getDayOfWeekString(index,
					DateUtils.LENGTH_MEDIUM);
			TextView tx = (TextView) findViewById(dayIds[i]);
			tx.setText(day);
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(TimeFormatter.format(this, currentTime));
		progressBar = (ProgressBar) findViewById(R.id.progress_circular);

		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		// Both pages are created here through makeView.
		switcher.setFactory(this);
		View monthView = switcher.getCurrentView();
		monthView.requestFocus();

		prevButton = (ImageButton) findViewById(R.id.before);
		prevButton.setOnClickListener(new PrevListener(this));

		nextButton = (ImageButton) findViewById(R.id.after);
		nextButton.setOnClickListener(new NextListener(this));

		title.setOnClickListener(new TitleDatePickListener(this));
		
		findViewById(R.id.calendar_tv_title).setOnClickListener(new CalendarTitleListener(this));
		findViewById(R.id.calendar_tv_today).setOnClickListener(new TodayListener(this));

		slideDownIn = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
		slideDownOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_down_out);
		slideUpIn = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
		slideUpOut = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);

		// Only the incoming animations get the listener, so onAnimationEnd runs once per flip.
		slideDownIn.setAnimationListener(this);
		slideUpIn.setAnimationListener(this);

		IntentFilter infilter = new IntentFilter();
		infilter.addAction("com.closeli.cotcloud.aws.videochanged");
		infilter.addAction("com.closeli.cotcloud.aws.videocompleted");
		registerReceiver(receiver, infilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume rebuilds the day map and gives it to the visible page only.
		refreshView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
