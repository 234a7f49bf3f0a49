/*
 * Writes coding blocks to one ECU by running a fixed chain of tasks: prepare, authenticate, write
 * the blocks, check the signature, write the vin through a CPS request, reset, then clear errors.
 * Each step method reports its Step to the listener and builds its task with the application's
 * current adapter. It calls the next step method only from that task's onSuccess callback. A
 * failure in any step but the last ends the chain through the listener's onError. The last step
 * calls onFinished whether it succeeds or fails.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.exceptions.CodingDataWriterException;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.models.Ecu;

import java.util.ArrayList;

/**
 * Class for basic coding data write operation.
 *
 */

public class CodingDataWriter {
    private static final String className = CodingDataWriter.class.getName();

    /**
     * Set once in the constructor and read by every step, whose task is aimed at this ECU's
     * address.
     */
    protected Ecu ecu;
    /**
     * Handed as a whole to the write step as its job list.
     */
    protected ArrayList<CodingBlock> blocks;
    /**
     * Used only by the WRITE_CPS step as the CPS value.
     */
    protected String vin;

    /**
     * Assigned in start and used by every step and callback, so start must be called before any
     * step method.
     */
    protected Listener listener;

    /**
     * Steps run in declaration order, and each one is reported through onStepChanged before its
     * task starts.
     */
    public enum Step {
        PREPARE,
        AUTHENTICATE,
        WRITE,
        SIGNATURE_CHECK,
        WRITE_CPS,
        RESET,
        CLEAR_ERRORS
    }

    /**
     * A run ends with onFinished or onError. No later step starts after an onError.
     * onProgress gives the percentage written and the estimated seconds remaining.
     */
    public interface Listener {
        void onStepChanged(Step step);
        void onProgress(int percentage, double remaining);
        void onFinished();
        void onError(Exception e);
    }

    /**
     * Sent to the listener when the signature check or the CPS write fails, which is after the
     * blocks have been written. Earlier and later failures use CodingDataWriterException or the
     * task's own exception instead.
     */
    public static class CriticalCodingDataWriterException extends Exception {
        public CriticalCodingDataWriterException(String message) {
            super(message);
        }
    }

    public CodingDataWriter(Ecu ecu, ArrayList<CodingBlock> blocks, String vin) {
        this.ecu =ecu;
        this.blocks = blocks;
        this.vin = vin;
    }

    /**
     * Only stores the listener and calls prepare. Every later step is called from the success
     * callback of the step before it.
     */
    public void start(Listener listener) {
        this.listener = listener;

        prepare();
    }

    protected void prepare() {
        listener.onStepChanged(Step.PREPARE);

        PrepareTask prepareTask = new PrepareTask(App.getInstance().getAdapter(), new TaskContext(ecu.getAddress()));
        prepareTask.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult response) {
                authenticate();
            }

            @Override
            public void onError(Exception e) {
                // The task's exception is replaced by a fixed message, so its cause is not passed
                // on to the listener.
                listener.onError(new CodingDataWriterException("Ecu preparation failed"));
            }

            @Override
            public void onProgress(int percentage, double remaining) {

            }
        });
    }

    protected void authenticate() {
        listener.onStepChanged(Step.AUTHENTICATE);

        AuthenticateTask authenticateTask = new AuthenticateTask(App.getInstance().getAdapter(), new TaskContext(ecu.getAddress()));
        authenticateTask.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult response) {
                writeCodingData();
            }

            @Override
            public void onError(Exception e) {
                // Unlike the prepare, signature, CPS and reset steps, this step passes the task's
                // exception to the listener unchanged.
                listener.onError(e);
            }

            @Override
            public void onProgress(int percentage, double remaining) {

            }
        });
    }

    protected void writeCodingData() {
        listener.onStepChanged(Step.WRITE);

        JobListParams writeRequest = new JobListParams(ecu.getAddress());
        // All blocks go into one job list, which is written by a single task.
        writeRequest.setJobs(blocks);

        WriteCodingTask writeTask = new WriteCodingTask(App.getInstance().getAdapter(), writeRequest);
        writeTask.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult response) {
                checkSignature();
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onProgress(int percentage, double remaining) {
                // This is the only step that forwards progress, so the listener's percentage and
                // remaining time cover the block write alone.
                listener.onProgress(percentage, remaining);
            }
        });
    }

    protected void checkSignature() {
        listener.onStepChanged(Step.SIGNATURE_CHECK);

        SignatureCheckTask signatureCheckTask;

        // Both task classes are built with the same context and listener; only the class chosen by
        // the address differs.
        TaskContext context = new TaskContext(ecu.getAddress());

        // ECU address 18 uses its own signature check task
        if(ecu.getAddress() == 18) {
            signatureCheckTask = new GatewaySignatureCheckTask(App.getInstance().getAdapter(), context);
        } else {
            signatureCheckTask = new SignatureCheckTask(App.getInstance().getAdapter(), context);
        }

        signatureCheckTask.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult response) {
                writeCps();
            }

            @Override
            public void onError(Exception e) {
                // The task's own exception is dropped and replaced by the critical type with a
                // fixed message.
                listener.onError(new CriticalCodingDataWriterException("Signature check failed"));
            }

            @Override
            public void onProgress(int percentage, double remaining) {

            }
        });
    }

    protected void writeCps() {
        listener.onStepChanged(Step.WRITE_CPS);

        CpsWriteRequest cpsWriteRequest = new CpsWriteRequest(ecu.getAddress());
        cpsWriteRequest.setCps(vin);

        CpsWriteTask writeTask = new CpsWriteTask(App.getInstance().getAdapter(), cpsWriteRequest);
        writeTask.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult response) {
                resetEcu();
            }

            @Override
            public void onError(Exception e) {
                // Also reported as critical, because it follows a successful block write and
                // signature check.
                listener.onError(new CriticalCodingDataWriterException("Writing CPS failed"));
            }

            @Override
            public void onProgress(int percentage, double remaining) {

            }
        });
    }

    protected void resetEcu() {
        listener.onStepChanged(Step.RESET);

        EcuResetTask resetTask = new EcuResetTask(App.getInstance().getAdapter(), new TaskContext(ecu.getAddress()));
        resetTask.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult response) {
                clearErrors();
            }

            @Override
            public void onError(Exception e) {
                // A reset failure stops the chain here, so clearErrors and onFinished are not
                // reached.
                listener.onError(new CodingDataWriterException("ECU reset failed"));
            }

            @Override
            public void onProgress(int percentage, double remaining) {

            }
        });
    }

    protected void clearErrors() {
        listener.onStepChanged(Step.CLEAR_ERRORS);

        ClearErrorsTask clearErrorsTask = new ClearErrorsTask(App.getInstance().getAdapter(), new TaskContext(ecu.getAddress()));
        clearErrorsTask.execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult response) {
                // Together with the onError callback below, this is the only place the listener's
                // onFinished is called.
                listener.onFinished();
            }

            @Override
            public void onError(Exception e) {
                // A failed error clearing still completes the write
                listener.onFinished();
            }

            @Override
            public void onProgress(int percentage, double remaining) {

            }
        });
    }
}
