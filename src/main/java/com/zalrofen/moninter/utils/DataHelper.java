/*
 * Stores objects in an Android Bundle, in SharedPreferences or in a Fragment's arguments, and
 * reads them back, either as Gson JSON text or through the Parcelable and Serializable paths.
 * Every entry uses the key "fully qualified class name + keyIndex". Saves take the class from the
 * object's runtime class, while loads take it from the class passed in, so the two must be the
 * same class for a saved value to be found. The Context and Fragment overloads only resolve the
 * target store and then delegate to the Bundle and SharedPreferences versions.
 */
package com.zalrofen.moninter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.io.Serializable;

public class DataHelper {

    /**
     * Name of the SharedPreferences file used by the Context overloads; it is this class's fully
     * qualified name.
     */
    private static String DATAHELPER = DataHelper.class.getName();

    public static <T> void save(Bundle bundle, T obj) {
        save(bundle, obj, "");
    }
    /**
     * The key comes from obj.getClass(), so saving a subclass instance and loading with its parent
     * class looks up a different key; keyIndex lets several objects of one class sit side by side,
     * e.g. suffixes "1" and "2".
     */
    public static <T> void save(Bundle bundle, T obj, String keyIndex) {
        if (bundle != null) {
            String key = obj.getClass().getName() + keyIndex;
            bundle.putString(key, new Gson().toJson(obj));
        }
    }

    public static <T> void saveParcelable(Bundle bundle, T obj) {
        saveParcelable(bundle, obj, "");
    }
    /**
     * The cast throws ClassCastException when obj does not implement Parcelable; the Serializable
     * variant below behaves the same way.
     */
    public static <T> void saveParcelable(Bundle bundle, T obj, String keyIndex) {
        if (bundle != null) {
            String key = obj.getClass().getName() + keyIndex;
            bundle.putParcelable(key, (Parcelable) obj);
        }
    }

    public static <T> void saveSerializable(Bundle bundle, T obj) {
        saveSerializable(bundle, obj, "");
    }
    public static <T> void saveSerializable(Bundle bundle, T obj, String keyIndex) {
        if (bundle != null) {
            String key = obj.getClass().getName() + keyIndex;
            bundle.putSerializable(key, (Serializable) obj);
        }
    }

    /**
     * Produces a fresh Bundle holding obj as JSON, readable with load(bundle, sameClass).
     */
    public static <T> Bundle createBundle(T obj) {
        Bundle b = new Bundle();
        save(b, obj);
        return b;
    }

    public static <T> T loadSerializable(Bundle bundle, Class<T> cls) {
        return loadSerializable(bundle, cls, "");
    }
    /**
     * The cast to T is unchecked, so a stored value of another type fails at the caller's
     * assignment rather than here.
     */
    public static <T> T loadSerializable(Bundle bundle, Class<T> cls, String keyIndex) {
        Serializable serializable = null;

        if (bundle != null) {

            String key = cls.getName() + keyIndex;
            serializable = (Serializable) bundle.getSerializable(key);
        }

        return (T) serializable;
    }

    public static <T> T loadParcelable(Bundle bundle, Class<T> cls) {
        return loadParcelable(bundle, cls, "");
    }
    public static <T> T loadParcelable(Bundle bundle, Class<T> cls, String keyIndex) {
        Parcelable parcelable = null;

        if (bundle != null) {

            String key = cls.getName() + keyIndex;
            parcelable = (Parcelable) bundle.getParcelable(key);
        }

        return (T) parcelable;
    }



    public static <T> T load(Bundle bundle, Class<T> cls) {
        return load(bundle, cls, "");
    }
    /**
     * A missing key gives a null string, and Gson returns null for null input, so an absent entry
     * or a null bundle both yield null.
     */
    public static <T> T load(Bundle bundle, Class<T> cls, String keyIndex) {
        T obj = null;

        if (bundle != null) {

            String key = cls.getName() + keyIndex;
            String jsonMyObject = bundle.getString(key);
            obj = new Gson().fromJson(jsonMyObject, cls);
        }

        return obj;
    }

    public static <T> void save(SharedPreferences pref, T obj) {
        save(pref, obj, "");
    }
    public static <T> void save(SharedPreferences pref, T obj, String keyIndex) {
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            String key = obj.getClass().getName() + keyIndex;
            editor.putString(key, new Gson().toJson(obj));
            // commit() writes synchronously before returning; its success flag is not checked.
            editor.commit();
        }
    }

    public static <T> T load(SharedPreferences pref, Class<T> cls) {
        return load(pref, cls, "");
    }
    public static <T> T load(SharedPreferences pref, Class<T> cls, String keyIndex) {
        T obj = null;

        if (pref != null) {

            String key = cls.getName() + keyIndex;
            // Unlike the Bundle version, a missing key falls back to "{}", so Gson builds an
            // instance with default field values instead of returning null.
            String jsonMyObject = pref.getString(key, "{}");

            obj = new Gson().fromJson(jsonMyObject, cls);
        }

        return obj;
    }

    public static <T> void save(Context ctx, T obj) {
        save(ctx, obj, "");
    }
    public static <T> void save(Context ctx, T obj, String keyIndex) {
        SharedPreferences pref = getDataManagerSharedPreferences(ctx);
        save(pref, obj, keyIndex);

    }

    public static <T> T load(Context ctx, Class<T> cls) {
        return load(ctx, cls, "");
    }
    public static <T> T load(Context ctx, Class<T> cls, String keyIndex) {
        SharedPreferences pref = getDataManagerSharedPreferences(ctx);
        return load(pref, cls, keyIndex);
    }

    public static <T> void save(Fragment frag, T obj) {
        save(frag, obj, "");
    }
    /**
     * Reuses the fragment's existing arguments when present, so other entries are kept, and writes
     * the bundle back with setArguments.
     */
    public static <T> void save(Fragment frag, T obj, String keyIndex) {
        Bundle args = frag.getArguments();

        if (args == null) {
            args = new Bundle();
        }

        save(args, obj, keyIndex);
        frag.setArguments(args);
    }

    public static <T> T load(Fragment frag, Class<T> cls) {
        return load(frag, cls, "");
    }
    public static <T> T load(Fragment frag, Class<T> cls, String keyIndex) {
        Bundle ble = frag.getArguments();

        // A fragment without arguments passes a null bundle, which makes load return null.
        return load(ble, cls, keyIndex);
    }


    public static SharedPreferences getDataManagerSharedPreferences(Context ctx) {

        // MODE_PRIVATE limits the file to this app; every Context passes through this one shared
        // file.
        SharedPreferences pref = ctx.getSharedPreferences(DATAHELPER, Context.MODE_PRIVATE);
        return pref;
    }
}
