/*
 * Codes an ECU through a chain of asynchronous adapter tasks. start stores the listener and begins
 * the write, and each task's success callback starts the next step: write, CIC finalization, CCC
 * finalization, ECU reset, then clearing errors. A failure in the write, a finalization or the
 * reset ends the chain through listener.onError. Clearing errors calls onFinished on both success
 * and failure. Only the write step forwards progress, and the listener must be set by start before
 * any step runs, since every step reports to it.
 */
package de.belrafen.bimmercode.models;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.codingtasks.CccFinalizeTask;
import de.belrafen.bimmercode.codingtasks.CicFinalizeTask;
import de.belrafen.bimmercode.codingtasks.ClearErrorsTask;
import de.belrafen.bimmercode.codingtasks.CodingDataWriter;
import de.belrafen.bimmercode.codingtasks.EcuResetTask;
import de.belrafen.bimmercode.codingtasks.JobListParams;
import de.belrafen.bimmercode.codingtasks.TaskContext;
import de.belrafen.bimmercode.codingtasks.TaskListener;
import de.belrafen.bimmercode.codingtasks.TaskResult;
import de.belrafen.bimmercode.codingtasks.WriteCodingTask;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.exceptions.CodingDataWriterException;

import java.util.ArrayList;

/*
 * Class to write coding data to a control module
 */

public class EcuCodingDataWriter extends CodingDataWriter {

    // Constructor
    public EcuCodingDataWriter(Ecu ecu, ArrayList<CodingBlock> blocks, String vin) {
        super(ecu, blocks, vin);
    }


    @Override
    protected void clearErrors() {
        // Last step of the chain, reached only after a successful reset.
        listener.onStepChanged(CodingDataWriter.Step.CLEAR_ERRORS);

        new ClearErrorsTask(App.getInstance().getAdapter(), new TaskContext(ecu.getAddress()))
                .execute(new TaskListener() {
                    @Override
                    public void onError(Exception e) {
                        // A failed error clear is not reported as an error, so the run still ends
                        // as finished.
                        listener.onFinished();
                    }

                    @Override
                    public void onSuccess(TaskResult result) {
                        listener.onFinished();
                    }

                    @Override
                    public void onProgress(int percent, double speedInKbps) {
                        // Ignore progress
                    }
                });
    }


    @Override
    protected void resetEcu() {
        // The step change is reported before the task starts, so the listener sees RESET even if
        // the reset then fails.
        listener.onStepChanged(CodingDataWriter.Step.RESET);

        new EcuResetTask(App.getInstance().getAdapter(), new TaskContext(ecu.getAddress()))
                .execute(new TaskListener() {
                    @Override
                    public void onError(Exception e) {
                        // The task's own exception is replaced by a fixed message, so its cause
                        // does not reach the listener.
                        listener.onError(new CodingDataWriterException("ECU reset failed"));
                    }

                    @Override
                    public void onSuccess(TaskResult result) {
                        clearErrors();
                    }

                    @Override
                    public void onProgress(int percent, double speedInKbps) {
                        // Ignore progress
                    }
                });
    }


    @Override
    protected void writeCodingData() {
        listener.onStepChanged(CodingDataWriter.Step.WRITE);

        // The blocks go to the ECU being coded; the CIC and CCC finalizations address the head unit.
        JobListParams params = new JobListParams(ecu.getAddress());
        // blocks is the list given to the constructor and is passed to the task as its job list.
        params.setJobs(blocks);

        new WriteCodingTask(App.getInstance().getAdapter(), params)
                .execute(new TaskListener() {
                    @Override
                    public void onError(Exception e) {
                        // Unlike the later steps, the write failure is passed on unchanged.
                        listener.onError(e);
                    }

                    @Override
                    public void onSuccess(TaskResult result) {
                        // The finalizations start only after every block was written without
                        // error.
                        finalizeCic();
                    }

                    @Override
                    public void onProgress(int percent, double speedInKbps) {
                        // The write is the only step whose progress reaches the listener, so any
                        // progress display covers only this step.
                        listener.onProgress(percent, speedInKbps);
                    }
                });
    }


    @Override
    public void start(CodingDataWriter.Listener listener) {
        this.listener = listener;
        // The other steps are never called directly from here. Each one is reached only through
        // the previous task's success callback.
        writeCodingData();
    }


    // Runs the CCC finalization task, then resets the ECU
    protected void finalizeCcc() {
        // On success the chain moves from the head unit back to the coded ECU for the reset.
        new CccFinalizeTask(App.getInstance().getAdapter(), new TaskContext(CccFinalizeTask.getTarget()))
                .execute(new TaskListener() {
                    @Override
                    public void onError(Exception e) {
                        listener.onError(new CodingDataWriterException("CCC finalization failed"));
                    }

                    @Override
                    public void onSuccess(TaskResult result) {
                        resetEcu();
                    }

                    @Override
                    public void onProgress(int percent, double speedInKbps) {
                        // Ignore progress
                    }
                });
    }


    // Runs the CIC finalization task, then the CCC finalization
    protected void finalizeCic() {
        // Runs before the CCC finalization, which starts only if this task succeeds.
        new CicFinalizeTask(App.getInstance().getAdapter(), new TaskContext(CccFinalizeTask.getTarget()))
                .execute(new TaskListener() {
                    @Override
                    public void onError(Exception e) {
                        listener.onError(new CodingDataWriterException("CIC finalization failed"));
                    }

                    @Override
                    public void onSuccess(TaskResult result) {
                        finalizeCcc();
                    }

                    @Override
                    public void onProgress(int percent, double speedInKbps) {
                        // Ignore progress
                    }
                });
    }
}
