package app.collector;

import android.view.InputDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDeviceInfo {

    /** One object per attached input device; a device removed while listing is skipped. */
    public static JSONArray getInputDevices() throws JSONException {
        JSONArray devices = new JSONArray();
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device == null) {
                continue;
            }
            JSONObject d = new JSONObject();
            d.put("name", device.getName());
            d.put("vendorId", device.getVendorId());
            d.put("productId", device.getProductId());
            d.put("sources", device.getSources());
            d.put("keyboardType", device.getKeyboardType());
            d.put("isVirtual", device.isVirtual());
            devices.put(d);
        }
        return devices;
    }
}
