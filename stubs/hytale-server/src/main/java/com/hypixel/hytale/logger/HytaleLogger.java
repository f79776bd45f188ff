// Stand-in for the Hytale server API (not the real server): a logger printing printf-style lines with level and name; FINE and below are hidden.
package com.hypixel.hytale.logger;

import java.util.IllegalFormatException;
import java.util.logging.Level;

public final class HytaleLogger {
    private final String name;

    private HytaleLogger(String name) {
        this.name = name;
    }

    public static HytaleLogger get(String name) {
        return new HytaleLogger(name);
    }

    public static HytaleLogger forEnclosingClass() {
        return new HytaleLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getSimpleName());
    }

    public Api at(Level level) {
        return new Api(level, null);
    }

    public Api atInfo() {
        return at(Level.INFO);
    }

    public final class Api {
        private final Level level;
        private final Throwable cause;

        private Api(Level level, Throwable cause) {
            this.level = level;
            this.cause = cause;
        }

        public Api withCause(Throwable cause) {
            return new Api(level, cause);
        }

        public void log(String message, Object... args) {
            if (level.intValue() < Level.INFO.intValue()) {
                return;
            }
            String text = message;
            if (args.length > 0) {
                try {
                    text = String.format(message, args);
                } catch (IllegalFormatException e) {
                    text = message;
                }
            }
            System.out.println("[" + level.getName() + "] [" + name + "] " + text + (cause == null ? "" : " (" + cause + ")"));
        }
    }
}
