package com.zalrofen.moninter.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * log wrapper<br/>
 * <br/>
 * Builds log traces on a specific tag<br/>
 * Provides a timer to evaluate time between steps<br/>
 * Helpers to print any object for debug purpose
 */
public class DGLogger {

    /******************************************************************/
    /******************************************************************/
    /**                               TIMER                         ***/
    /**
     * Debug timer in milliseconds between 2 events
     */
    private static long start, end;
    /**
     * The timer state is static and unsynchronized, so there is one timer per process. Calls from
     * several threads share and overwrite start.
     */
    private static boolean isTiming = false;
    /******************************************************************/
    /******************************************************************/
    /**                    OBJECT LOGGING PROPERTIES                 ***/
    /**
     * tag used for the traces
     */
    public static String TAG = "MFSC";
    /**
     * message to log when an object is null
     */
    public static String OBJECT_NULL_MESSAGE = "this object is null";
    /**
     * message to display in case of a null field of a printed object
     */
    public static String FIELD_NULL_MESSAGE = "this field is null";
    /**
     * message to display if a list or map is empty or null during display on trace
     */
    public static String LIST_EMPTY_OR_NULL_MESSAGE = "this list is empty or null";
    /**
     * The lookup is by exact class, so subclasses such as a Date subclass are not treated as
     * primitive. Enum.class never matches an enum constant's class, which is why isPrimitive also
     * checks instanceof Enum.
     */
    private static final Set<Class> WRAPPER_TYPES;
    /**
     * The maximum level of class's level to display on trace for each field
     */
    private static final int LOGGING_DEPTH_MAX = 2;
    /**
     * Each depth level adds two tabs: depth 0 is 2 tabs, depth 4 is 10.
     */
    private static final String SPACING_DEPTH_0 = "\t\t";
    private static final String SPACING_DEPTH_1 = "\t\t\t\t";
    private static final String SPACING_DEPTH_2 = "\t\t\t\t\t\t";
    private static final String SPACING_DEPTH_3 = "\t\t\t\t\t\t\t\t";
    private static final String SPACING_DEPTH_4 = "\t\t\t\t\t\t\t\t\t\t";
    private static final int NO_DEPTH = -1;
    private static final int DEPTH_0 = 0;
    private static final int DEPTH_1 = 1;
    private static final int DEPTH_2 = 2;
    private static final int DEPTH_3 = 3;
    private static final int DEPTH_4 = 4;

    static {
        WRAPPER_TYPES = new HashSet<>(Arrays.asList(
                Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Void.class,
                Date.class, String.class, Enum.class
        ));
    }


    /**********************************************/
    /* Timer part
    /**********************************************/


    /**
     * start the timer
     */
    public static void startTimer() {
        // A second start overwrites the earlier start time, so the earlier interval is lost.
        if (isTiming)
            log("TIMER", "Timer already running, resetting old timer");
        start = System.currentTimeMillis();
        isTiming = true;
    }

    /**
     * stop the timer
     *
     * @param text additional text to display in trace
     * @return computed time + text
     */
    public static String endTimer(String text) {
        // Without a prior startTimer, start is 0 and the result is the current epoch time in ms.
        // currentTimeMillis is wall-clock time, so a clock change during timing skews the result.
        end = System.currentTimeMillis();
        // Example: start 1000, end 1250, text "load" gives "250 ms - load".
        String res = ((end - start) + " ms - " + text);
        log("TIMER", res);
        isTiming = false;
        return res;
    }

    /**
     * stop the timer
     *
     * @return computed time as String
     */
    public static String endTimer() {
        // The result ends with "ms - " because the text is empty.
        return endTimer("");
    }

	/**********************************************/
    /* Trace part
	/**********************************************/


    /**
     * trace a text with the default tag
     *
     * @param text text to display on trace
     */
    public static void log(String text) {
        log(Log.INFO, TAG, text);
    }

    /**
     * trace a text with the default tag
     *
     * @param type trace type (debug, info, warning, exception, ...)
     * @param text text to display on trace
     */
    public static void log(int type, String text) {
        log(type, TAG, text);
    }

    /**
     * trace a text with the given tag
     *
     * @param tag  tag name to display on trace
     * @param text text to display on trace
     */
    public static void log(String tag, String text) {
        log(Log.INFO, tag, text);
    }

    /**
     * trace entry point; the message is only prefixed, nothing is written
     *
     * @param type trace type (debug, info, warning, exception, ...)
     * @param tag  : name of the log's tag to display
     * @param text : text to display in the log
     */
    public static void log(int type, String tag, String text) {
        // Every other log overload, the stream printer and the object printers end here, so none
        // of them write anything. endTimer still returns its text.
        String s = ">>> " + text;
    }




	/**********************************************/
    /* Object trace part
	/**********************************************/

