/*
 * Checks the protocol configuration handler bean through both of its interfaces. A configuration
 * that has both credentials comes back from create and from update with protocolProgrammaticName
 * "trellisagent" and port 3029. A configuration missing its username or its password is rejected
 * with MISSING_CREDENTIALS. The host starts over the working directory, and try-with-resources
 * closes it even when an assertion fails.
 */
package com.valtarex.taf.plugin.trellisagent.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.HostRunner;
import com.valtarex.taf.plugin.trellisagent.constants.ErrorMessages;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class TrellisAgentProtocolConfigurationHandlerTest {

    /**
     * One bean name is looked up as both OnBeforeCreate and OnBeforeUpdate, so the same bean must
     * implement both.
     */
    private static final String BEAN = "trellisagentProtocolConfigurationHandler";

    @Test
    void createAndUpdateFillDefaultsAndRequireCredentials() {
        try (AnnotationConfigApplicationContext context = HostRunner.start(Paths.get("."))) {
            OnBeforeCreate create = context.getBean(BEAN, OnBeforeCreate.class);
            OnBeforeUpdate update = context.getBean(BEAN, OnBeforeUpdate.class);

            // The input says "other" and has no communicationProperties, so passing shows the
            // handler overwrote the name and added the port.
            assertDefaults(create.onBeforeCreate(configuration("admin", "secret")));
            assertDefaults(update.onBeforeUpdate(configuration("admin", "secret")));

            assertEquals(ErrorMessages.MISSING_CREDENTIALS, assertThrows(MtpRuntimeException.class,
                    () -> create.onBeforeCreate(configuration(null, "secret"))).getMessage());
            assertEquals(ErrorMessages.MISSING_CREDENTIALS, assertThrows(MtpRuntimeException.class,
                    () -> update.onBeforeUpdate(configuration("admin", null))).getMessage());
        }
    }

    private static ObjectNode configuration(final String username, final String password) {
        ObjectNode configuration = JsonNodeFactory.instance.objectNode().put("protocolProgrammaticName", "other");
        ObjectNode credentials = configuration.putObject("trellisagent");
        // Omits the field entirely when the argument is null.
        if (username != null) {
            credentials.put("username", username);
        }
        if (password != null) {
            credentials.put("password", password);
        }
        return configuration;
    }

    private static void assertDefaults(final JsonNode configuration) {
        assertEquals("trellisagent", configuration.path("protocolProgrammaticName").asText());
        // asInt() gives 0 for a missing port, so a missing port fails this check.
        assertEquals(3029, configuration.at("/communicationProperties/port").asInt());
    }
}
