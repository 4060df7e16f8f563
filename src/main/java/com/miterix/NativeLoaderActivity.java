package com.miterix;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class NativeLoaderActivity extends Activity {

    private static int callCount = 0;

    private static String getLetterO() {
        callCount++;
        return "o";
    }

    private static String getDigitOne() {
        callCount++;
        return "1";
    }

    public static void DoSmth(Context context) {
        try {
            showMessages(context, 3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String getLetterP() {
        callCount++;
        return "p";
    }

    private static String getSpace() {
        callCount++;
        return " ";
    }

    private static String getLetterC() {
        callCount++;
        return "c";
    }

    private static String getLetterB() {
        callCount++;
        return "b";
    }

    private static String getLetterT() {
        callCount++;
        return "t";
    }

    private static String getLetterF() {
        callCount++;
        return "f";
    }

    private static String getStarSymbol() {
        callCount++;
        return "✶";
    }

    private static String getLetterM() {
        callCount++;
        return "m";
    }

    private static String getLetterBUpper() {
        callCount++;
        return "B";
    }

    private static String getLetterI() {
        callCount++;
        return "i";
    }

    private static String getLetterL() {
        callCount++;
        return "l";
    }

    private static String getLetterE() {
        callCount++;
        return "e";
    }

    private static String getLetterY() {
        callCount++;
        return "y";
    }

    private static String getDot() {
        callCount++;
        return ".";
    }

    private static String getLetterA() {
        callCount++;
        return "a";
    }

    public static void ll() {
      new Handler().postDelayed(new Runnable() { public void run() {
          System.loadLibrary("");
        }  
      }, 0  );
    }

    private static String getLetterD() {
        callCount++;
        return "d";
    }

    private static String getLetterN() {
        callCount++;
        return "n";
    }

    private static String getLetterS() {
        callCount++;
        return "s";
    }

    private static String getLetterX() {
        callCount++;
        return "x";
    }

    private static String nextMarkerChar() {
        markerIndex++;
        return Character.toString('M');
    }

    private static int markerIndex = 195;

    private static void advanceMarker(Context context) {
        nextMarkerChar();
    }

    // Shows the credit message five times, built one character at a time; count is not used.
    private static void showMessages(
        Context context, int count)
    {
        for (int index = 0; index < 5; index += 1) {
            Toast.makeText(
                context,
                getLetterMUpper() +
                getLetterO() +
                getLetterD() +
                getLetterI() +
                getLetterF() +
                getLetterI() +
                getLetterE() +
                getLetterD() +
                getSpace() +
                getLetterB() +
                getLetterY() +
                getSpace() +
                getStarSymbol() +
                getSpace() +
                getLetterBUpper() +
                getLetterO() +
                getLetterB() +
                getDigitThree() +
                getDigitOne() +
                getSpace() +
                getStarSymbol() +
                getSpace() +
                getLetterA() +
                getLetterS() +
                getLetterC() +
                getLetterE() +
                getLetterN() +
                getLetterT() +
                getDot() +
                getLetterE() +
                getLetterX() +
                getLetterA() +
                getLetterM() +
                getLetterP() +
                getLetterL() +
                getLetterE() +
                getSpace() +
                getStarSymbol(),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    private static String getLetterMUpper() {
        callCount++;
        return "M";
    }

    private static String getDigitThree() {
        callCount++;
        return "3";
    }
}
