/*
 * Opens a file in an external 3D player app. It checks that the player package is installed, asks
 * the PackageManager for that package's activities handling its openExternal action, and starts
 * the first one with a VIEW intent carrying the path. Returns false when the package or a matching
 * activity is absent, and true once startActivity is called.
 */
package com.valrador.camera3d.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
    public static boolean start3DPlayer(Context context, String absoluteFilePath) {
        boolean ret = true;
        PackageInfo pi;
        try {
            // NameNotFoundException means the player is not installed.
            pi = context.getPackageManager().getPackageInfo("com.gartalia.player", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ret = false;
            return ret;
        }

        Intent resolveIntent = new Intent("com.gartalia.player.openExternal", null);
        resolveIntent.addCategory("android.intent.category.DEFAULT");
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri;
        if(apps.isEmpty()) {
            ret = false;
        } else {
            // Only the first activity in the query result is used.
            ri = apps.iterator().next();

            String openPackageName;
            if(ri != null) {
                openPackageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Log.i("TAG", "The className is " + className);
                ComponentName cn = new ComponentName(openPackageName, className);
                Intent intent2 = new Intent("com.gartalia.player.openExternal");
                ArrayList<String> externalOpenParams = new ArrayList<>();
                externalOpenParams.add(absoluteFilePath);
                externalOpenParams.add("true");
                intent2.putStringArrayListExtra("externalOpenParams", externalOpenParams);
                intent2.setComponent(cn);
                // The component is explicit, so it alone picks the target even though the action
                // is replaced with VIEW.
                intent2.setAction("android.intent.action.VIEW");
                context.startActivity(intent2);
            } else {
                ret = false;
            }
        }

        return ret;
    }
}
