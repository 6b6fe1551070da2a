package com.garsadex.pocket.webapp;

/**
 * One call queued by the page's JS bridge (KoudaiJSBridge._fetchQueue).
 */
public class CallRequest {
    /** Name of the native function the page calls. */
    public String func;
    /** Arguments of the call as a JSON string. */
    public String params;
    /** Id the page waits on for the answer. */
    public String callbackId;
    /** "invoke" for calls that expect a callback, "event" for events. */
    public String msgType;

    @Override
    public String toString() {
        return "CallRequest{func='" + func + "', params='" + params + "', __callback_id='" + callbackId
                + "', __msg_type='" + msgType + "'}";
    }
}
