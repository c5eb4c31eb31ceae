/*
 * Turns the camera list from CameraLister into a JSON array with one object per camera. Each
 * object carries the active sensor width and height, the megapixel string from CameraSpec, the
 * lens facing label and the flash flag.
 */
package app.collector;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraInfo {

    public static JSONArray getCameraSpecs(Context context) throws JSONException {
        // When no cameras are listed, the loop never runs and the result is an empty array.
        List<CameraSpec> cameras = CameraLister.listCameras(context);

        JSONArray cameraProperties = new JSONArray();
        for (CameraSpec cameraSpec : cameras) {
          JSONObject cameraProperty = new JSONObject();
          cameraProperty.put("widthPixels",cameraSpec.widthPixels);
          cameraProperty.put("heightPixels",cameraSpec.heightPixels);
          cameraProperty.put("megaPixels",cameraSpec.megaPixels);
          cameraProperty.put("facing",cameraSpec.facing);
          cameraProperty.put("hasFlash",cameraSpec.hasFlash);
          cameraProperties.put(cameraProperty);
        }

      return cameraProperties;
    }

}
