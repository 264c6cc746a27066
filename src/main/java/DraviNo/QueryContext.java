package DraviNo;

/** The request an operation runs for; the schema operations need nothing from it. */
public interface QueryContext {
}
