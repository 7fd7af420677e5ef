/*
 * Checks the task classes against three plugins whose receivers record each delivery as "id kind
 * requestId message" in delivered, so tests can compare exact strings in order. A shared in-memory
 * JsonSource holds the JSON that log tasks compare against and update. Tasks either go on a
 * TaskQueue, which the tests expect to keep one current task and a pending list, or run straight
 * on a queue's executor with a listener. AppHost.waitFor drives the main looper until the expected
 * effect appears.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renmemex.facenhancer.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import plugins.Plugin;
import plugins.PluginRegistry;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * JUnit builds a new test object for each method, so this list starts empty in every test and
     * its order is the delivery order within that test.
     */
    private final List<String> delivered = new ArrayList<>();
    /**
     * Keeps one object in a field that starts null; the log test seeds it with setJson before any
     * task runs.
     */
    private final AsyncJsonTask.JsonSource source = new AsyncJsonTask.JsonSource() {
        JSONObject json;

        @Override
        public JSONObject getJson() {
            return json;
        }

        @Override
        public void setJson(JSONObject json) {
            this.json = json;
        }
    };

    /**
     * Each entry is tagged with the plugin id and the kind, e.g. plugin "a" notified with request
     * 1 and {"n":1} records "a notify 1 {"n":1}".
     */
    private Plugin plugin(String id) {
        return new Plugin(id, new Plugin.Receiver() {
            @Override
            public void onNotify(String message, long requestId) {
                delivered.add(id + " notify " + requestId + " " + message);
            }

            @Override
            public void onLog(String message, long requestId) {
                delivered.add(id + " log " + requestId + " " + message);
            }
        });
    }

    @Before
    public void setUp() {
        // A fresh registry before each test holding only a, b and c, so an id such as "z" is not
        // registered.
        PluginRegistry.install(new PluginRegistry().add(plugin("a")).add(plugin("b")).add(plugin("c")));
    }

    private static HashSet<String> ids(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void queueRunsTasksOneAfterAnother() throws Exception {
        TaskQueue queue = new TaskQueue();
        List<AsyncJsonTask> tasks = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Each task carries its own request id i and JSON {"n":i}, so the recorded strings
            // show the order in which the tasks ran.
            tasks.add(new PluginNotifyTask(source, ids("a"), json("{\"n\":" + i + "}"), i));
        }
        tasks.forEach(queue::enqueue);
        // The test expects the first enqueued task to start at once, with the other two waiting in
        // pending.
        assertSame(tasks.get(0), queue.current);
        assertEquals(2, queue.pending.size());
        AppHost.waitFor(() -> delivered.size() == 3);
        assertEquals(Arrays.asList("a notify 1 {\"n\":1}", "a notify 2 {\"n\":2}", "a notify 3 {\"n\":3}"), delivered);
        // Once the last task finishes, current is expected to be cleared.
        assertEquals(null, queue.current);
    }

    @Test
    public void notifyReachesOnlyListedPlugins() throws Exception {
        boolean[] heard = {false};
        // "z" is listed but not registered, and "b" is registered but not listed; the expected
        // output has only a and c, and the task must still complete.
        PluginNotifyTask task = new PluginNotifyTask(source, ids("a", "c", "z"), json("{\"k\":\"v\"}"), 42);
        // The listener fires when the task completes, which gives waitFor a signal to wait on.
        task.setListener(t -> heard[0] = true);
        task.runOn(new TaskQueue().executor);
        AppHost.waitFor(() -> heard[0]);
        assertEquals(Arrays.asList("a notify 42 {\"k\":\"v\"}", "c notify 42 {\"k\":\"v\"}"), delivered);
    }

    @Test
    public void logDeliversOnlyChangedJsonAndStoresIt() throws Exception {
        source.setJson(json("{\"x\":1,\"y\":[1,2]}"));
        TaskQueue queue = new TaskQueue();
        int[] heard = {0};
        PluginLogTask changed = new PluginLogTask(source, ids("b"), json("{\"x\":2,\"y\":[1,2]}"), 7);
        // Same content as changed with the keys in another order; the test expects it to count as
        // unchanged and deliver nothing.
        PluginLogTask same = new PluginLogTask(source, ids("b"), json("{\"y\":[1,2],\"x\":2}"), 8);
        queue.enqueue(changed);
        queue.enqueue(same);
        // Waiting for the queue to go idle ensures that both tasks have run, not just the first.
        AppHost.waitFor(() -> queue.current == null && queue.pending.isEmpty());
        assertEquals(Arrays.asList("b log 7 {\"x\":2,\"y\":[1,2]}"), delivered);
        // The changed task stored its JSON in the source, so x is now 2.
        assertEquals(2, source.getJson().getInt("x"));

        // Equal to the stored JSON, so nothing should be delivered, but the listener still fires
        // so the test knows the task ran.
        PluginLogTask again = new PluginLogTask(source, ids("b"), json("{\"x\":2,\"y\":[1,2]}"), 9);
        again.setListener(t -> heard[0]++);
        again.runOn(queue.executor);
        AppHost.waitFor(() -> heard[0] == 1);
        assertEquals(1, delivered.size());
        // The stored JSON must keep y after a run that delivered nothing.
        assertTrue(source.getJson().has("y"));
    }
}
