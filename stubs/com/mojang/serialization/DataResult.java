// Stand-in for DataFixerUpper's DataResult (not Mojang's code): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final Optional<R> result;
    private final String error;

    private DataResult(Optional<R> result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Optional.of(result), null);
    }

    /**
     * Reads the message at once, where DataFixerUpper keeps the supplier.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Optional.empty(), message.get());
    }

    public Optional<R> result() {
        return result;
    }

    @Override
    public String toString() {
        return result.map(value -> "DataResult.success[" + value + "]").orElse("DataResult.error[" + error + "]");
    }
}
