/*
 * Holds one measurement report: a uid, a device type, a time stamp with its type, and an array of
 * DataSet entries, each a type code, a float value, a unit label and a special-value class worked
 * out from type and value. Entries come from addDataSet one at a time, from setMeasuredDataField
 * parsing a '|'-separated record, or from setMeasuredDataField2 parsing a ','-separated list whose
 * first field may be a time stamp. Both parsers set mTotalDataSet and then call setDateField,
 * which fills the time stamp and sets dataNum (and dataStartPosition, used by the '|' form) before
 * the entry loop runs. writeToParcel and the Parcel constructor carry this state across Binder in
 * one fixed field order.
 */
package com.samsung.health;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class MeasurementData implements Parcelable {

    private static final String TAG = "HealthService";

    /**
     * Field indexes in the '|'-separated record read by parsingMeasureData; fields 0 to 2 are not
     * read. TIME holds either the time stamp or, when there is none, the first entry, and DATA is
     * where entries start after a time stamp.
     */
    protected static final int DEVICE_TYPE = 3;
    protected static final int TOTAL_NUM_OF_DATA = 4;
    protected static final int TIME = 5;
    protected static final int DATA = 6;
    /**
     * Both are set by setDateField and mean something only after it runs: dataNum is how many
     * 'type:value:unit' entries follow, and dataStartPosition is the '|' index of the first one.
     */
    private int dataStartPosition = 0;
    private int dataNum;


    /**
     * One reading. Each set overload stores the type and value, fixes the unit label in its own
     * way and then recomputes mSpecialTypeValue from the new type and value.
     */
    public class DataSet {
        private int mType = 0;
        private float mValue = 0.0f;
        private String mUnit = "";
        private int mSpecialTypeValue = 0;

        public int getType() {
            log("[DataSet- getValue()] mType:"+mType);
            return mType;
        }

        public float getValue() {
            log("[DataSet- getValue()] mValue:"+mValue);
            return mValue;
        }

        public String getUnit() {
            log("[DataSet- getUnit()] mUnit:"+mUnit);
            return mUnit;
        }

        public int getSpecialTypeValue() {
            log("[DataSet- getSpecialTypeValue()] mSpecialTypeValue:"+mSpecialTypeValue);
            return mSpecialTypeValue;
        }

        /**
         * Used by readFromParcel, where the unit already arrives as a label, so no code lookup is
         * done.
         */
        void set(int type, float value, String unit) {
            mType = type;
            mValue = value;
            mUnit = unit;
            mSpecialTypeValue = checkSpecialType(mType, mValue);
        }

        /**
         * Used by addDataSet; the unit code is turned into its label, and the code itself is not
         * kept.
         */
        void set(int type, float value, int unit) {
            mType = type;
            mValue = value;
            mUnit = getUnit(unit);
            mSpecialTypeValue = checkSpecialType(mType, mValue);
        }

        /**
         * Used by both parsers; parseInt and parseFloat throw NumberFormatException on text that
         * is not a number, and the exception propagates out of the parser.
         */
        private void set(String type, String value, String unit) {
            mType = Integer.parseInt(type);
            mValue = Float.parseFloat(value);
            int unitDef = Integer.parseInt(unit);
            mUnit = getUnit(unitDef);
            mSpecialTypeValue = checkSpecialType(mType, mValue);
        }

        private int checkSpecialType(int type, float value) {
            // The value is cut toward zero and its sign dropped before matching, so -2050.0 and
            // 2050.9 both become 2050 (negative infinity in the general set); a value that matches
            // no code stays SPECIAL_VALUE_TYPE_NONE.
            int tmpValue = (int)value, result = ContinuaDefines.SPECIAL_VALUE_TYPE_NONE;

            if (tmpValue < 0) {
                tmpValue = tmpValue*(-1);
            }

            log("[DataSet- checkSpecialType] type:" + type + " value:" + value);
            log("[DataSet- checkSpecialType] tmpValue:" + tmpValue
                    + " SPECIAL_VALUE_WEIGHT_NRES=" + HealthServiceConstants.SPECIAL_VALUE_WEIGHT_NRES);

            switch(type)
            {
                // this type uses the weight special codes
                case ContinuaDefines.MASS_BODY_ACTUAL:
                    switch(tmpValue)
                    {
                        case HealthServiceConstants.SPECIAL_VALUE_WEIGHT_NAN:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_NAN;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_WEIGHT_NRES:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_NRES;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_WEIGHT_INFINITY:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_INFINITY;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_WEIGHT_NEGATIVE_INFINITY:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_NEGATIVE_INFINITY;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_WEIGHT_RESERVED:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_RESERVED;
                            break;
                    }
                    break;
                default:
                    switch(tmpValue)
                    {
                        case HealthServiceConstants.SPECIAL_VALUE_NAN:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_NAN;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_NRES:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_NRES;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_INFINITY:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_INFINITY;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_NEGATIVE_INFINITY:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_NEGATIVE_INFINITY;
                            break;
                        case HealthServiceConstants.SPECIAL_VALUE_RESERVED:
                            result = ContinuaDefines.SPECIAL_VALUE_TYPE_RESERVED;
                            break;
                    }

                    break;
            }

            log("[DataSet- checkSpecialType] result:" + result);

            return result;
        }

        /**
         * Maps a unit code to a short label. UNKNOWN_UNIT, DIM_DIMLESS and any code not listed all
         * give "-", so the label alone cannot tell them apart.
         */
        private String getUnit(int unit) {
            String returnStr;
            switch (unit) {
                case HealthServiceConstants.DIM_X_M:
                    returnStr = "m";
                    break;
                case HealthServiceConstants.DIM_CENTI_M:
                    returnStr = "cm";
                    break;
                case HealthServiceConstants.DIM_X_FOOT:
                    returnStr = "ft";
                    break;
                case HealthServiceConstants.DIM_INCH:
                    returnStr = "in";
                    break;
                case HealthServiceConstants.DIM_X_M_PER_MIN:
                    returnStr = "m/min";
                    break;
                case HealthServiceConstants.DIM_X_STEP:
                    returnStr = "steps";
                    break;
                case HealthServiceConstants.DIM_X_STEP_PER_MIN:
                    returnStr = "step/min";
                    break;
                case HealthServiceConstants.DIM_X_FOOT_PER_MIN:
                    returnStr = "ft/min";
                    break;
                case HealthServiceConstants.DIM_X_INCH_PER_MIN:
                    returnStr = "inch/min";
                    break;
                case HealthServiceConstants.DIM_KG_PER_M_SQ:
                    returnStr = "kg/m2";
                    break;
                case HealthServiceConstants.DIM_MIN:
                    returnStr = "min";
                    break;
                case HealthServiceConstants.DIM_HR:
                    returnStr = "h";
                    break;
                case HealthServiceConstants.DIM_DAY:
                    returnStr = "d";
                    break;
                case HealthServiceConstants.DIM_YR:
                    returnStr = "y";
                    break;
                case HealthServiceConstants.UNKNOWN_UNIT:
                case HealthServiceConstants.DIM_DIMLESS:
                    returnStr = "-";
                    break;
                case HealthServiceConstants.DIM_MILLI_L:
                    returnStr = "mL";
                    break;
                case HealthServiceConstants.DIM_MILLI_G:
                    returnStr = "mg";
                    break;
                case HealthServiceConstants.DIM_KILO_G:
                    returnStr = "kg";
                    break;
                case HealthServiceConstants.DIM_LB:
                    returnStr = "lb";
                    break;
                case HealthServiceConstants.DIM_X_G:
                    returnStr = "g";
                    break;
                case HealthServiceConstants.DIM_PERCENT:
                    returnStr = "%";
                    break;
                case HealthServiceConstants.DIM_MILLI_G_PER_DL:
                    returnStr = "mg/dL";
                    break;
                case HealthServiceConstants.DIM_MILLI_MOLE_PER_L:
                    returnStr = "mmol/L";
                    break;
                case HealthServiceConstants.DIM_BEAT_PER_MIN:
                    returnStr = "bpm";
                    break;
                case HealthServiceConstants.DIM_RESP_PER_MIN:
                    returnStr = "resp/min";
                    break;
                case HealthServiceConstants.DIM_MMHG:
                    returnStr = "mmHg";
                    break;
                case HealthServiceConstants.DIM_KILO_PASCAL:
                    returnStr = "kPa";
                    break;
                case HealthServiceConstants.DIM_FAHR:
                    returnStr = "oF";
                    break;
                case HealthServiceConstants.DIM_ANG_DEG:
                    returnStr = "degree";
                    break;
                case HealthServiceConstants.DIM_DEGC:
                    returnStr = "oC";
                    break;
                case HealthServiceConstants.DIM_RPM:
                    returnStr = "rpm";
                    break;
                case HealthServiceConstants.DIM_X_CAL:
                    returnStr = "calories ";
                    break;
                case HealthServiceConstants.DIM_X_JOULES:
                    returnStr = "J";
                    break;
                case HealthServiceConstants.DIM_X_WATT:
                    returnStr = "W";
                    break;
                default:
                    returnStr = "-";
                    break;
            }
            return returnStr;
        }
    }

    private int mDeviceType;
    /**
     * Stays 0 unless the four-argument constructor, setDateField with a time stamp, or
     * readFromParcel sets it.
     */
    private int mTimeStampType;
    /**
     * Created along with the object, so setTime and setDateField can write into it; the
     * four-argument constructor replaces it with the caller's object.
     */
    private Time mTimeStamp = new Time();
    /**
     * Count taken from the record (or the number of ',' fields), kept as given and parcelled apart
     * from the entry count; with a time stamp it is one more than the number of entries.
     */
    private int mTotalDataSet;
    private DataSet[] mDataSet = null;
    private String[] mMeasureDataArray = null;
    private String mUid;

    public static final Parcelable.Creator<MeasurementData> CREATOR = new Parcelable.Creator<MeasurementData>() {
        public MeasurementData createFromParcel(Parcel in) {
            return new MeasurementData(in);
        }

        public MeasurementData[] newArray(int size) {
            return new MeasurementData[size];
        }
    };

    public MeasurementData(Parcel in) {
        readFromParcel(in);
    }

    public MeasurementData(String uid) {
        mUid = uid;
        log("MeasurementData constructor, uid = " + uid);
    }

    public MeasurementData(String uid, int deviceType) {
        mUid = uid;
        mDeviceType = deviceType;
        log("MeasurementData constructor, uid = " + uid+", deviceType:"+deviceType);
    }

    /**
     * Keeps the caller's Time object itself, so later changes to it show up here; setTime copies
     * the fields into the existing object instead.
     */
    public MeasurementData(String uid, int deviceType, int timeType, Time time) {
        mUid = uid;
        mDeviceType = deviceType;
        mTimeStampType = timeType;
        mTimeStamp = time;
        log("MeasurementData constructor, uid = " + uid);
    }

    /**
     * Copies the current entries into a list, appends the new one and rebuilds the array, so each
     * call costs time in proportion to the entries already held; mTotalDataSet is not changed.
     */
    public void addDataSet(int type, float value, int unit){
        DataSet ds = new DataSet();
        ds.set(type, value, unit);

        ArrayList<DataSet> list = new ArrayList<DataSet>();
        if(mDataSet != null) {
            list.addAll(Arrays.asList(mDataSet));
        }
        list.add(ds);
        this.mDataSet = new DataSet[list.size()];
        list.toArray(this.mDataSet);
    }

    public void setTime(Time time) {
        this.mTimeStamp.set(time);
    }

    protected void setMeasuredDataField(String measureData) {
        parsingMeasureData(measureData);
    }

    protected void setMeasuredDataField2(String measureData) {
        parsingMeasureData2(measureData);
    }

    private void parsingMeasureData(String measureData) {
        // '|' is escaped because split takes a regular expression; split also drops trailing empty
        // fields.
        String[] dataArray = measureData.split("\\|");
        // A record needs the fields from 0 to TIME; a shorter one is only logged and leaves every
        // field as it was.
        if (dataArray.length < DATA) {
            Log.e(TAG, "parsingMeasureData, the data string is too short. measureData = "
                    + measureData+" len="+dataArray.length);
        } else {
            mDeviceType = Integer.parseInt(dataArray[DEVICE_TYPE]);
            // mTotalDataSet must be set before setDateField, which derives dataNum from it.
            mTotalDataSet = Integer.parseInt(dataArray[TOTAL_NUM_OF_DATA]);
            setDateField(dataArray[TIME]);
            mDataSet = new DataSet[dataNum];
            // For example, a total of 3 with a time stamp gives dataNum 2 and entries at indexes 6
            // and 7; without one, entries at 5, 6 and 7. The length check only covers index 5, so
            // a total larger than the fields present ends in ArrayIndexOutOfBoundsException.
            for (int i = 0, j = 0; j < dataNum; i++, j++) {
                String value = dataArray[dataStartPosition+j];
                log("parsingMeasureData value:"+value+" j: "+j);
                mDataSet[i] = new DataSet();
                // Each entry needs at least three ':' parts (type, value and unit code); extra
                // parts are ignored, and with fewer the log line below throws
                // ArrayIndexOutOfBoundsException.
                String[] valueArray = value.split(":");
                log("parsingMeasureData valueArray[0]:"+valueArray[0]+" valueArray[1]: "+valueArray[1]+" valueArray[2]: "+valueArray[2]);
                mDataSet[i].set(valueArray[0], valueArray[1], valueArray[2]);
            }
        }
    }

    private void parsingMeasureData2(String measureData) {
        log("parsingMeasureData2 measureData:"+measureData);
        String[] dataArray = measureData.split(",");

        // Every ',' field counts toward the total, time stamp included; an empty string still
        // gives one empty field, on which setDateField throws NumberFormatException.
        mTotalDataSet = dataArray.length;
        log("parsingMeasureData2 mTotalDataSet:"+mTotalDataSet);
        // setDateField sets dataNum: the first field is data too when it carries no time stamp.
        setDateField(dataArray[0]);
        log("parsingMeasureData2 dataNum:"+dataNum);

        mDataSet = new DataSet[dataNum];
        for (int i = 0, j = 0; j < dataNum; i++, j++) {
            // Entries are the last dataNum fields: with three fields and a time stamp first,
            // dataNum is 2 and j reads indexes 1 and 2; with no time stamp, indexes 0 to 2. This
            // form does not use dataStartPosition.
            String value = dataArray[j + mTotalDataSet - dataNum];
            log("parsingMeasureData value:"+value+" j: "+j);
            mDataSet[i] = new DataSet();
            String[] valueArray = value.split(":");
            log("parsingMeasureData valueArray[0]:"+valueArray[0]+" valueArray[1]: "+valueArray[1]+" valueArray[2]: "+valueArray[2]);
            mDataSet[i].set(valueArray[0], valueArray[1], valueArray[2]);
        }
    }

    protected void setDateField(String date){
        // A time field holds the marker followed by year, month, day of month, hour, minute and
        // second in ':' parts 1 to 6. The first part must parse as an integer either way; when it
        // is not the marker, the field is taken as an entry and the time stamp and its type are
        // left unchanged.
        String[] dateArray = date.split(":");
        int isTime = Integer.parseInt(dateArray[0]);
        log("This is time data!! setDateField date:"+date);
        // 2448 marks a field carrying a time stamp
        if(isTime == ContinuaDefines.ATTR_TIME_STAMP_ABS){
            mTimeStampType = Integer.parseInt(dateArray[0]);
            mTimeStamp.year = Integer.parseInt(dateArray[1]);
            mTimeStamp.month = Integer.parseInt(dateArray[2]);
            mTimeStamp.monthDay = Integer.parseInt(dateArray[3]);
            mTimeStamp.hour = Integer.parseInt(dateArray[4]);
            mTimeStamp.minute = Integer.parseInt(dateArray[5]);
            mTimeStamp.second = Integer.parseInt(dateArray[6]);
            // The time field is one of the counted fields, hence the minus one.
            dataNum = mTotalDataSet-1;
            dataStartPosition = DATA;
            log("This is time data!! setDateField datalen:"+dataNum);
        } else {
            dataNum = mTotalDataSet;
            // Entries then start at the field that would otherwise hold the time.
            dataStartPosition = TIME;
            Log.i(TAG, "No time stamp!! setDateField dataNum:"+dataNum);
        }
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getTimeStampType() {
        return mTimeStampType;
    }

    /**
     * Returns the held Time, not a copy, so changing it changes this object.
     */
    public Time getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * May be null when nothing has been added or parsed, or when an empty list came through a
     * parcel.
     */
    public DataSet[] getDataSet() {
        return mDataSet;
    }

    public String getUid() {
        return mUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order: uid, device type, time stamp type, the time from second up to year, the total,
     * the entry count with each entry's type, value and unit label, and then the string array. The
     * special class is not written; set recomputes it on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUid);
        dest.writeInt(mDeviceType);
        dest.writeInt(mTimeStampType);
        dest.writeInt(mTimeStamp.second);
        dest.writeInt(mTimeStamp.minute);
        dest.writeInt(mTimeStamp.hour);
        dest.writeInt(mTimeStamp.monthDay);
        dest.writeInt(mTimeStamp.month);
        dest.writeInt(mTimeStamp.year);
        dest.writeInt(mTotalDataSet);
        // A null array and an empty array both go out as count 0.
        if (mDataSet != null && mDataSet.length > 0) {
            dest.writeInt(mDataSet.length);
            for (int i=0; i<mDataSet.length; i++) {
                dest.writeInt(mDataSet[i].getType());
                dest.writeFloat(mDataSet[i].getValue());
                dest.writeString(mDataSet[i].getUnit());
            }
        } else {
            dest.writeInt(0);
        }
        if (mMeasureDataArray != null && mMeasureDataArray.length > 0) {
            dest.writeInt(mMeasureDataArray.length);
            // writeStringArray records the length as well, so it appears twice; the reader sizes
            // its array from the first count and readStringArray fills it using the second.
            dest.writeStringArray(mMeasureDataArray);
        } else {
            dest.writeInt(0);
        }
    }

    private void readFromParcel(Parcel in) {
        log("readFromParcel");
        mUid = in.readString();
        mDeviceType = in.readInt();
        mTimeStampType = in.readInt();
        if (mTimeStamp == null) {
            mTimeStamp = new Time();
        }
        // Java evaluates arguments left to right, so the six reads take second, minute, hour,
        // monthDay, month and year in the order they were written, matching Time.set's parameter
        // order.
        mTimeStamp.set(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        mTotalDataSet = in.readInt();
        int tempSize = in.readInt();
        // Checked before allocating, so a bad count cannot ask for an array larger than the parcel
        // could hold: with 40 bytes left at most 10 entries are accepted, and 11 throws
        // BadParcelableException. A count of 0 or less passes and allocates nothing, which leaves
        // mDataSet null.
        checkArraySize(in, tempSize);
        if (tempSize > 0) {
            mDataSet = new DataSet[tempSize];
            for (int i=0; i<tempSize; i++) {
                mDataSet[i] = new DataSet();
                mDataSet[i].set(in.readInt(), in.readFloat(), in.readString());
            }
        }
        tempSize = in.readInt();
        checkArraySize(in, tempSize);
        if (tempSize > 0) {
            mMeasureDataArray = new String[tempSize];
            in.readStringArray(mMeasureDataArray);
        }
    }

    private static void checkArraySize(Parcel in, int size) {
        // every element occupies at least four bytes of the remaining parcel data
        if (size > 0 && size > in.dataAvail() / 4) {
            throw new BadParcelableException("Array length " + size
                    + " exceeds remaining parcel data " + in.dataAvail());
        }
    }

    private static void log(String s) {
        Log.d(TAG, s);
    }
}
