/*
 * Stand-in for the host platform's file manager: keeps files in a folder. A file's id is its name there;
 * as the "filemanager" domain service it gives a file's metadata, and getFile opens the file it names.
 */
package com.valtarex.mtp.core.filemanager.service;

import com.valtarex.mtp.core.filemanager.model.File;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileService implements DomainService {

    private static final String PATH = "path";

    private final Path folder;

    public FileService(final Path folder) {
        this.folder = folder;
    }

    @Override
    public JsonNode getById(final String id, final JsonNode fields) {
        Path file = folder.resolve(id);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        return JsonNodeFactory.instance.objectNode().put("id", id).put(PATH, file.toAbsolutePath().toString());
    }

    public File getFile(final JsonNode metadata) {
        return new File(Paths.get(metadata.path(PATH).asText()));
    }
}
