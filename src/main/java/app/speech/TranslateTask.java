/*
 * Translates an array of texts with Translator, away from the caller's thread, and reports back
 * through one Message. Callers set the language codes, either directly or from locales, and the
 * texts before run(). The texts array is static, so every instance reads and replaces the same
 * one, and constructing a task resets it to one empty entry. run() fills a result array slot by
 * slot, retries entries that come back empty, and posts the array whether or not an exception
 * occurs.
 */
package app.speech;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.translate.Translator;

import java.util.Locale;

/**
 * Translates each entry of texts on a worker thread and posts the results to handler as a String
 * array under "Translate", with the same length and order as texts. Blank entries stay "".
 */
public class TranslateTask implements Runnable
    {
        Handler handler;
        /**
         * Static, so it is shared by every TranslateTask: setTexts or a new constructor call on
         * one task changes what any other task's run() translates.
         */
        public static String[] texts;
        Translator translator;
        ProgressDialog progressDialog;
        Locale sourceLocale, targetLocale;
        String sourceLanguage, targetLanguage;
        boolean showProgress;

        public TranslateTask(ProgressDialog progressDialog, Handler handler, boolean showProgress)
        {
            this.progressDialog = progressDialog;
            this.handler = handler;
            this.showProgress = showProgress;
            translator = new Translator();
            texts = new String[1];
            texts[0] = "";
        }

        public void setLanguageCodes(String source, String target)
        {
            sourceLanguage = source;
            targetLanguage = target;
        }

        public void setLocales(Locale source, Locale target)
        {
            sourceLocale = source;
            targetLocale = target;
            // The codes are taken from the locales with getLanguage() and replace any set by
            // setLanguageCodes, so whichever setter runs last wins.
            sourceLanguage = sourceLocale.getLanguage();
            targetLanguage = targetLocale.getLanguage();

            if (sourceLanguage == "iw") sourceLanguage = "he";
            if (targetLanguage == "iw") targetLanguage = "he";
           
        }

        public void setTexts(String text[])
        {
            // Keeps the caller's array itself rather than a copy, so later changes the caller
            // makes to it show up in run().
            texts = text;
            for (int a = 0; a < texts.length; a++)
                Log.v("TranslateSetStrings", String.valueOf(texts[a]));
        }

        String result = "";
        String error = "";

        @Override
        public void run()
        {
            Message myMessage = new Message();
            Bundle b = new Bundle();
            String returned[] = new String[texts.length];
            
            // Prefilled with empty strings so that entries skipped as null or empty come back as
            // "" rather than null.
            for (int a = 0; a < returned.length; a++)
                returned[a] = "";
            int i=0, errors=0;

            try
            {
                for (i = 0; i < texts.length; i++)
                {
                    Log.v("TranslateText", String.valueOf(texts[i]));
                    if(texts[i] == null || texts[i].length() == 0)
                    {
                        Log.v("TranslateContinue", String.valueOf(texts[i]));
                        continue;
                    }
                    Log.v("TranslateTextExe", texts[i]);
                    returned[i] = translator.translate(texts[i], sourceLanguage, targetLanguage);
                    Log.v("TranslateResult", String.valueOf(returned[i]));
                    if(returned[i] == null || returned[i].length() == 0)
                    {
                        errors++;
                        // The error budget is shared by all entries: with 2 texts, the loop stops
                        // after the sixth empty result in total, and any later entries keep their
                        // prefilled value.
                        if(errors >= texts.length * 3)
                            break;
                        // Retry the same text.
                        i--;
                    }
                }

                b.putStringArray("Translate", returned);
                myMessage.setData(b);
                handler.sendMessage(myMessage);
            }
            catch (Exception ex)
            {
                // Partial results are still posted, so the handler receives a message even when
                // translate throws, and entries not yet reached stay "".
                b.putStringArray("Translate", returned);
                myMessage.setData(b);
                handler.sendMessage(myMessage);
                Log.v("TranslateException", ex.toString());
            }


        }


    }
