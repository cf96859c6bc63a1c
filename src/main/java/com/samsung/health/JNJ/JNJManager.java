/*
 * Runs a session with a USB glucose meter as a chain of commands. Each command sends one request
 * through the shared CommunicationManager, and when its reply arrives it calls commandFinished,
 * which picks and starts the next command. A session runs OnCommand, then meter info, serial
 * number, date format, record count and unit, then one read per stored record, and ends with
 * OnCommand again. The commands push parsed values in through the setters, and makeEventReport
 * turns them into agent-info and measurement reports for HealthService. idleStateFlag tells
 * commandFinished whether an OnCommand reply opens a session or closes one.
 */
package com.samsung.health.JNJ;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.format.Time;
import android.util.Log;

import com.samsung.health.AgentInfo;
import com.samsung.health.ContinuaDefines;
import com.samsung.health.HealthService;
import com.samsung.health.MeasurementData;

/**
 * Each command built in initJNJObject is given this object and reports back through
 * commandFinished.
 */
public final class JNJManager implements CommandListener {

	private static final String LOG_TAG = "JNJ";

	/**
	 * Session phases: OFF after disConnected, START from usbConnected until the first OnCommand
	 * reply, and WAITING once a session has finished or been reset.
	 */
	public static final int OFF_STATE = -1;
	public static final int START_STATE = 0;
	public static final int WAITING_STATE = 1;

	private static final int SYSTEM_INFORMATION = 0;
	private static final int MEASUREMENT_DATA = 1;

	public CommunicationManager commManager;

	public AgentInfo agentInfoObj;

	public MeasurementData measureDataObj;

	/**
	 * Each of these is built once per manager in initJNJObject, and all of them share this manager
	 * and commManager.
	 */
	public JNJCommand offCommand;
	public JNJCommand onCommand;
	public JNJCommand readMeterInfoCommand;
	public JNJCommand readSerialNumberCommand;
	public JNJCommand readDateFormatCommand;
	public JNJCommand readTotalNumberCommand;
	public JNJCommand readRecordCommand;
	public JNJCommand disconnectCommand;
	public JNJCommand readUnitCommand;
	public JNJCommand readRTCCommand;
	public JNJCommand writeRTCCommand;
	public JNJCommand deleteAllCommand;

	/**
	 * offCommand is still null when this initializer runs, so jnjCommand holds null until the
	 * constructor assigns onCommand; afterwards it names the command in flight, which
	 * commandFinished replaces.
	 */
	public JNJCommand jnjCommand = offCommand;

	/**
	 * Static, so every JNJManager shares it; OnCommand also reads it for logging.
	 */
	public static int idleStateFlag = OFF_STATE;

	private String mSWVersion = "";
	private String mSerialNum = "";
	private String mDateFormat = "";
	/**
	 * mTotalCnt stays empty until a count reply with a matching header arrives, and
	 * makeEventReport skips measurements while it is empty or zero.
	 */
	private String mTotalCnt = "";

	/**
	 * Overwritten by each record read and sent as one measurement by makeEventReport before the
	 * next read.
	 */
	private Time mDate = null;
	private float mValue = 0;
	private int mUnit = 0;
	/**
	 * Index of the next record to request; it is static, like mUid, so all instances share it.
	 */
	private static int dataCnt = 0;
	private static String mUid = "";

	/**
	 * Builds the commands, stores the uid and resets to WAITING_STATE; nothing is sent to the
	 * meter until usbConnected runs.
	 */
	public JNJManager(String uid, UsbManager usbManager, UsbDevice J_J_Device) {
		log("[START] JNJManager() uid: " + uid);
		initJNJObject(usbManager, J_J_Device);
		mUid = uid;
		jnjCommand = onCommand;
		initialize();

	}

	private void initJNJObject(UsbManager usbManager, UsbDevice J_J_Device) {

		commManager = CommunicationManager.getInstance();
		commManager.startCommnunicationManager(this, usbManager, J_J_Device);

		offCommand = new OffCommand(this, commManager);
		onCommand = new OnCommand(this, commManager);
		readMeterInfoCommand = new ReadMeterInfoCommand(this, commManager);
		readSerialNumberCommand = new ReadSerialNumber(this, commManager);
		readDateFormatCommand = new ReadDateFormatCommand(this, commManager);
		readTotalNumberCommand = new ReadTotalNumberCommand(this, commManager);
		readRecordCommand = new ReadRecordCommand(this, commManager);

		readUnitCommand = new ReadUnitCommand(this, commManager);

		readRTCCommand = new ReadRTCCommand(this, commManager);
		writeRTCCommand = new WriteRTCCommand(this, commManager);

		deleteAllCommand = new DeleteAllRecords(this, commManager);

		disconnectCommand = new DisconnectCommand(this, commManager);
	}

