package app.core;

/**
 * What an impression report tells of the ad shown before: its id, network and guid, how long it
 * was displayed and how long ago it was shown, plus the state its holder was in.
 */
public class AdLayout {

    private String prevAdId;
    private String prevAdNetwork;
    private String prevGuid;
    private long prevAdTimeSpan;
    private long prevAdDisplayTime;
    private int state;

    public String getPrevAdId() {
        return prevAdId;
    }

    public void setPrevAdId(String prevAdId) {
        this.prevAdId = prevAdId;
    }

    public String getPrevAdNetwork() {
        return prevAdNetwork;
    }

    public void setPrevAdNetwork(String prevAdNetwork) {
        this.prevAdNetwork = prevAdNetwork;
    }

    public String getPrevGuid() {
        return prevGuid;
    }

    public void setPrevGuid(String prevGuid) {
        this.prevGuid = prevGuid;
    }

    public long getPrevAdTimeSpan() {
        return prevAdTimeSpan;
    }

    public void setPrevAdTimeSpan(long prevAdTimeSpan) {
        this.prevAdTimeSpan = prevAdTimeSpan;
    }

    public long getPrevAdDisplayTime() {
        return prevAdDisplayTime;
    }

    public void setPrevAdDisplayTime(long prevAdDisplayTime) {
        this.prevAdDisplayTime = prevAdDisplayTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
