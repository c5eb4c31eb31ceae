/*
 * Builds a JSON object of Bluetooth adapter capability flags. The public entry point asks the
 * package manager whether the Bluetooth system feature exists. Only when it does, the entry point
 * gets the adapter through the Bluetooth system service and passes it to the helper, which writes
 * the flags. Without the feature, the returned object is empty.
 */
package app.collector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothInfo {

    private static boolean hasBluetoothFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * Keys are added in tiers by API level, so a flag the platform cannot report is absent rather
     * than false. Below O only the three base keys appear; O up to just before TIRAMISU adds four
     * LE keys, for seven in total; TIRAMISU or later has all ten.
     */
    private static void putAdapterCapabilities(JSONObject bluetoothInfo, BluetoothAdapter bluetoothAdapter) throws JSONException {
        int apiVersion = VERSION.SDK_INT;

        bluetoothInfo.put("isMultipleAdvertisementSupported", bluetoothAdapter.isMultipleAdvertisementSupported());
        bluetoothInfo.put("isOffloadedFilteringSupported", bluetoothAdapter.isOffloadedFilteringSupported());
        bluetoothInfo.put("isOffloadedScanBatchingSupported", bluetoothAdapter.isOffloadedScanBatchingSupported());

        if (apiVersion >= VERSION_CODES.O) {
            bluetoothInfo.put("isLe2MPhySupported", bluetoothAdapter.isLe2MPhySupported());
            bluetoothInfo.put("isLeCodedPhySupported", bluetoothAdapter.isLeCodedPhySupported());
            bluetoothInfo.put("isLeExtendedAdvertisingSupported", bluetoothAdapter.isLeExtendedAdvertisingSupported());
            bluetoothInfo.put("isLePeriodicAdvertisingSupported", bluetoothAdapter.isLePeriodicAdvertisingSupported());
        }

        if (apiVersion >= VERSION_CODES.TIRAMISU) {
            bluetoothInfo.put("isLeAudioBroadcastAssistantSupported", bluetoothAdapter.isLeAudioBroadcastAssistantSupported());
            bluetoothInfo.put("isLeAudioBroadcastSourceSupported", bluetoothAdapter.isLeAudioBroadcastSourceSupported());
            bluetoothInfo.put("isLeAudioSupported", bluetoothAdapter.isLeAudioSupported());
        }
    }

    public static JSONObject getBluetoothInfo(Context context) throws JSONException {

        JSONObject bluetoothInfo = new JSONObject();

        // The feature check keeps the service lookup and the adapter calls from running on devices
        // that report no Bluetooth hardware.
        if (hasBluetoothFeature(context)) {
            BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter btAdapter = btManager.getAdapter();
            putAdapterCapabilities(bluetoothInfo, btAdapter);
        }

        return bluetoothInfo;
    }
}
