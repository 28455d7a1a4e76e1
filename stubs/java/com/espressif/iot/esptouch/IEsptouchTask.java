// Stand-in for the unserved Esptouch smart-config library: the task interface.
package com.espressif.iot.esptouch;

import java.util.List;

/**
 * A smart-config run that sends the Wi-Fi credentials to devices waiting for them.
 */
public interface IEsptouchTask {

    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener esptouchListener);

    /**
     * Blocks until expectTaskResultCount devices answered or the task is interrupted, and returns
     * the devices found.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    /**
     * The library's task interface also declares executeForResult and isCancelled.
     */
    void interrupt();
}
