/*
 * Reads each camera's characteristics through the camera2 service and packs them into CameraSpec
 * values. For every camera id it takes the flash availability, the width and height of the active
 * sensor array, and a text label for the lens direction. An access or security failure stops the
 * loop, and the cameras gathered up to that point are still returned.
 */
package app.collector;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build.VERSION_CODES;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(VERSION_CODES.LOLLIPOP)
class CameraLister {

    private static final String TAG = "M3.p";

    /**
     * Creates camera specs of supported cameras.
     * If there are no supported cameras, then an empty camera list is returned.
     */
    public static List<CameraSpec> listCameras(Context context) {
        List<CameraSpec> cameras = new ArrayList<>();
        CameraManager manager = (CameraManager) context
                .getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                
                // Flash.
                boolean hasFlash = characteristics
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                
                // Image parameters supported.
                Rect rect =  characteristics.get(
                        CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                // Width and height come from the active array rectangle, so a rectangle from (0,0)
                // to (4000,3000) gives 4000 by 3000 pixels.
                int widthPixels = rect.width();
                int heightPixels = rect.height();
                String facing = getLensFacing(characteristics);
                
                cameras.add(new CameraSpec(widthPixels, heightPixels, facing, hasFlash));
            }
        } catch (CameraAccessException | SecurityException e) {
            Log.d(TAG, e.toString());
        }
        return cameras;
    }

    private static String getLensFacing(CameraCharacteristics characteristics) {
        String facing;
        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // Maps the three known LENS_FACING constants to fixed labels. Any other value stays
        // visible as "id=" followed by the raw number, so an unknown facing code 7 becomes "id=7".
        switch (lensFacing) {
            case CameraMetadata.LENS_FACING_BACK:
                facing = "back";
                break;
            case CameraMetadata.LENS_FACING_EXTERNAL:
                facing = "external";
                break;
            case CameraMetadata.LENS_FACING_FRONT:
                facing = "front";
                break;
            default:
                facing = "id=" + lensFacing;
                break;
        }
        return facing;
    }
}
