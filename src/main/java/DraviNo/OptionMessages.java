/*
 * Holds the error message texts for options; {0} marks where the option name is filled in.
 */
package DraviNo;

class OptionMessages {
    static String longOptionMissing = "The long option is missing.";
    static String longOrShortOptionMissing = "Either the long or short option is missing.";
    static String unrecognizedOption = "Unrecognized option: {0}.";
    static String missingArgument = "Missing argument for option: {0}.";
}
