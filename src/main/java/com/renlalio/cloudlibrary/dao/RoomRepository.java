/*
 * Passes a customer's id and temporary flag on to PhotoDao, and turns a numeric room type into its
 * decimal string to look up PhotoDao's default icon.
 */
package com.renlalio.cloudlibrary.dao;

/**
 * The rooms of one customer, as PhotoDao keeps them.
 */
public class RoomRepository extends PhotoDao {

    public RoomRepository(String cid, boolean isTemp) {
        super(cid, isTemp);
    }

    public static int getRoomIcon(int roomType) {
        return getDefaultIcon(String.valueOf(roomType));
    }
}
