/*
 * Receives the error memory result for a scanned ECU, records it on the ECU, and continues the
 * scan through the owner's processNextEcu.
 */
package de.belrafen.bimmercode.models;

class EcuScanCheckCallback implements ESeriesVehicleInterface.ErrorCheckCallback {

    final EcuScanListener listener;
    final EcuCodingRecord item;

    EcuScanCheckCallback(EcuScanListener scanListener, EcuCodingRecord ecuItem) {
        listener = scanListener;
        item = ecuItem;
    }

    @Override
    public void onResult(boolean hasErrors) {
        item.setHasErrors(hasErrors);

        listener.owner.items.add(item);

        listener.owner.processNextEcu(listener.context, listener.groups, listener.callback);
    }

    @Override
    public void onFailure(Exception exception) {
        // If the error memory cannot be read, this ECU is dropped from the results rather than
        // added without a flag.
        listener.owner.processNextEcu(listener.context, listener.groups, listener.callback);
    }
}
