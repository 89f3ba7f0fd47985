package com.wellebex.armo.sdk.common.busi.trade;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/** A trade query request or its reply. */
public class TradeQuery extends TablePacket {

    public TradeQuery(int systemId, int funcId) {
        super(systemId, funcId);
    }

    public TradeQuery(byte[] data) {
        super(data);
    }
}
