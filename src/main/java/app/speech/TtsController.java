package app.speech;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.dortalix.vocalcalc.MainActivity;
import com.dortalix.vocalcalc.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speaks text through the platform TextToSpeech engine when one is set, otherwise by streaming
 * online TTS audio in chunks of at most MAX_TEXT_LENGTH characters through a chain of MediaPlayers
 * that play one after another.
 */
public class TtsController implements TextToSpeech.OnInitListener
{
    // Longest text sent in one online TTS request.
    private static final int MAX_TEXT_LENGTH = 100;

    Locale targetLocale;
    Locale sourceLocale;
    String voiceName;
    String voiceEngine;
    String language;
    int speechRate;
    Context context;
    Button speakButton;
    ArrayList<MediaPlayer> aMPList;
    MediaPlayer mpCurrent;
    boolean bOnline;
    boolean bRepeatVoice;
    boolean bAutoVoiceRecognition;
    boolean bConfigured;
    int utteranceId;
    boolean bSpeaking;
    private int ttsCheckCode = 0;
    List<String> textChunks;
    /**
     * Counters for the current utterance: players queued, players prepared and players finished.
     * stopAndSpeak resets all three to zero before new chunks are queued.
     */
    int nMPWaitPrep;
    int nMPHavePrepared;
    int nMPCompleted;

    private TextToSpeech tts;

    public TtsController(Button button) {
        super();
        speakButton = button;
        context = MainActivity.instance;
        aMPList = new ArrayList<MediaPlayer>();
        bSpeaking = false;
        applyPreferences();
        utteranceId = 0;

    }

    /**
     * Returns where to cut text so the head fits one request: just after the highest
     * sentence-ending character below index MAX_TEXT_LENGTH, else at the highest space, else -1.
     * Texts shorter than MAX_TEXT_LENGTH come back whole. Example: 150 chars with '.' at 40 and
     * spaces at 60 and 95 returns 41, because any sentence end beats any space.
     */
    private int findSplitIndex(String text)
    {
        if (text.length() < MAX_TEXT_LENGTH)
            return text.length();

        int last_space = -1;

        // Index 0 is never checked, so a space cut is always at least 1.
        for (int a = MAX_TEXT_LENGTH - 1; a > 0; a--)
        {

            char ch = text.charAt(a);

            if (isSentenceEnd(ch))
                return a + 1;

            if (last_space == -1)
            {
                if (ch == ' ')
                    last_space = a;
            }

        }


        if (last_space > 0)
            return last_space;

        return -1;

    }

    /**
     * The cut falls after these characters, so the punctuation stays with the preceding chunk.
     */
    private boolean isSentenceEnd(char ch)
    {

        switch (ch)
        {
            case '.':
            case '!':
            case '?':
            case ';':
            case ':':
            case '|':

                return true;

        }

        return false;
    }

    private List<String> splitText(String text)
    {
        return splitInto(text, new ArrayList<String>());
    }

    /**
     * Appends chunks of at most MAX_TEXT_LENGTH characters to list and returns it. Recursion depth
     * grows with the number of chunks.
     */
    private List<String> splitInto(String text, List<String> list)
    {
        if (text.length() <= MAX_TEXT_LENGTH)
        {
            list.add(text);
            return list;
        }


        int split_pos = findSplitIndex(text);

        // No punctuation or space in range: hard cut at MAX_TEXT_LENGTH, which can split a word.
        if (split_pos <= 0)
        {
            list.add(text.substring(0, MAX_TEXT_LENGTH));
            return splitInto(text.substring(MAX_TEXT_LENGTH), list);
        }

        list.add(text.substring(0, split_pos));

        return splitInto(text.substring(split_pos), list);

    }

    void loadSettings()
    {
        speechRate = MainActivity.instance.getSpeechRate();
        targetLocale = MainActivity.instance.getSrcLocale();
        sourceLocale = MainActivity.instance.getSrcLocale();
        voiceName = MainActivity.instance.getSrcLanguageCode();
        voiceEngine = MainActivity.instance.getSrcLanguageCode();

    }

