/*
 * Static helpers for the signing key hash, reflective reads of public String fields, resource id
 * and name lookups, and opening a URL. The reflective methods share one pattern: load the class by
 * name, build an instance through its no-argument constructor unless isStatic is true, then read
 * public fields, logging and returning null or an empty list on failure. INVALID_ID links
 * getResourceId to isValidResourceId, since both treat zero as no resource.
 */
package com.pridalio.android.gamebase.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utility {
    private static final String TAG = "Utility";

    /**
     * Zero is also what Resources.getIdentifier returns when nothing matches, so one check covers
     * both the early exit and a failed lookup.
     */
    public static final int INVALID_ID = 0;

    public static String getKeyHash(final Context context) {
        String keyHash = null;
        try {
            String packageName = context.getPackageName();
            Logger.d(TAG, "PackageName: " + packageName);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);

            // keyHash is overwritten on each pass, so an app with several signatures gets the hash
            // of the last one; a lookup or digest failure returns whatever was set before it, or
            // null.
            for (Signature signature : packageInfo.signatures) {
                // SHA is SHA-1 in the standard Java providers; its 20-byte digest becomes 28
                // Base64 characters followed by the newline that DEFAULT appends.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d(TAG, "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException |
                 NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

    public static String getStringField(String className, String fieldName) {
        return getStringField(className, fieldName, false);
    }

    /**
     * With isStatic true the field is read with a null receiver and no instance is built; with
     * false the class needs a public no-argument constructor. getField sees only public fields,
     * inherited ones included.
     */
    public static String getStringField(String className, String fieldName, Boolean isStatic) {
        Class<?> c = null;
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
            return null;
        }

        Object o = null;
        if (!isStatic) {
            try {
                o = c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
                return null;
            }
        }

        try {
            // A field holding a non-String value makes the cast throw, which lands in the catch
            // and returns null, just as a missing field does.
            return (String) c.getField(fieldName).get(o);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
            return null;
        }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static int getResourceId(@NonNull Context context,
                                    @Nullable String name,
                                    @NonNull String defType)
    {
        Resources res = context.getResources();
        String packageName = context.getPackageName();

        if (res == null || TextUtils.isEmpty(packageName)) {
            return INVALID_ID;
        }

        // A null name becomes empty, which matches no resource, so getIdentifier returns zero
        // instead of failing; for example, name "icon" with defType "drawable" searches this
        // package's drawables.
        if (name == null) {
            name = "";
        }

        return res.getIdentifier(name, defType, packageName);
    }

    @Nullable
    public static String getResourceName(@NonNull Context context, int resourceId) {
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        try {
            // Only the entry part is returned, so the id of drawable resource icon yields "icon"
            // without its package or type.
            return resources.getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException e) {
            Logger.w(TAG, "Utility.getResourceName() Error : resourceId(" + resourceId + ") is not exist!");
            return null;
        }
    }

    public static boolean containsStringValue(String className, String field) {
        return containsStringValue(className, field, false);
    }

    /**
     * The field argument is compared with field values, not field names: the result is true when
     * any public String field currently holds an equal string.
     */
    public static boolean containsStringValue(String className, String field, Boolean isStatic) {
        List<String> values = getStringValues(className, isStatic);
        return values.contains(field);
    }

    public static List<String> getStringValues(String className, Boolean isStatic) {
        List<String> values = new ArrayList<>();

        Class<?> c = null;
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
            return values;
        }

        Object o = null;
        if (!isStatic) {
            try {
                o = c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
                return values;
            }
        }

        // Each public String-typed field is read, inherited ones included. Null values are skipped
        // and duplicates kept, and a field that fails to read is logged and skipped without
        // stopping the loop.
        Field[] fields = c.getFields();
        String value = null;
        for (Field f : fields) {
            if (f.getType() == String.class) {
                try {
                    value = (String) c.getField(f.getName()).get(o);
                    if (value != null) {
                        values.add(value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }
        return values;
    }

    public static void openUrl(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        // Android picks the app that handles ACTION_VIEW for the parsed URI, and startActivity
        // throws if no app does.
        context.startActivity(browserIntent);
    }

    public static boolean isValidResourceId(int id) {
        return id != INVALID_ID;
    }
}
