package pl.garrafen.vote.legacy.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class SafeFiles {
    private SafeFiles() {
    }

    /**
     * Writes through a temporary file in the same folder, then moves it over the target, so a crash
     * leaves either the old file or the new one whole.
     */
    public static void atomicWrite(File target, String content) throws IOException {
        File folder = target.getAbsoluteFile().getParentFile();
        Files.createDirectories(folder.toPath());
        Path temp = Files.createTempFile(folder.toPath(), target.getName(), ".tmp");
        try {
            Files.write(temp, content.getBytes(StandardCharsets.UTF_8));
            Files.move(temp, target.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}
