// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from getter-bound fields (2, 4 or 5 of them).
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    /**
     * Only groups of two, four or five fields exist here, while the library's Instance groups from
     * one to sixteen.
     */
    public static final class Instance<O> {
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
        public MapCodec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> f) {
            return record(v -> f.apply((T1) v[0], (T2) v[1]), f1, f2);
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
        public MapCodec<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> f) {
            return record(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), f1, f2, f3, f4);
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
        public MapCodec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> f) {
            return record(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]), f1, f2, f3, f4, f5);
        }
    }

    private static <O> MapCodec<O> record(Function<Object[], O> make, RecordCodecBuilder<O, ?>... fields) {
        return new MapCodec<>() {
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<Object[]> out = DataResult.success(new Object[fields.length]);
                for (int i = 0; i < fields.length; i++) {
                    int k = i;
                    // Once a field fails with no partial value, later fields are not decoded, so
                    // only the first error is reported, whereas the library joins the errors of
                    // all fields.
                    out = out.flatMap(v -> fields[k].codec.decode(ops, input).map(x -> {
                        v[k] = x;
                        return v;
                    }));
                }
                return out.map(make);
            }

            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                DataResult<Map<String, T>> out = DataResult.success(prefix);
                for (RecordCodecBuilder<O, ?> field : fields) out = out.flatMap(map -> put(field, input, ops, map));
                return out;
            }
        };
    }

    private static <O, F, T> DataResult<Map<String, T>> put(RecordCodecBuilder<O, F> field, O input, DynamicOps<T> ops, Map<String, T> map) {
        return field.codec.encode(field.getter.apply(input), ops, map);
    }
}
