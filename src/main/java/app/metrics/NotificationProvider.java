package app.metrics;

public final class NotificationProvider extends DataProvider {

	public NotificationProvider(LifecycleOwner host) {
		super("NotificationProvider");
		// The adapter must exist before it is handed to the host below.
		this.sink = new NotificationSinkAdapter(this);

		this.host = host;
		host.attachSink(this.sink);
	}

	@Override
	public final void attachSink(DataSink newSink) {
		super.attachSink(newSink);
		// Built from the current fields; apiKey may still be null and enabled starts false.
		NotificationSettings notification = new NotificationSettings(apiKey,
				enabled);
		this.enqueue(new NotificationUpdateTask(this, newSink, notification));
	}

	public String apiKey;
	public boolean enabled = false;

	private LifecycleOwner host;
	protected DataSink sink;
}
