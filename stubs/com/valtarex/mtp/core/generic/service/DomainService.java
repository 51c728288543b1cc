/*
 * Stand-in for one of the host platform's domain services: looks a record up by its id.
 */
package com.valtarex.mtp.core.generic.service;

import com.fasterxml.jackson.databind.JsonNode;

public interface DomainService {

    /** The record's JSON, or null when there is none with that id. */
    JsonNode getById(String id, JsonNode fields);
}
