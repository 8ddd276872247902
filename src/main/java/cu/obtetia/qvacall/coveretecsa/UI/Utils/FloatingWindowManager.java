/*
 * Shows a draggable floating icon in a system overlay window, and tapping the icon opens or closes
 * a panel of shortcut buttons that start activities or dial a code. The constructor inflates the
 * icon root and two button panels, loads the animations and window parameters, restores the saved
 * position, then routes every button click to onClick. attachToWindow adds the root to the
 * WindowManager once and registers a listener that re-snaps the icon when the configuration
 * changes; detachFromWindow removes it. The shared windowParams x and y drive everything: negative
 * x counts as the left half and negative y as the upper half. That choice sets the snapping, the
 * panel used by show and the animations used by show and hide.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.DialogSearchActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogActionListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.FullScreenDetectorLinearLayout;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.Timer;

public class FloatingWindowManager implements View.OnClickListener {
	/**
	 * Set by the constructor, so it holds the most recently built manager for code that reaches it
	 * statically.
	 */
	public static FloatingWindowManager instance;
	/**
	 * Static and shared by all instances; filled in initViews and refreshed by the
	 * configuration-change listener set in attachToWindow.
	 */
	public static Point screenSize = new Point();

	/**
	 * Layout parameters used when a panel is added into root, with the height taken from a
	 * dimension resource.
	 */
	private WindowManager.LayoutParams itemsParams;
	FullScreenDetectorLinearLayout root;
	private Bitmap icon;
	private ImageView contactImage;
	private DonutProgress progressView;
	private ValueAnimator progressAnimator;
	private Animation enterLeftAnim, exitLeftAnim;
	private Animation enterAnim, exitAnim;
	/**
	 * Guards attachToWindow so root is added to the WindowManager only once.
	 */
	boolean attached = false;
	/**
	 * Default duration in milliseconds for the progress ring, used until startProgress sets its
	 * own.
	 */
	public int animDuration = 3000;
	WindowManager.LayoutParams windowParams;
	WindowManager windowManager;
	private LinearLayout rechargeBtn;
	private LinearLayout smsBtn;
	private LinearLayout saldoBtn;
	private LinearLayout resumeBtn;
	private LinearLayout searchBtn;
	private LinearLayout callBtn;
	LinearLayout transferBtn;
	private LinearLayout rechargeBtnInv;
	private LinearLayout smsBtnInv;
	private LinearLayout saldoBtnInv;
	private LinearLayout resumeBtnInv;
	private LinearLayout searchBtnInv;
	private LinearLayout callBtnInv;
	LinearLayout transferBtnInv;
	private LinearLayout itemsLayout;
	private LinearLayout itemsLayoutInv;
	private Timer hideTimer;
	int previousY = 0;
	Context context;

	/**
	 * The context and windowManager must be set before initViews, which uses both, and bindButtons
	 * needs the panels that initViews inflates.
	 */
	public FloatingWindowManager(Context context){
		instance = this;
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initViews();
		bindButtons();
	}

	/**
	 * Sweeps the ring from empty to full over time milliseconds, so startProgress(1500) fills it
	 * in 1.5 s. A time of -1 or 0 hides the ring instead. Ending a running sweep first fires the
	 * end listener, which hides and resets the ring; the ring is then made visible again and
	 * restarted with the new duration. Nothing happens before initViews has built the views.
	 */
	public void startProgress(int time){
		if(progressView!= null){
			if(progressAnimator!=null){
				if(time==-1 || time == 0){
					hideProgress();
					return;
				}
				if(progressAnimator.isRunning()){
					progressAnimator.end();
				}
				progressAnimator.setDuration(time);
				progressView.setVisibility(View.VISIBLE);
				progressAnimator.start();
			}
		}
	}
	/**
	 * Only hides the ring; a running animator keeps going and resets the progress when it ends.
	 */
	public void hideProgress(){
		progressView.setVisibility(View.INVISIBLE);
	}

	private void initViews() {
		// The bitmap is used only for its width in the edge-snapping arithmetic; the cast requires
		// this mipmap to load as a BitmapDrawable.
		icon = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_floating_window_on)).getBitmap();
		root = (FullScreenDetectorLinearLayout) ((LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.floating_window, null);
		progressView = (DonutProgress) root.findViewById(R.id.progress);
		// The two panels are inflated separately but share button ids, so onClick handles a button
		// from either panel by id alone.
		itemsLayout = (LinearLayout) ((LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.floating_layout_items, null);
		itemsLayoutInv = (LinearLayout) ((LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.floating_layout_items_inv, null);
		enterLeftAnim = AnimationUtils.loadAnimation(context, R.anim.enter_izq);
		enterAnim = AnimationUtils.loadAnimation(context, R.anim.enter);
		exitLeftAnim = AnimationUtils.loadAnimation(context, R.anim.exit_izq);
		exitAnim = AnimationUtils.loadAnimation(context, R.anim.exit);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			windowManager.getDefaultDisplay().getSize(screenSize);
		} else {
			screenSize.x = windowManager.getDefaultDisplay().getWidth();
			screenSize.y = windowManager.getDefaultDisplay().getHeight();
		}

		// Overlay window type: TYPE_APPLICATION_OVERLAY from Android O, TYPE_PHONE before that.
		int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		// Not focusable, so input keeps going to the app underneath, and FLAG_WATCH_OUTSIDE_TOUCH
		// delivers the ACTION_OUTSIDE events that close the panel below. The MATCH_PARENT sizes
		// are replaced by WRAP_CONTENT a few lines down.
		windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
						WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		itemsParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				(int) context.getResources().getDimension(R.dimen.floating_windows_height),
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowParams.gravity = Gravity.NO_GRAVITY;
		// Overwrites x and y with the saved values, or 0 when nothing was saved.
		loadPosition();
		// An x of 0 counts as no saved position and parks the icon past the left edge. For a 1080
		// px wide screen and a 120 px icon, x = -(540 + 60) = -600. A saved x of exactly 0 takes
		// this path as well.
		if(windowParams.x==0){
			windowParams.x = ((screenSize.x / 2) + (icon.getWidth() / 2)) * -1;
		}
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		contactImage = (ImageView) root.findViewById(R.id.contact_img);

		// Refers to the same static Point, so sizes refreshed later by the configuration listener
		// are seen by the drag handler.
		Point size = screenSize;
		progressView.setUnfinishedStrokeColor(ThemeManager.getTextOnColorSecondary());
		progressView.setFinishedStrokeColor(ThemeManager.getTextOnColorPrimary());
		progressAnimator = new ValueAnimator();
		progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		progressAnimator.setDuration(animDuration);
		// The animator produces integers from 0 to 360, which are fed straight into the donut as
		// its progress.
		progressAnimator.setIntValues(0, 360);
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progressView.setProgress((Integer) animation.getAnimatedValue());
			}
		});
		// Hides and zeroes the ring so the next start begins empty; it also runs when
		// startProgress calls end() on a running sweep.
		progressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				progressView.setVisibility(View.INVISIBLE);
				progressView.setProgress(0);
			}
		});
		// A tap toggles the panel and swaps the icon image to match the new state; opening also
		// cancels hideTimer if one was set.
		contactImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isShowing()) {
					show();
					contactImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_floating_window_on));
					if(hideTimer!=null) {
						hideTimer.cancel();
					}
				} else {
					hide();
					contactImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_floating_window_off));
				}
			}
		});
		root.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int i) {
				com.quatatec.captivate.d.CaptiveLog.d("Status V", "" + i);
			}
		});
		// ACTION_OUTSIDE arrives only because of FLAG_WATCH_OUTSIDE_TOUCH. Returning false leaves
		// every touch unconsumed.
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					hide();
					contactImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_floating_window_off));
				}
				return false;
			}
		});
		// The window position and raw pointer position are recorded on press, the window follows
		// the pointer delta while moving, and it snaps to an edge on release.
		contactImage.setOnTouchListener(new View.OnTouchListener() {
			private float downX;
			private float downY;
			private int startX;
			private int startY;
			boolean dragging = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					// Pressing shows the active icon and records the start point that the move and
					// up cases measure from.
					case MotionEvent.ACTION_DOWN:
						contactImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_floating_window_on));
						if(hideTimer!=null) {
							hideTimer.cancel();
						}
						dragging = true;
						startY = windowParams.y;
						downY = event.getRawY();
						startX = windowParams.x;
						downX = event.getRawX();
						break;
					// Snapping keeps the current side. For a 1080 px screen and a 120 px icon,
					// left gives x = -540 and right gives 540 - 60 = 480. The new position is
					// saved and applied.
					case MotionEvent.ACTION_UP:
						dragging = false;
						// snap to the nearest horizontal screen edge
						if (windowParams.x < 0) {
							windowParams.x = (size.x / 2) * -1;
						} else {
							windowParams.x = (size.x / 2) - (icon.getWidth() / 2);
						}
						savePosition();
						windowManager.updateViewLayout(root, windowParams);
						contactImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_floating_window_off));
						// Uses the total displacement from the press point, so a small wobble
						// under the touch slop still counts as a tap.
						int slop = ViewConfiguration.get(context).getScaledTouchSlop();
						if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
							// A drag consumes the release so the click listener does not run.
							return true;
						}
						break;
					// Closes the panel while dragging. The new position is the start plus the
					// pointer delta: start y 100, pressed at raw y 500, now at 650, gives y = 250.
					case MotionEvent.ACTION_MOVE:
						hide();
						windowParams.y = startY + (int) (event.getRawY() - downY);
						windowParams.x = startX + (int) (event.getRawX() - downX);
						windowManager.updateViewLayout(root, windowParams);
					default:
						break;
				}
				// Returning false lets the click listener still run on release after a tap, so a
				// tap toggles the menu.
				return false;
			}
		});
	}

	/**
	 * Every button in both panels calls this object's onClick. The search buttons are hidden in
	 * both panels when Preferences.DBPath returns null.
	 */
	private void bindButtons() {
		searchBtn = (LinearLayout) itemsLayout.findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(this);

		searchBtnInv = (LinearLayout) itemsLayoutInv.findViewById(R.id.btn_search);
		searchBtnInv.setOnClickListener(this);

		if(Preferences.DBPath(context,null)==null){
			searchBtn.setVisibility(View.GONE);
			searchBtnInv.setVisibility(View.GONE);
		}

		resumeBtn = (LinearLayout) itemsLayout.findViewById(R.id.btn_resume);
		resumeBtn.setOnClickListener(this);

		resumeBtnInv = (LinearLayout) itemsLayoutInv.findViewById(R.id.btn_resume);
		resumeBtnInv.setOnClickListener(this);

		transferBtn = (LinearLayout) itemsLayout.findViewById(R.id.btn_transfer);
		transferBtn.setOnClickListener(this);

		transferBtnInv = (LinearLayout) itemsLayoutInv.findViewById(R.id.btn_transfer);
		transferBtnInv.setOnClickListener(this);

		saldoBtn = (LinearLayout) itemsLayout.findViewById(R.id.btn_saldo);
		saldoBtn.setOnClickListener(this);

		saldoBtnInv = (LinearLayout) itemsLayoutInv.findViewById(R.id.btn_saldo);
		saldoBtnInv.setOnClickListener(this);

		callBtn = (LinearLayout) itemsLayout.findViewById(R.id.btn_call);
		callBtn.setOnClickListener(this);

		callBtnInv = (LinearLayout) itemsLayoutInv.findViewById(R.id.btn_call);
		callBtnInv.setOnClickListener(this);

		smsBtn = (LinearLayout) itemsLayout.findViewById(R.id.btn_sms);
		smsBtn.setOnClickListener(this);

		smsBtnInv = (LinearLayout) itemsLayoutInv.findViewById(R.id.btn_sms);
		smsBtnInv.setOnClickListener(this);

		rechargeBtn = (LinearLayout) itemsLayout.findViewById(R.id.btn_recarga);
		rechargeBtn.setOnClickListener(this);

		rechargeBtnInv = (LinearLayout) itemsLayoutInv.findViewById(R.id.btn_recarga);
		rechargeBtnInv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Builds at most one intent. Cases that only change visibility, or that return early after
		// a toast, leave it null so nothing is started.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.btn_search:
				intent = new Intent(context, DialogSearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
			case R.id.btn_recarga:
				// From Android M this checks CALL_PHONE at runtime; without it a toast is shown
				// and nothing is started.
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					Utils.shownToast(context,"Debe dar permisos a qvacall para realizar esa acción.");
					return;
				}
				intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction(NotificationHelper.rechargeActionName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
			case R.id.btn_saldo:
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					Utils.shownToast(context,"Debe dar permisos a qvacall para realizar esa acción.");
					return;
				}
				// Preferences.isParticularSim picks the dial string: 1, 2 and 3 each map to their
				// own code and any other value uses the last one. Uri.encode escapes the '#' so it
				// stays part of the number instead of starting a URI fragment. ACTION_CALL dials
				// directly, which is why CALL_PHONE is checked just above.
				int carrier = Preferences.isParticularSim(context);
				String number = carrier == 1 ? "*222#" : carrier == 2 ? "*111#" : carrier == 3 ? "*222*2#" : "*136#";
				Uri uri = Uri.parse("tel:" + Uri.encode(number));
				intent = new Intent(Intent.ACTION_CALL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				break;
			case R.id.btn_sms:
				intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction(NotificationHelper.smsActionName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
			case R.id.btn_call:
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					Utils.shownToast(context,"Debe dar permisos a qvacall para realizar esa acción.");
					return;
				}
				intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction(NotificationHelper.callActionName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
			case R.id.btn_transfer:
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					Utils.shownToast(context,"Debe dar permisos a qvacall para realizar esa acción.");
					return;
				}
				intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction(NotificationHelper.transferActionName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
			case R.id.btn_resume:
				intent = new Intent(context, WidgetReciverEventActivity.class);
				intent.setAction(NotificationHelper.resumeActionName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				break;
			// Plus and minus swap which pair of buttons shows in the panel for the current
			// vertical half. In the top panel, plus shows call and SMS in place of search and
			// resume. In the bottom panel, plus shows search and resume in place of call and SMS.
			// Minus reverses each swap.
			case R.id.btn_plus:
				if(isAtTop()) {
					searchBtn.setVisibility(View.GONE);
					resumeBtn.setVisibility(View.GONE);
					callBtn.setVisibility(View.VISIBLE);
					smsBtn.setVisibility(View.VISIBLE);
				}
				else {
					callBtnInv.setVisibility(View.GONE);
					smsBtnInv.setVisibility(View.GONE);
					searchBtnInv.setVisibility(View.VISIBLE);
					resumeBtnInv.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_minus:
				if(isAtTop()) {
					callBtn.setVisibility(View.GONE);
					smsBtn.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
					resumeBtn.setVisibility(View.VISIBLE);
				}
				else {
					searchBtnInv.setVisibility(View.GONE);
					resumeBtnInv.setVisibility(View.GONE);
					callBtnInv.setVisibility(View.VISIBLE);
					smsBtnInv.setVisibility(View.VISIBLE);
				}
				break;
		}
		// The panel is closed before launching. Any exception from startActivity, such as no
		// matching activity, is printed and ignored.
		if(intent!=null) {
			try {
				hide();
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same sign convention the snapping uses: negative x means left. isAtTop uses negative y to
	 * mean the upper half.
	 */
	private boolean isLeftSide() {
		return windowParams.x < 0;
	}
	private boolean isAtTop() {
		return windowParams.y < 0;
	}

	/**
	 * Reread from preferences on every show, so a settings change applies the next time the panel
	 * opens.
	 */
	boolean themed,transparent;
	/**
	 * Rebuilds both panel backgrounds each time, tinting with the theme color or a fixed color, at
	 * alpha 190 of 255 when transparent. mutate() keeps the tint from spreading to other uses of
	 * the same drawable resource. Only the panel for the current vertical half is then added, and
	 * only if it is not already attached.
	 */
	public void show() {
		themed = Preferences.floating_window_theme(context);
		transparent = Preferences.floating_window_transparent(context);
		itemsLayout.setBackgroundDrawable(context.getResources().getDrawable(transparent ? R.drawable.bg_card_bluegray_700_transparent : R.drawable.bg_card_bluegray_700));
		itemsLayoutInv.setBackgroundDrawable(context.getResources().getDrawable(transparent ? R.drawable.bg_card_bluegray_700_transparent : R.drawable.bg_card_bluegray_700));
		if(themed){
			if(transparent) {
				itemsLayout.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(ThemeManager.getColor(), 190), PorterDuff.Mode.SRC_ATOP);
				itemsLayoutInv.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(ThemeManager.getColor(), 190), PorterDuff.Mode.SRC_ATOP);
			}
			else{
				itemsLayout.getBackground().mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
				itemsLayoutInv.getBackground().mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
			}
		}
		else{
			if(transparent){
				itemsLayout.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(0xFF03A9F4,190), PorterDuff.Mode.SRC_ATOP);
				itemsLayoutInv.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(0xFF03A9F4,190), PorterDuff.Mode.SRC_ATOP);
			}
			else{
				itemsLayout.getBackground().mutate().setColorFilter(0xFF03A9F4, PorterDuff.Mode.SRC_ATOP);
				itemsLayoutInv.getBackground().mutate().setColorFilter(0xFF03A9F4, PorterDuff.Mode.SRC_ATOP);
			}
		}
		previousY = windowParams.y;
		if(isAtTop()) {
			if (itemsLayout.getParent() == null) {
				itemsLayout.startAnimation(isLeftSide() ? enterLeftAnim : enterAnim);
				// In the upper half the panel is appended after the icon, so it opens below it.
				root.addView(itemsLayout, itemsParams);
			}
		}
		else{
			if(itemsLayoutInv.getParent() == null) {
				itemsLayoutInv.startAnimation(isLeftSide() ? enterLeftAnim : enterAnim);
				// Index 0 puts this panel before the icon, so in the lower half it opens above it.
				root.addView(itemsLayoutInv,0, itemsParams);
			}
		}
	}

	/**
	 * True while either panel is attached to root.
	 */
	public boolean isShowing(){
		return itemsLayout.getParent() != null || itemsLayoutInv.getParent() != null;
	}

	/**
	 * Removes whichever panel is attached, playing the exit animation for the icon's current side.
	 */
	public void hide() {
			if(itemsLayout.getParent() != null) {
				itemsLayout.startAnimation(isLeftSide() ? exitLeftAnim : exitAnim);
				root.removeView(itemsLayout);
			}
			if(itemsLayoutInv.getParent() != null) {
				itemsLayoutInv.startAnimation(isLeftSide() ? exitLeftAnim : exitAnim);
				root.removeView(itemsLayoutInv);
			}
	}

	/**
	 * Two separate synchronous commits, under the same keys that loadPosition reads.
	 */
	private void savePosition() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt("floatWindowPositionX", windowParams.x).commit();
		pref.edit().putInt("floatWindowPositionY", windowParams.y).commit();
	}

	private void loadPosition() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		windowParams.x = pref.getInt("floatWindowPositionX", 0);
		windowParams.y = pref.getInt("floatWindowPositionY", 0);
	}

	/**
	 * Requires the use_floating_window preference and either a license or
	 * Utils.test24HorasInstall. Returns true only on the call that actually adds root; while
	 * attached is set, later calls return false.
	 */
	public boolean attachToWindow() {
		if (Preferences.use_floating_window(context) &&
				(LicenseManager2.isLicensed(context) || Utils.test24HorasInstall(context))) {
			if (!attached) {
				attached = true;
				// Rereads the screen size and re-snaps the icon to its current side using the new
				// width, with the same formulas as a drag release, then saves and applies the
				// position.
				AppController.configChangeListener = new DialogActionListener() {
					@Override
					public void onAction() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
							windowManager.getDefaultDisplay().getSize(screenSize);
						} else {
							screenSize.x = windowManager.getDefaultDisplay().getWidth();
							screenSize.y = windowManager.getDefaultDisplay().getHeight();
						}

						if (windowParams.x < 0) {
							windowParams.x = (screenSize.x / 2) * -1;
						} else {
							windowParams.x = (screenSize.x / 2) - (icon.getWidth() / 2);
						}
						savePosition();
						windowManager.updateViewLayout(root, windowParams);
					}
				};
				windowManager.addView(root, windowParams);
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides root, clears the shared listener and removes the window; any exception from
	 * removeView, for example when root was never added, is ignored.
	 */
	public void detachFromWindow() {
		if (windowManager != null && root !=null) {
			root.setVisibility(View.GONE);
			try {
				AppController.configChangeListener = null;
				windowManager.removeView(root);
			}
			catch (Exception e){
				
			}
		}
	}
}
