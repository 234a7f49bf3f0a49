package de.belrafen.bimmercode.codingTasks;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.exceptions.CodingDataWriterException;
import de.belrafen.bimmercode.model.CodingData;
import de.belrafen.bimmercode.model.Ecu;

import java.util.ArrayList;

/**
 * Class for basic coding data write operation.
 *
 */

public class CodingDataWriter {
    private static final String className = CodingDataWriter.class.getName();

    protected Ecu ecu;
    protected ArrayList<CodingData> codingData;
    protected String cpsFile;

    protected WriterListener listener;

    /**
     * Steps run in declaration order, and each one is reported through onStep before its task
     * starts.
     */
    public enum WriteStep {
        PREPARE,
        AUTHENTICATE,
        WRITE,
        SIGNATURE_CHECK,
        WRITE_CPS,
        RESET,
        CLEAR_ERRORS
    }

    /**
     * A run ends with onComplete or onError. No later step starts after an onError.
     */
    public interface WriterListener {
        void onStep(WriteStep step);
        void onProgress(int percentage);
        void onComplete();
        void onError(Exception e);
    }

    /**
     * Used only for failures after the write step succeeded, when the ECU already holds the new
     * coding data.
     */
    public static class CriticalCodingDataWriterException extends Exception {
        public CriticalCodingDataWriterException(String message) {
            super(message);
        }
    }

    public CodingDataWriter(Ecu ecu, ArrayList<CodingData> codingData, String cpsFile) {
        this.ecu =ecu;
        this.codingData = codingData;
        this.cpsFile = cpsFile;
    }

    /**
     * The listener must not be null, because every step and result is reported through it.
     */
    public void start(WriterListener listener) {
        this.listener = listener;

        prepare();
    }

    protected void prepare() {
        listener.onStep(WriteStep.PREPARE);

        PrepareTask prepareTask = new PrepareTask(App.getInstance().getAdapter(), new EcuAddress(ecu.getAddress()));
        prepareTask.execute(new TaskCallback() {
            @Override
            public void onSuccess(TaskResponse response) {
                authenticate();
            }

            @Override
            public void onError(Exception e) {
                // The task's own exception is dropped, so the caller only sees this message.
                listener.onError(new CodingDataWriterException("Ecu preparation failed"));
            }

            @Override
            public void onProgress(int percentage) {

            }
        });
    }

    protected void authenticate() {
        listener.onStep(WriteStep.AUTHENTICATE);

        // Stops before any request is sent when no auth key is known. The error carries no
        // message.
        if(ecu == null || ecu.getAuthentication() == null || ecu.getAuthentication().getAuthKey() == null) {
            listener.onError(new Exception());
            return;
        }

        AuthRequest authRequest = new AuthRequest(ecu.getAddress(), ecu.getAuthentication().getAuthKey().getValue());

        AuthenticateTask authenticateTask = new AuthenticateTask(App.getInstance().getAdapter(), authRequest);
        authenticateTask.execute(new TaskCallback() {
            @Override
            public void onSuccess(TaskResponse response) {
                write();
            }

            @Override
            public void onError(Exception e) {
                // The task's exception is passed on unchanged and no write is attempted.
                listener.onError(e);
            }

            @Override
            public void onProgress(int percentage) {

            }
        });
    }

    protected void write() {
        listener.onStep(WriteStep.WRITE);

        WriteRequest writeRequest = new WriteRequest(ecu.getAddress());
        writeRequest.setCodingData(codingData);

        WriteTask writeTask = new WriteTask(App.getInstance().getAdapter(), writeRequest);
        writeTask.execute(new TaskCallback() {
            @Override
            public void onSuccess(TaskResponse response) {
                checkSignature();
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onProgress(int percentage) {
                // Only the write step forwards progress, so percentages describe the data transfer
                // alone.
                listener.onProgress(percentage);
            }
        });
    }

    protected void checkSignature() {
        listener.onStep(WriteStep.SIGNATURE_CHECK);

        SignatureCheckTask signatureCheckTask;

        byte ecuAddress = ecu.getAddress();
        EcuAddress address = new EcuAddress(ecuAddress);

        // ECU address 18 uses its own signature check task
        if(ecu.getAddress() == 18) {
            signatureCheckTask = new GatewaySignatureCheckTask(App.getInstance().getAdapter(), address);
        } else {
            signatureCheckTask = new SignatureCheckTask(App.getInstance().getAdapter(), address);
        }

        signatureCheckTask.execute(new TaskCallback() {
            @Override
            public void onSuccess(TaskResponse response) {
                writeCps();
            }

            @Override
            public void onError(Exception e) {
                // The coding data is already written at this point, so the failure is marked
                // critical.
                listener.onError(new CriticalCodingDataWriterException("Signature check failed"));
            }

            @Override
            public void onProgress(int percentage) {

            }
        });
    }

    protected void writeCps() {
        listener.onStep(WriteStep.WRITE_CPS);

        CpsWriteRequest cpsWriteRequest = new CpsWriteRequest(ecu.getAddress());
        cpsWriteRequest.setCps(cpsFile);

        CpsWriteTask writeTask = new CpsWriteTask(App.getInstance().getAdapter(), cpsWriteRequest);
        writeTask.execute(new TaskCallback() {
            @Override
            public void onSuccess(TaskResponse response) {
                reset();
            }

            @Override
            public void onError(Exception e) {
                // Reached only after a passed signature check, so a failure here is also critical.
                listener.onError(new CriticalCodingDataWriterException("Writing CPS failed"));
            }

            @Override
            public void onProgress(int percentage) {

            }
        });
    }

    protected void reset() {
        listener.onStep(WriteStep.RESET);

        ResetTask resetTask = new ResetTask(App.getInstance().getAdapter(), new EcuAddress(ecu.getAddress()));
        resetTask.execute(new TaskCallback() {
            @Override
            public void onSuccess(TaskResponse response) {
                clearErrors();
            }

            @Override
            public void onError(Exception e) {
                // This failure is not critical because writing, the signature check and the CPS
                // write already succeeded.
                listener.onError(new CodingDataWriterException("ECU reset failed"));
            }

            @Override
            public void onProgress(int percentage) {

            }
        });
    }

    protected void clearErrors() {
        listener.onStep(WriteStep.CLEAR_ERRORS);

        ClearErrorsTask clearErrorsTask = new ClearErrorsTask(App.getInstance().getAdapter(), new EcuAddress(ecu.getAddress()));
        clearErrorsTask.execute(new TaskCallback() {
            @Override
            public void onSuccess(TaskResponse response) {
                listener.onComplete();
            }

            @Override
            public void onError(Exception e) {
                // A failed error clearing still completes the write
                listener.onComplete();
            }

            @Override
            public void onProgress(int percentage) {

            }
        });
    }
}
