/*
 * Enumerates the kinds of logged operations and gives each constant a fixed, distinct dotted
 * string key. Keys follow the constant names, with separate constants for the variants that carry
 * parameters, timing or multiple values.
 */
package app.metrics;

public enum EventName {
    LOG_EVENT("fl.log.event"),
    LOG_EVENT_PARAMS("fl.log.event.params"),
    LOG_EVENT_TIMED("fl.log.event.timed"),
    LOG_EVENT_PARAMS_TIMED("fl.log.event.params.timed"),
    END_EVENT("fl.end.event"),
    END_EVENT_PARAMS("fl.end.event.params"),
    STD_EVENT("fl.standard.event"),
    STD_EVENT_PARAMS("fl.standard.event.params"),
    LOG_BREADCRUMB("fl.log.breadcrumb"),
    LOG_PAYMENT("fl.log.payment"),
    LOG_PAYMENT_GOOGLE("fl.log.payment.google"),
    ON_ERROR_CLASS("fl.on.error.class"),
    ON_ERROR_CLASS_PARAMS("fl.on.error.class.params"),
    ON_ERROR_EXCEPTION("fl.on.error.exception"),
    ON_ERROR_EXCEPTION_PARAMS("fl.on.error.exception.params"),
    USER_PROPERTIES_SET("fl.user.properties.set"),
    USER_PROPERTIES_SET_MULTIPLE("fl.user.properties.set.multiple"),
    USER_PROPERTIES_ADD("fl.user.properties.add"),
    USER_PROPERTIES_ADD_MULTIPLE("fl.user.properties.add.multiple"),
    USER_PROPERTIES_REMOVE("fl.user.properties.remove"),
    USER_PROPERTIES_REMOVE_MULTIPLE("fl.user.properties.remove.multiple"),
    USER_PROPERTIES_REMOVE_ALL("fl.user.properties.remove.all"),
    USER_PROPERTIES_FLAG("fl.user.properties.flag");
    
    /**
     * Set once per constant when the enum class loads and never reassigned, so any thread can read
     * it without locking.
     */
    private final String eventName;

    private EventName(String eventName) {
        this.eventName = eventName;
    }

    static void reset() {
    }
}
