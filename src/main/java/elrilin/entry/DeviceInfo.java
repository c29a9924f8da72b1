/*
 * Plain holder for app and device details; every field starts as an empty string.
 */
package elrilin.entry;

public class DeviceInfo {

    /**
     * 应用版本
     */
    public String versionName = "";

    /**
     * 设备udid
     */
    public String deviceUuid = "";

    /**
     * 系统版本
     */
    public String osVersion = "";

    /**
     * 设备型号
     */
    public String phoneVersion = "";
}
