/*
 * Lists the device's network interfaces and their state flags as a JSON array.
 */
package app.collector;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NetworkDetails {

    private static final String TAG = "M3.y";

    /** One object per network interface; addresses are left out. */
    public static JSONArray getNetworkInfo() throws JSONException {
        JSONArray interfaces = new JSONArray();
        try {
            // Can be null when the system has no interfaces, which the loop condition covers.
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                NetworkInterface ni = all.nextElement();
                JSONObject interfaceInfo = new JSONObject();
                interfaceInfo.put("name", ni.getName());
                // isUp and the other flag queries can throw SocketException partway through the
                // loop; the catch then returns the interfaces gathered up to that point.
                interfaceInfo.put("isUp", ni.isUp());
                interfaceInfo.put("isLoopback", ni.isLoopback());
                interfaceInfo.put("isVirtual", ni.isVirtual());
                interfaceInfo.put("mtu", ni.getMTU());
                interfaces.put(interfaceInfo);
            }
        } catch (SocketException e) {
            Log.d(TAG, e.toString());
        }
        return interfaces;
    }
}
