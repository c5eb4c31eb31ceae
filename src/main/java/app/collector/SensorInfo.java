/*
 * Lists every sensor the device reports as a JSON array, with the fixed properties of each sensor.
 */
package app.collector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SensorInfo {

    /** One object per sensor, in SensorManager order. */
    public static JSONArray getSensors(Context context) throws JSONException {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        JSONArray sensors = new JSONArray();
        // TYPE_ALL returns sensors of every type, and one type can appear more than once, for
        // example as a wake-up and a non-wake-up accelerometer.
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            JSONObject sensorInfo = new JSONObject();
            sensorInfo.put("name", sensor.getName());
            sensorInfo.put("vendor", sensor.getVendor());
            sensorInfo.put("type", sensor.getType());
            sensorInfo.put("version", sensor.getVersion());
            sensorInfo.put("maximumRange", sensor.getMaximumRange());
            // maximumRange and resolution are in the sensor's own unit, for example m/s² for an
            // accelerometer.
            sensorInfo.put("resolution", sensor.getResolution());
            // The current the sensor draws while in use, in mA.
            sensorInfo.put("power", sensor.getPower());
            // In microseconds; 0 means the sensor reports only on change, not at a fixed rate.
            sensorInfo.put("minDelay", sensor.getMinDelay());
            sensors.put(sensorInfo);
        }
        return sensors;
    }
}
