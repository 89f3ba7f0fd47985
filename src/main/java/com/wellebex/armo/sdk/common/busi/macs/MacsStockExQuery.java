package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/** The contract table reply (217): code, code_type and amount_per_hand of each contract. */
public class MacsStockExQuery extends TablePacket {

    public MacsStockExQuery(byte[] data) {
        super(data);
    }
}
