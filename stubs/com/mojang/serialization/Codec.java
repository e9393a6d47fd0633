// Stand-in for DataFixerUpper's Codec (not Mojang's code): decoding only.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
