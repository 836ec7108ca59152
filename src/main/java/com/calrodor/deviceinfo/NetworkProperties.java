/*
 * Lists the network interfaces the runtime reports, one JSON object each with flags, MTU and
 * textual addresses; if the interfaces can't be enumerated, the array is empty.
 */
package com.calrodor.deviceinfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network interfaces with their state and addresses.
 */
final class NetworkProperties {
    private NetworkProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONArray result = new JSONArray();
        final Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return result;
        }
        // getNetworkInterfaces may return null when it finds no interfaces, which also yields an
        // empty array.
        if (interfaces == null) {
            return result;
        }
        for (NetworkInterface networkInterface : Collections.list(interfaces)) {
            final JSONObject item = new JSONObject();
            item.put("name", networkInterface.getName());
            // These three getters declare SocketException, so they go through SafeValues.put,
            // while getName and isVirtual are put directly.
            SafeValues.put(item, "up", networkInterface::isUp);
            SafeValues.put(item, "loopback", networkInterface::isLoopback);
            SafeValues.put(item, "mtu", networkInterface::getMTU);
            item.put("virtual", networkInterface.isVirtual());
            final JSONArray addresses = new JSONArray();
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                addresses.put(address.getHostAddress());
            }
            item.put("addresses", addresses);
            result.put(item);
        }
        return result;
    }
}
