/*
 * Fills in and checks protocol configuration JSON before a create or update, and checks it again
 * when a command is issued. The create and update hooks first force the protocol name and add a
 * default port, then require a TRELLISAGENT object holding USER_NAME and USER_PASSWORD. The
 * command check adds no defaults and also requires a matching protocol name and a port.
 */
package com.valtarex.taf.plugin.trellisagent.handlers;

import static com.valtarex.taf.plugin.trellisagent.constants.TrellisAgentPluginConstants.*;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.trellisagent.constants.ErrorMessages;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.springframework.http.HttpStatus;

public class TrellisAgentProtocolConfigurationHandler implements OnBeforeCreate, OnBeforeUpdate {

	/**
	 * Port written under COMMUNICATION_PROPERTIES when the configuration has no PORT.
	 */
	private static final int DEFAULT_HTTPS_PORT = 3029;

	@Override
	public JsonNode onBeforeUpdate(JsonNode configuration) {
		// Defaults go in before validation; a non-object configuration fails the cast here.
		setDefaultsForConfigurationIfMissing((ObjectNode) configuration);
		validateTrellisAgentConfig(configuration);
		return configuration;
	}

	@Override
	public JsonNode onBeforeCreate(JsonNode configuration) {
		setDefaultsForConfigurationIfMissing((ObjectNode) configuration);
		validateTrellisAgentConfig(configuration);
		return configuration;
	}

	private void setDefaultsForConfigurationIfMissing(ObjectNode configuration) {
		// Set unconditionally, so any protocol name sent by the caller is replaced.
		configuration.set(PROTOCOL_PROGRAMMATIC_NAME, new TextNode(TRELLISAGENT));

		// findValue searches the whole tree, so a PORT at any depth counts as present.
		if (configuration.findValue(PORT) == null) {
			configuration.with(COMMUNICATION_PROPERTIES).set(PORT, new IntNode(DEFAULT_HTTPS_PORT));
		}
	}

	public void validateProtocolConfigurationForCommand(JsonNode configuration) {
		// A null configuration or another protocol name is rejected with
		// INVALID_PROTOCOL_CONFIGURATION.
		if ((configuration != null) && (configuration.path(PROTOCOL_PROGRAMMATIC_NAME).asText().equals(TRELLISAGENT))) {
			if (configuration.findValue(PORT) != null) {
				validateTrellisAgentConfig(configuration);
			}
			else {
				throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.INVALID_PROTOCOL_MISSING_PORT);
			}
		}
		else {
			throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.INVALID_PROTOCOL_CONFIGURATION);
		}

	}

	private void validateTrellisAgentConfig(JsonNode configuration) {
		// The credentials must be direct children of the TRELLISAGENT object.
		JsonNode trellisAgentConfig = configuration.get(TRELLISAGENT);
		if ((trellisAgentConfig != null) &&
				(trellisAgentConfig.get(USER_NAME) != null) &&
				(trellisAgentConfig.get(USER_PASSWORD) != null)) {
			return;
		}

		throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.MISSING_CREDENTIALS);
	}
}
