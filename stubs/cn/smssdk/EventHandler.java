// Stand-in for MobSDK SMSSDK's EventHandler: receives the results of SMSSDK requests.
package cn.smssdk;

public class EventHandler {

    /** Called with an SMSSDK event, RESULT_COMPLETE or RESULT_ERROR, and the event's data. */
    public void afterEvent(int event, int result, Object data) {
    }
}
