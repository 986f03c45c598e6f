/*
 * Declares the pen lookup by MAC address and the single-row insert and update that PenDao_Impl
 * carries out against Room.
 */
package com.zenvavia.aiwriter.room.dao;

import com.zenvavia.aiwriter.room.bean.PenEntity;

/**
 * Operations on PenEntity records: the names the user gave to pens, found by MAC address.
 */
public interface PenDao {

    /**
     * Returns null when no pen with this MAC address is stored.
     */
    PenEntity getPenByMacAddress(String macAddress);

    void insert(PenEntity penEntity);

    void update(PenEntity penEntity);
}
