/*
 * Lists every media codec on the device, encoders and decoders, as a JSON array.
 */
package app.collector;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MediaCodecDetails {

    /** One object per codec, with its MIME types. */
    public static JSONArray getMediaCodecs() throws JSONException {
        JSONArray codecs = new JSONArray();
        // ALL_CODECS also includes codecs unsuited to regular buffer-to-buffer use, which
        // REGULAR_CODECS would leave out.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            JSONObject codec = new JSONObject();
            codec.put("name", info.getName());
            codec.put("isEncoder", info.isEncoder());
            // The types array is wrapped in a list so that the JSONArray takes its elements.
            codec.put("types", new JSONArray(Arrays.asList(info.getSupportedTypes())));
            codecs.put(codec);
        }
        return codecs;
    }
}
