/*
 * Gathers audio output figures into one JSON object for the payload.
 */
package app.collector;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.json.JSONException;
import org.json.JSONObject;

class AudioInfo {

    /** The output's native sample rate, the smallest 44.1 kHz stereo buffer and the sound cards. */
    public static JSONObject getAudioInfo() throws JSONException {
        JSONObject audio = new JSONObject();
        audio.put("nativeOutputSampleRate", AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC));
        // The rate, channel layout and PCM format are fixed, so the value compares across devices;
        // the platform gives a negative error code when it can't compute a size.
        audio.put("minBufferSize", AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT));
        // readFile never returns null, so an unreadable file gives an empty string.
        audio.put("soundCards", FileUtils.readFile("/proc/asound/cards"));
        return audio;
    }
}
