package DraviNo;

/** Diagnostic output to standard error, on while enabled is set. */
class Debug
{
    static boolean enabled;

    static void log(String message)
    {
        // Prints whether or not enabled is set; log does not test the flag.
        System.err.println(message);
    }
}
