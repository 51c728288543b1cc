/*
 * Stand-in for the host platform's handler interface: called with a command job, answers with its result.
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public interface OnExecuteCommand {

    ObjectNode onExecuteCommand(JsonNode job);
}
