/*
 * Builds one typed scene object from a private map of named parameters. The map is filled through
 * the constructor and put. A subclass's verifyParameters passes a spec table to the protected
 * check, and its create reads values through the typed getters. Each getter accepts a single value
 * or a List and falls back to the caller's default.
 */
package org.quavinix.io;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractFactory<T> {

    /**
     * Each value is either a single object or a List of them, and both the spec check and the
     * getters accept either form.
     */
    protected HashMap<String, Object> params;

    public AbstractFactory(HashMap<String, Object> params) {
        // Copies the entries so later put calls leave the caller's map unchanged; the values
        // themselves are shared.
        this.params = new HashMap<>();
        this.params.putAll(params);
    }

    public T create(FactoryContext context) {

        return null;

    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Object get(String key) {
        return params.get(key);
    }

    /**
     * The base version only prints each key=value pair to standard output and never throws; the
     * subclasses here override it to run the spec check.
     */
    public void verifyParameters() throws IOException {
        for (Map.Entry e : params.entrySet()) {
            System.out.println(e.getKey() + "=" + e.getValue());
        }
    }

    /**
     * Each spec row is {key, type, min, max[, allowed-value set]}, and a scalar counts as a
     * one-element list. For {"screenwindow", Float.class, -4, 4}, an absent key passes, a List of
     * 4 floats passes, and a single Float fails because |-4| = 4 exceeds its size of 1.
     */
    protected void verifyParameters(Object[][] specs) throws IOException {
        // Each key named by a spec is removed from this copy, and any key left over is reported
        // after all specs pass. HashMap order decides which leftover key the message names.
        HashMap<String, Object> unsupportedParameters = (HashMap<String, Object>) params.clone();

        for (int i = 0; i < specs.length; i++) {
            String key = (String) specs[i][0];
            unsupportedParameters.remove(key);

            Class clazz = (Class) specs[i][1];

            /* "-n" minimum is list with a minimum of n elements
               "0" is attribute
               "+n" maximum is list with a maximum of n elements
               */
            int minOccurences = (Integer) specs[i][2];
            int maxOccurences = (Integer) specs[i][3];

            HashSet<Object> valueSet = (HashSet<Object>) (specs[i].length > 4 ? specs[i][4] : null);

            //check key existence
            Object value = params.get(key);
            // Only a positive min makes the key mandatory; a negative min applies its size bound
            // only when the key is present.
            if (minOccurences > 0 && value == null) {
                throw new IOException("Parameter \"" + key + "\" missing");
            }

            if (value != null) {
                List<Object> valueList;

                if (value instanceof List) {
                    valueList = (List<Object>) value;
                } else {
                    valueList = new LinkedList<>();
                    valueList.add(value);
                }

                //check number of values
                if (Math.abs(minOccurences) > valueList.size()) {
                    throw new IOException("Parameter \"" + key + "\" has less than " + minOccurences + " value(s)");
                }

                if (maxOccurences < valueList.size()) {
                    throw new IOException("Parameter \"" + key + "\" has more than " + maxOccurences + " value(s)");
                }

                //check allowed values
                for (Object v : valueList) {
                    // Without a fifth spec element any value passes; with one, every element must
                    // be in the set, compared by equals.
                    if (valueSet != null && valueSet .contains(v)== false) {
                        throw new IOException("Parameter \"" + key + "\" has unsupported value: \"" + v + "\"");
                    }
                }
            }
        }

        if (unsupportedParameters.size() > 0) {
            throw new IOException("Parameter \"" + unsupportedParameters.keySet().iterator().next() + "\" is not supported");
        }

    }

    /**
     * A List yields its first element when that is a String, and an empty List throws
     * IndexOutOfBoundsException. Any other type gives defaultValue.
     */
    protected String getString(String key, String defaultValue) {
        Object v = params.get(key);

        if (v instanceof String) {
            return (String) v;
        } else if (v instanceof List && ((List) v).get(0) instanceof String) {
            return (String) ((List) v).get(0);
        }

        return defaultValue;
    }

    /**
     * This method has its own T, unrelated to the factory's T. A value of clazz is returned as is.
     * For a List, element 0 is returned through an unchecked cast, so a mismatched element
     * surfaces as a ClassCastException at the caller, and an empty List throws
     * IndexOutOfBoundsException.
     */
    protected <T> T get(String key, T defaultValue, Class<T> clazz) {
        Object v = params.get(key);

        if (v == null) {
        } else if (clazz.isAssignableFrom(v.getClass())) {
            return (T) v;
        } else if (v instanceof List) {
            return (T) ((List) v).get(0);
        }

        return defaultValue;
    }

    /**
     * Arrays built here get clazz as their runtime component type. A List is copied at its exact
     * size, and an element of another type throws ArrayStoreException.
     */
    protected <T> T[] getArray(String key, T[] defaultValue, Class<T> clazz) {
        Object v = params.get(key);

        if (v == null) {
        } else if (clazz.isAssignableFrom(v.getClass())) {
            T[] a = (T[]) (Array.newInstance(clazz, 1));
            a[0] = (T) v;
            return a;
        } else if (v instanceof List) {
            return (T[]) ((List) v).toArray((T[]) (Array.newInstance(clazz, ((List) v).size())));
        }

        return defaultValue;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        Object v = params.get(key);

        if (v instanceof Boolean) {
            return (Boolean) v;
        } else if (v instanceof List) {
            return (Boolean) ((List) v).get(0);
        }

        return defaultValue;
    }

    /**
     * Only an exact Float matches, so an Integer 2 stored under the key yields defaultValue.
     */
    protected float getFloat(String key, float defaultValue) {
        Object v = params.get(key);

        if (v instanceof Float) {
            return (Float) v;
        } else if (v instanceof List) {
            return (Float) ((List) v).get(0);
        }

        return defaultValue;
    }

    /**
     * A float[] is returned itself, not copied. A List is unboxed element by element, so [-1, 1,
     * -1, 1] gives a length-4 array; a null element throws NullPointerException.
     */
    protected float[] getFloatArray(String key, float[] defaultValue) {
        Object v = params.get(key);

        if (v instanceof Float) {
            return new float[]{(Float) v};
        } else if (v instanceof float[]) {
            return (float[]) v;
        } else if (v instanceof List) {
            List l = (List) v;
            float[] a = new float[l.size()];
            int i = 0;
            for (Object o : l) {
                a[i++] = (Float) o;
            }
            return a;
        }

        return defaultValue;
    }

    protected int getInt(String key, int defaultValue) {
        Object v = params.get(key);

        if (v instanceof Integer) {
            return (Integer) v;
        } else if (v instanceof List) {
            return (Integer) ((List) v).get(0);
        }

        return defaultValue;
    }

    protected int[] getIntArray(String key, int[] defaultValue) {
        Object v = params.get(key);

        if (v instanceof Integer) {
            return new int[]{(Integer) v};
        } else if (v instanceof int[]) {
            return (int[]) v;
        } else if (v instanceof List) {
            List l = (List) v;
            int[] a = new int[l.size()];
            int i = 0;
            for (Object o : l) {
                a[i++] = (Integer) o;
            }
            return a;
        }

        return defaultValue;
    }

}
