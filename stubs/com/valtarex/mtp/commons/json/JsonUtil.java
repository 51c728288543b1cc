/*
 * Stand-in for the host platform's JSON helper: reads a JSON document with Jackson.
 */
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtil() {
    }

    public static JsonNode loadJson(final InputStream input) throws IOException {
        return MAPPER.readTree(input);
    }
}
