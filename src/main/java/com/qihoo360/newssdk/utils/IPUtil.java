/*
 * Walks the network interfaces and their addresses in the order the system reports them. Which
 * address is returned depends on that order when several interfaces are up.
 */
package com.qihoo360.newssdk.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机的 IPv4 地址（第一个非回环地址），没有时为空串。
 */
public class IPUtil {

    public static String getIp() {
        try {
            // Collections.list throws if getNetworkInterfaces gives null. The catch turns that,
            // like any SocketException, into the empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
