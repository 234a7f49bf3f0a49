/*
 * Writes a list of blocks in order. Each send starts from the previous block's success callback,
 * so only one write is in flight at a time. writeRequest builds the request bytes and is also
 * reused for the stamp write.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.coding.CodingBlock;

import java.util.ArrayList;

/**
 * Writes each coding block, one request a block: 2E HH LL <data> -> 6E HH LL, where HHLL is the
 * block's id. Progress follows each block; the first refused block ends the task.
 */
public class WriteCodingTask extends RequestTask {
    private final ArrayList<CodingBlock> blocks;
    private long startTime;

    public WriteCodingTask(AdapterConnection connection, JobListParams params) {
        // The base request stays null because execute is overridden and sends each block through
        // send.
        super(connection, params.getTarget(), null, 2);
        this.blocks = params.getJobs();
    }

    /**
     * Example: id 0x3000 with data 01 02 gives 2E 30 00 01 02.
     */
    static byte[] writeRequest(int id, byte[] data) {
        byte[] request = new byte[3 + data.length];
        request[0] = 0x2E;
        request[1] = (byte) (id >> 8);
        request[2] = (byte) id;
        System.arraycopy(data, 0, request, 3, data.length);
        return request;
    }

    @Override
    public void execute(TaskListener listener) {
        startTime = System.currentTimeMillis();
        writeBlock(0, listener);
    }

    private void writeBlock(final int index, final TaskListener listener) {
        // Expects a non-empty block list, since index 0 is read first.
        CodingBlock block = blocks.get(index);

        send(writeRequest(block.getId(), block.getData()), 2, new TaskListener() {
            @Override
            public void onSuccess(TaskResult result) {
                int done = index + 1;
                // Example: after 2 of 5 blocks, the percent is 40. The time estimate runs from
                // startTime, which execute resets.
                listener.onProgress(done * 100 / blocks.size(), remainingSeconds(startTime, done, blocks.size()));

                if (done < blocks.size()) {
                    writeBlock(done, listener);
                } else {
                    // Success carries the reply to the last block.
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onProgress(int percent, double remaining) {
            }
        });
    }
}
