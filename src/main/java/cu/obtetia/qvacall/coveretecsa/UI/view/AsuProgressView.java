package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.AttributeSet;
import android.view.View;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.AsuUpdate;

import java.lang.reflect.Method;

/**
 * Horizontal bar that redraws on every signal-strength update. The filled part's width follows the
 * last nonzero value given to setAsu, and its color shows which band that value falls in.
 */
public class AsuProgressView extends View{

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AsuProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public AsuProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AsuProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AsuProgressView(Context context) {
		super(context);
		init();
	}

	int cellWidth = -1;

	private Paint redPaint,amberPaint,bluePaint,greenPaint,basePaint;

	/**
	 * Runs from every constructor. In the layout editor it returns before creating any Paint or
	 * touching telephony, so the preview needs neither.
	 */
	private void init(){
		if(isInEditMode())
			return;
		basePaint = new Paint();
		basePaint.setColor(getResources().getColor(R.color.md_grey_700));
		redPaint = new Paint();
		redPaint.setColor(getResources().getColor(R.color.md_red_300));
		amberPaint = new Paint();
		amberPaint.setColor(getResources().getColor(R.color.md_amber_300));
		bluePaint = new Paint();
		bluePaint.setColor(getResources().getColor(R.color.md_blue_300));
		greenPaint = new Paint();
		greenPaint.setColor(getResources().getColor(R.color.md_green_300));
		if(telephonyManager == null)
			telephonyManager = (TelephonyManager)
					getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private TelephonyManager telephonyManager;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listening starts each time the view is attached, outside the layout editor, where init
		// looked up no telephony; onDetachedFromWindow stops it.
		if(!isInEditMode())
			telephonyManager.listen(signalListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        /* Stop listen */
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}

	private int asu = 0;
	private int streng;

	/**
	 * Each update reports the cell info first, then updates the readings. CDMA phones feed the bar
	 * their dBm turned into ASU, while GSM phones feed it getGsmSignalStrength.
	 */
	PhoneStateListener signalListener = new PhoneStateListener() {
		/* Gets the signal strength from the provider on each update and passes it to updateSignal()
        * */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			// Report the current cell id and network type
			reportCellInfo();

			/* CDMA phones: the signal value is taken in dBm and turned into ASU (dBm = 2*asu - 113) */
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				String dBm = "cdma dBM=" + signalStrength.getCdmaDbm();
				updateSignal((signalStrength.getCdmaDbm() + 113) / 2);
			}
			/* GSM Phones: Method for GSM Signal ASU */
			else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				// The raw GSM value sent here is replaced by the getDbm result below when
				// reflection succeeds, so OnDBMData can fire twice per update. If reflection
				// throws, the trace is printed and the raw value stays.
				setStreng(signalStrength.getGsmSignalStrength());
				try {
					// ASU level and dBm are read through reflection
					Class<?> classZ = Class.forName(SignalStrength.class.getName());
					Method method = classZ.getDeclaredMethod("getAsuLevel");
					Method method2 = classZ.getDeclaredMethod("getDbm");
					Integer asuLevel = (Integer)method.invoke(signalStrength);
					setAsu(asuLevel == 99 ? 0 : asuLevel);
					setStreng((Integer)method2.invoke(signalStrength));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This call replaces the ASU level just set through reflection, so the bar shows
				// getGsmSignalStrength. A 99 (unknown) from either is passed as 0, which setAsu
				// ignores, so the last known level stays.
				updateSignal(signalStrength.getGsmSignalStrength() == 99 ? 0 : signalStrength.getGsmSignalStrength());
			}
		}
	};

	/**
	 * A SecurityException leads to NeedPerm. Any other exception is swallowed and sends no
	 * callback, not even OKPerm. The cell id is sent as a decimal string.
	 */
	public void reportCellInfo(){
		try {
			final GsmCellLocation location;
			CellLocation cLoc = telephonyManager.getCellLocation();
			if (cLoc instanceof GsmCellLocation) {

				location = (GsmCellLocation) cLoc;

				if (listener!=null)
					listener.OnCelda(""+location.getCid());

			} else {
				if(cLoc instanceof CdmaCellLocation){
					if (listener!=null)
						listener.OnCelda("" + ((CdmaCellLocation) cLoc).getBaseStationId());
				}
			}
			if (listener!=null)
				listener.OnOperator(networkTypeName(telephonyManager.getNetworkType()));
			if (listener!=null)
				listener.OKPerm();
		}
		catch (SecurityException s){
			if (listener!=null)
				listener.NeedPerm();
		}
		catch (Exception e){
		}
	}

	/**
	 * setAsu ignores zero, but the view is repainted either way.
	 */
	private void updateSignal(int signal) {
		setAsu(signal);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isInEditMode()){
			return;
		}
		// The cell width is computed once, from the width at the first draw, as 31 equal cells.
		// For example, 620 px gives 20 px per unit, so a value of 14 fills 280 px. A view narrower
		// than 31 px gets a cell width of 0 and never shows a fill.
		if(cellWidth == -1){
			cellWidth = getWidth()/31;
		}

		if(isInEditMode()) {
			return;
		}

		int width = getAsu() * cellWidth;
		Paint backgroundPaint = redPaint;
		// Below 7 the fill is red, 7 to 13 amber, 14 to 21 blue, and 22 or more green.
		if (getAsu()>=7 && getAsu()<14)
			backgroundPaint = amberPaint;
		else if (getAsu()>=14 && getAsu()<22)
			backgroundPaint = bluePaint;
		else if (getAsu()>=22){
			backgroundPaint = greenPaint;
		}
		Paint foregroundPaint = basePaint;
		canvas.drawRect(0,0,width,getHeight(),backgroundPaint);
		// The rest of the bar, from the fill's right edge to the full width, is drawn in the grey
		// base color.
		canvas.drawRect(width,0,getWidth(),getHeight(),foregroundPaint);
	}

	public int getAsu() {
		return asu;
	}

	/**
	 * A zero reading keeps the previous value and sends no OnASUData.
	 */
	public void setAsu(int asu) {
		if(asu == 0)
			return;
		this.asu = asu;
		if (listener!=null)
			listener.OnASUData(asu);
	}

	public int getStreng() {
		return streng;
	}

	/**
	 * Unlike setAsu, this one always stores and notifies, zero included.
	 */
	public void setStreng(int streng) {
		this.streng = streng;
		if (listener!=null)
			listener.OnDBMData(streng);
	}

	public AsuUpdate getListener() {
		return listener;
	}

	public void setListener(AsuUpdate listener) {
		this.listener = listener;
	}

	private AsuUpdate listener;

	/**
	 * Any network type not listed here, HSUPA and HSPA included, returns "-".
	 */
	public String networkTypeName(int netType)
	{
		switch(netType)
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "GPRS";
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "EDGE";
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return "UMTS";
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return "HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "HSPA+";
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "CDMA";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "LTE";
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "GSM";
			default:
				return "-";
		}
	}

}
