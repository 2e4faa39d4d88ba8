/*
 * Checked exception with only a message, declared by file-system callbacks and authenticators.
 */
package com.qualara.ae.filesystem.exception;

public class FileSystemException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FileSystemException(String message)
    {
        super(message);
    }
}
