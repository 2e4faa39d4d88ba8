package com.qualara.ae.security;

/**
 * A user on whose behalf file-system work runs.
 */
public class User
{
}
