package com.wellebex.common.network;

import android.os.Handler;
import android.os.Message;

/**
 * Handler of trade replies (Message.obj an INetworkEvent), with hooks for a failed request.
 */
public abstract class HsHandler extends Handler {

    public abstract void a();

    public abstract void a(Message message);
}
