/*
 * Runs one agent at a time through association, the MDS GET, scan reports and the end of the
 * channel, checking the replies on the wire and what RecordingListener records. Readings are
 * checked as MeasurementData data sets through assertDataSet. The reply checks rely on the manager
 * copying the report's invoke ID into its response at offset 6.
 */
package com.samsung.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A Bluetooth agent's association, information, readings, release and errors. */
public class AgentReadingsTest extends AgentTestBase {

    private static void assertDataSet(MeasurementData.DataSet set, int type, float value,
            String unit) {
        assertEquals(type, set.getType());
        assertEquals(value, set.getValue(), 0f);
        assertEquals(unit, set.getUnit());
    }

    @Test
    public void monitorExchangeGivesStatesInformationAndReadings() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);
        byte[] get = associate(700);
        assertTrue(listener.has("state::2:1"));
        waitUntil(() -> listener.has("state:" + AGENT + ":0:1"));

        // The GET response must echo the invoke ID read from offset 6 of the manager's GET, so
        // that the manager pairs it with its request.
        agent.send(Agent.getResponse(shortAt(get, 6), "Maker", "BP-1", 4103));
        waitUntil(() -> listener.agentInfos.size() == 1);
        AgentInfo info = listener.agentInfos.get(0);
        assertEquals("Maker", info.getManufactureName());
        assertEquals("BP-1", info.getModelNumber());
        assertArrayEquals(new int[] {4103}, info.getDeviceTypes());

        agent.send(Agent.pressureReport(0x1234, true, 120, 80, 93, 70));
        byte[] reply = agent.receive();
        // 0x1234 is the invoke ID of the confirmed report, and the manager's confirmation must
        // carry it back.
        assertEquals(0x1234, shortAt(reply, 6));
        assertEquals(0x0201, shortAt(reply, 8));
        // The report holds two objects, one for blood pressure and one for pulse, and each object
        // yields one MeasurementData in that order.
        waitUntil(() -> listener.readings.size() == 2);
        MeasurementData pressure = listener.readings.get(0);
        assertEquals(4103, pressure.getDeviceType());
        assertEquals(2026, pressure.getTimeStamp().year);
        assertEquals(30, pressure.getTimeStamp().minute);
        assertDataSet(pressure.getDataSet()[0], ContinuaDefines.PRESS_BLD_NONINV_SYS, 120, "mmHg");
        assertDataSet(pressure.getDataSet()[1], ContinuaDefines.PRESS_BLD_NONINV_DIA, 80, "mmHg");
        assertDataSet(pressure.getDataSet()[2], ContinuaDefines.PRESS_BLD_NONINV_MEAN, 93, "mmHg");
        assertDataSet(listener.readings.get(1).getDataSet()[0],
                ContinuaDefines.PULS_RATE_NON_INV, 70, "bpm");

        agent.send(Agent.RELEASE_REQUEST);
        assertArrayEquals(Agent.RELEASE_RESPONSE, agent.receive());
        agent.awaitEnd();
        waitUntil(() -> listener.has("state:" + AGENT + ":1:1"));
    }

    @Test
    public void scaleReportsADecimalWeightAndASpecialValueAsThatSpecialType() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_SCALE);
        associateWithInfo(1500, 4111);

        // The first value is the FLOAT 0xFF0002D5, with exponent byte 0xFF (that is -1) and
        // mantissa 0x0002D5 (725). 725 × 10^-1 gives the 72.5 kg checked below.
        agent.send(Agent.weightReport(6, 0xFF0002D5));
        agent.send(Agent.weightReport(7, ContinuaDefines.SPECIAL_VALUE_WEIGHT_NAN));
        // Both reports are confirmed, and their confirmations arrive in the order sent, with
        // invoke IDs 6 and then 7.
        assertEquals(6, shortAt(agent.receive(), 6));
        assertEquals(7, shortAt(agent.receive(), 6));
        waitUntil(() -> listener.readings.size() == 2);
        MeasurementData weight = listener.readings.get(0);
        assertEquals(4111, weight.getDeviceType());
        assertDataSet(weight.getDataSet()[0], ContinuaDefines.MASS_BODY_ACTUAL, 72.5f, "kg");
        // An ordinary value carries special type 0, while the special weight value maps to the NaN
        // type instead.
        assertEquals(0, weight.getDataSet()[0].getSpecialTypeValue());
        assertEquals(ContinuaDefines.SPECIAL_VALUE_TYPE_NAN,
                listener.readings.get(1).getDataSet()[0].getSpecialTypeValue());
    }

    @Test
    public void unsupportedConfigurationIsRejected() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);

        agent.send(Agent.associationRequest(1234));
        byte[] response = agent.receive();
        assertEquals(0xE300, shortAt(response, 0));
        // A nonzero result at offset 4 rejects the association, whereas associate in the base
        // class expects 0.
        assertEquals(1, shortAt(response, 4));
        agent.send(Agent.getResponse(1, "Maker", "BP-1", 4103));
        agent.send(Agent.associationRequest(700));
        assertEquals(0, shortAt(agent.receive(), 4));

        // The GET response sent while unassociated must be ignored. The GET that follows the
        // accepted association is never answered, so no information reaches the listener at all.
        assertTrue(listener.agentInfos.isEmpty());
    }

    @Test
    public void abortFromTheAgentReportsError101AndEndsTheChannel() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);
        associateWithInfo(700, 4103);

        agent.send(Agent.ABORT);

        // The abort from the agent is reported as error 101 before the channel closes.
        waitUntil(() -> listener.has("error:" + AGENT + ":101:1"));
        agent.awaitEnd();
        waitUntil(() -> listener.has("state:" + AGENT + ":1:1"));
    }
}
