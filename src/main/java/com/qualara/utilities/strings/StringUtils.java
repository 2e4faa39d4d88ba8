package com.qualara.utilities.strings;

public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * @return true for a null or empty string
     */
    public static boolean isEmpty(String value)
    {
        // A string of only whitespace counts as not empty.
        return value == null || value.isEmpty();
    }
}
