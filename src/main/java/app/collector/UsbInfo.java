/*
 * Reads four USB descriptor fields from the android_usb sysfs node and stores each readable one,
 * trimmed, under its own field name.
 */
package app.collector;

import org.json.JSONException;
import org.json.JSONObject;

class UsbInfo {

    private static final String[] USB_SYS_FIELDS = {"iManufacturer","iProduct", "idProduct", "idVendor"};

    public static JSONObject getUsbInfo() throws JSONException {

        JSONObject usbInfo = new JSONObject();
        String content;

        // Reads a few known sysfs entries exposed by the 'android_usb' driver.
        for (String field : USB_SYS_FIELDS) {
            try {
                content = FileUtils.readFileOrNull("/sys/devices/virtual/android_usb/android0/" + field);
                if (content != null) {
                    usbInfo.put(field, content.trim());
                }
            } catch (Exception e) {
                // Every failure writes the same ERROR key, so when several fields fail only the
                // last message remains.
                usbInfo.put("ERROR", "Can't read data for " + field + " - " + e.getMessage());
            }
        }

        return usbInfo;
    }

}
