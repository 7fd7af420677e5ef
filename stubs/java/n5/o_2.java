// Stand-in for the plugin type that app.tasks delivers to (outside code, not served): o() is the
// plugin's id, p() its receiver, whose d() and l() take the two kinds of message.
package n5;

public class o_2 {
    public interface Receiver {
        void d(String message, long requestId);

        void l(String message, long requestId);
    }

    private final String id;
    private final Receiver receiver;

    public o_2(String id, Receiver receiver) {
        this.id = id;
        this.receiver = receiver;
    }

    public String o() {
        return id;
    }

    public Receiver p() {
        return receiver;
    }
}
