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
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            JSONObject s = new JSONObject();
            s.put("name", sensor.getName());
            s.put("vendor", sensor.getVendor());
            s.put("type", sensor.getType());
            s.put("version", sensor.getVersion());
            s.put("maximumRange", sensor.getMaximumRange());
            s.put("resolution", sensor.getResolution());
            s.put("power", sensor.getPower());
            s.put("minDelay", sensor.getMinDelay());
            sensors.put(s);
        }
        return sensors;
    }
}
