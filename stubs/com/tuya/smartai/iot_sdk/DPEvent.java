package com.tuya.smartai.iot_sdk;

/**
 * Stand-in for the IoT SDK's data point: which DP, its type (0 bool, 1 value, 2 string, 3 enum),
 * its value and a timestamp.
 */
public class DPEvent {
    public int dpid;
    public byte type;
    public Object value;
    public int timestamp;

    public DPEvent(int dpid, byte type, Object value, int timestamp) {
        this.dpid = dpid;
        this.type = type;
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "DPEvent{dpid=" + dpid + ", type=" + type + ", value=" + value + ", timestamp=" + timestamp + "}";
    }
}
