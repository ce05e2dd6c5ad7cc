// Stand-in for DataFixerUpper's DataResult: a value or an error message, with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public final class DataResult<R> {
    @Nullable private final R value;
    @Nullable private final Supplier<String> error;

    private DataResult(@Nullable R value, @Nullable Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message);
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.get());
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) {
        return new DataResult<>(value == null ? null : f.apply(value), error);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
        if (value == null) return new DataResult<>(null, error);
        DataResult<R2> next = f.apply(value);
        if (error == null) return next;
        Supplier<String> first = error;
        return new DataResult<>(next.value, next.error == null ? first : () -> first.get() + "; " + next.error.get());
    }
}
