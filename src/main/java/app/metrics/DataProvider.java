/*
 * Each provider is a TaskQueue created with AGENT. The copy-on-write sink list lets sinks attach
 * while another thread iterates over it.
 */
package app.metrics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of device data for the agent; its updates reach the attached sinks on the agent's queue.
 */
public abstract class DataProvider extends TaskQueue {
    protected final List<DataSink> sinks = new CopyOnWriteArrayList<>();

    protected DataProvider(String name) {
        super(name, AGENT);
    }

    public void attachSink(DataSink newSink) {
        this.sinks.add(newSink);
    }
}
