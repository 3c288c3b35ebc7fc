/*
 * Fills a slide-out panel with details of one tracked target and handles the map's side menu. The
 * constructor finds every child view under the supplied root view. It links the panel's open and
 * close events to the caller's OnScrollListener, and it links the menu entries either to
 * activities or to the OnMenuListener. showView stores the target in a field that all click
 * handlers read, then writes the target's identity, its latest track, its alarms and its counters
 * into the views. setDB draws the signal bars, and setPanel moves the menu and zoom controls above
 * or back down as the panel shows or hides.
 */
package com.alvenix.bdmap;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.activity.CarFenceActivity;
import com.alvenix.activity.CommandActivity;
import com.alvenix.activity.CommandActivity_VTKG22A;
import com.alvenix.activity.LocusActivity;
import com.alvenix.activity.TrackActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.AlmInfo;
import com.alvenix.dto.P;
import com.alvenix.dto.Target;
import com.alvenix.utils.DensityUtils;
import com.alvenix.utils.FormatUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.TimeProcess;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import org.miscwidgets.widget.Panel;

/**
 * 跟踪信息视图
 * 
 */
public class InfoUtils {
	/**
	 * Intent extra key under which the command handler passes the whole Target to either command
	 * activity.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Target last given to showView; every click handler reads this field at click time, so the
	 * menu acts on whatever was shown most recently.
	 */
	Target target;
	Context context;
	Panel panel;
	TextView nameTextView, termIdTextView, memoTextView, date_tv,
			typeTextView,
			satlTextView, termTextView, simTextView, speedTextView,
			speedTitleTextView, workHoursTextView, totalHoursTextView,
			disassemblyTextView, brownTextView, headTextView,
			altitudeTextview, location_tv;
	View satlView;
	ImageView db1ImageView, db2ImageView, db3ImageView, db4ImageView,
			db5ImageView, carHeadImageView, disassemblyImageView,
			lostImageView, brownImageView, typeImageView, srollTopImageView;
	LinearLayout otherLayout, brownLayout, disassemblyLayout, speedLayout,
			rightMenuLayout, zoomLayout, fillLayout;
	/**
	 * Starts true; setHideRight overwrites it together with the visibility of rightMenuLayout.
	 */
	boolean isHideRight = true;