    /**
     * Rereads the TTS preferences, passes the auto voice recognition flag to MainActivity and
     * picks engine or online mode. Online mode shuts down and drops the engine, so speak() streams.
     */
    public void applyPreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        bOnline = prefs.getBoolean("online_tts", true);
        bRepeatVoice = prefs.getBoolean("tts_repeat_voice", true);
        bAutoVoiceRecognition = prefs.getBoolean("tts_auto_voice_recognition", false);
        MainActivity.instance.setVoiceEnabled(bAutoVoiceRecognition);


        // When the key is missing the default true is read. Writing it back stores it explicitly.
        if (bOnline)
        {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("online_tts", true);
            edit.commit();
        }

        if (bRepeatVoice)
        {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("tts_repeat_voice", true);
            edit.commit();
        }
        bConfigured = true;

        // Offline with no engine yet: ask the platform to check for voice data. If that activity
        // can't be launched, a toast is shown instead of throwing.
        if (!bOnline)
        {
            if (tts == null)
            {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

                try
                {

                    MainActivity.instance.startActivityForResult(checkIntent, ttsCheckCode);
                } catch (Exception e)
                {
                    Toast.makeText(MainActivity.instance, "Your device is Offline or Offline TTS is not available", Toast.LENGTH_SHORT).show();
                }
            }

        } else
        {
            if (tts != null) tts.shutdown();
            tts = null;
        }

    }

    /**
     * Creates the engine with this as listener and opens the platform voice data installer. onInit
     * drops the engine again if init fails.
     */
    public void installTtsData()
    {

        tts = new TextToSpeech(MainActivity.instance, this);
        Intent installIntent = new Intent();
        installIntent.setAction(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        MainActivity.instance.startActivity(installIntent);

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void speak(String text)
    {
        // Preferences are read on every call, so a mode change applies to the next utterance.
        applyPreferences();

        if (tts != null)
        {
            // A new utterance id for each engine call.
            utteranceId++;
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, Bundle.EMPTY, String.valueOf(utteranceId));
        }
        else
        {
            // The appended space gives even empty input a length of 1, so it reaches playChunk.
            stopAndSpeak(text + " ");
        }
    }

    /**
     * Builds a player that streams one chunk from the online TTS URL. openUrl also opens the URL
     * in a viewer. Players are appended to aMPList in call order, which is their playback order.
     */
    void playChunk(final String text, boolean openUrl) {
        MediaPlayer mp;

        String url;
        try {

            mp = new MediaPlayer();

            loadSettings();

            if (text.length() == 0) {
                return;

            }

            // zh-CHS and zh-CHT are mapped to zh-CN and zh-TW before going into the URL.
            language = sourceLocale.getLanguage();


            if (language.contains("zh-CHS"))
                language = "zh-CN";
            else if (language.contains("zh-CHT"))
                language = "zh-TW";


            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);


            // The query text must be URL-encoded. UTF-8 matches ie=UTF8 in the URL.
            String encoded = URLEncoder.encode(text, "UTF-8");

            url = "https://translate.google.com/translate_tts?&ie=UTF8&tl=" + language + "&q=" + encoded + "&client=tw-ob";

            Log.v("TTSURL", url);
            mp.setDataSource(url);

            attachPreparedListener(mp);

            aMPList.add(mp);

            if (openUrl)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                MainActivity.instance.startActivity(intent);
            }


            // Only the first chunk is prepared here; the rest follow one by one.
            if (nMPWaitPrep == 0)
                mp.prepareAsync();

            // Counts every chunk, including the first, so it equals the number of queued players.
            nMPWaitPrep++;

        } catch (Exception e) {

            // Any failure shows its message as a toast and the chunk is not queued.
            Toast.makeText(MainActivity.instance, e.getMessage(), Toast.LENGTH_LONG).show();

        }


    }

    public void setVoiceEngine(String engine)
    {
        voiceEngine = engine;
    }

    public void setSourceLocale(Locale locale)
    {
        sourceLocale = locale;
    }

    /**
     * When a player finishes, the entry of aMPList at index nMPCompleted starts next, or when it is
     * prepared if it is still preparing. After the last one, every player is released, the button
     * label is reset and MainActivity is told. Exceptions are swallowed, which just ends the chain.
     */
    void attachCompletionListener(MediaPlayer player) {
        player.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        try {
                            nMPCompleted++;
                            if (nMPCompleted < nMPWaitPrep) {

                                MediaPlayer nextMP = aMPList.get(nMPCompleted);
                                if (nextMP == null) return;
                                // A chunk still preparing is started by its prepared listener.
                                if (nMPCompleted >= nMPHavePrepared) return;

                                nextMP.start();
                                mpCurrent = nextMP;
                                bSpeaking = true;
                            } else {

                                mpCurrent = null;
                                bSpeaking = false;
                                mp.seekTo(0);
                                mp.stop();

                                aMPList.remove(mp);
                                for (MediaPlayer done : aMPList) done.release();
                                aMPList.clear();

                                mp.release();
                                speakButton.setText(MainActivity.instance.getString(R.string.play));
                                MainActivity.instance.startVoiceIfEnabled();

                            }
                        } catch (Exception ex) {
                        }
                    }
                });
    }

    /**
     * Preparation is serialized: each prepared callback prepares the next queued player, so only
     * one prepares at a time. The player whose turn has come (the first, or the next one after a
     * chunk that finished before it was prepared) starts playing at once and changes the button
     * label.
     */
    void attachPreparedListener(final MediaPlayer player) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer media) {

                try {

                    if (nMPHavePrepared == nMPCompleted) {
                        attachCompletionListener(media);
                        media.start();
                        mpCurrent = media;
                        bSpeaking = true;
                        speakButton.setText(MainActivity.instance.getString(R.string.stop));

                    }
                    nMPHavePrepared++;
                    // All queued players are prepared.
                    if (nMPHavePrepared >= nMPWaitPrep) return;
                    MediaPlayer nextMP = aMPList.get(nMPHavePrepared);

                    if (nextMP != null) {
                        nextMP.prepareAsync();
                        // Every following player gets a completion listener so playback keeps
                        // chaining.
                        attachCompletionListener(nextMP);

                    }

                } catch (Exception ex) {

                }

            }

        });
    }

    public void setVoiceName(String voice)
    {
        voiceName = voice;
    }

    public void setTargetLocale(Locale locale)
    {
        targetLocale = locale;
    }

    /**
     * On failure the engine is dropped, so speak() falls back to streaming.
     */
    @Override
    public void onInit(int status)
    {
        if (status != TextToSpeech.SUCCESS)
        {

            tts = null;
        }
    }

    /**
     * Pauses anything playing, releases every queued player and resets the counters. While
     * speaking, a call only acts as stop.
     * Otherwise text is queued as one chunk or as split chunks. Empty text queues nothing.
     */
    void stopAndSpeak(String text) {

        int length = text.length();
        nMPWaitPrep = 0;
        nMPCompleted = 0;
        for (int a=0; a<aMPList.size(); a++) {

            MediaPlayer mp = aMPList.get(a);
            if (mp.isPlaying()) {
                mp.pause();
            }
            mp.release();
        }
        aMPList.clear();

        nMPHavePrepared = nMPCompleted = nMPWaitPrep = 0;

        // A call while speaking only stops the playback.
        if (bSpeaking) {

            bSpeaking = false;
            return;
        }


        if (length <= MAX_TEXT_LENGTH && length > 0) {
            playChunk(text, false);
        } else if (text.length() > MAX_TEXT_LENGTH) {

            textChunks = splitText(text);

            for (int i = 0; i < textChunks.size(); i++) {
                playChunk(textChunks.get(i), false);
            }


        }

}}
