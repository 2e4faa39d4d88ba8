package com.qualara.utilities.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared registry in which a program hands in the service implementations that
 * libraries look up by type.
 */
public final class ServiceRegistrar
{
    private static final ServiceRegistrar INSTANCE = new ServiceRegistrar();

    /**
     * A concurrent map lets registration and lookup run from different threads without locking.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    private ServiceRegistrar()
    {
    }

    public static ServiceRegistrar get()
    {
        return INSTANCE;
    }

    public <T> void registerService(Class<T> type, T service)
    {
        // A second registration for the same type replaces the first; ConcurrentHashMap throws
        // NullPointerException for a null type or service.
        services.put(type, service);
    }

    /**
     * @return the service registered for the type, or null
     */
    public <T> T getService(Class<T> type)
    {
        // The cast cannot fail for entries added through registerService, whose signature ties
        // each value to its key type.
        return type.cast(services.get(type));
    }
}
