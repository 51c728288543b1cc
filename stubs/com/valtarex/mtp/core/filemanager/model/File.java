/*
 * Stand-in for the host platform's file manager file: a file on disk whose content can be read.
 */
package com.valtarex.mtp.core.filemanager.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class File {

    private final Path path;

    public File(final Path path) {
        this.path = path;
    }

    public InputStream getInputStream() {
        try {
            return Files.newInputStream(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
