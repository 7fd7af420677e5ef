// Stand-in for the plugin type that app.tasks delivers to (outside code, not served): an id and a
// receiver, which takes the two kinds of message.
package plugins;

public class Plugin {
    public interface Receiver {
        void onNotify(String message, long requestId);

        void onLog(String message, long requestId);
    }

    private final String id;
    private final Receiver receiver;

    public Plugin(String id, Receiver receiver) {
        this.id = id;
        this.receiver = receiver;
    }

    public String getId() {
        return id;
    }

    public Receiver getReceiver() {
        return receiver;
    }
}
