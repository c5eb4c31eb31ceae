package app.collector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects telephony values into one JSON object. IMEI and MEID are never stored themselves; only
 * their 8-character prefixes (TAC, manufacturer code) are.
 */
class TelephonyInfo {

    /**
     * Same behavior as TelephonyManager.getImei(int) on GSM phones, but this method handles
     * exceptions and older os versions. Returns an empty string when no IMEI is available.
     */
    private static String getImei(TelephonyManager telephonyManager, Integer index) {
        String imei = null;
        @SuppressWarnings({"TryWithIdenticalCatches", "deprecation"})
        boolean aboveO = VERSION.SDK_INT >= VERSION_CODES.O;
        // Non-GSM phones leave imei null and get "". A null index reads the default slot;
        // otherwise index selects the slot.
        boolean isGsm = isGsm(telephonyManager);
        try {
            if (isGsm && aboveO) {
                if (index == null) {
                    imei = telephonyManager.getImei();
                } else {
                    imei = telephonyManager.getImei(index);
                }
            } else if (isGsm && index == null) {
                // API below 26.
                //noinspection deprecation
                imei = telephonyManager.getDeviceId();
            } else if (isGsm) {
                imei = telephonyManager.getDeviceId(index);
            }
        } catch (SecurityException ignored) {
            // Missing permission.
        }

        // Callers call length() and substring() on the result, so it is never null.
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /** Same behavior as TelephonyManager.getMeid() on CDMA phones, but handles missing permission. */
    private static String getMeid(TelephonyManager telephonyManager) {
        String meid = null;
        boolean aboveO = VERSION.SDK_INT >= VERSION_CODES.O;
        // Only CDMA phones report a MEID; any other phone type returns "".
        boolean isCdma = isCdma(telephonyManager);
        try {
            if (isCdma && aboveO) {
                meid = telephonyManager.getMeid();
            } else if (isCdma) {
                // API below 26.
                //noinspection deprecation
                meid = telephonyManager.getDeviceId();
            }
        } catch (SecurityException ignored) {
            // Missing permission.
        }

        if (meid == null) {
            meid = "";
        }
        return meid;
    }

    /**
     * Get the manufacturer code of a CDMA phone, taken from the MEID below API 29.
     */
    private static String getManufacturerCode(TelephonyManager telephonyManager) {
        String manufacturerCode = "";
        boolean aboveQ = VERSION.SDK_INT >= VERSION_CODES.Q;
        if (isCdma(telephonyManager) && aboveQ) {
            manufacturerCode = telephonyManager.getManufacturerCode();
        } else if (isCdma(telephonyManager) && getMeid(telephonyManager).length() >= 8) {
            manufacturerCode = getMeid(telephonyManager).substring(0,8);
        }

        // getManufacturerCode() may return null; callers expect "".
        if (manufacturerCode == null) {
            manufacturerCode = "";
        }
        return manufacturerCode;
    }

    /**
     * Get the Type Allocation Code of a GSM phone.
     */
    private static String getTac(TelephonyManager telephonyManager) {
        String tac = null;
        boolean aboveQ = VERSION.SDK_INT >= VERSION_CODES.Q;
        if (isGsm(telephonyManager) && aboveQ) {
            tac = telephonyManager.getTypeAllocationCode();
        } else if (isGsm(telephonyManager) && getImei(telephonyManager, null).length() >= 8) {
            // For API below 29, use the first 8 digits of the IMEI.
            tac = getImei(telephonyManager, null).substring(0, 8);
        }

        // Non-GSM phones and short IMEIs end here with "".
        if (tac == null) {
            tac = "";
        }
        return tac;
    }

    /**
     * One TAC per slot. On API 23 to 28, slots whose IMEI is shorter than 8 characters are
     * skipped, so positions need not match slot indices. Below M or on non-GSM phones the array is
     * empty.
     */
    private static JSONArray getTacs(TelephonyManager telephonyManager) {
        JSONArray tacs = new JSONArray();
        boolean aboveQ = VERSION.SDK_INT >= VERSION_CODES.Q;
        boolean aboveM = VERSION.SDK_INT >= VERSION_CODES.M;
        if (isGsm(telephonyManager) && aboveQ) {
            for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                tacs.put(telephonyManager.getTypeAllocationCode(i));
            }
        } else if (isGsm(telephonyManager) && aboveM) {
            for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                if (getImei(telephonyManager, i).length() >= 8) {
                    tacs.put(getImei(telephonyManager, i).substring(0,8));
                }
            }
        }
        return tacs;
    }

    private static boolean isGsm(TelephonyManager telephonyManager) {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }

    private static boolean isCdma(TelephonyManager telephonyManager) {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    private static String getPhoneTypeName(TelephonyManager telephonyManager) {
        String phoneTypeName;
        int phoneType = telephonyManager.getPhoneType();
        // Unknown types keep their number, e.g. "id=7".
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeName = "gsm";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeName = "cdma";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneTypeName = "sip";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneTypeName = "none";
                break;
            default:
                phoneTypeName = "id=" + phoneType;
                break;
        }
        return phoneTypeName;
    }

    private static JSONObject getEuiccInfo(Context context) throws JSONException {
        JSONObject euiccInfo = new JSONObject();
        // Below P the object stays empty, with no "supported" key.
        if (VERSION.SDK_INT >= VERSION_CODES.P) {
            PackageManager pm = context.getPackageManager();
            boolean hasEuicc = pm.hasSystemFeature("android.hardware.telephony.euicc");
            euiccInfo.put("supported", hasEuicc);
        }
        return euiccInfo;
    }

    /**
     * Gets the following telephony information:
     *
     * - The network country ISO code
     * - The registered operator's name
     * - The registered operator's Mobile Country Code (MCC) and Mobile Network Code (MNC)
     * - Whether the device is roaming
     * - The phone device type
     * - The MMS UA Profile URL
     * - The MMS User Agent
     * - Whether the device supports voice
     * - The SIM operator's name
     * - The SIM's Mobile Country Code (MCC) and Mobile Network Code (MNC)
     * - The SIM's ISO country code
     * - The type allocation codes (GSM only)
     * - The manufacturer code (CDMA only)
     * - The number of active phones
     * - HearingAidCompatibility support
     * - TTY mode support
     * - EUICC support
     */
    public static JSONObject getTelephonyInfo(Context context) throws JSONException {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject telephonyInfo = new JSONObject();

        telephonyInfo.put("isRoaming", telephonyManager.isNetworkRoaming());
        telephonyInfo.put("phoneType", getPhoneTypeName(telephonyManager));

        telephonyInfo.put("networkMccMnc", telephonyManager.getNetworkOperator());
        telephonyInfo.put("networkOperator", telephonyManager.getNetworkOperatorName());
        telephonyInfo.put("networkCountryIso", telephonyManager.getNetworkCountryIso());

        // SIM keys are present only when the SIM is ready.
        if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
            telephonyInfo.put("simMccMnc", telephonyManager.getSimOperator());
            telephonyInfo.put("simOperator", telephonyManager.getSimOperatorName());
            telephonyInfo.put("simCountryIso", telephonyManager.getSimCountryIso());
        }

        // Both values share one try, so an exception on the URL also drops "mmsUa".
        try {
            telephonyInfo.put("mmsUaProfUrl", telephonyManager.getMmsUAProfUrl());
            telephonyInfo.put("mmsUa", telephonyManager.getMmsUserAgent());
        } catch (SecurityException e) {
            // The MMS values are skipped when the caller may not read them.
        }

        boolean aboveLmr1 = VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1;
        if (aboveLmr1) {
            telephonyInfo.put("isVoiceCapable", telephonyManager.isVoiceCapable());
        }

        boolean aboveM = VERSION.SDK_INT >= VERSION_CODES.M;
        if (aboveM) {
            // An exception skips the values after it; values stored earlier in this block remain.
            try {
                telephonyInfo.put("phoneCount", telephonyManager.getPhoneCount());

                telephonyInfo.put("isHearingAidCompatibilitySupported",
                        telephonyManager.isHearingAidCompatibilitySupported());
                telephonyInfo.put("isTtyModeSupported",
                        telephonyManager.isTtyModeSupported());
            } catch (SecurityException e) {
                // The remaining values are skipped.
            }
        }

        // "tac" is for the default slot only; "tacs" holds per-slot values.
        telephonyInfo.put("tac", getTac(telephonyManager));
        telephonyInfo.put("tacs", getTacs(telephonyManager));

        telephonyInfo.put("manufacturerId", getManufacturerCode(telephonyManager));
        telephonyInfo.put("euicc", getEuiccInfo(context));
        return telephonyInfo;
    }
}
