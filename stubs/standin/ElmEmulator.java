package standin;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for an ELM327 adapter's text interface (tests and runs only), e.g. on Robolectric's
 * BluetoothSocket streams. It answers AT commands (ATCEA sets the target control unit) and passes
 * the ISO-TP frames that the app sends with CAN auto formatting off (a trailing " 0": no reply
 * wanted) to the car stand-in. Replies come with headers on and spaces off, one frame a line: CAN
 * id 6xx, extended address F1, frame bytes; each reply ends with the prompt.
 */
public class ElmEmulator {
    private final Car car;
    private boolean echo = true;
    private int target = -1;
    private ByteArrayOutputStream request = new ByteArrayOutputStream();
    private int requestLength;

    public ElmEmulator(Car car) {
        this.car = car;
    }

    /**
     * Answers the commands read from the app on a thread of its own, until that stream ends.
     */
    public void attach(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> {
            try {
                StringBuilder line = new StringBuilder();
                for (int c = fromApp.read(); c != -1; c = fromApp.read()) {
                    if (c != '\r') {
                        line.append((char) c);
                        continue;
                    }
                    String reply = (echo ? line + "\r" : "") + reply(line.toString());
                    toApp.write((reply + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                    toApp.flush();
                    line.setLength(0);
                }
            } catch (IOException e) {
                // The app closed the connection
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private String reply(String command) {
        boolean noReply = command.endsWith(" 0");
        String text = (noReply ? command.substring(0, command.length() - 2) : command).replace(" ", "").toUpperCase();

        // An ELM327 resets all its settings on ATZ; here only echo goes back on, and the target
        // set by ATCEA stays.
        if (text.equals("ATZ")) {
            echo = true;
            return "ELM327 v1.5";
        }
        if (text.startsWith("ATE")) {
            echo = text.equals("ATE1");
        } else if (text.startsWith("ATCEA")) {
            target = Integer.parseInt(text.substring(5), 16);
        }
        // Every other AT command, unknown ones included, gets OK and changes nothing, so settings
        // such as ATH or ATCAF are not modeled; an ELM327 answers ? to a command it does not know.
        if (text.startsWith("AT")) {
            return "OK";
        }
        return text.matches("([0-9A-F]{2})+") ? frame(AdapterErrorChecker.hexToBytes(text), noReply) : "?";
    }

    private String frame(byte[] frame, boolean noReply) {
        switch (frame[0] & 0xF0) {
            case 0x00:
                return answer(Arrays.copyOfRange(frame, 1, 1 + (frame[0] & 0x0F)));
            case 0x10:
                // First frame: the control unit sends flow control (clear to send)
                requestLength = ((frame[0] & 0x0F) << 8) | (frame[1] & 0xFF);
                request = new ByteArrayOutputStream();
                request.write(frame, 2, frame.length - 2);
                return line(new byte[]{0x30, 0x00, 0x00});
            default:
                // The control unit answers once the message is complete; till then the adapter
                // waits in vain, unless told to wait for no reply
                request.write(frame, 1, frame.length - 1);
                if (noReply) {
                    return "";
                }
                return request.size() < requestLength ? "NO DATA" : answer(Arrays.copyOf(request.toByteArray(), requestLength));
        }
    }

    private String answer(byte[] payload) {
        byte[] reply = car.answer(target, payload);
        if (reply == null) {
            return "NO DATA";
        }
        if (reply.length <= 6) {
            byte[] single = new byte[reply.length + 1];
            single[0] = (byte) reply.length;
            System.arraycopy(reply, 0, single, 1, reply.length);
            return line(single);
        }

        StringBuilder lines = new StringBuilder(line(concat(new byte[]{(byte) (0x10 | reply.length >> 8), (byte) reply.length}, Arrays.copyOf(reply, 5))));
        for (int offset = 5, sequence = 1; offset < reply.length; offset += 6, sequence++) {
            byte[] chunk = Arrays.copyOfRange(reply, offset, Math.min(offset + 6, reply.length));
            lines.append('\r').append(line(concat(new byte[]{(byte) (0x20 | sequence & 0x0F)}, chunk)));
        }
        return lines.toString();
    }

    /**
     * Headers are always printed whatever ATH was sent, unlike an ELM327, where ATH0 hides them.
     */
    private String line(byte[] data) {
        return String.format("6%02XF1", target) + AdapterErrorChecker.bytesToHex(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
