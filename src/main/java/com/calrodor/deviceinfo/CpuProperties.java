/*
 * Reports the runtime's processor count, plus a flat object of /proc/cpuinfo fields, each key made
 * from the text before the first colon and each value from the text after it.
 */
package com.calrodor.deviceinfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor count and the "name : value" lines of /proc/cpuinfo (the first of each name).
 */
final class CpuProperties {
    private CpuProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("availableProcessors", Runtime.getRuntime().availableProcessors());
        final JSONObject cpuInfo = new JSONObject();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final int colon = line.indexOf(':');
                // A line with no colon (-1), such as the blank line between processor blocks, is
                // skipped, and so is a line that starts with the colon (0), since it has no name.
                if (colon <= 0) {
                    continue;
                }
                final String name = StrUtil.toCamelCase(
                        line.substring(0, colon).trim().replace(' ', '_'), Locale.ROOT);
                // Each core repeats its block, so the first value of a field wins: "processor : 0"
                // is kept and "processor : 1" is dropped.
                if (!name.isEmpty() && !cpuInfo.has(name)) {
                    cpuInfo.put(name, line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            // not readable here: the group keeps the processor count only
        }
        result.put("cpuInfo", cpuInfo);
        return result;
    }
}