	/**
	 * START_STATE makes the OnCommand reply begin the read sequence instead of resetting.
	 */
	public void usbConnected() {// 처음 연결되었을 때
		idleStateFlag = START_STATE;
		jnjCommand = onCommand;
		jnjCommand.doAction();
		HealthService.addUidVector(mUid, ContinuaDefines.USB);
	}

	/**
	 * offCommand's doAction is empty, so this step only marks OFF_STATE and unregisters the uid.
	 */
	public void disConnected() {

		log("disConnected()");
		idleStateFlag = OFF_STATE;
		jnjCommand = offCommand;
		jnjCommand.doAction();
		HealthService.deleteUidVector(mUid, ContinuaDefines.USB);
	}

	@Override
	public void commandFinished(JNJCommand cmd) {

		log("commandFinished() [START] cmd : " + cmd);

		if (cmd instanceof OnCommand) {// 1. onCommand가 끝나면

			// In START_STATE the OnCommand reply opens the transfer; in WAITING_STATE it closes
			// one, wiping session values for the next.
			if (idleStateFlag == START_STATE) {// 2.처음부터 들어오는경우.

				HealthService.onStartDataTransfer(mUid, ContinuaDefines.USB);

				jnjCommand = readMeterInfoCommand;
				jnjCommand.doAction();// 3.
			} else if (idleStateFlag == WAITING_STATE) {// 4. 전송이 끝난 상태라 값 초기화.
				initialize();
			}
		} else if (cmd instanceof ReadMeterInfoCommand) {// 5. Meter정보가 끝나지면
			jnjCommand = readSerialNumberCommand;
			jnjCommand.doAction();// 6. 시리얼 번호 받음.
		} else if (cmd instanceof ReadSerialNumber) {// 7. 시리얼 번호 받었으면

			// Agent info is reported once per session, after the serial reply and before any
			// record.
			makeEventReport(SYSTEM_INFORMATION);// 8. event전송.
			jnjCommand = readDateFormatCommand;
			jnjCommand.doAction();// 9. Date 형식 받기.
		} else if (cmd instanceof ReadDateFormatCommand) {// 10. Date 형식 다 받었으면

			jnjCommand = readTotalNumberCommand;
			jnjCommand.doAction();// 11. 총갯수 획득.
		} else if (cmd instanceof ReadTotalNumberCommand) {// 12. Total 갯수
															// 받었으면

			jnjCommand = readUnitCommand;
			((ReadRecordCommand) readRecordCommand).setDataCount(dataCnt);
			// The record index is primed here, at zero after initialize, before the unit read,
			// because ReadRecordCommand keeps its own copy.
			jnjCommand.doAction();

		} else if (cmd instanceof ReadUnitCommand) {
			// When records exist, the unit reply leads into the first record read at the index set
			// above.
			jnjCommand = readRecordCommand;
			// A meter holding no records ends the session here, as after its last record.
			if ("0".equals(mTotalCnt)) {
				jnjCommand = onCommand;
				idleStateFlag = WAITING_STATE;
				HealthService.onFinishDataTransfer(mUid, ContinuaDefines.USB);
			}
			jnjCommand.doAction();// 13. total갯수 만큼 개별 데이터 수신.
		} else if (cmd instanceof ReadRecordCommand) {// 14. 데이터 받었으면

			log("commandFinished() [ReadRecordCommand] mTotalCnt : " + mTotalCnt
					+ " dataCnt:" + dataCnt);
			makeEventReport(MEASUREMENT_DATA);// 13. 데이터 보냄.

			// Example: with mTotalCnt "3", records 0, 1 and 2 are requested; after the third reply
			// dataCnt reaches 3, so onCommand closes the session.
			dataCnt++;
			if (dataCnt < Integer.parseInt(mTotalCnt)) {// 13. 가지고있는 Total
														// 갯수가 남았다.
				((ReadRecordCommand) readRecordCommand).setDataCount(dataCnt);
				jnjCommand = readRecordCommand;// 14. 아직 끝나지 않으면.
			} else if (dataCnt == Integer.parseInt(mTotalCnt)) {// 15. 끝나면.
				jnjCommand = onCommand;// 16. 연결 해제.
				idleStateFlag = WAITING_STATE;
				// 17. 기기 빼는걸 기다림.
				HealthService.onFinishDataTransfer(mUid, ContinuaDefines.USB);
			}
			jnjCommand.doAction();// 14. Total갯수 만큼 반복.
		} else if (cmd instanceof ReadRTCCommand) {
			// The clock and delete commands also return to onCommand, whose reply then follows the
			// idleStateFlag branches above.
			jnjCommand = onCommand;// 16. 연결 해제.
			jnjCommand.doAction();

		} else if (cmd instanceof WriteRTCCommand) {
			jnjCommand = onCommand;// 16. 연결 해제.
			jnjCommand.doAction();
		} else if (cmd instanceof DeleteAllRecords) {
			jnjCommand = onCommand;// 16. 연결 해제.
			jnjCommand.doAction();
		} else if (cmd instanceof DisconnectCommand) {
			jnjCommand = disconnectCommand;
			jnjCommand.doAction();

		} else if (cmd instanceof OffCommand) {
			jnjCommand = offCommand;
			jnjCommand.doAction();
		}
		log("commandFinished() [END] jnjCommand : " + jnjCommand);
	}

