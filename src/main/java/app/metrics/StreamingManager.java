/*
 * A lazily created singleton that queues frames for streaming. At construction it picks a
 * connection from the device's connection mode and WebSocket support, then builds a coordinator
 * around that connection.
 */
package app.metrics;

import android.util.Log;

public final class StreamingManager {

	public FrameQueue frameQueue = new FrameQueue();
	public StreamingConnection connection;
	public StreamingCoordinator coordinator;

	private StreamingManager() {
		int connectionMode = DeviceInfo.getConnectionMode();
		// Modes 0 and 2 get a WebSocketConnection if supported, otherwise a PollingConnection. Any
		// other mode leaves the connection null, which is still passed to the coordinator.
		this.connection = connectionMode != 0 && connectionMode != 2 ? null
				: DeviceInfo.supportsWebSocket() ? new WebSocketConnection()
						: new PollingConnection();
		this.coordinator = new StreamingCoordinator(this.connection);
	}

	public final void sendFrame(Frame frame) {
		// A null frame is logged and not queued.
		if (frame != null) {
			this.frameQueue.add(frame);
		} else {
			AgentLog.logForced(Log.WARN, "StreamingManager",
					"sendFrameToStreaming failed -- message is null");
		}
	}

	public static synchronized StreamingManager getInstance() {
		if (instance == null) {
			instance = new StreamingManager();
		}
		return instance;
	}

	static StreamingManager instance = null;
}
