/*
 * Sends one framed request over a USB serial port on a background thread, then reads back the
 * adapter's echo and, unless told to skip it, one checksummed response frame. doInBackground
 * appends a checksum, writes the bytes and reads the echo, then calls readMessage, which reads the
 * header, the optional length byte, the payload and the checksum through readBytes. readBytes and
 * takeBytes share one buffer, which doInBackground creates before any read, so bytes read past one
 * piece stay there for the next. A failing step stores its exception in error and returns null;
 * onPostExecute then calls the callback's onError if error is set, and onResponse otherwise.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.os.AsyncTask;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.frame.RawResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SerialExchangeTask extends AsyncTask {
  private UsbSerialPort port;
  private byte[] request;
  private ExchangeCallback callback;
  /**
   * Holds the failure from the background steps; onPostExecute checks it before looking at the
   * result.
   */
  private Exception error;
  private Boolean skipResponse;
  /**
   * Bytes read from the port but not yet consumed; it is null until doInBackground creates it, so
   * hasBytes and takeBytes must not run before that.
   */
  private ByteArrayOutputStream buffer;

  public interface ExchangeCallback {
    void onError(Exception error);
    void onResponse(RawResponseMessage response);
  }

  public SerialExchangeTask(UsbSerialPort port, byte[] bytes, Boolean skipResponse, ExchangeCallback callback) {
    this.port = port;
    this.request = bytes;
    this.skipResponse = skipResponse;
    this.callback = callback;
  }

  private boolean hasBytes(int length) {
    return this.buffer.size() >= length;
  }

  /**
   * Adds all bytes with byte overflow, so the result is the sum modulo 256: for 0x81, 0x12, 0xF1,
   * 0x3E the sum 0x1C2 leaves 0xC2.
   */
  private byte checksum(byte[] bytes) {
    byte sum = 0x00;

    for (int i = 0; i < bytes.length; i++) {
      sum += bytes[i];
    }

    return sum;
  }

  /**
   * Removes the first length bytes by rebuilding the buffer from the rest: with 5 bytes buffered
   * and length 3, bytes 0 to 2 are returned and bytes 3 and 4 stay for the next read.
   */
  private byte[] takeBytes(int length) throws IOException {
    if (this.buffer.size() < length) {
      throw new IOException();
    }

    byte[] returnBytes = Arrays.copyOfRange(this.buffer.toByteArray(), 0, length);
    byte[] remainingBytes = Arrays.copyOfRange(this.buffer.toByteArray(), length, this.buffer.size());

    this.buffer = new ByteArrayOutputStream();
    this.buffer.write(remainingBytes);

    return returnBytes;
  }

  /**
   * Reads one frame whose target is 0xf1 and whose source is originalDestination, and checks its
   * checksum; timeout applies only to the header, while the length byte and the payload get 600 ms
   * each.
   */
  private RawResponseMessage readMessage(byte originalDestination, int timeout) {
    byte[] headerBytes;
    byte[] messageBytes;
    ByteArrayOutputStream messageData = new ByteArrayOutputStream();

    // Message format
    // Header: 3 bytes
    // 1. 0x80 with the message length in the lower 6 bits, or 0 there if a length byte follows
    // 2. Target
    // 3. Source
    // Length byte: 1 byte, only if the header holds no length
    // Message: length bytes
    // Checksum: 1 byte

    headerBytes = readBytes(3, timeout);

    if (headerBytes == null) {
      this.error = new Exception("Header could not be received.");
      return null;
    }

    try {
      messageData.write(headerBytes);
    } catch (IOException e) {
      this.error = e;
      return null;
    }

    //Check format bits of first byte
    if ((headerBytes[0] & 0xC0) != 0x80) {
      this.error = new Exception("Invalid header length");
      return null;
    }

    //Check if destination is 0xf1
    if (headerBytes[1] != (byte) 0xf1) {
      this.error = new Exception("Invalid header target address");
      return null;
    }

    //Check if source is original destination
    if (headerBytes[2] != originalDestination) {
      this.error = new Exception("Invalid header source address");
      return null;
    }

    int messageLength = 0;

    //Message format with length byte
    if ((headerBytes[0] & 0x3f) == 0) {
      byte[] lengthBytes = readBytes(1, 600);

      if (lengthBytes == null) {
        this.error = new Exception("No length byte received");
        return null;
      }

      try {
        messageData.write(lengthBytes);
      } catch (IOException e) {
        this.error = e;
        return null;
      }

      // The & 0xff reads the length unsigned, so a length byte of 0x80 gives 128 rather than -128.
      messageLength = lengthBytes[0] & 0xff;
    } else {
      messageLength = headerBytes[0] & 0x3f;
    }

    // One extra byte is read for the checksum: a header length of 3 reads 4 bytes, the last being
    // the checksum.
    messageBytes = readBytes(messageLength + 1, 600);

    if (messageBytes == null) {
      this.error = new Exception("No message received");
      return null;
    }

    try {
      messageData.write(messageBytes);
    } catch (IOException e) {
      this.error = new Exception("No message received");
      return null;
    }

    // The checksum is computed over everything received except its own byte, header and length
    // byte included; only the payload without the checksum goes into RawResponseMessage.
    byte[] withoutChecksum = Arrays.copyOfRange(messageData.toByteArray(), 0, messageData.size() - 1);
    byte[] withoutChecksumMessage = Arrays.copyOfRange(messageBytes, 0, messageBytes.length - 1);

    if (messageBytes[messageBytes.length - 1] != checksum(withoutChecksum)) {
      this.error = new Exception("Invalid checksum\"");
      return null;
    }

    Timber.e("Received: " + AdapterErrorChecker.bytesToHex(messageData.toByteArray()));

    RawResponseMessage response = new RawResponseMessage(withoutChecksumMessage);

    // Waiting for real response to negative response?
    if (!response.isNegativeResponse()) {
      return response;
    } else {
      // A negative response whose third byte is 0x78 is not final: it is dropped and another frame
      // is read with a 5 s header timeout, once for each such frame, while other negative
      // responses are returned as they are.
      if (response.isNegativeResponse() && response.getThirdByte() != 0x78) {
        return response;
      } else {
        return readMessage(originalDestination, 5 * 1000);
      }
    }
  }

  /**
   * Returns exactly length bytes, first from what is already buffered, then by reading chunks of
   * up to 4096 bytes until enough have arrived, leaving any surplus in the buffer; it returns null
   * on timeout, cancellation or an I/O error, setting error in all but cancellation.
   */
  private byte[] readBytes(int length, int timeout) {
    if (hasBytes(length)) {
      try {
        return takeBytes(length);
      } catch (IOException e) {
        this.error = e;
        return null;
      }
    }

    long readStarted = System.currentTimeMillis();

    while (this.buffer.size() < length) {
      // The limit is checked only before each read, and a single port read may block for up to 5
      // s, so the total wait can run past timeout.
      if (System.currentTimeMillis() - readStarted > timeout) {
        this.error = new Exception("Timed out reading message");
        return null;
      }

      byte[] tempData = new byte[4096];

      int readLength = 0;

      try {
        if (isCancelled()) {
          return null;
        }

        readLength = port.read(tempData, 5 * 1000);
      } catch (IOException e) {
        error = e;
        return null;
      }

      // A read that returns nothing goes back to the timeout check.
      if (readLength == 0) {
        continue;
      }

      tempData = Arrays.copyOfRange(tempData, 0, readLength);

      try {
        buffer.write(tempData);
      } catch (IOException e) {
        error = e;
        return null;
      }

      if (hasBytes(length)) {
        try {
          return takeBytes(length);
        } catch (IOException e) {
          error = e;
          return null;
        }
      }
    }

    return null;
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    // The request's checksum is appended, so a 4-byte request goes out as 5 bytes.
    ByteArrayOutputStream data = new ByteArrayOutputStream();

    try {
      data.write(request);
      data.write(checksum(request));
    } catch (IOException e) {
      this.error = e;
      return null;
    }

    byte[] bytes = data.toByteArray();

    Timber.e("Sending: " + AdapterErrorChecker.bytesToHex(bytes));

    // Each exchange starts with a fresh buffer, and readBytes needs it to exist before the first
    // read.
    this.buffer = new ByteArrayOutputStream();

    try {
      if (isCancelled()) {
        return null;
      }

      port.write(bytes, 100);
    } catch (IOException e) {
      error = e;
      return null;
    }

    // The adapter echoes everything sent, checksum included, and the echo must arrive within 100
    // ms.
    byte[] responseEcho = readBytes(bytes.length, 100);

    if (responseEcho == null) {
      return null;
    }

    for (int i = 0; i < request.length; i++) {
      if (request[i] != responseEcho[i]) {
        error = new Exception("Message echo invalid");
        return null;
      }
    }

    Timber.e("Received echo: " + AdapterErrorChecker.bytesToHex(responseEcho));

    // With skipResponse the result is null and, with no error set, onPostExecute reports
    // onResponse(null).
    if (skipResponse) {
      return null;
    }

    // request[1] is the target of the request, and the reply must name it as its source.
    return readMessage(request[1], 600);
  }

  /**
   * Runs on the main thread after doInBackground; AsyncTask skips it for a cancelled task and
   * calls onCancelled instead.
   */
  @Override
  protected void onPostExecute(Object response) {
    super.onPostExecute(response);

    if (error != null) {
      callback.onError(error);
    } else {
      callback.onResponse((RawResponseMessage)response);
    }
  }
}
