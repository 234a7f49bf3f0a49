package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the car behind the adapter (tests and runs only). Its control units answer
 * diagnostic requests from a JSON map: per target address (hex), request hex to response hex, e.g.
 * {"40": {"22F150": "62F1500F19C0"}}. A write "2E HH LL data" is stored, so a later "22 HH LL"
 * returns the data written. A request not in the map gets a negative reply (7F sid 31); an address
 * not in the map does not answer.
 */
public class Car {
    private final Map<Integer, Map<String, String>> units = new HashMap<>();

    public Car(InputStream json) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();

        for (String address : root.keySet()) {
            Map<String, String> answers = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject(address).entrySet()) {
                answers.put(entry.getKey().toUpperCase(), entry.getValue().getAsString().toUpperCase());
            }
            units.put(Integer.parseInt(address, 16), answers);
        }
    }

    /**
     * A car from a JSON file on the class path, e.g. "/cars/e_car.json".
     */
    public static Car fromResource(String name) {
        return new Car(Car.class.getResourceAsStream(name));
    }

    /**
     * The control unit's reply to a request, or null when no unit has the address.
     */
    public synchronized byte[] answer(int address, byte[] request) {
        Map<String, String> answers = units.get(address);
        if (answers == null) {
            return null;
        }

        String hex = AdapterErrorChecker.bytesToHex(request);
        if (request[0] == 0x2E && request.length > 3) {
            answers.put("22" + hex.substring(2, 6), "62" + hex.substring(2));
            return new byte[]{0x6E, request[1], request[2]};
        }

        String response = answers.get(hex);
        return response != null ? AdapterErrorChecker.hexToBytes(response) : new byte[]{0x7F, request[0], 0x31};
    }

    /**
     * Answers one BMW-FAST frame [0x80|len, target, F1, (len if over 63), payload, sum]: the reply
     * frame from the target to F1, or null when no unit answers.
     */
    public byte[] answerFrame(byte[] frame) {
        int length = frame[0] & 0x3F;
        int start = length == 0 ? 4 : 3;
        if (length == 0) {
            length = frame[3] & 0xFF;
        }

        byte[] reply = answer(frame[1] & 0xFF, Arrays.copyOfRange(frame, start, start + length));
        if (reply == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(reply.length > 0x3F ? 0x80 : 0x80 | reply.length);
        out.write(0xF1);
        out.write(frame[1]);
        if (reply.length > 0x3F) {
            out.write(reply.length);
        }
        out.write(reply, 0, reply.length);

        byte sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b;
        }
        out.write(sum);

        return out.toByteArray();
    }
}
