package com.rallero.library.emotion;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoticons: code "[name]" to the image file "name.png" under assets/emotions/, in file-name
 * order, and last the backspace key "[退格键]" to "backspace.png".
 */
public class EmotionHandler {

    public static Map<String, String> faceMap = new LinkedHashMap<String, String>();

    public static void initEmotion(Context context) {
        if (!faceMap.isEmpty()) {
            return;
        }
        try {
            String[] files = context.getAssets().list("emotions");
            Arrays.sort(files);
            String backspace = null;
            for (String file : files) {
                String name = file.substring(0, file.lastIndexOf('.'));
                if (name.equals("backspace")) {
                    backspace = file;
                } else {
                    faceMap.put("[" + name + "]", file);
                }
            }
            if (backspace != null) {
                faceMap.put("[退格键]", backspace);
            }
        } catch (IOException e) {
            Log.e("EmotionHandler", "Failed to list emotions", e);
        }
    }
}
