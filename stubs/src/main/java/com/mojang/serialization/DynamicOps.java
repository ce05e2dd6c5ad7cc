// Stand-in for DataFixerUpper's DynamicOps: the few primitive, list and map conversions the codecs here use.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createString(String value);

    T createByte(byte value);

    T createInt(int value);

    T createLong(long value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> map);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);
}
