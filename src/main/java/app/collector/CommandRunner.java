/*
 * Runs a command through Runtime.exec and collects each line of its standard output into a list.
 * If the command cannot start, the list is empty. If reading fails, the list holds the lines read
 * before the failure, possibly none.
 */
package app.collector;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class CommandRunner {

  private static final String TAG = "M3.q";

  /** Runs a passed command and returns the output. */
  public static List<String> runCommand(String command) {

    List<String> outSplit = new ArrayList<String>();

    Process process = null;

    try {
      process = Runtime.getRuntime().exec(command);
    } catch (IOException e) {
      Log.d(TAG, "Could not execute command: " + command);
    }

    if (process != null) {
      BufferedReader reader = null;

      try {
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line;

        while ((line = reader.readLine()) != null) {
            outSplit.add(line);
        }
      } catch (IOException e) {
        Log.d(TAG, e.toString());
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (IOException e) {
        }
      }

      // The process is destroyed only after reading stops, whether at the end of output or on an
      // error.
      process.destroy();
    }

    return outSplit;

  }

}
