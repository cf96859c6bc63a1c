/*
 * Stand-in for the platform's HDP application configuration, which SDK 35 keeps only as an empty
 * shell. It is compiled into the build's copy of the android-all jar (see pom.xml), where
 * Robolectric loads it in place of that shell. BluetoothHealth creates it from what a sink
 * registration gave.
 */
package android.bluetooth;

public final class BluetoothHealthAppConfiguration {
    private final String mName;
    private final int mDataType;
    private final int mRole;
    /** Where the profile reports this configuration's status and channels. */
    final BluetoothHealthCallback mCallback;

    BluetoothHealthAppConfiguration(String name, int dataType, int role,
            BluetoothHealthCallback callback) {
        mName = name;
        mDataType = dataType;
        mRole = role;
        mCallback = callback;
    }

    public String getName() {
        return mName;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getRole() {
        return mRole;
    }
}
