// Stand-in for DataFixerUpper's DynamicOps (not Mojang's code): reading maps, strings and numbers.
package com.mojang.serialization;

public interface DynamicOps<T> {
    DataResult<T> get(T input, String key);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);
}
