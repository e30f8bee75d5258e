package com.drateto.network.jni;

/**
 * Stand-in for the maker's native network library (network-jni), which can't be had: its
 * calls do nothing. NetworkManager calls it only when ByteCodec.nativeEnabled is set.
 */
public class DratetoJni {
    public static void setJNIEnv() {
    }

    public static boolean checkJniConnect() {
        return false;
    }

    public static jni.ServerInfo getServerMaria(String host, String key) {
        return null;
    }

    public static void connectTacoServer() {
    }

    public static void sendAuthorizeTelegram() {
    }
}
