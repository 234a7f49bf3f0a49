/*
 * Handles one group's identification reply during a scan and decides whether that ECU joins the
 * owner's items. Every outcome except a stop leads to processNextEcu: directly, or for group 0x72
 * after the error memory check. That keeps the scan moving one group at a time.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.frame.ResponseMessage;

import timber.log.Timber;

import java.util.ArrayList;

class EcuScanListener implements AdapterConnection.ResponseListener {
    final ESeriesVehicleInterface owner;
    final Context context;
    /**
     * The raw list is passed back unchanged to processNextEcu.
     */
    final ArrayList groups;
    final VehicleInterface.ScanCallback callback;
    final EcuGroup group;

    EcuScanListener(ESeriesVehicleInterface vehicleInterface, Context mContext, ArrayList mGroups, VehicleInterface.ScanCallback mCallback, EcuGroup mGroup) {
        owner = vehicleInterface;
        context = mContext;
        groups = mGroups;
        callback = mCallback;
        group = mGroup;
    }

    @Override
    public void onFailure(Exception e) {
        owner.processNextEcu(context, groups, callback);
    }

    @Override
    public void onResponse(ResponseMessage message) {
        // A stop that arrives after the request was sent ends the scan here, without onDone.
        if(owner.isStopped()) {
            return;
        }

        if(message.isNegativeResponse()) {
            owner.processNextEcu(context, groups, callback);
            return;
        }

        // Only a 0x5A reply with at least 14 data bytes is used; any other reply just moves on to
        // the next group.
        if(message.getServiceId() != 0x5A) {
            owner.processNextEcu(context, groups, callback);
            return;
        }

        if(message.getData().length < 14) {
            owner.processNextEcu(context, groups, callback);
            return;
        }

        // The record is built from the reply. If its description, mapping or info is missing, the
        // ECU is left out and only logged.
        EcuCodingRecord item = new EcuCodingRecord(group.getGroupId(), message.getData(), owner.seriesId);

        if(item.getDescription() == null) {
            Timber.e("Description missing: %s", item.getAddressStrings());

            owner.processNextEcu(context, groups, callback);
            return;
        }

        if(item.getMapping() == null) {
            Timber.e("Mapping missing: %s %s", item.getBlockCode(), item.getDescription().getName());

            owner.processNextEcu(context, groups, callback);
            return;
        }

        if(item.getEcuInfo(context) == null) {
            Timber.e("Info missing: %s %s", item.getBlockCode(), item.getDescription().getName());

            owner.processNextEcu(context, groups, callback);
            return;
        }

        // An ECU in group 0x72 is added only after the error memory check, with its error flag
        // set.
        if(group.getGroupId() == 0x72) {
            owner.checkErrorMemory(new EcuScanCheckCallback(this, item));
        }
        else {
            owner.items.add(item);

            owner.processNextEcu(context, groups, callback);
        }
    }

}
