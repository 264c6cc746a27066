/*
 * Passes each message on unchanged by forwarding it.
 */
package DraviNo;

class DelegatingHandler extends MessageHandler {

    @Override
    protected void handle(HandlerMessage msg) throws Exception {
        forward(msg);
    }
}
