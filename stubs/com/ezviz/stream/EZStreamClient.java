// Stand-in for the device stream SDK (native in the real app) and the devices behind it: a client connects to a
// registered device by serial and streams from it; the SDK's network detection reports this machine's own address.
package com.ezviz.stream;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EZStreamClient {
    public static final int ERROR_DEVICE_NOT_EXIST = 2000;
    public static final int ERROR_DEVICE_OFFLINE = 2003;
    public static final int ERROR_NOT_CONNECTED = 2010;

    /** Detected network types: no address, a public address, a private address behind NAT. */
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_PUBLIC = 1;
    public static final int NET_TYPE_NAT = 2;

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    private final String token;
    private Device device;
    private boolean streaming;

    public EZStreamClient(String token) {
        this.token = token;
    }

    /** The device side: a camera with this serial is reachable (online) or not. */
    public static void registerDevice(String serial, boolean online) {
        DEVICES.computeIfAbsent(serial, key -> new Device()).online = online;
    }

    /** The device side: how many clients are connected to the device now. */
    public static int connectionCount(String serial) {
        Device device = DEVICES.get(serial);
        return device == null ? 0 : device.connections;
    }

    /** A fresh token for a new client, as the platform hands them out. */
    public static String requestToken() {
        return UUID.randomUUID().toString();
    }

    public String getToken() {
        return token;
    }

    /** Returns 0, or an error code when the device is unknown or offline. */
    public synchronized int connect(String serial) {
        disconnect();
        Device target = DEVICES.get(serial);
        if (target == null) {
            return ERROR_DEVICE_NOT_EXIST;
        }
        synchronized (target) {
            if (!target.online) {
                return ERROR_DEVICE_OFFLINE;
            }
            target.connections++;
        }
        device = target;
        return 0;
    }

    public synchronized void disconnect() {
        streaming = false;
        if (device != null) {
            synchronized (device) {
                device.connections--;
            }
            device = null;
        }
    }

    public synchronized boolean isConnected() {
        return device != null;
    }

    public synchronized int startStream() {
        if (device == null) {
            return ERROR_NOT_CONNECTED;
        }
        streaming = true;
        return 0;
    }

    public synchronized void stopStream() {
        streaming = false;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    /** What the SDK's network detection reports: the client's address and the network type it implies. */
    public static NetworkDetection detectNetwork() {
        InetAddress found = null;
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    if (found == null || (address instanceof Inet4Address && !(found instanceof Inet4Address))) {
                        found = address;
                    }
                }
            }
        } catch (SocketException e) {
            found = null;
        }
        if (found == null) {
            return new NetworkDetection(null, NET_TYPE_NONE);
        }
        return new NetworkDetection(found.getHostAddress(), found.isSiteLocalAddress() ? NET_TYPE_NAT : NET_TYPE_PUBLIC);
    }

    public static final class NetworkDetection {
        public final String publicIp;
        public final int networkType;

        NetworkDetection(String publicIp, int networkType) {
            this.publicIp = publicIp;
            this.networkType = networkType;
        }
    }

    private static final class Device {
        boolean online;
        int connections;
    }
}
