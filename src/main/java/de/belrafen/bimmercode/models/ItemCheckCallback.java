/*
 * Continues ESeriesVehicleInterface's scan after one item's error check: a result is stored as the
 * item's coded flag and the item is added to entries, an error drops the item, and both cases move
 * on to the next item.
 */
package de.belrafen.bimmercode.models;

class ItemCheckCallback implements ESeriesVehicleInterface.ErrorCheckListener {
    final ItemResponseHandler handler;
    final ESeriesEcuItem item;

    ItemCheckCallback(ItemResponseHandler handler, ESeriesEcuItem item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public void onError(Exception e) {
        handler.owner.processNextItem(handler.context, handler.items, handler.callback);
    }

    @Override
    public void onResult(boolean hasError) {
        item.setCoded(hasError);
        handler.owner.entries.add(item);
        handler.owner.processNextItem(handler.context, handler.items, handler.callback);
    }
}
