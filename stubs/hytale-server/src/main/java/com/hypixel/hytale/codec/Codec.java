// Stand-in for the Hytale server API (not the real server): decodes a value from the text a client sends.
package com.hypixel.hytale.codec;

public interface Codec<T> {
    Codec<String> STRING = text -> text;
    Codec<Integer> INTEGER = text -> Integer.valueOf(text.trim());
    Codec<Boolean> BOOLEAN = text -> Boolean.valueOf(text.trim());

    T decode(String text);
}
