/*
 * Reads blocks one after another. Each reply's callback stores the block, reports progress and
 * only then starts the next read, so at most one request is outstanding. The id list is taken from
 * the catalog at start, and the blocks collect in one CodingBlocks that onComplete receives. The
 * first failed read ends the chain through onFailure.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCollection;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads every data group of the catalog from the control unit, one request a block:
 * 22 HH LL -> 62 HH LL <data>, where HHLL is the group's address. After cancel() nothing more
 * is sent or reported.
 */
public class CodingTaskRunner {
    private final Ecu ecu;
    private final EcuCollection ecus;
    private final CodingBlocks blocks = new CodingBlocks();
    private ArrayList<Integer> ids;
    private long startTime;
    private boolean cancelled;

    public interface Callback {
        void onComplete(CodingBlocks codingBlocks);
        void onFailure(Exception e);
        // the percentage read and the estimated seconds remaining
        void onProgress(int percent, double remaining);
    }

    public CodingTaskRunner(Ecu ecu, EcuCollection ecus) {
        this.ecu = ecu;
        this.ecus = ecus;
    }

    public void start(Callback callback) {
        ids = ecus.getParameterIds();
        startTime = System.currentTimeMillis();
        readBlock(0, callback);
    }

    public void cancel() {
        cancelled = true;
    }

    private void readBlock(final int index, final Callback callback) {
        if (cancelled) {
            return;
        }

        // With no ids at all, onComplete is called at once with no blocks.
        if (index >= ids.size()) {
            callback.onComplete(blocks);
            return;
        }

        final int id = ids.get(index);
        // The id is split big-endian, so 0x3000 becomes 30 00.
        byte[] request = {0x22, (byte) (id >> 8), (byte) id};

        // Echo length 2 makes the reply's address bytes match this id before the block is stored.
        new RequestTask(App.getInstance().getAdapter(), ecu.getAddress(), request, 2).execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult result) {
                // cancel() does not abort a request already sent; its reply is simply dropped
                // here.
                if (cancelled) {
                    return;
                }

                byte[] data = result.getResponse().getData();
                // The first three bytes, 62 HH LL, are cut off so that the block holds only the
                // data.
                blocks.addBlock(new CodingBlock(id, Arrays.copyOfRange(data, 3, data.length)));

                int done = index + 1;
                // The percent is an integer, so 3 of 8 done gives 37.
                callback.onProgress(done * 100 / ids.size(), RequestTask.remainingSeconds(startTime, done, ids.size()));
                readBlock(done, callback);
            }

            @Override
            public void onError(Exception e) {
                if (!cancelled) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onProgress(int percent, double remaining) {
            }
        });
    }
}
