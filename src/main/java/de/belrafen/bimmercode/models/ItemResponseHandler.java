/*
 * Handles the reply to one ECU group's request during a scan run by ESeriesVehicleInterface. Each
 * rejection path skips the group and calls processNextItem, so the scan keeps going: a negative
 * acknowledgement, a service id other than 0x5A, fewer than 14 data bytes, or a missing
 * description, mapping or EcuInfo. A well-formed reply becomes an ESeriesEcuItem. Groups at
 * addresses other than 114 are added to entries at once; address 114 first passes through
 * checkErrors with an ItemCheckCallback, which adds the item and resumes the scan.
 */
package de.belrafen.bimmercode.models;

import timber.log.Timber;
import android.content.Context;

import de.belrafen.bimmercode.comm.adapter.Adapter;
import de.belrafen.bimmercode.comm.messages.Acknowledgement;

import java.util.ArrayList;

class ItemResponseHandler implements Adapter.ResponseCallback {
    final ESeriesVehicleInterface owner;
    final Context context;
    /**
     * Raw list that is handed back unchanged to processNextItem on every path that continues the
     * scan.
     */
    final ArrayList items;
    final CarDetector.IndexCallback callback;
    final EcuGroup group;

    ItemResponseHandler(ESeriesVehicleInterface owner, Context context, ArrayList items, CarDetector.IndexCallback callback, EcuGroup group) {
        this.owner = owner;
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.group = group;
    }

    @Override
    public void onResponse(Acknowledgement acknowledgement) {
        // Once the owner reports finished, the reply is ignored and processNextItem is not called,
        // so the scan does not advance from here.
        if (owner.getFinished()) {
            return;
        }

        if (acknowledgement.isNegative()) {
            owner.processNextItem(context, items, callback);
            return;
        }

        if (acknowledgement.getServiceId() != 0x5A) {
            owner.processNextItem(context, items, callback);
            return;
        }

        if (acknowledgement.getData().length < 14) {
            owner.processNextItem(context, items, callback);
            return;
        }

        // Built from the group's address, the full reply data and the owner's address; the checks
        // below only read from this item.
        ESeriesEcuItem ecuItem = new ESeriesEcuItem(group.getAddress(), acknowledgement.getData(), owner.address);

        if (ecuItem.getDescription() == null) {
            Timber.e("Description missing: %s", ecuItem.getIdentifier());
            owner.processNextItem(context, items, callback);
            return;
        }

        if (ecuItem.getMapping() == null) {
            Timber.e("Mapping missing: %s %s", ecuItem.getVariantName(), ecuItem.getDescription().getName());
            owner.processNextItem(context, items, callback);
            return;
        }

        // Besides checking, this call caches the looked-up EcuInfo in the item, which the item's
        // later display methods use.
        if (ecuItem.getEcuDetails(context) == null) {
            Timber.e("Info missing: %s %s", ecuItem.getVariantName(), ecuItem.getDescription().getName());
            owner.processNextItem(context, items, callback);
            return;
        }

        if (group.getAddress() != 114) {
            owner.entries.add(ecuItem);
            owner.processNextItem(context, items, callback);
            return;
        }

        // Here the scan resumes only from the ItemCheckCallback, after checkErrors reports a
        // result or an error.
        owner.checkErrors(new ItemCheckCallback(this, ecuItem));
    }

    @Override
    public void onError(Exception e) {
        // A transport error skips this group just as a rejected reply does.
        owner.processNextItem(context, items, callback);
    }
}
