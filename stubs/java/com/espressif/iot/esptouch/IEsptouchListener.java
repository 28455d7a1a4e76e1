// Stand-in for the unserved Esptouch smart-config library: result callback.
package com.espressif.iot.esptouch;

/**
 * Told about each device as soon as it answers, on the thread running the task.
 */
public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
