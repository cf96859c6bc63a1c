/*
 * Checks the client's commands to an associated blood-pressure agent by reading the APDUs that
 * reach the agent's end of the channel, or the listener callbacks that follow. Each test first
 * runs connectAgent and associateWithInfo, so the channel is already associated and the first GET
 * already answered. The byte checks use shortAt with a data APDU's layout from Agent.data: the
 * invoke ID is at offset 6 and the choice at offset 8.
 */
package com.samsung.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

/** The client's commands to a Bluetooth agent. */
public class AgentCommandsTest extends AgentTestBase {

    @Test
    public void releaseRequestIsSentAndTheReleaseResponseEndsTheChannel() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);
        associateWithInfo(700, 4103);

        client.sendReleaseRequest(AGENT);
        assertArrayEquals(Agent.RELEASE_REQUEST, agent.receive());
        agent.send(Agent.RELEASE_RESPONSE);

        agent.awaitEnd();
        waitUntil(() -> listener.has("state:" + AGENT + ":1:1"));
    }

    @Test
    public void setAgentTimeSendsTheSetTimeActionWithTodaysDate() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);
        associateWithInfo(700, 4103);

        // The clock is read both before and after the call, so the check still passes if the day
        // changes while the service is stamping the action.
        Calendar before = Calendar.getInstance();
        client.setAgentTime(AGENT);
        byte[] action = agent.receive();
        Calendar after = Calendar.getInstance();

        // Offset 8 holds the data choice and offset 14 the action type; the four BCD date bytes
        // then sit at offsets 18 to 21.
        assertEquals(0x0107, shortAt(action, 8));
        assertEquals(0x0C17, shortAt(action, 14));
        byte[] date = Arrays.copyOfRange(action, 18, 22);
        assertTrue(Arrays.equals(bcdDate(before), date) || Arrays.equals(bcdDate(after), date));
    }

    @Test
    public void getAttributesBringsFreshAgentInformation() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);
        associateWithInfo(700, 4103);

        client.sendGetAttributes(AGENT);
        byte[] get = agent.receive();
        agent.send(Agent.getResponse(shortAt(get, 6), "Maker", "Model-2", 4103));

        waitUntil(() -> listener.agentInfos.size() == 2);
        assertEquals("Model-2", listener.agentInfos.get(1).getModelNumber());
    }

    @Test
    public void commandsForObjectsTheConfigurationLacksSendNothing() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);
        associateWithInfo(700, 4103);

        // None of these calls may write to the channel. The GET from the last call, choice 0x0103,
        // must be the first APDU received, so any earlier output would be read first and fail the
        // check.
        client.requestPMStoreData(AGENT);
        client.sendClearAllSegments(AGENT);
        client.sendClearSegIdSegments(AGENT, 1);
        client.sendClearAbsTimeSegments(AGENT, 0, 1);
        client.sendClearBOTimeSegments(AGENT, 0, 1);
        client.sendGetSegmentsInfoAll(AGENT);
        client.sendGetSegmentsInfoSegId(AGENT, 1);
        client.sendGetSegmentsInfoAbsTime(AGENT, 0, 1);
        client.sendGetSegmentsInfoBOTime(AGENT, 0, 1);
        client.sendSetScannerState(AGENT, 1, 1);
        IHealthService.Stub.asInterface(binder).requestMeasurementData(AGENT);
        IHealthService.Stub.asInterface(binder).sendRequestToUsbAgent(AGENT, 1, "data");
        client.sendGetAttributes(AGENT);

        assertEquals(0x0103, shortAt(agent.receive(), 8));
    }

    @Test
    public void clearAllSegmentsResetRestartsTheManagerForEveryKnownAgent() throws Exception {
        connectAgent(ContinuaDefines.PROFILE_BP);
        associateWithInfo(700, 4103);

        client.sendClearAllSegments("RESET");
        agent.send(Agent.pressureReport(9, true, 120, 80, 93, 70));
        agent.send(Agent.associationRequest(700));

        // The channel is read in order, so by the time the association response arrives the
        // earlier report has been handled. An empty readings list therefore shows that the report
        // produced no reading.
        assertEquals(0xE300, shortAt(agent.receive(), 0));
        assertTrue(listener.readings.isEmpty());
    }

    /**
     * Packs two decimal digits into each byte, so 25 becomes (2 << 4) | 5, which is 0x25.
     * Calendar's zero-based month gets one added first.
     */
    private static byte[] bcdDate(Calendar day) {
        int year = day.get(Calendar.YEAR);
        int[] values = {year / 100, year % 100, day.get(Calendar.MONTH) + 1,
            day.get(Calendar.DAY_OF_MONTH)};
        byte[] bcd = new byte[4];
        for (int i = 0; i < 4; i++) {
            bcd[i] = (byte) ((values[i] / 10) << 4 | values[i] % 10);
        }
        return bcd;
    }
}
