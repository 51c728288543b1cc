/*
 * Stand-in for the host platform's handler interface: called with a record before the host creates it.
 */
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnBeforeCreate {

    JsonNode onBeforeCreate(JsonNode record);
}
