// Stand-in for the unserved Esptouch smart-config library: answers as if the devices took the credentials.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the smart-config run, since no device listens here. After a short pause it
 * reports one device per expected result (at least one), each with its own BSSID (5ccf7f000001,
 * 5ccf7f000002, ...) and the address 127.0.0.1, telling the listener about each. An interrupt
 * during the pause ends the run with no devices.
 */
public class EsptouchTask implements IEsptouchTask {

    private static final long PAUSE_MS = 500;

    private final Object lock = new Object();
    private IEsptouchListener esptouchListener;
    private boolean interrupted;

    /**
     * Ignores all four arguments, so nothing is ever sent, unlike the library's task, which sends
     * the SSID, BSSID and password to the waiting devices.
     */
    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        // The stand-in sends nothing, so broadcast or multicast makes no difference.
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        this.esptouchListener = esptouchListener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        synchronized (lock) {
            try {
                if (!interrupted) {
                    lock.wait(PAUSE_MS);
                }
            } catch (InterruptedException e) {
                interrupted = true;
            }
            if (interrupted) {
                return results;
            }
        }
        InetAddress address;
        try {
            address = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < Math.max(expectTaskResultCount, 1); i++) {
            IEsptouchResult result = new Result(String.format("5ccf7f%06x", i + 1), address);
            results.add(result);
            if (esptouchListener != null) {
                esptouchListener.onEsptouchResultAdded(result);
            }
        }
        return results;
    }

    @Override
    public void interrupt() {
        synchronized (lock) {
            interrupted = true;
            lock.notifyAll();
        }
    }

    private static class Result implements IEsptouchResult {
        private final String bssid;
        private final InetAddress inetAddress;

        Result(String bssid, InetAddress inetAddress) {
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return inetAddress;
        }
    }
}
