/*
 * Receives one message context to process; a missing schema is reported by throwing.
 */
package DraviNo;

public interface Processor {

    public void process(MessageContext msg) throws SchemaNotFoundException;
}
