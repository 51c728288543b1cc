/*
 * Stand-in for the host platform's DomainServiceFactory: hands out the host's domain services by name.
 */
package com.valtarex.mtp.core.generic.service;

import java.util.Map;

public class DomainServiceFactory {

    private final Map<String, DomainService> services;

    public DomainServiceFactory(final Map<String, DomainService> services) {
        this.services = services;
    }

    public DomainService get(final String name) {
        return services.get(name);
    }
}