    /**
     * log the object's structure with info type and the default tag
     *
     * @param object : object to display
     */
    public static void logObject(Object object) {
        logObject(Log.INFO, TAG, object);
    }

    /**
     * log the object's structure with the default tag
     *
     * @param type   : trace type (debug, info, warning, exception, ...)
     * @param object : object to display
     */
    public static void logObject(int type, Object object) {
        logObject(type, TAG, object);
    }

    /**
     * log the object's structure with info type
     *
     * @param tag    name of the log's tag to display
     * @param object object to display
     */
    public static void logObject(String tag, Object object) {
        logObject(Log.INFO, tag, object);
    }


    /**
     * object logging entry point; does nothing
     *
     * @param type   trace type (debug, info, warning, exception, ...)
     * @param tag    name of the log's tag to display
     * @param object object to display
     */
    public static void logObject(int type, String tag, Object object) {

    }

    /**
     * print the given input stream
     *
     * @param in the inputstream to print
     */
    public static void logInputStream(InputStream in) {
        logInputStream(Log.INFO, TAG, in);
    }

    /**
     * print the given input stream
     *
     * @param type trace type (debug, info, warning, exception, ...)
     * @param in   the inputstream to print
     */
    public static void logInputStream(int type, InputStream in) {
        logInputStream(type, TAG, in);
    }

    /**
     * print the given input stream
     *
     * @param tag tag name to display on trace
     * @param in  the inputstream to print
     */
    public static void logInputStream(String tag, InputStream in) {
        logInputStream(Log.INFO, tag, in);
    }

