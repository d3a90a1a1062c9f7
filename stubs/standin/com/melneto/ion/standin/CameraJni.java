package com.melneto.ion.standin;

import java.io.IOException;

/**
 * The camera side of /jni/<method> (part of the camera stand-in, see CameraStandIn): what the
 * camera maker's Wi-Fi SDK asks of the camera, one method per request, as the WiFiJNI replacement
 * in stubs/lib sends it. Arguments come as the request body; answers are plain text.
 */
class CameraJni {
    private final CameraStandIn camera;

    CameraJni(CameraStandIn camera) {
        this.camera = camera;
    }

    /** The answer to one method, or null when the camera has no such method. */
    String call(String method, String body) throws IOException {
        switch (method) {
            case "getBatteryStatus":
                return String.valueOf(camera.batteryPercent());
            case "getHostInfo":
                return camera.batteryPercent() + " " + camera.recordState();
            case "getActionIntMode":
                return String.valueOf(camera.mode());
            case "getActionCameraMode":
                return camera.isCarMode() ? "1" : "2";
            case "openUSB":
                camera.setMode(CameraStandIn.MODE_FILE);
                return "0";
            case "openUVC":
            case "openION3UVC":
                camera.setMode(CameraStandIn.MODE_PREVIEW);
                return "0";
            case "protocolSelectCard":
                return camera.selectCard(body.trim().equals("1")) ? "0" : "-1";
            case "sendCameraShot":
                return code(camera.takePhoto());
            case "sendVideoStart":
                return code(camera.startVideo());
            case "sendVideoStop":
                return code(camera.stopVideo());
            case "getActionFreeCount":
                return String.valueOf(camera.freeCount());
            case "startRealtimeStream":
                if (!camera.realTimeOffered()) {
                    return "-1";
                }
                camera.setMode(CameraStandIn.MODE_REALTIME);
                return "0";
            case "setActionSSID":
                camera.setWifi(body, null);
                return "0";
            case "setActionPSW":
                camera.setWifi(null, body);
                return "0";
            case "getActionHostName":
                return camera.model();
            case "getActionHostVersion":
                return camera.hostVersion();
            case "getActionWifiVersion":
                return camera.wifiVersion();
            case "getActionSupportSettings":
            case "getION3SupportSettings":
                return camera.jniSupportLines();
            case "getActionGetSettings":
            case "getION3GetSettings":
                return camera.jniSettingLines();
            case "getActionSetSettings":
            case "getION3SetSettings":
                camera.saveJniSettings(body);
                return "0";
            default:
                return null;
        }
    }

    /**
     * The SDK's result for a card code: the iON3 (version 15) calls give 0 ok, 1 card full,
     * 2 no card, 3 card error; the others 0 ok, -2 card full, -3 no card, -4 card error.
     */
    private String code(int cardCode) {
        if (cardCode == CameraStandIn.OK) {
            return "0";
        }
        int n = cardCode - CameraStandIn.CARD_FULL + 1; // 1, 2, 3
        return String.valueOf(camera.version() == 15 ? n : -(n + 1));
    }
}