	public void setSoftwareVersion(String ver) {
		mSWVersion = ver;
	}

	public void setSericalNumber(String serial) {
		mSerialNum = serial;
	}

	public void setTotalCount(int cnt) {
		mTotalCnt = Integer.toString(cnt);
	}

	/**
	 * Expects six colon-separated integers, year:month:day:hour:minute:second, as
	 * ReadRecordCommand produces them; fewer fields throw ArrayIndexOutOfBoundsException and a
	 * non-number throws NumberFormatException.
	 */
	public void setDate(String date) {
		log("setDate() date: " + date);
		// initialize nulls mDate, so it is created once per session and reused for each later
		// record.
		if (mDate == null)
			mDate = new Time();

		String[] dateArray = date.split(":");
		log("setDate() dateArray length: " + dateArray.length);
		mDate.year = Integer.parseInt(dateArray[0]);
		mDate.month = Integer.parseInt(dateArray[1]);
		mDate.monthDay = Integer.parseInt(dateArray[2]);
		mDate.hour = Integer.parseInt(dateArray[3]);
		mDate.minute = Integer.parseInt(dateArray[4]);
		mDate.second = Integer.parseInt(dateArray[5]);
	}

	public void setValue(Float data) {
		mValue = data;
	}

	public void setUnit(int unit) {
		mUnit = unit;
	}

	/**
	 * A null format is logged but still stored; ReadDateFormatCommand passes null when the header
	 * or the code byte does not match.
	 */
	public void setDateFormat(String format) {
		if (format == null)
			Log.e(LOG_TAG, "Date format is null");
		mDateFormat = format;
	}

	public String getDateFormat() {
		if (mDateFormat == null)
			Log.e(LOG_TAG, "getDateFormat() Date format is null");
		return mDateFormat;
	}

	public void sendEventReport() {
	}

	/**
	 * SYSTEM_INFORMATION sends the agent info with mSWVersion under the glucose profile;
	 * MEASUREMENT_DATA sends mValue, mUnit and mDate as one capillary whole-blood reading.
	 */
	private void makeEventReport(int reportType) {

		if (reportType == SYSTEM_INFORMATION) {// 시스템 정보 보냄.
			int[] deviceType = { ContinuaDefines.PROFILE_GLUCOSE };
			agentInfoObj = new AgentInfo(mUid);
			agentInfoObj.setAgentInfoField(
					"Johnson&Johnson company", "OneTouch Ultra Mini", mSWVersion, deviceType);
			HealthService.onAgentInfoReceived(mUid, agentInfoObj, ContinuaDefines.USB);
		} else if (reportType == MEASUREMENT_DATA) {
			// Skipped when no positive count has been stored, for example when the count reply
			// failed its header check.
			if (!mTotalCnt.equals("") && Integer.parseInt(mTotalCnt) > 0) {
			measureDataObj = new MeasurementData(mUid, ContinuaDefines.PROFILE_GLUCOSE);// 측정
																// 데이터
			measureDataObj.setTime(mDate);
			measureDataObj.addDataSet(ContinuaDefines.GLU_CAPILLARY_WHOLEBLOOD, mValue, mUnit);

			HealthService.onMeasuredDataRecieved(mUid, measureDataObj, ContinuaDefines.USB);
			} else {
				log("makeEventReport: MEASUREMENT_DATA will skip. Total num is below zero. mTotalCnt="+mTotalCnt);
			}
		}
	}

	/**
	 * mSerialNum and mUid survive the reset; while idleStateFlag stays WAITING_STATE, each
	 * OnCommand reply resets again until usbConnected sets START_STATE.
	 */
	private void initialize() {
		mSWVersion = "";
		mDateFormat = "";
		mTotalCnt = "";

		mDate = null;
		mValue = 0;
		mUnit = 0;
		dataCnt = 0;
		idleStateFlag = WAITING_STATE;
	}

	/**
	 * Reports the error, then passes onCommand straight to commandFinished without sending
	 * anything; with WAITING_STATE set, that call only runs initialize and discards the session's
	 * values.
	 */
	public void sendErrorReport(int errorCode) {

		HealthService.onHealthServiceError(mUid, errorCode, ContinuaDefines.USB);
		log("sendErrorReport jnjCommand=" + jnjCommand);
		jnjCommand = onCommand;
		log("sendErrorReport jnjCommand1=" + jnjCommand);
		idleStateFlag = WAITING_STATE;
		commandFinished(jnjCommand);
	}

	private void log(String s) {
		Log.i(LOG_TAG, "[JNJManager]" + s);
	}

	public int getCurrentIdleState() {
		return idleStateFlag;
	}

}
