package DraviNo;

/** The part of the library a trace line comes from. */
enum TraceArea
{
  /**
   * SSL is the only area.
   */
  SSL
}
