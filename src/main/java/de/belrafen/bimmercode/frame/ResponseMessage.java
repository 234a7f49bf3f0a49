/*
 * Assembles adapter reply lines into messages and reads values from the reply bytes. parse turns
 * each line into a ResponseFrame, groups the frames into messages, checks consecutive sequence
 * bytes and declared lengths, and returns the last message. getData joins the frame data and cuts
 * it to the length taken from the first or single frame, and the service-id and negative-response
 * checks read those joined bytes.
 */
package de.belrafen.bimmercode.frame;

import de.belrafen.bimmercode.elm327.can.exceptions.ResponseFrameException;
import de.belrafen.bimmercode.elm327.can.exceptions.ResponseMessageException;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ResponseMessage {

    public long timestamp;

    private int expectedLength;
    private ArrayList<ResponseFrame> frames = new ArrayList<>();

    private int getExpectedLength() {
        return expectedLength;
    }

    private ArrayList<ResponseFrame> getFrames() {
        return frames;
    }

    /**
     * Throws if no lines come back, if a consecutive frame arrives before any first frame or out
     * of sequence, if a message holds fewer bytes than it declared, or if no line produced a
     * message. Earlier messages are checked but then dropped.
     */
    public static ResponseMessage parse(String str) throws ResponseMessageException {
        ArrayList<String> responseStrings = AdapterErrorChecker.splitLines(str);
        if (responseStrings.isEmpty()) {
            throw new ResponseMessageException("Response message could not be parsed.");
        }

        ArrayList<ResponseMessage> responseMessages = new ArrayList<>();
        ResponseMessage current = null;

        for (String responseString : responseStrings) {
            try {
                ResponseFrame responseFrame = new ResponseFrame(responseString);

                // A single frame becomes its own message and leaves current unchanged, so a
                // consecutive frame after it still joins the last multi-frame message.
                if (responseFrame.getFrameType() == FrameType.SINGLE) {
                    ResponseMessage singleFrameResponse = new ResponseMessage();
                    singleFrameResponse.addFrame(responseFrame);
                    responseMessages.add(singleFrameResponse);
                }
                else {
                    // A frame of no known type matches neither branch and is skipped.
                    if (responseFrame.getFrameType() == FrameType.FIRST) {
                        current = new ResponseMessage();
                        current.addFrame(responseFrame);
                        responseMessages.add(current);
                    }
                    else if (responseFrame.getFrameType() == FrameType.CONSECUTIVE) {
                        if (current == null) {
                            throw new ResponseMessageException("Invalid multi frame response.");
                        }

                        int previousIndex = current.getFrames().size() - 1;
                        ResponseFrame previousResponseFrame = current.getFrames().get(previousIndex);

                        // sequence bytes start at 0x21 and wrap from 0x2F to 0x20
                        if (previousResponseFrame.getFrameType() == FrameType.FIRST) {
                            if (responseFrame.getFirstByte() != 0x21)
                                throw new ResponseMessageException("Invalid multi frame response.");
                        }
                        else {
                            if (previousResponseFrame.getFirstByte() == 0x2F) {
                                if (responseFrame.getFirstByte() != 0x20) {
                                    throw new ResponseMessageException("Invalid multi frame response.");
                                }
                            }
                            else {
                                // The byte is widened to int before 1 is added, so each frame must
                                // carry the previous first byte plus one, e.g. 0x22 after 0x21.
                                if (responseFrame.getFirstByte() != previousResponseFrame.getFirstByte() + 1) {
                                    throw new ResponseMessageException("Invalid multi frame response.");
                                }
                            }
                        }

                        current.addFrame(responseFrame);
                    }
                }
            } catch (ResponseFrameException e) {
                throw new ResponseMessageException("Response message could not be assembled");
            }
        }

        for (ResponseMessage responseMessage : responseMessages) {
            // getData already cuts to the declared length, so extra bytes pass and only a short
            // message fails: length 20 with 18 bytes received throws.
            if (responseMessage.getExpectedLength() != responseMessage.getData().length) {
                throw new ResponseMessageException("Invalid data length.");
            }
        }

        if (responseMessages.isEmpty()) {
            throw new ResponseMessageException("Empty response messages.");
        }

        return responseMessages.get(responseMessages.size() - 1);
    }

    public void addFrame(ResponseFrame responseFrame) {
        if (responseFrame == null) {
            return;
        }

        // Only first and single frames set the expected length; consecutive frames add bytes
        // without changing it.
        if (responseFrame.getFrameType() == FrameType.FIRST || responseFrame.getFrameType() == FrameType.SINGLE) {
            expectedLength = responseFrame.getLength();
        }

        frames.add(responseFrame);
    }

    public byte[] getData() {
        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();

        for (ResponseFrame frame : frames) {
            try {
                bytesStream.write(frame.getData());
            } catch (IOException e) {
                return new byte[0];
            }
        }

        // Trims padding: a single frame declaring 3 with seven data bytes yields 3 bytes, and if
        // fewer bytes arrived, all of them are returned.
        return Arrays.copyOf(bytesStream.toByteArray(), Math.min(expectedLength, bytesStream.toByteArray().length));
    }

    /**
     * Widens the signed byte, so values of 0x80 and above come out negative; fewer than three
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    public int getThirdByte() {
        byte[] data = getData();
        return data[2];
    }

    /**
     * Returns the first byte, or the second when the first is 0x7F, both signed. Empty data, or
     * 0x7F alone, gives 0x00.
     */
    public int getServiceId() {
        byte[] data = getData();
        if (data.length == 0) {
            return 0x00;
        }

        if (data[0] == 0x7F) {
            if (data.length < 2) {
                return 0x00;
            }

            return data[1];
        }

        return data[0];
    }

    /**
     * Empty data also counts as negative.
     */
    public boolean isNegativeResponse() {
        byte[] data = getData();
        if (data.length == 0) {
            return true;
        }

        return data[0] == 0x7F;
    }
}
