/*
 * Reads a UI definition bundled next to owner as UTF-8 text, or returns a small one-label layout
 * when reading fails.
 */
package org.quarilor.plugin.hud;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

public final class UiResources {

    private UiResources() {
    }

    @Nonnull
    public static String loadUtf8OrFallback(@Nonnull Class<?> owner, @Nonnull String resourcePath) {
        try (InputStream in = owner.getResourceAsStream(resourcePath)) {
            if (in == null) {
                // A missing resource and a read error give different label text, so the two cases
                // can be told apart on screen.
                return "Group #LookBlockHud { Label #NameLabel { Text: \"UI missing\"; } }";
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "Group #LookBlockHud { Label #NameLabel { Text: \"UI load error\"; } }";
        }
    }
}
