/*
 * Send node that also takes part in the two-step offer hand-off.
 */
package app.channels;

public abstract class SendNode extends AbstractSendNode implements Offerable {}