	/**
	 * isShowAll false hides the command, locus and fence entries and three caption views, which
	 * leaves only the navigation and share actions usable.
	 */
	public InfoUtils(boolean isShowAll, Context context, View view,
			final OnScrollListener onScrollListener,
			final OnMenuListener onMenuListener) {
		super();
		this.context = context;
		panel = (Panel) view.findViewById(R.id.rightPanel);
		// The scroll-top arrow is hidden while the panel is open and shown again when it closes;
		// the listener is optional and is skipped when null.
		panel.setOnPanelListener(new Panel.OnPanelListener() {

			@Override
			public void onPanelOpened(Panel panel) {
				srollTopImageView.setVisibility(View.INVISIBLE);
				if (onScrollListener != null) {
					onScrollListener.onPanelOpened();
				}
			}

			@Override
			public void onPanelClosed(Panel panel) {
				srollTopImageView.setVisibility(View.VISIBLE);
				if (onScrollListener != null) {
					onScrollListener.onPanelClosed();
				}
			}
		});

		nameTextView = (TextView) view.findViewById(R.id.nameTextView);
		termIdTextView = (TextView) view.findViewById(R.id.termIdTextView);
		memoTextView = (TextView) view.findViewById(R.id.memoTextView);
		date_tv = (TextView) view.findViewById(R.id.date_tv);
		location_tv = (TextView) view.findViewById(R.id.location_tv);
		typeTextView = (TextView) view.findViewById(R.id.typeTextView);
		satlTextView = (TextView) view.findViewById(R.id.satlTextView);
		termTextView = (TextView) view.findViewById(R.id.termTextView);
		simTextView = (TextView) view.findViewById(R.id.simTextView);
		speedTextView = (TextView) view.findViewById(R.id.speedTextView);
		speedTitleTextView = (TextView) view
				.findViewById(R.id.speedTitleTextView);
		workHoursTextView = (TextView) view.findViewById(R.id.workHoursTextView);
		totalHoursTextView = (TextView) view
				.findViewById(R.id.totalHoursTextView);
		disassemblyTextView = (TextView) view
				.findViewById(R.id.disassemblyTextView);
		brownTextView = (TextView) view.findViewById(R.id.brownTextView);
		headTextView = (TextView) view.findViewById(R.id.headTextView);
		altitudeTextview = (TextView) view.findViewById(R.id.altitudeTextview);
		satlView = view.findViewById(R.id.satlView);
		db1ImageView = (ImageView) view.findViewById(R.id.db1ImageView);
		db2ImageView = (ImageView) view.findViewById(R.id.db2ImageView);
		db3ImageView = (ImageView) view.findViewById(R.id.db3ImageView);
		db4ImageView = (ImageView) view.findViewById(R.id.db4ImageView);
		db5ImageView = (ImageView) view.findViewById(R.id.db5ImageView);
		carHeadImageView = (ImageView) view.findViewById(R.id.carHeadImageView);
		disassemblyImageView = (ImageView) view
				.findViewById(R.id.disassemblyImageView);
		lostImageView = (ImageView) view.findViewById(R.id.lostImageView);
		brownImageView = (ImageView) view.findViewById(R.id.brownImageView);
		typeImageView = (ImageView) view.findViewById(R.id.typeImageView);
		srollTopImageView = (ImageView) view
				.findViewById(R.id.srollTopImageView);
		otherLayout = (LinearLayout) view.findViewById(R.id.otherLayout);
		brownLayout = (LinearLayout) view.findViewById(R.id.brownLayout);
		disassemblyLayout = (LinearLayout) view
				.findViewById(R.id.disassemblyLayout);
		speedLayout = (LinearLayout) view.findViewById(R.id.speedLayout);
		rightMenuLayout = (LinearLayout) view
				.findViewById(R.id.rightMenuLayout);
		zoomLayout = (LinearLayout) view.findViewById(R.id.zoomLayout);
		fillLayout = (LinearLayout) view.findViewById(R.id.fillLayout);
		// The altitude line is always hidden here, and nothing below in this class makes it
		// visible again.
		altitudeTextview.setVisibility(View.GONE);

		TextView command_tv = (TextView) view.findViewById(R.id.command_tv);
		// Picks the command screen by the target's model code: one constant opens
		// CommandActivity_VTKG22A, the other opens CommandActivity, and any other or null code
		// shows a toast instead. A click before any target has been shown does nothing.
		command_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (target != null) {
					if (target.getModeCode() != null
							&& target.getModeCode().equals(
									Constant.MODECODE_ZHUIHUOBAO)) {
						Intent intent = new Intent(InfoUtils.this.context,
								CommandActivity_VTKG22A.class);
						intent.putExtra(ARG_PARAM1, target);
						InfoUtils.this.context.startActivity(intent);
					} else if (target.getModeCode() != null
							&& target.getModeCode().equals(
									Constant.MODECODE_MOMO)) {
						Intent intent = new Intent(InfoUtils.this.context,
								CommandActivity.class);
						intent.putExtra(ARG_PARAM1, target);
						InfoUtils.this.context.startActivity(intent);
					} else {
						ToastUtil.showToast(InfoUtils.this.context, "无法识别的终端驱动型号");
					}

				}
			}
		});

		TextView locusTextView = (TextView) view.findViewById(R.id.locusTextView);
		// Opens LocusActivity with the current target under the "target" extra.
		locusTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoUtils.this.context,
						LocusActivity.class);
				intent.putExtra("target", target);
				InfoUtils.this.context.startActivity(intent);
			}
		});

		TextView navTextView = (TextView) view.findViewById(R.id.navTextView);
		navTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onMenuListener != null) {
					onMenuListener.nav();
				}
			}
		});

		TextView fenceTextView = (TextView) view.findViewById(R.id.fenceTextView);
		// Passes only the target's id, under "targetId", to CarFenceActivity rather than the whole
		// object.
		fenceTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoUtils.this.context,
						CarFenceActivity.class);
				intent.putExtra("targetId", target.getTargetId());
				InfoUtils.this.context.startActivity(intent);
			}
		});

		TextView shareTextView = (TextView) view.findViewById(R.id.shareTextView);
		shareTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onMenuListener != null) {
					onMenuListener.share();
				}
			}
		});

		// Opens TrackActivity and hands it the current target as the "target" extra.
		TextView trackTextView = (TextView) view.findViewById(R.id.trackTextView);
		trackTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoUtils.this.context,
						TrackActivity.class);
				intent.putExtra("target", target);
				InfoUtils.this.context.startActivity(intent);
			}
		});

		if (!isShowAll) {
			command_tv.setVisibility(View.GONE);
			locusTextView.setVisibility(View.GONE);
			fenceTextView.setVisibility(View.GONE);
			// The track entry and the numbered captions become INVISIBLE rather than GONE, so they
			// keep their space and the remaining menu layout does not shift.
			trackTextView.setVisibility(View.INVISIBLE);
			view.findViewById(R.id.oneTextView).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.twoTextView).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.threeTextView).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * GONE takes the right menu out of the layout entirely, so it frees its space as well as
	 * disappearing.
	 */
	public void setHideRight(boolean isHideRight) {
		this.isHideRight = isHideRight;
		if (isHideRight) {
			rightMenuLayout.setVisibility(View.GONE);
		} else {
			rightMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the panel first, then binds the fields. A null argument fails at the first call on
	 * target, before any view is changed.
	 */
	public void showView(Target target) {
		this.target = target;
		L.d(target.toString());
		setPanel(View.VISIBLE);
		nameTextView.setText(target.getName());
		// With an empty terminal id the label still shows the serial caption with empty
		// parentheses, for example "(Serial: )".
		if (TextUtils.isEmpty(target.getTermId())) {
			termIdTextView.setText("("
					+ context.getString(R.string.serial)
					+ ": )");
		} else {
			termIdTextView.setText("("
					+ context.getString(R.string.serial)
					+ ": "
					+ target.getTermId() + ")");
		}
		// Consts.getSrcHeadFromKey maps the target's icon key to the drawable shown as the vehicle
		// head image.
		carHeadImageView.setImageResource(Consts.getSrcHeadFromKey(target
				.getIcon()));

		if (target != null && !TextUtils.isEmpty(target.getMemo()))
			memoTextView.setText(context.getString(R.string.memo)
					+ target.getMemo());
		else
			memoTextView.setText(context.getString(R.string.memo));

		// No track means there is no position fix yet, so this branch clears or zeroes every
		// track-derived view. That keeps values left over from an earlier target from showing.
		if (target.getTrack() == null) {
			otherLayout.setVisibility(View.GONE);
			fillLayout.setVisibility(View.GONE);
			date_tv.setText("");
			location_tv.setText("");
			disassemblyImageView.setVisibility(View.GONE);
			brownImageView.setVisibility(View.GONE);
			lostImageView.setVisibility(View.GONE);
			typeImageView.setVisibility(View.GONE);
			typeTextView.setVisibility(View.GONE);
			setDB(0);
			satlTextView.setText(context
					.getString(R.string.target_satl));
			termTextView.setText(context
					.getString(R.string.target_term));
			simTextView.setText(context
					.getString(R.string.target_sim));
			disassemblyLayout.setVisibility(View.GONE);
			brownLayout.setVisibility(View.GONE);
			speedTextView.setText(context
					.getString(R.string.speed)
					+ "0km/h");
			speedTitleTextView.setText(context
					.getString(R.string.speed)
					+ "0km/h");
			totalHoursTextView.setText(String.format(
					context.getString(R.string.total_hours), "0"));
			workHoursTextView.setText(String.format(
					context.getString(R.string.work_hours), "0"));
		} else {
			// fillLayout is shown only when the track's instant value is exactly 2.
			if (target.getTrack() != null
					&& target.getTrack().getInstant() == 2)
				fillLayout.setVisibility(View.VISIBLE);
			else
				fillLayout.setVisibility(View.GONE);

			date_tv.setText(TimeProcess.toYearTime(TimeProcess.toTime(target
					.getTrack().getTermTime())));
			location_tv.setText(target.getTrack().getAdress());
			// When Consts.bitTest(0, 3, ...) on the track's switch list is true, the disassembly
			// note is shown. The first alarm whose type is "0003" adds its time to the note;
			// without such an alarm the note appears with no time.
			if (Consts.bitTest(0, 3, target.getTrack().getSwList())) {
				disassemblyImageView.setVisibility(View.VISIBLE);
				disassemblyLayout.setVisibility(View.VISIBLE);
				disassemblyTextView.setText(context
						.getString(R.string.disassembly_note));
				if (target.getAlmInfoList() != null
						&& target.getAlmInfoList().size() != 0) {
					for (AlmInfo almInfo : target.getAlmInfoList()) {
						if (almInfo.getAlmType().equals("0003")) {
							disassemblyTextView.setText(context
									.getString(R.string.disassembly_note)
									+ TimeProcess.toTime(almInfo.getAlmTime()));
							break;
						}
					}
				}
			} else {
				disassemblyImageView.setVisibility(View.GONE);
				disassemblyLayout.setVisibility(View.GONE);
			}

			// Same pattern as above for the brown note, keyed on bitTest(0, 27, ...) and alarm
			// type "0027". The loop stops at the first match, so only the earliest listed alarm's
			// time is shown.
			if (Consts.bitTest(0, 27, target.getTrack().getSwList())) {
				brownImageView.setVisibility(View.VISIBLE);
				brownLayout.setVisibility(View.VISIBLE);
				brownTextView.setText(context
						.getString(R.string.brown_note));
				if (target.getAlmInfoList() != null
						&& target.getAlmInfoList().size() != 0) {
					for (AlmInfo almInfo : target.getAlmInfoList()) {
						if (almInfo.getAlmType().equals("0027")) {
							brownTextView.setText(context
									.getString(R.string.brown_note)
									+ TimeProcess.toTime(almInfo.getAlmTime()));
							break;
						}
					}
				}
			} else {
				brownImageView.setVisibility(View.GONE);
				brownLayout.setVisibility(View.GONE);
			}
			// Consts.isLost compares the server and receive times of the track to decide whether
			// the lost marker is shown.
			if (Consts.isLost(target.getTrack().getServerTime(), target
					.getTrack().getRecvTime())) {
				lostImageView.setVisibility(View.VISIBLE);

			} else {
				lostImageView.setVisibility(View.GONE);
			}
			typeImageView.setVisibility(View.VISIBLE);
			typeTextView.setVisibility(View.VISIBLE);
			// A baaccy of -1 selects the GPS display with the satellite count and the extra
			// layout. Any other value selects the station display, which appends that value in
			// metres; for example 150 gives "(…：150m)".
			if (target.getTrack().getBaaccy() == -1) {
				typeImageView.setImageResource(R.drawable.satellite);
				typeTextView.setText(context
						.getString(R.string.target_gps));
				satlTextView.setVisibility(View.VISIBLE);
				satlView.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.VISIBLE);
			} else {
				typeImageView.setImageResource(R.drawable.station);
				typeTextView.setText(context
						.getString(R.string.target_station)
						+ "("
						+ context.getString(R.string.target_baaccy)
						+ "："
						+ target.getTrack().getBaaccy()
						+ "m)");
				satlTextView.setVisibility(View.GONE);
				satlView.setVisibility(View.GONE);
				otherLayout.setVisibility(View.GONE);
			}

			// The satellite text is written in both cases, even though the station case has just
			// hidden it.
			setDB(target.getTrack().getdBm());
			satlTextView.setText(context
					.getString(R.string.target_satl)
					+ target.getTrack().getSatl());
			termTextView.setText(context
					.getString(R.string.target_term)
					+ target.getTrack().getTermId());
			simTextView.setText(context
					.getString(R.string.target_sim) + target.getSim());
			// An empty speed string is shown as 0km/h. Otherwise the raw string is appended as-is,
			// with no numeric parsing.
			if (TextUtils.isEmpty(target.getTrack().getSpd())) {
				speedTextView.setText(context
						.getString(R.string.speed)
						+ "0km/h");
				speedTitleTextView.setText(context
						.getString(R.string.speed)
						+ "0km/h");
			} else {
				speedTextView.setText(context
						.getString(R.string.speed)
						+ target.getTrack().getSpd() + "km/h");
				speedTitleTextView.setText(context
						.getString(R.string.speed)
						+ target.getTrack().getSpd() + "km/h");
			}
			// Starts at "0" and then overwrites with the value of every P entry whose key matches
			// "B000002", ignoring case. There is no break, so when there are duplicates the last
			// matching entry wins.
			totalHoursTextView.setText(String.format(
					context.getString(R.string.total_hours), "0"));
			for (P p : target.getTrack().getpList()) {
				if (p.getK().equalsIgnoreCase("B000002"))
					totalHoursTextView.setText(String.format(
							context.getString(R.string.total_hours),
							p.getV()));
			}
			workHoursTextView.setText(String.format(
					context.getString(R.string.work_hours), "0"));
			// For key "B000003" the value is divided by 60 before formatting; for example "150"
			// becomes 2.5f, which is then passed to FormatUtils.getD2. An empty value shows an
			// empty count. A non-numeric value makes Float.valueOf throw NumberFormatException.
			for (P p : target.getTrack().getpList()) {
				if (p.getK().equalsIgnoreCase("B000003")) {
					String workHours = "";
					if (TextUtils.isEmpty(p.getV())) {
						workHours = "";
					} else {
						float worktime = Float.valueOf(p.getV()) / 60f;
						workHours = new FormatUtils().getD2(worktime);
					}
					workHoursTextView.setText(String.format(
							context.getString(R.string.work_hours), workHours));
				}
			}
			// Maps the heading in degrees to one of eight labels. Exactly 0, 90, 180 and 270 get
			// their own labels, and the open ranges between them get the in-between ones; for
			// example 45 gives head_2 and 200 gives head_6. A negative heading or one of 360 or
			// more matches no branch and keeps the head_1 default.
			int head = target.getTrack().getHead();
			String sHead = context.getString(R.string.head_1);
			if (head == 0) {
				sHead = context.getString(R.string.head_1);
			} else if (head > 0 && head < 90) {
				sHead = context.getString(R.string.head_2);
			} else if (head == 90) {
				sHead = context.getString(R.string.head_3);
			} else if (head > 90 && head < 180) {
				sHead = context.getString(R.string.head_4);
			} else if (head == 180) {
				sHead = context.getString(R.string.head_5);
			} else if (head > 180 && head < 270) {
				sHead = context.getString(R.string.head_6);
			} else if (head == 270) {
				sHead = context.getString(R.string.head_7);
			} else if (head > 270 && head < 360) {
				sHead = context.getString(R.string.head_8);
			}
			headTextView.setText(context.getString(R.string.head)
					+ sHead);
		}
	}

	/**
	 * All five bars are reset to empty first, so a weaker reading never leaves bars lit from an
	 * earlier call. Then each band of 6 lights one more bar: 15 falls in (12, 18] and lights bars
	 * 1 to 3. 0 lights none. Any other value outside 1 to 24, including negatives such as -70,
	 * falls to the last branch and lights all five.
	 */
	public void setDB(int dbm) {
		db1ImageView.setImageResource(R.drawable.db_no);
		db2ImageView.setImageResource(R.drawable.db_no);
		db3ImageView.setImageResource(R.drawable.db_no);
		db4ImageView.setImageResource(R.drawable.db_no);
		db5ImageView.setImageResource(R.drawable.db_no);
		if (dbm != 0) {
			if (dbm > 0 && dbm <= 6) {
				db1ImageView.setImageResource(R.drawable.db_yes);
			} else if (dbm > 6 && dbm <= 12) {
				db1ImageView.setImageResource(R.drawable.db_yes);
				db2ImageView.setImageResource(R.drawable.db_yes);
			} else if (dbm > 12 && dbm <= 18) {
				db1ImageView.setImageResource(R.drawable.db_yes);
				db2ImageView.setImageResource(R.drawable.db_yes);
				db3ImageView.setImageResource(R.drawable.db_yes);
			} else if (dbm > 18 && dbm <= 24) {
				db1ImageView.setImageResource(R.drawable.db_yes);
				db2ImageView.setImageResource(R.drawable.db_yes);
				db3ImageView.setImageResource(R.drawable.db_yes);
				db4ImageView.setImageResource(R.drawable.db_yes);
			} else {
				db1ImageView.setImageResource(R.drawable.db_yes);
				db2ImageView.setImageResource(R.drawable.db_yes);
				db3ImageView.setImageResource(R.drawable.db_yes);
				db4ImageView.setImageResource(R.drawable.db_yes);
				db5ImageView.setImageResource(R.drawable.db_yes);
			}
		}
	}

	/**
	 * Changes the panel's visibility and repositions the side menu and zoom controls. When the
	 * panel is visible their bottom margin grows from 10dp to 90dp so they sit above it. New
	 * LayoutParams are built on every call and replace any set before, including rules from the
	 * layout XML.
	 */
	public void setPanel(int visibility) {
		panel.setVisibility(visibility);

		int margin = DensityUtils.dp2px(context, 10);
		L.d("visibility = " + visibility);
		if (visibility == View.VISIBLE) {
			if (rightMenuLayout != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(margin, margin, margin,
						DensityUtils.dp2px(context, 90));
				// The right menu is pinned to the bottom-right corner, while the zoom controls
				// below are pinned only to the bottom edge.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rightMenuLayout.setLayoutParams(layoutParams);

			}
			if (zoomLayout != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(margin, margin, margin,
						DensityUtils.dp2px(context, 90));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				zoomLayout.setLayoutParams(layoutParams);
			}
		} else {
			if (rightMenuLayout != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(margin, margin, margin, margin);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rightMenuLayout.setLayoutParams(layoutParams);
			}
			if (zoomLayout != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(margin, margin, margin, margin);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				zoomLayout.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Reports the Panel's own open state, which is separate from the visibility set in setPanel.
	 */
	public boolean isOpen() {
		return panel.isOpen();
	}

	public void closePanel() {
		// Closes the panel; the second argument to setOpen is false here, as it also is in
		// openPanel.
		panel.setOpen(false, false);
	}

	public void openPanel() {
		panel.setOpen(true, false);
	}

	/**
	 * Only ever makes the speed layout visible; nothing in this class hides it again.
	 */
	public void showSpeed() {
		speedLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Callback for panel movement; it fires after InfoUtils has already toggled the scroll-top
	 * arrow.
	 */
	public interface OnScrollListener {
		public void onPanelOpened();

		public void onPanelClosed();
	}

	/**
	 * Menu actions that InfoUtils does not handle itself and leaves to the host; a null listener
	 * makes both entries do nothing.
	 */
	public interface OnMenuListener {
		public void nav();

		public void share();
	}
}
