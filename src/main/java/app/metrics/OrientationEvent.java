/*
 * Sends an APP_ORIENTATION frame to streaming only when the reported orientation changes.
 */
package app.metrics;

public final class OrientationEvent extends EventBase {

	private OrientationEvent(JsonPayload pl) {
		super(pl);
	}

	public static void reportOrientation(int orientation) {
		// Zero and a repeat of the last value are dropped, so reporting 1 twice sends one frame.
		// lastOrientation starts at 0.
		if (orientation == 0 || lastOrientation == orientation) {
			// if unknown or current orientation, return
			return;
		}

		lastOrientation = orientation;
		OrientationData data = new OrientationData(orientation);
		Frame frame = new OrientationEvent(data);
		StreamingManager.getInstance().sendFrame(frame);
	}

	@Override
	public final FrameType getType() {
		return FrameType.APP_ORIENTATION;
	}

	private static int lastOrientation;
}
