/*
 * Runs the seed request through RequestTask, then checks the seed in the positive reply before
 * passing the result on. A locked unit therefore ends in onError even though the reply itself was
 * positive.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;

/**
 * Security access: asks for the seed, 27 01 -> 67 01 <seed>. An all-zero seed means that the
 * control unit is unlocked; no key is known for any other seed, so that is an error.
 */
public class AuthenticateTask extends RequestTask {
    public AuthenticateTask(AdapterConnection connection, TaskContext context) {
        // An echo length of 1 makes RequestTask require a reply that starts 67 01.
        super(connection, context.getTarget(), new byte[] {0x27, 0x01}, 1);
    }

    @Override
    public void execute(final TaskListener listener) {
        super.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult result) {
                byte[] data = result.getResponse().getData();

                // The seed starts after 67 01, at index 2. A reply that carries no seed bytes
                // passes as unlocked.
                for (int i = 2; i < data.length; i++) {
                    if (data[i] != 0) {
                        listener.onError(new AdapterException("Control unit is locked"));
                        return;
                    }
                }

                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            // Progress from the single request is dropped.
            @Override
            public void onProgress(int percent, double remaining) {
            }
        });
    }
}
