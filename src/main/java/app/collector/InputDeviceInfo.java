/*
 * Turns the system's input device list into a JSON array, one object per device.
 */
package app.collector;

import android.view.InputDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDeviceInfo {

    /** One object per attached input device; a device removed while listing is skipped. */
    public static JSONArray getInputDevices() throws JSONException {
        JSONArray devices = new JSONArray();
        // The ids are read once, and a device can go away between this call and getDevice.
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // getDevice gives null for such an id, so the array can be shorter than the list of
            // ids.
            if (device == null) {
                continue;
            }
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("name", device.getName());
            deviceInfo.put("vendorId", device.getVendorId());
            deviceInfo.put("productId", device.getProductId());
            // A bit mask of InputDevice.SOURCE_ flags, so a device with both touch and keys has
            // several bits set.
            deviceInfo.put("sources", device.getSources());
            deviceInfo.put("keyboardType", device.getKeyboardType());
            deviceInfo.put("isVirtual", device.isVirtual());
            devices.put(deviceInfo);
        }
        return devices;
    }
}