    /**
     * print the given input stream
     *
     * @param type trace type (debug, info, warning, exception, ...)
     * @param tag  tag name to display on trace
     * @param in   the inputstream to print
     */
    public static void logInputStream(int type, String tag, InputStream in) {
        // The stream is read to its end and closed, because closing the reader closes it, so the
        // caller cannot reuse it. Bytes are decoded with the platform default charset. A null
        // stream makes the InputStreamReader constructor throw before anything is read.
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in));

            String line;

            log(type, tag, " ");
            log(type, tag, "---------------   " + in.getClass().getSimpleName() + "\t\t---------------");
            while ((line = br.readLine()) != null) {
                log(type, tag, "read stream : " + line);
            }
            log(type, tag, "-----------------------------");
        } catch (IOException e) {
            // Lines read before the error have already been passed to log; the finally block still
            // closes the reader.
            e.printStackTrace();
        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * log object's super class fields
     *
     * @param object object to print
     * @param type   trace type (debug, info, warning, exception, ...)
     * @param tag    name of the log's tag to display
     * @param deep   : deep level of object's super class
     */
    private static void printSuperClassFields(Object object, int type, String tag, int deep) {

        // Only the direct superclass is printed, and Object is skipped, so fields of a grandparent
        // class are not shown. object must not be null.
        if (object.getClass().getSuperclass() != null) {

            Class<?> superThing = (object.getClass().getSuperclass().equals(Object.class)) ? null : object.getClass().getSuperclass();
            if (superThing != null) {
                log(type, tag, getSpacing(deep) + "parent class : " + superThing.getSimpleName());
                // Parent fields are printed at the same depth as the object's own fields, not one
                // level deeper.
                printFields(superThing.getDeclaredFields(), object, type, tag, deep);
            }
        }

    }


    /**
     * display object's fields
     *
     * @param fields fields to display
     * @param object parent object
     * @param type   trace type (debug, info, warning, exception, ...)
     * @param tag    name of the log's tag to display
     * @param deep   deep level of object's class
     */
    private static void printFields(Field[] fields, Object object, int type, String tag, int deep) {
        // getDeclaredFields includes static fields, so constants are printed too.
        for (int i = 0; i < fields.length; i++) {
            try {
                // Needed to read private fields. An exception on one field is printed and the loop
                // goes on to the next field.
                fields[i].setAccessible(true);
                if (fields[i].get(object) == null)
                    printPrimitives("->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : " + FIELD_NULL_MESSAGE, type, tag, deep);

                else if (isPrimitive(fields[i].get(object)))
                    printPrimitives("->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : " + fields[i].get(object), type, tag, deep);

                else if (fields[i].get(object) instanceof AbstractCollection<?>) {

                    // At LOGGING_DEPTH_MAX a nested value is printed through toString instead of
                    // being expanded. This bounds recursion, including for objects that refer to
                    // themselves. The check is an equality, so callers must start at a depth no
                    // greater than 2.
                    if (deep == LOGGING_DEPTH_MAX) {
                        printPrimitives("->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : " + fields[i].get(object), type, tag, deep);
                    } else {
                        printCollection((AbstractCollection<?>) fields[i].get(object), fields[i].getType().getSimpleName(), fields[i].getName(), type, tag, deep);
                    }
                } else if (fields[i].get(object) instanceof AbstractMap<?, ?>) {

                    if (deep == LOGGING_DEPTH_MAX) {
                        printPrimitives("->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : " + fields[i].get(object), type, tag, deep);
                    } else {
                        printMap((AbstractMap<?, ?>) fields[i].get(object), fields[i].getType().getSimpleName(), fields[i].getName(), type, tag, deep);
                    }
                } else if (DGTypes.isArray(fields[i])) {

                    if (deep == LOGGING_DEPTH_MAX) {
                        printPrimitives("->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : " + fields[i].get(object), type, tag, deep);
                    } else {

                        // A byte[] is not an Object[], so it is printed through toString instead
                        // of being cast.
                        if (fields[i].get(object) instanceof byte[]) {
                            printPrimitives("->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : " + fields[i].get(object), type, tag, deep);

                        } else {
                            printArray((Object[]) fields[i].get(object), fields[i].getType().getSimpleName(), fields[i].getName(), type, tag, deep);
                        }
                    }
                } else {

                    if (deep == LOGGING_DEPTH_MAX) {
                        printPrimitives("->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : " + fields[i].get(object), type, tag, deep);
                    } else {

                        // The field list comes from the field's declared type, while
                        // printSuperClassFields uses the runtime class. A subclass value therefore
                        // shows its declared type's fields under its runtime parent.
                        log(type, tag, getSpacing(deep) + "->  (" + fields[i].getType().getSimpleName() + ") " + fields[i].getName() + " : ");
                        log(type, tag, getSpacing(deep + 1) + "---------------   " + fields[i].getType().getSimpleName() + "\t\t---------------");
                        printSuperClassFields(fields[i].get(object), type, tag, deep + 1);
                        printFields(fields[i].getType().getDeclaredFields(), fields[i].get(object), type, tag, deep + 1);
                        log(type, tag, getSpacing(deep + 1) + "-----------------------------");
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * print basic objects (or object with a primitive or date)
     *
     * @param message message to display: format =>  "( " + type + " ) " + objectField
     * @param type    trace type (debug, info, warning, exception, ...)
     * @param tag     name of the log's tag to display
     * @param deep    deep level of object's class
     */
    private static void printPrimitives(String message, int type, String tag, int deep) {
        log(type, tag, getSpacing(deep) + message);
    }


    /**
     * print a collection
     *
     * @param coll            : collection to display
     * @param collectionClass : collection's class
     * @param objectField     : collection's name
     * @param type            : trace type (debug, info, warning, exception, ...)
     * @param tag             : trace's tag
     * @param deep            : deep level of object's class
     */
    private static void printCollection(AbstractCollection<?> coll, String collectionClass, String objectField, int type, String tag, int deep) {

        // Only AbstractCollection subclasses reach here; other collections fall to the plain
        // object branch in printFields. A null collection and an empty one log the same message.
        if (coll != null && !coll.isEmpty()) {
            log(type, tag, getSpacing(deep) + "->   (" + collectionClass + ") " + ((TextUtils.isEmpty(objectField)) ? "" : objectField) + " : " + "size : " + coll.size());
            int i = 0;

            for (Object object : coll) {
                // Item numbers start at 1.
                i++;
                // object is null : print the null message
                if (object == null) {
                    // Items are logged at the collection's own depth with an extra two-tab prefix.
                    // Object items are expanded one level deeper.
                    printPrimitives(SPACING_DEPTH_0 + i + " - " + OBJECT_NULL_MESSAGE, type, tag, deep);
                } else {

                    // primitive
                    if (isPrimitive(object)) {
                        printPrimitives(SPACING_DEPTH_0 + i + " - (" + object.getClass().getSimpleName() + ") " + object, type, tag, deep);
                    }
                    // object
                    else {
                        log(type, tag, getSpacing(deep + 1) + i + " ---------------   " + object.getClass().getSimpleName() + "\t\t---------------");
                        printSuperClassFields(object, type, tag, deep + 1);
                        printFields(object.getClass().getDeclaredFields(), object, type, tag, deep + 1);
                        log(type, tag, getSpacing(deep + 1) + "-----------------------------");
                    }
                }
            }
        } else {
            log(type, tag, getSpacing(deep) + "->  (" + collectionClass + ") " + ((!TextUtils.isEmpty(objectField)) ? objectField + " " : "") + ": " + LIST_EMPTY_OR_NULL_MESSAGE);
        }
    }


    /**
     * print a map, its keys and its values
     *
     * @param map        : map to display
     * @param classField : map's class
     * @param objectName : map's name
     * @param type       : trace type (debug, info, warning, exception, ...)
     * @param tag        : trace's tag
     * @param deep       : deep level of object's class
     */
    private static void printMap(AbstractMap<?, ?> map, String classField, String objectName, int type, String tag, int deep) {

        if (map != null && !map.isEmpty()) {
            log(type, tag, getSpacing(deep) + "->  (" + classField + ") " + ((TextUtils.isEmpty(objectName)) ? "" : objectName) + " : " + "size : " + map.size());
            int i = 0;

            // Entries are numbered from 1 in the map's iteration order.
            for (Iterator<?> it = map.keySet().iterator(); it.hasNext(); ) {
                i++;
                Object key = it.next();
                // A key mapped to null gets the same null message as a missing value.
                Object object = map.get(key);

                // object is null : print the null message
                if (object == null) {
                    printPrimitives(SPACING_DEPTH_0 + i + "- key : " + key + " / value : " + OBJECT_NULL_MESSAGE, type, tag, deep);
                } else {

                    // primitive
                    if (isPrimitive(object)) {
                        printPrimitives(SPACING_DEPTH_0 + i + "- key : " + key + " / value : (" + object.getClass().getSimpleName() + ")" + object, type, tag, deep);
                    }
                    // object
                    else {
                        printPrimitives(SPACING_DEPTH_0 + i + "- key : " + key, type, tag, deep);
                        log(type, tag, getSpacing(deep + 1) + "---------------   " + object.getClass().getSimpleName() + "\t\t---------------");
                        printSuperClassFields(object, type, tag, deep + 1);
                        printFields(object.getClass().getDeclaredFields(), object, type, tag, deep + 1);
                        log(type, tag, getSpacing(deep + 1) + "-----------------------------");
                    }
                }
            }

        } else {
            log(type, tag, getSpacing(deep) + "->  (" + classField + ") " + ((!TextUtils.isEmpty(objectName)) ? objectName + " " : "") + ": " + LIST_EMPTY_OR_NULL_MESSAGE);
        }
    }


    /**
     * display an object array
     *
     * @param array        : array to display
     * @param classField   : object's class
     * @param objectName   : object's name
     * @param traceType    : trace type (debug, info, warning, exception, ...)
     * @param tag          : trace's tag
     * @param deepReadLoop : deep level of class
     */
    private static void printArray(Object[] array, String classField, String objectName, int traceType, String tag, int deepReadLoop) {

        if (array != null && array.length != 0) {

            log(traceType, tag, getSpacing(deepReadLoop) + "->  (" + classField + ") " + ((TextUtils.isEmpty(objectName)) ? "" : objectName) + " : " + "size : " + array.length);
            int i = 0;

            for (Object object : array) {
                i++;
                // object is null : print the null message
                if (object == null) {
                    printPrimitives(SPACING_DEPTH_0 + i + " - " + OBJECT_NULL_MESSAGE, traceType, tag, deepReadLoop);
                }

                // primitive
                else if (isPrimitive(object)) {
                    printPrimitives(SPACING_DEPTH_0 + i + " - (" + object.getClass().getSimpleName() + ") " + object, traceType, tag, deepReadLoop);
                }
                // object
                else {
                    log(traceType, tag, getSpacing(deepReadLoop + 1) + i + " ---------------   " + object.getClass().getSimpleName() + "\t\t---------------");
                    printSuperClassFields(object, traceType, tag, deepReadLoop + 1);
                    printFields(object.getClass().getDeclaredFields(), object, traceType, tag, deepReadLoop + 1);
                    log(traceType, tag, getSpacing(deepReadLoop + 1) + "-----------------------------");
                }

            }
        } else {
            log(traceType, tag, getSpacing(deepReadLoop) + "->  (" + classField + ") " + ((!TextUtils.isEmpty(objectName)) ? objectName + " " : "") + ": " + LIST_EMPTY_OR_NULL_MESSAGE);
        }
    }


    /**
     * determine if the object is a wrapper's class
     *
     * @param object : object in question
     * @return true if primitive, false if object
     */
    private static boolean isPrimitive(Object object) {
        // object must not be null; every caller checks for null first.
        return (WRAPPER_TYPES.contains(object.getClass()) || object instanceof Enum<?>);
    }


    /**
     * Provide the spacing String for log trace using the depth level
     *
     * @param deep : depth level
     * @return String that contains the tabulation
     */
    private static String getSpacing(int deep) {
        // -1 gives no indentation. Any depth outside -1..4 falls back to depth 0 spacing.
        String res = null;
        switch (deep) {
            case (NO_DEPTH):
                res = "";
                break;
            case (DEPTH_0):
                res = SPACING_DEPTH_0;
                break;
            case (DEPTH_1):
                res = SPACING_DEPTH_1;
                break;
            case (DEPTH_2):
                res = SPACING_DEPTH_2;
                break;
            case (DEPTH_3):
                res = SPACING_DEPTH_3;
                break;
            case (DEPTH_4):
                res = SPACING_DEPTH_4;
                break;
            default:
                res = SPACING_DEPTH_0;
                break;
        }
        return res;
    }

}
