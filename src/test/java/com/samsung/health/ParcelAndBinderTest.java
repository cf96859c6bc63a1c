/*
 * Checks the string parsers of AgentInfo and MeasurementData, their Parcelable round trips, and
 * both AIDL interfaces called through the generated proxy. roundTrip writes an object and rewinds
 * the parcel so that CREATOR reads it from the start. Forwarder wraps a binder so that asInterface
 * finds no local interface and returns the proxy. The proxy marshals each call into a transaction,
 * and the real stub unmarshals it.
 */
package com.samsung.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;

/** AgentInfo and MeasurementData parse their strings and cross processes; so do calls. */
public class ParcelAndBinderTest extends HealthTestBase {

    @Test
    public void agentInfoParsesClampsTypesAndSurvivesAParcel() {
        AgentInfo info = new AgentInfo("U");
        // The type group announces a count of 3 but lists only 4103 and 4111, and the parsed copy
        // keeps just those two.
        info.setAgentInfoField("U|200|1000|3:4103:4111|2:80:Maker:81:Model");

        AgentInfo copy = AgentInfo.CREATOR.createFromParcel(roundTrip(info));

        assertArrayEquals(new int[] {4103, 4111}, copy.getDeviceTypes());
        assertEquals("Maker", copy.getManufactureName());
        assertEquals("Model", copy.getModelNumber());
        assertEquals("U", copy.getUid());
    }

    @Test
    public void agentInfoTakesAnEmptyDeviceTypeList() {
        AgentInfo info = new AgentInfo("U", "Maker", "Model", "1.0", new int[0]);
        // Both the constructor and the setter take an empty type array, and the software version
        // still updates.
        info.setAgentInfoField("Maker", "Model", "1.1", new int[0]);

        assertEquals("1.1", info.getSoftwareVersion());
    }

    @Test
    public void measurementParsesTimeUnitsAndSpecialValuesAndSurvivesAParcel() {
        MeasurementData reading = new MeasurementData("U", 4103);
        // The part before the first comma is the time stamp type followed by its fields, and each
        // later part is type:value:unit code. The checks below expect 3872 as mmHg, 2720 as bpm
        // and 1731 as kg, and expect the values 2047 and 8388608 to come back as the NaN and NRES
        // special types.
        reading.setMeasuredDataField2("2448:2026:12:16:10:30:05,18949:120:3872,18474:2047:2720");
        MeasurementData weight = new MeasurementData("U", 4111);
        weight.setMeasuredDataField2("2448:2026:12:16:10:30:05,57664:8388608:1731");

        MeasurementData copy = MeasurementData.CREATOR.createFromParcel(roundTrip(reading));

        assertEquals(2448, copy.getTimeStampType());
        assertEquals(2026, copy.getTimeStamp().year);
        assertEquals(12, copy.getTimeStamp().month);
        assertEquals(16, copy.getTimeStamp().monthDay);
        assertEquals(5, copy.getTimeStamp().second);
        MeasurementData.DataSet[] sets = copy.getDataSet();
        assertEquals(2, sets.length);
        assertEquals(18949, sets[0].getType());
        assertEquals(120f, sets[0].getValue(), 0f);
        assertEquals("mmHg", sets[0].getUnit());
        assertEquals(0, sets[0].getSpecialTypeValue());
        assertEquals("bpm", sets[1].getUnit());
        assertEquals(ContinuaDefines.SPECIAL_VALUE_TYPE_NAN, sets[1].getSpecialTypeValue());
        assertEquals(ContinuaDefines.SPECIAL_VALUE_TYPE_NRES,
                weight.getDataSet()[0].getSpecialTypeValue());
        assertEquals("kg", weight.getDataSet()[0].getUnit());

        MeasurementData untimed = new MeasurementData("U", 4103);
        // Without the leading time part, the string still yields both sets, the first of type
        // 18949.
        untimed.setMeasuredDataField2("18949:120:3872,18474:70:2720");
        assertEquals(2, untimed.getDataSet().length);
        assertEquals(18949, untimed.getDataSet()[0].getType());
    }

    @Test
    public void serviceCallsGoThroughProxyAndStub() throws RemoteException {
        bondedDevice(ConnectedAgentsTest.MONITOR, HEALTH_CLASS);
        startService();
        // Wrapping the service binder in Forwarder makes calls take the proxy and stub path,
        // though both ends live in one process.
        IHealthService proxy = IHealthService.Stub.asInterface(new Forwarder(binder));

        assertTrue(proxy.isHealthAgentConnected(ConnectedAgentsTest.MONITOR));
        assertArrayEquals(new String[] {ConnectedAgentsTest.MONITOR},
                proxy.getConnectedAgentUids());
    }

    @Test
    public void callbackCallsGoThroughProxyAndStub() throws RemoteException {
        RecordingListener listener = new RecordingListener();
        IHealthServiceCallback proxy =
                IHealthServiceCallback.Stub.asInterface(new Forwarder(listener));
        AgentInfo info = new AgentInfo("U", "Maker", "Model", "1.0", new int[] {4113});

        // ContinuaDefines.USB arrives as connectivity 2, and the stub side rebuilds the AgentInfo
        // from the parcel.
        proxy.onAgentInfoReceived("U", info, ContinuaDefines.USB);

        assertEquals("info:U:2", listener.events.get(0));
        assertEquals("Maker", listener.agentInfos.get(0).getManufactureName());
        assertArrayEquals(new int[] {4113}, listener.agentInfos.get(0).getDeviceTypes());
    }

    private static Parcel roundTrip(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // Without the rewind, reading would begin at the end of the written data.
        parcel.setDataPosition(0);
        return parcel;
    }

    /** A binder in another process as the caller sees it: no local interface, only transact. */
    private static class Forwarder extends Binder {
        private final IBinder mTarget;

        Forwarder(IBinder target) {
            mTarget = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // transact on the target dispatches to its own onTransact, so codes and parcels pass
            // through unchanged.
            return mTarget.transact(code, data, reply, flags);
        }
    }
}
