package helper;

/**
 * Keeps the device id that the splash screen hands on.
 */
public final class DeviceIdHelper {

    private static String deviceId;

    public static void setDeviceId(String id) {
        deviceId = id;
    }
}
