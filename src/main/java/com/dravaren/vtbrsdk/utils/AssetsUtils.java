/*
 * Caches the names of the app's root-level asset entries so that isFileExist is a list lookup.
 * init must run first; until then every name reports false.
 */
package com.dravaren.vtbrsdk.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AssetsUtils {
    private static ArrayList<String> mAssetsFileList = new ArrayList<>();


    public static void init(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Cleared before reloading so a repeat init does not duplicate names. If list throws,
            // the list stays empty.
            mAssetsFileList.clear();
            mAssetsFileList.addAll(Arrays.asList(context.getResources().getAssets().list("")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isFileExist(String st) {
        return mAssetsFileList.contains(st);
    }

}
