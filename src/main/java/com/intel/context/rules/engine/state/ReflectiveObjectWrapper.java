package com.intel.context.rules.engine.state;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.evaluator.ContextState;
import com.intel.context.rules.engine.evaluator.ValueType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps an object and uses reflection to get its getter properties.
 */
public final class ReflectiveObjectWrapper implements ContextState {

    /**
     * All the properties of the wrapped object.
     */
    private Map<String, PropertyValue> properties = new HashMap<String, PropertyValue>();
    /**
     * The wrapped object.
     */
    private Object wrappedObject;

    /**
     * Constructor.
     *
     * @param objectToWrap the object to use reflection to get its properties.
     */
    public ReflectiveObjectWrapper(final Object objectToWrap) {
        // Public wrappers start with a depth budget of one for property objects from outside the
        // com.intel.context packages.
        this(objectToWrap, 1);
    }

    /**
     * Constructor.
     *
     * @param objectToWrap the object to use reflection to get its properties.
     * @param maxDepth the maximum depth the wrappers are going to go to evaluate the objects properties.
     */
    private ReflectiveObjectWrapper(final Object objectToWrap, int maxDepth) {
        this.wrappedObject = objectToWrap;

        // getMethods returns public methods only, inherited ones such as getClass included.
        final List<Method> methodList = Arrays.asList(objectToWrap.getClass()
                .getMethods());
        for (final Method aMethod : methodList) {
            final Class<?> returnClass = aMethod.getReturnType();
            // Every public no-argument method with a return value becomes a property, whatever its
            // name.
            if (!returnClass.equals(void.class)
                    && aMethod.getParameterTypes().length == 0) {
                // A getter that throws or cannot be called is skipped, and the remaining
                // properties are still collected.
                try {
                    // Example: "getBatteryLevel" becomes "batteryLevel" and is stored as
                    // "batterylevel"; "isCharging" keeps its prefix and is stored as "ischarging".
                    String key = aMethod.getName().replaceFirst("^get", "");
                    key = key.substring(0, 1).toLowerCase(Locale.ENGLISH)
                            + key.substring(1);
                    Object value = aMethod.invoke(objectToWrap);

                    // A getter returning null produces no property, so looking that key up fails
                    // with RulesException.
                    if (value == null) {
                        continue;
                    }
                    ValueType propertyType = null;

                    // Only primitive return types are matched here. Boxed Integer, Long, Double or
                    // Boolean returns fall through to the later checks on the value itself.
                    if (returnClass.equals(int.class)) {
                        propertyType = ValueType.INTEGER;
                    } else if (returnClass.equals(long.class) || returnClass.equals(double.class)
                            || returnClass.equals(float.class)) {
                        // long and float values are widened to the Double a DOUBLE value is.
                        propertyType = ValueType.DOUBLE;
                        value = ((Number) value).doubleValue();
                    } else if (returnClass.equals(Date.class)) {
                        propertyType = ValueType.DATE;
                    } else if (returnClass.equals(boolean.class)) {
                        propertyType = ValueType.BOOLEAN;
                    } else if (value instanceof String) {
                        propertyType = ValueType.STRING;
                    } else if (value instanceof List) {
                        propertyType = ValueType.CONTEXT_WRAPPER_LIST;
                        final List<ReflectiveObjectWrapper> objectWrapperList = new ArrayList<ReflectiveObjectWrapper>();
                        // Null elements and elements from outside the com.intel.context packages
                        // are dropped, so the wrapped list can be shorter than the original.
                        for (final Object element : (List<Object>) value) {
                            if (element != null
                                    && element.getClass().getPackage().getName().contains("com.intel.context")) {
                                // Each element wrapper gets a fresh depth budget of one.
                                objectWrapperList.add(new ReflectiveObjectWrapper(element));
                            }
                        }
                        value = objectWrapperList;
                    } else if (value.getClass().isEnum()) {
                        propertyType = ValueType.STRING;
                    } else if (value.getClass().getPackage() != null
                            && value.getClass().getPackage().getName().contains("com.intel.context")) {
                        propertyType = ValueType.CONTEXT_WRAPPER;
                        // Wrappers for com.intel.context types get a fresh budget rather than
                        // consuming this one.
                        value = new ReflectiveObjectWrapper(value);
                    } else {

                        // With the default budget of one, only the first such property in
                        // getMethods order is wrapped; later ones are tagged STRING and keep the
                        // raw object. Keys containing "class" are never wrapped, which keeps
                        // getClass results out.
                        if (maxDepth > 0 && !key.contains("class")) {
                            // The remaining depth is shared by the following properties.
                            value = new ReflectiveObjectWrapper(value,
                                    --maxDepth);
                            propertyType = ValueType.CONTEXT_WRAPPER;
                        } else {
                            propertyType = ValueType.STRING;
                        }
                    }
                    // Keys are stored lower-cased, so lookups are case-insensitive.
                    this.properties.put(key.toLowerCase(Locale.ENGLISH),
                            new PropertyValue(value, propertyType));
                } catch (final IllegalArgumentException | IllegalAccessException
                        | InvocationTargetException e) {
                    // The getter is skipped.
                }
            }
        }
    }

