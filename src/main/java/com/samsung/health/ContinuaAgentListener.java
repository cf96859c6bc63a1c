package com.samsung.health;

/**
 * Receives events for agents, each identified by its uid. Connectivity is
 * ContinuaDefines.BLUETOOTH or USB. Error codes run from UNKNOWN_ERROR to WRONG_DATA_FORMAT (100
 * to 103), values that other constant groups there also use.
 */
public interface ContinuaAgentListener {

    /**
     * @param uid String
     * @param agentInfo Instance of AgentInfo
     * @param connectivity The connected accessory type, Bluetooth or USB, as defined in ContinuaDefines.
     */
    public void onAgentInfoReceived(String uid, AgentInfo agentInfo, int connectivity);

    /**
     * @param uid String
     * @param measuredData Instance of MeasurementData
     * @param connectivity The connected accessory type, Bluetooth or USB, as defined in ContinuaDefines.
     */
    public void onMeasuredDataReceived(String uid, MeasurementData measuredData,
            int connectivity);

    /**
     * @param uid String
     * @param errorCode The error code, as defined in ContinuaDefines.
     * @param connectivity The connected accessory type, Bluetooth or USB, as defined in ContinuaDefines.
     */
    public void onHealthServiceError(String uid, int errorCode, int connectivity);

    /**
     * @param uid String
     * @param state The accessory connection state, Connected, Connecting or Disconnected, as defined in ContinuaDefines.
     * @param connectivity The connected accessory type, Bluetooth or USB, as defined in ContinuaDefines.
     */
    public void onChannelStateChanged(String uid, int state, int connectivity);
}
