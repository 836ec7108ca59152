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
            if (uname != null) {
                result.put("sysname", uname.sysname);
                result.put("release", uname.release);
                result.put("version", uname.version);
                result.put("machine", uname.machine);
            } else {
                // no uname here: the runtime's copy of it, taken when the runtime started
                result.put("sysname", System.getProperty("os.name"));
                result.put("release", System.getProperty("os.version"));
                result.put("machine", System.getProperty("os.arch"));
            }
            master.addProperties(NATIVE, result);
        } catch (Exception e) {
            master.prepareExceptionAndAddError(e);
        }
    }
}
