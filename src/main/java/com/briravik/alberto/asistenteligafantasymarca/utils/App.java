/*
 * Application subclass that keeps its context in a static field for static helpers, holds a shared
 * assistant that can be set and cleared, and reads saved login lines from a private file.
 */
package com.briravik.alberto.asistenteligafantasymarca.utils;

import android.app.Application;
import android.content.Context;

import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.FantasyAssistant;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class App extends Application {

    private static Context mContext;

    private static FantasyAssistant _assistant;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getContext returns null, so helpers that use it need the application
        // created first.
        mContext = this;
    }

    public static void setAssistant(FantasyAssistant assistant){
        _assistant = assistant;
    }

    public static FantasyAssistant getAssistant() {
        return _assistant;
    }

    public static Context getContext() { return mContext; }


    /**
     * Returns a two-slot array, mail at index 0 and password at index 1; a slot stays null when
     * its line is missing, and both stay null if the file is absent or reading fails, since every
     * exception is swallowed.
     */
    public static String[] loadMailAndPasword(){
        String[] output = new String[2];
        try {
            //Sacar email y password guardados
            FileInputStream fis = getContext().openFileInput("quickAccess");
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            // The first line is skipped; mail and password follow it
            String header = bufferedReader.readLine();
            if (header != null) {
                String mail = bufferedReader.readLine();
                if (mail != null) {
                    output[0]  = mail;
                    String password = bufferedReader.readLine();
                    if(password != null){
                        output[1] = password;
                    }
                }
            }
            bufferedReader.close();
        } catch (Exception ex) {
        }

        return output;
    }

    public static void resetAssitant(){
        // After this, getAssistant returns null until setAssistant is called again.
        _assistant = null;
    }

}
