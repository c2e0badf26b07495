package app.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {
    final AgentContext owner;

    @Override
    public final void onReceive(Context context, Intent intent) {
        AgentContext.refreshNetworkState(this.owner, null);
    }

    ScreenReceiver(AgentContext agentContext) {
        this.owner = agentContext;
    }
}
