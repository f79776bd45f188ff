// Stand-in for the Hytale server API (not the real server): a chat or UI message: raw text or a translation key, with children; shown as plain text, without its style.
package com.hypixel.hytale.server.core;

import java.util.ArrayList;
import java.util.List;

public final class Message {
    private final String rawText;
    private final String translationKey;
    private final List<Message> children = new ArrayList<>();

    private Message(String rawText, String translationKey) {
        this.rawText = rawText;
        this.translationKey = translationKey;
    }

    public static Message raw(String text) {
        return new Message(text, null);
    }

    public static Message translation(String key) {
        return new Message(null, key);
    }

    public Message bold(boolean bold) {
        return this;
    }

    public Message color(String color) {
        return this;
    }

    public Message insert(Message child) {
        children.add(child);
        return this;
    }

    public Message insert(String text) {
        return insert(raw(text));
    }

    public String getRawText() {
        return rawText;
    }

    /** The text a player reads; the stand-in has no translation tables, so a translation shows its key. */
    public String toPlainText() {
        StringBuilder text = new StringBuilder(rawText != null ? rawText : translationKey);
        for (Message child : children) {
            text.append(child.toPlainText());
        }
        return text.toString();
    }
}
