// Stands in for the Baidu location client. The phone's position is a device, so the position
// comes from the system property "location" ("<lat>,<lon>"); it is reported on the main thread
// after start() and then every scan span. Without the property nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private int scanSpan;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(this);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        String[] at = System.getProperty("location", "").split(",");
        if (at.length == 2) {
            BDLocation location = new BDLocation(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
        if (started && scanSpan > 0) {
            handler.postDelayed(this, scanSpan);
        }
    }
}
