package app.core;

import com.galvidex.voice.system.SIPProtocolType;
import com.galvidex.voice.system.SRVRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SipConfig.
 */
public class SipConfig {

    /** The proxy servers. */
    private List<SRVRecord> proxyServers;

    /** The stun servers. */
    private List<SRVRecord> stunServers;

    /** The turn servers. */
    private List<SRVRecord> turnServers;

    /** The STUN server address. */
    private String stunServerAddress;

    /** The TURN server address. */
    private String turnServerAddress;

    /** The sip protocol. */
    private String sipProtocol;

    /** The stun server. */
    private String stunServer;

    /** The turn server. */
    private String turnServer;

    /** The udp server. */
    private String udpServer;

    /** The tcp servers. */
    private List<SRVRecord> tcpServers;

    /** The p2p enabled. */
    private boolean p2pEnabled;

    /** The turn enabled. */
    private boolean turnEnabled;

    /** The stay registered in background. */
    private boolean stayRegisteredInBackground;

    /** The enable sip trace. */
    private boolean enableSipTrace;

    /** The background registration seconds. */
    private int backgroundRegistrationSeconds;

    /** The stay registered battery life. */
    private int stayRegisteredBatteryLife;

    /**
     * Instantiates a new sip config.
     *
     * @param jsonContents
     *            the json contents
     */
    public SipConfig(String jsonContents) {
        // Invalid JSON or any missing or mistyped field ends in a RuntimeException wrapping the
        // JSONException.
        try {
            JSONObject jsonObject = new JSONObject(jsonContents);
            parseJson(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the json.
     *
     * @param jsonObject
     *            the json object
     */
    protected void parseJson(JSONObject jsonObject) {
        // Every key read here is required. Getters go by the key assigned, not by their name:
        // getStunServer returns tcpSRVAddress, getTurnServer returns udpSRVAddress, and
        // getUdpServer returns networkTesterSRVAddress.
        try {
            stunServer = jsonObject.getString("tcpSRVAddress");
            turnServer = jsonObject.getString("udpSRVAddress");

            stunServerAddress = jsonObject.getString("stunServerSRVAddress");
            turnServerAddress = jsonObject.getString("turnServerSRVAddress");
            udpServer = jsonObject.getString("networkTesterSRVAddress");

            proxyServers = parseRecords(jsonObject
                    .getJSONArray("defaultProxyAddresses"));
            stunServers = parseRecords(jsonObject
                    .getJSONArray("defaultStunAddresses"));
            turnServers = parseRecords(jsonObject
                    .getJSONArray("defaultTurnAddresses"));
            // Network tester entries have a 4-element layout, which sets them apart from the
            // 5-element proxy, STUN and TURN lists.
            tcpServers = parseRecords(jsonObject
                    .getJSONArray("defaultNetworkTesterAddresses"), true);

            sipProtocol = jsonObject.getString("sipProtocol");

            stayRegisteredInBackground = jsonObject
                    .getBoolean("stayRegisteredInBackground");
            stayRegisteredBatteryLife = jsonObject
                    .getInt("stayRegisteredBatteryLife");
            backgroundRegistrationSeconds = jsonObject
                    .getInt("backgroundRegistrationSeconds");

            p2pEnabled = jsonObject.getBoolean("p2pEnabled");
            turnEnabled = jsonObject.getBoolean("turnEnabled");

            enableSipTrace = jsonObject.getBoolean("enableSIPTrace");
        } catch (JSONException e) {
            // If a key fails partway through, the fields assigned before it keep their new values.
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the records.
     *
     * @param arr
     *            the arr
     * @return the list
     * @throws JSONException
     *             the jSON exception
     */
    private List<SRVRecord> parseRecords(JSONArray arr) throws JSONException {
        return parseRecords(arr, false);
    }
    /**
     * Parses the records.
     *
     * @param arr
     *            the arr
     * @param isTcpOrUdp
     *            the is tcp or udp server
     * @return the list
     * @throws JSONException
     *             the jSON exception
     */
    private List<SRVRecord> parseRecords(JSONArray arr, boolean isTcpOrUdp) throws JSONException {
        // Entries are read as host, port, priority, weight, but SRVRecord takes them as priority,
        // weight, host, port. In 5-element entries the first element is skipped. For example, [x,
        // "h", 5060, 10, 20] gives host "h", port 5060, priority 10 and weight 20.
        final List<SRVRecord> records = new ArrayList<SRVRecord>();
        for (int i = 0; i < arr.length(); ++i) {
            final JSONArray innerArr = arr.getJSONArray(i);
            int index = 0;
            if (isTcpOrUdp) {
                Preconditions2.checkArgument(BuildFlags.enabled && innerArr.length() == 4, "Current array length should be 4; actual size " + innerArr.length());
            } else {
                Preconditions2.checkArgument(BuildFlags.enabled && innerArr.length() == 5, "Current array length should be 5; actual size " + innerArr.length());
                index++;
            }
            // Entries shorter than expected make getString or getInt throw JSONException.
            final String hostName = innerArr.getString(index++);
            final int port = innerArr.getInt(index++);
            final int priority = innerArr.getInt(index++);
            final int weight = innerArr.getInt(index++);
            records.add(new SRVRecord(priority, weight, hostName, port));
        }
        return records;
    }

    /**
     * Gets the background registration seconds.
     *
     * @return the backgroundRegistrationSeconds
     */
    public int getBackgroundRegistrationSeconds() {
        return backgroundRegistrationSeconds;
    }

    /**
     * Gets the TCP servers.
     *
     * @return the tcpServers
     */
    public List<SRVRecord> getTcpServers() {
        // Built from "defaultNetworkTesterAddresses". The internal list is returned, so changes
        // made by callers show up here.
        return tcpServers;
    }

    /**
     * Gets the proxy servers.
     *
     * @return the proxyServers
     */
    public List<SRVRecord> getProxyServers() {
        return proxyServers;
    }

    /**
     * Gets the udp server.
     *
     * @return the udp server
     */
    public String getUdpServer() {
        return udpServer;
    }

    /**
     * Checks if is p2p enabled.
     *
     * @return the p2pEnabled
     */
    public boolean isP2pEnabled() {
        return p2pEnabled;
    }

    /**
     * Gets the sip protocol type.
     *
     * @return the sipProtocolType
     */
    public SIPProtocolType getSipProtocolType() {
        // The match is exact and case-sensitive. Anything other than "udp" or "tcp" gives
        // AUTO_SELECT.
        if (sipProtocol.equals("udp")) {
            return SIPProtocolType.UDP;
        } else if (sipProtocol.equals("tcp")) {
            return SIPProtocolType.TCP;
        } else {
            return SIPProtocolType.AUTO_SELECT;
        }
    }

    /**
     * Gets the stay registered battery life.
     *
     * @return the stayRegisteredBatteryLife
     */
    public int getStayRegisteredBatteryLife() {
        return stayRegisteredBatteryLife;
    }

    /**
     * Checks if is stay registered in background.
     *
     * @return the stayRegisteredInBackground
     */
    public boolean isStayRegisteredInBackground() {
        return stayRegisteredInBackground;
    }

    /**
     * Gets the stun server.
     *
     * @return the stun server
     */
    public String getStunServer() {
        return stunServer;
    }

    /**
     * Checks if is turn enabled.
     *
     * @return the turnEnabled
     */
    public boolean isTurnEnabled() {
        return turnEnabled;
    }

    /**
     * Gets the turn server.
     *
     * @return the turn server
     */
    public String getTurnServer() {
        return turnServer;
    }

}
