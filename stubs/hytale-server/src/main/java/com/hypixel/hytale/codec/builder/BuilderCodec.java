// Stand-in for the Hytale server API (not the real server): builds an object from keyed values; a key that is absent leaves its field as the constructor set it.
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class BuilderCodec<T> {
    private record Field<T, F>(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
        void decodeInto(T target, Map<String, String> values) {
            String text = values.get(key.getKey());
            if (text != null) {
                setter.accept(target, key.getCodec().decode(text));
            }
        }
    }

    private final Supplier<T> constructor;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> constructor, List<Field<T, ?>> fields) {
        this.constructor = constructor;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> constructor) {
        return new Builder<>(constructor);
    }

    public T decode(Map<String, String> values) {
        T target = constructor.get();
        for (Field<T, ?> field : fields) {
            field.decodeInto(target, values);
        }
        return target;
    }

    public static final class Builder<T> {
        private final Supplier<T> constructor;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> constructor) {
            this.constructor = constructor;
        }

        /**
         * The getter is stored but never read, since this stub only decodes; Hytale's real codecs
         * also encode values back through it.
         */
        public <F> Builder<T> addField(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            fields.add(new Field<>(key, setter, getter));
            return this;
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(constructor, List.copyOf(fields));
        }
    }
}
