package DraviNo;

import java.text.MessageFormat;
import java.util.function.Consumer;

/**
 * Hands trace lines to a sink. A line has a level, higher meaning more detail (2 failures, 4
 * details); lines above the trace's level are dropped.
 */
class Trace
{
  private final int level;
  private final Consumer<String> sink;

  Trace(int level, Consumer<String> sink)
  {
    this.level = level;
    this.sink = sink;
  }

  boolean isEnabled(int level, TraceArea area)
  {
    // area is ignored and only the level decides: a trace at level 2 drops level 4 details.
    return level <= this.level;
  }

  /** Logs the pattern with {0}, {1}, ... replaced by the arguments. */
  void log(int level, TraceArea area, String pattern, Object... args)
  {
    if (isEnabled(level, area))
    {
      // MessageFormat treats a single quote in the pattern as quoting, so "don't" loses its quote.
      sink.accept(level + " " + area + ": " + MessageFormat.format(pattern, args));
    }
  }

  void logException(int level, TraceArea area, Throwable error)
  {
    // The fixed "{0}" pattern keeps braces or quotes in the exception's text from being read as
    // format syntax.
    log(level, area, "{0}", error);
  }
}
