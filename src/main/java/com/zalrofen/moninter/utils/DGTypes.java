package com.zalrofen.moninter.utils;

import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class DGTypes {

    /**
     * Indicates if the type of the given field is a primitive ( isPrimitive or is a String )
     */
    public static boolean isPrimitive(Field f) {
        return f.getType().isPrimitive() || f.getType().equals(String.class);
    }
    /**
     * Wrapper types such as Integer are not primitive here; only true primitives and String are.
     */
    public static boolean isPrimitive(Class<?> clazz) {
        return clazz.isPrimitive() || clazz.equals(String.class);
    }

    /**
     * Indicates if the type of the given field is an array
     */
    public static boolean isArray(Field f) {
        // Check if array
        Type type = f.getType();

        return type instanceof GenericArrayType
                || (type instanceof Class && ((Class<?>) type).isArray());
    }
    public static boolean isArray(Object object) {
        // Java arrays and any AbstractCollection count as arrays. A Collection not extending
        // AbstractCollection does not count, and a null object throws.
        return object instanceof AbstractCollection
                || object.getClass().isArray();
    }

    public static boolean isMap(Field f) {
        return Map.class.isAssignableFrom(f.getType());
    }
    public static boolean isMap(Object object) {
        return object instanceof AbstractMap;
    }

    public static boolean isCreator(Object object) {
        return object instanceof Parcelable.Creator;
    }


    public static boolean isCollection(Object object) {
        return object instanceof AbstractCollection;
    }


    public static boolean isList(Field f) {
        // Check if a list
        Type type = f.getType();
        if (type instanceof WildcardType) {
            type = getBound((WildcardType) type);
        }
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        Class<?> collectionClass = null;
        if (type instanceof Class) {
            collectionClass = (Class<?>) type;
        }
        if (type != null
                && !(type instanceof GenericArrayType)
                && (collectionClass == null ||
                !collectionClass.isArray()
                        && !collectionClass.isAssignableFrom(ArrayList.class))) {
            // Supertypes of HashSet or TreeSet, such as Set and SortedSet, also count as lists,
            // matching the set cases in newCollectionInstance.
            if (collectionClass.isAssignableFrom(HashSet.class))
                return true;
            if (collectionClass.isAssignableFrom(TreeSet.class))
                return true;
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns the type of a list
     */
    public static List<Type> getTypeOfList(Field f) {
        // Returns every type argument in order, so Map<String, Integer> gives [String, Integer]. A
        // raw or non-generic field gives an empty list.
        List<Type> typeObjects = new ArrayList<Type>();
        Type type = f.getGenericType();

        //Check if it is a ParametrizedType. There must be, can't be a list otherwise
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            //Get all the types involves in this ParametrizedType
            for (Type t : pt.getActualTypeArguments()) {
                typeObjects.add(t);
            }
        }
        return typeObjects;
    }

    /**
     * Returns the type of a list
     */
    public static Type getTypeOfList2(Field f) {
        // Null for a null or non-generic field, otherwise only the first argument. That argument
        // can be a wildcard or type variable, not just a Class.
        Type type = null;
        if (f != null) {
            Type genericType = f.getGenericType();
            //Check if it is a ParametrizedType. There must be, can't be a list otherwise
            if (genericType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) genericType;
                //Get all the types involves in this ParametrizedType
                type = pt.getActualTypeArguments()[0];
            }
        }
        return type;
    }


    /**
     * Invokes the matching setter method on the object. Returns false only if invoking the setter fails.
     */
    public static boolean setValue(Object destination, Field f, Object value) {

        // Matches a public setter (inherited ones included) by name, ignoring case, so field
        // "name" finds setName or setNAME. When several overloads share the name, whichever
        // getMethods lists first is used, and that order is unspecified.
        Class<?> inspectionClass = destination.getClass();
        for (Method method : inspectionClass.getMethods()) {
            if (isSetter(method)) {
                if (method.getName().equalsIgnoreCase("set" + f.getName())) {
                    try {
                        // Failures are caught here: a wrong argument type, a null passed to a
                        // primitive parameter, or an exception thrown inside the setter all end in
                        // false.
                        method.invoke(destination, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    // found the setter method so break out of the loop and return true
                    break;
                }
            }
        }
        return true;
    }


    /**
     * Return whether the method's parameter types matches
     */
    public static boolean isGetter(Method method) {
        // Getters starting with "is" are not counted. getClass() inherited from Object does match.
        return method.getName().startsWith("get") && method.getParameterTypes().length == 0 && !void.class.equals(method.getReturnType());
    }
    public static boolean isSetter(Method method) {
        // Only the name and the parameter count are checked, so setters returning a value also
        // match.
        return method.getName().startsWith("set") && method.getParameterTypes().length == 1;
    }


    public static <T> T newInstance(Class<T> clazz) {
        T obj = null;
        try {
            // Failures to access or instantiate are printed and return null. An exception thrown
            // by the constructor itself still propagates.
            obj = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Initializes a list from the type of the variable that should contain the elements inside it.
     */
    @SuppressWarnings("unchecked")
    public static Collection<Object> newCollectionInstance(Type type) {
        // Wildcards resolve to their bound and generic types to their raw class before choosing.
        // For example, List<String> gives an ArrayList, Set gives a HashSet, SortedSet gives a
        // TreeSet, and LinkedList is built through newInstance.
        if (type instanceof WildcardType) {
            type = getBound((WildcardType) type);
        }
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        Class<?> collectionClass = null;
        if (type instanceof Class) {
            collectionClass = (Class<?>) type;
        }
        // Null, array types and any type an ArrayList can be assigned to (List, Collection,
        // Iterable, Object) all get an ArrayList.
        if (type == null
                || type instanceof GenericArrayType
                || collectionClass != null
                && (collectionClass.isArray() || collectionClass
                .isAssignableFrom(ArrayList.class))) {
            return new ArrayList<Object>();
        }
        // HashSet is tested before TreeSet so a plain Set gets a HashSet. SortedSet is not a
        // supertype of HashSet, so it falls through to TreeSet.
        if (collectionClass.isAssignableFrom(HashSet.class)) {
            return new HashSet<Object>();
        }
        if (collectionClass.isAssignableFrom(TreeSet.class)) {
            return new TreeSet<Object>();
        }
        // Any other concrete class needs an accessible no-arg constructor. This returns null when
        // the class cannot be instantiated.
        return (Collection<Object>) newInstance(collectionClass);
    }

    /**
     * A lower bound wins when present: "? super Foo" and "? extends Foo" both give Foo, and a bare
     * "?" gives Object.
     */
    public static Type getBound(WildcardType wildcardType) {
        Type[] lowerBounds = wildcardType.getLowerBounds();
        return lowerBounds.length != 0 ? lowerBounds[0] : wildcardType.getUpperBounds()[0];
    }


    /**
     * Take the String value given by getString and parse it to the correct type of the object
     */
    public static Object parsePrimitiveValue(Type type, String s) {

        // Only a Class or null is accepted as the type. A null type or a null string returns the
        // string unchanged.
        Class<?> primitiveClass = null;
        if (type instanceof Class) {
            primitiveClass = (Class<?>) type;
        }
        if (type != null && primitiveClass == null) {
            throw new IllegalArgumentException( "expected primitive class, but got: " + type);
        }

        // String
        if (s == null
                || primitiveClass == null
                || primitiveClass.isAssignableFrom(String.class)) {
            return s;
        }

        // Char
        else if (primitiveClass == Character.class || primitiveClass == char.class) {
            // Exactly one character is required, so "" and "ab" are both rejected.
            if (s.length() != 1) {
                throw new IllegalArgumentException("expected type Character/char but got " + primitiveClass);
            }
            return s.charAt(0);
        }

        // Boolean
        else if (primitiveClass == Boolean.class || primitiveClass == boolean.class) {
            // Never throws: any text other than "true" (ignoring case) gives false.
            return Boolean.valueOf(s);
        }

        // Byte
        else if (primitiveClass == Byte.class || primitiveClass == byte.class) {
            // Numeric parsing throws NumberFormatException on bad or out-of-range text, for
            // example "128" for a byte. Integer types do not trim spaces; Float and Double do.
            return Byte.valueOf(s);
        }

        // Short
        else if (primitiveClass == Short.class || primitiveClass == short.class) {
            return Short.valueOf(s);
        }

        // Integer
        else if (primitiveClass == Integer.class || primitiveClass == int.class) {
            return Integer.valueOf(s);
        }

        // Long
        else if (primitiveClass == Long.class || primitiveClass == long.class) {
            return Long.valueOf(s);
        }

        // Float
        else if (primitiveClass == Float.class || primitiveClass == float.class) {
            return Float.valueOf(s);
        }

        // Double
        else if (primitiveClass == Double.class || primitiveClass == double.class) {
            return Double.valueOf(s);
        }

        // BigInteger
        else if (primitiveClass == BigInteger.class) {
            // Only BigInteger and BigDecimal themselves match; their subclasses fall through to
            // the final exception.
            return new BigInteger(s);
        }

        // BigDecimal
        else if (primitiveClass == BigDecimal.class) {
            return new BigDecimal(s);
        }

        throw new IllegalArgumentException( "expected primitive class, but got: " + type);
    }

}
