package com.calrodor.deviceinfo;

import android.system.Os;
import android.system.StructUtsname;

import org.json.JSONObject;

/**
 * Adds the "native" group: the kernel's own identification (uname: system, release, version,
 * machine). A failure is recorded in the collector's errors.
 */
class NativeDataCollectorTask implements Runnable {
    static final String NATIVE = "native";
    private final DataCollector master;

    NativeDataCollectorTask(DataCollector master) {
        this.master = master;
    }

    @Override
    public void run() {
        try {
            final StructUtsname uname = Os.uname();
            final JSONObject result = new JSONObject();
            result.put("sysname", uname.sysname);
            result.put("release", uname.release);
            result.put("version", uname.version);
            result.put("machine", uname.machine);
            master.addProperties(NATIVE, result);
        } catch (Exception e) {
            master.prepareExceptionAndAddError(e);
        }
    }
}
