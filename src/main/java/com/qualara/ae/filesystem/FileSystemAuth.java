/*
 * Contract for running file-system work as a user, given either by name and password or by a User,
 * with impersonated and non-impersonated variants.
 */
package com.qualara.ae.filesystem;

import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;

/**
 * Runs file-system work as an authenticated user.
 */
public interface FileSystemAuth
{
    /**
     * The file-system work to run.
     */
    interface Callback<T>
    {
        /**
         * Each auth method declares this same checked exception, so one thrown here can reach the
         * caller.
         */
        T call() throws FileSystemException;
    }

    <T> T auth(String username, String password, Callback<T> callback) throws FileSystemException;

    <T> T nonImpersonatedAuth(String username, String password, Callback<T> callback) throws FileSystemException;

    <T> T auth(User user, Callback<T> callback) throws FileSystemException;

    <T> T nonImpersonatedAuth(User user, Callback<T> callback) throws FileSystemException;
}
