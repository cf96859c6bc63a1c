/*
 * Holds what a health sensor agent reports about itself: a uid, the device types it supports, its
 * manufacturer, model number and software version. It can also carry that data between Android
 * processes as a Parcelable. Fields are filled by the five-argument constructor, by the
 * four-argument setter, by parsing a '|'-delimited text record through the protected setter, or
 * from a Parcel through CREATOR. writeToParcel and readFromParcel must keep the same order: uid,
 * count, array length, array, manufacturer, model, software version.
 */
package com.samsung.health;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class AgentInfo implements Parcelable {

    private static final String TAG = "HealthService";
    /**
     * Index, in the '|'-split record, of the device-type field: a count followed by that many
     * ':'-separated type values.
     */
    private static final int DEVICE_TYPE = 3;
    /**
     * Index of the information-list field; parseAgentInfo reads codes at positions 1 and 3 and
     * their values at positions 2 and 4.
     */
    private static final int AGENT_INFO_DATA = 4;
    private static final int MANUFACTURER = 80;
    private static final int MODEL_NUMBER = 81;

    /**
     * Number of valid entries in mDeviceTypes; when it is zero or less the array still has one
     * slot, so array length and count can differ.
     */
    private int mTotalSupportedDeviceType;
    private int[] mDeviceTypes;
    private String mManufacture;
    private String mModelNumber;
    private String mSoftwareVer;
    private String mUid;


    /**
     * Only the uid is set; mDeviceTypes stays null and the strings stay null until a setter runs.
     */
    public AgentInfo(String uid) {
        this.mUid = uid;
    }

    /**
     * @param uid String
     * @param manufacturerName String
     * @param modelNumber String
     * @param softwareVer String
     * @param deviceTypes int[]
     */
    public AgentInfo(String uid, String manufacturerName, String modelNumber, String softwareVer,
            int[] deviceTypes) {
        mUid = uid;
        // A null deviceTypes throws NullPointerException here, before any field but mUid changes.
        mTotalSupportedDeviceType = deviceTypes.length;
        if (mTotalSupportedDeviceType > 0) {
            mDeviceTypes = new int[mTotalSupportedDeviceType];
        } else {
            // Empty input still gets a one-slot array, left at 0; arraycopy then copies nothing.
            // The array is a fresh copy, so later changes to the caller's array are not seen here.
            mDeviceTypes = new int[1];
        }
        System.arraycopy(deviceTypes, 0, mDeviceTypes, 0, mTotalSupportedDeviceType);
        mManufacture = manufacturerName;
        mModelNumber = modelNumber;
        mSoftwareVer = softwareVer;

        Log.d(TAG, "[AgentInfo] created. mManufacture:" + mManufacture + " mModelNumber:"
                + mModelNumber + " mSoftwareVer:" + mSoftwareVer);
    }

    /**
     * Malformed text throws ArrayIndexOutOfBoundsException or NumberFormatException and can leave
     * fields half updated; mSoftwareVer is never touched by parsing.
     */
    protected void setAgentInfoField(String agentInfo) {
        parseAgentInfo(agentInfo);
    }

    /**
     * @param manufacturerName String
     * @param modelNumber String
     * @param softwareVer String
     * @param deviceTypes int[]
     */
    public void setAgentInfoField(String manufacturerName, String modelNumber, String softwareVer,
            int[] deviceTypes) {
        mTotalSupportedDeviceType = deviceTypes.length;

        if (mTotalSupportedDeviceType > 0) {
            mDeviceTypes = new int[mTotalSupportedDeviceType];
        } else {
            mDeviceTypes = new int[1];
        }
        System.arraycopy(deviceTypes, 0, mDeviceTypes, 0, mTotalSupportedDeviceType);
        mManufacture = manufacturerName;
        mModelNumber = modelNumber;
        mSoftwareVer = softwareVer;
        Log.d(TAG, "[AgentInfo] setAgentInfoField. mManufacture:" + mManufacture
                + " mModelNumber:" + mModelNumber + " mSoftwareVer:" + mSoftwareVer);
    }

    /**
     * Example record "a|b|c|2:4100:4103|x:80:Maker:81:M100": field 3 gives count 2 and types 4100,
     * 4103. Field 4 gives code 80, so the manufacturer is "Maker", and code 81, so the model is
     * "M100". A ':' inside a value shifts every later position.
     */
    private void parseAgentInfo(String agentInfo) {
        String [] dataArray = agentInfo.split("\\|");

        // Parse Device Type
        String [] supportedDevice = dataArray[DEVICE_TYPE].split(":");
        // The min caps the declared count at the entries actually present, so "3:4100" yields 1
        // instead of reading past the end. A negative count takes the one-slot branch and the loop
        // is skipped.
        mTotalSupportedDeviceType = Math.min(Integer.parseInt(supportedDevice[0]),
                supportedDevice.length - 1);
        if (mTotalSupportedDeviceType > 0) {
            mDeviceTypes = new int[mTotalSupportedDeviceType];
        } else {
            mDeviceTypes = new int[1];
        }
        for (int i = 0; i < mTotalSupportedDeviceType; i++) {
            mDeviceTypes[i] = Integer.parseInt(supportedDevice[i + 1]);
        }

        // Parse Agent Information Data List
        String [] sysInfo = dataArray[AGENT_INFO_DATA].split(":");

        // Parse Manufacturer and Model
        if (Integer.parseInt(sysInfo[1]) == MANUFACTURER) {
            mManufacture = sysInfo[2];
        } else {
            mManufacture = null;
        }

        if (Integer.parseInt(sysInfo[3]) == MODEL_NUMBER) {
            mModelNumber = sysInfo[4];
        } else {
            mModelNumber = null;
        }

        Log.d(TAG, "[AgentInformation][parseAgentInfo()] mManufacture:" + mManufacture
                + " mModelNumber:" + mModelNumber);
    }

    /**
     * @return The device types supported in this AgentInfo, as defined in ContinuaDefines.
     */
    public int[] getDeviceTypes() {
        // Returns the array held by this object, not a copy, and it may hold one unused slot; use
        // the length, not a stored count.
        return this.mDeviceTypes;
    }

    /**
     * @return The manufacture of this AgentInfo.
     */
    public String getManufactureName() {
        return mManufacture;
    }

    /**
     * @return The model name of this AgentInfo.
     */
    public String getModelNumber() {
        return mModelNumber;
    }

    /**
     * @return The software version of this AgentInfo.
     */
    public String getSoftwareVersion() {
        return mSoftwareVer;
    }

    /**
     * @return The Unique Identifier of this AgentInfo.
     */
    public String getUid() {
        return mUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mUid);
        dest.writeInt(mTotalSupportedDeviceType);
        // A null or empty array writes length 0 and no array data; the reader then leaves
        // mDeviceTypes null.
        if (mDeviceTypes == null || mDeviceTypes.length <= 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mDeviceTypes.length);
            dest.writeIntArray(mDeviceTypes);
        }
        dest.writeString(mManufacture);
        dest.writeString(mModelNumber);
        dest.writeString(mSoftwareVer);
    }

    private void readFromParcel(Parcel in) {
        mUid = in.readString();
        mTotalSupportedDeviceType = in.readInt();
        // The array is sized from the written length so readIntArray finds a matching size.
        int tempSize = in.readInt();
        if (tempSize > 0) {
            mDeviceTypes = new int[tempSize];
            in.readIntArray(mDeviceTypes);
        }
        mManufacture = in.readString();
        mModelNumber = in.readString();
        mSoftwareVer = in.readString();
    }

    /**
     * @param in Parcel
     */
    public AgentInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android uses this Creator to rebuild instances from a Parcel.
     */
    public static final Creator<AgentInfo> CREATOR = new Creator<AgentInfo>() {
        @Override
        public AgentInfo createFromParcel(Parcel in) {
            return new AgentInfo(in);
        }

        @Override
        public AgentInfo[] newArray(int size) {
            return new AgentInfo[size];
        }
    };
}
