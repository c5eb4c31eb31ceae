/*
 * Reports whether the device has a vibrator, as asked of the vibrator system service, as a single
 * flag in a JSON object.
 */
package app.collector;

import android.content.Context;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

class VibratorInfo {

    public static JSONObject getVibratorInfo(Context context) throws JSONException {
        JSONObject vibratorInfo = new JSONObject();

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibratorInfo.put("hasVibrator", vibrator.hasVibrator());

        return vibratorInfo;
    }

}