    /**
     * Gets the value of a property inner of the wrapped object.
     *
     * @param key the property key. The path to the property from the root wrapped class. Example :
     * <br>Classs
     * <br> - Inner A
     * <br>  --Inner B
     * <br> --- Property C
     * <br> --Property D
     * <br> / A.B.C = value 1
     * <br> / A.D = value 2.
     * @return The value of the desire property.
     * @throws RulesException if the desired property could not be found.
     */
    @Override
    public Object getValue(final String key) throws RulesException {

        if (key == null) {
            throw new IllegalArgumentException("the key argument can not be null");
        }

        // Runs of dots count as one separator, so "a..b" is read like "a.b".
        final List<String> keyList = Arrays.asList(key.split("[.]+"));

        ReflectiveObjectWrapper objectWrapper = this;
        Object value = null;

        for (String tmpKey : keyList) {
            tmpKey = tmpKey.toLowerCase(Locale.ENGLISH);
            if (!objectWrapper.properties.containsKey(tmpKey)) {
                // The message names the root object's class even when a nested segment is the one
                // missing.
                throw new RulesException("Getting Value: The key could not be find on the object "
                        + wrappedObject.getClass());
            } else {
                // Once a segment yields a non-wrapper value, the remaining segments are ignored.
                // For "battery.level.extra", the value of "level" is returned.
                value = objectWrapper.properties.get(tmpKey).getValue();

                if (value instanceof ReflectiveObjectWrapper) {
                    objectWrapper = (ReflectiveObjectWrapper) value;
                } else {
                    break;
                }
            }
        }

        // A path that ends at a wrapper returns that wrapper itself, not the object it wraps.
        return value;
    }

    /**
     * Gets the value type of a property inner of the wrapped object.
     *
     * @param key the property key. The path to the property from the root wrapped class.
     *
     * @return the property value type.
     * @throws RulesException if the desired property could not be found.
     */
    @Override
    public ValueType getValueType(final String key) throws RulesException {
        if (key == null) {
            throw new IllegalArgumentException("The key argument can not be null.");
        }

        final List<String> keyList = Arrays.asList(key.split("[.]+"));

        ReflectiveObjectWrapper objectWrapper = this;

        ValueType type = null;
        for (String tmpKey : keyList) {
            tmpKey = tmpKey.toLowerCase(Locale.ENGLISH);
            if (!objectWrapper.properties.containsKey(tmpKey)) {
                throw new RulesException("Getting Type: The key could not be find on the object "
                        + wrappedObject.getClass());
            } else {
                Object value = objectWrapper.properties.get(tmpKey).getValue();
                // Walks the same way as getValue, so for any key the type matches the value
                // getValue returns.
                type = objectWrapper.properties.get(tmpKey).getType();
                if (value instanceof ReflectiveObjectWrapper) {
                    objectWrapper = (ReflectiveObjectWrapper) value;
                } else {
                    break;
                }
            }
        }

        return type;
    }

    @Override
    public Object getWrapper() {
        return wrappedObject;
    }

    /**
     * Holds a property value and its ValueType.
     */
    final class PropertyValue {

        /**
         * The value object.
         */
        private Object value;
        /**
         * The value type.
         */
        private ValueType type;

        /**
         * Constructor.
         *
         * @param objectValue the value object.
         * @param propertyValueType the value type.
         */
        public PropertyValue(final Object objectValue, final ValueType propertyValueType) {
            this.value = objectValue;
            this.type = propertyValueType;
        }

        /**
         * Gets the value object.
         *
         * @return the value object.
         */
        public Object getValue() {
            return value;
        }

        /**
         * Gets the value type.
         *
         * @return the value type.
         */
        public ValueType getType() {
            return type;
        }
    }
}
