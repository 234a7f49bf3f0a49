/*
 * Decrypts AES/CBC data from files or streams, then gunzips the plaintext when it is gzip data.
 * unpack does the gunzip step alone for streams that are not encrypted. The three decrypt methods
 * differ in how key and IV arrive: hex strings with a file, a Base64 key with the IV in the
 * stream's first 16 bytes, or hex strings with a stream. Each reads the whole input into memory,
 * decrypts it with one doFinal call, and wraps crypto or IO failures in
 * FileDecompressionException. gunzip is shared and hands back its input when that input is not
 * gzip, so callers receive the plain decrypted bytes in that case.
 */
package de.belrafen.bimmercode.asynctasks;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class FileDecompression {

    /**
     * Carries only a message. decryptFile's empty-key case passes null as that message.
     */
    public static class FileDecompressionException extends Exception {
        public FileDecompressionException(String message) {
            super(message);
        }
    }

    // Returns the gunzipped data, or the input unchanged if it cannot be decompressed.
    private static byte[] gunzip(byte[] data) {
        // result starts as the input and is replaced only after a complete read. A missing gzip
        // header or a stream corrupted partway therefore returns the data unchanged.
        byte[] result = data;

        try (ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                // The GZIPInputStream constructor reads the header and throws IOException when the
                // gzip magic bytes are absent, which the empty catch absorbs.
                try (GZIPInputStream gis = new GZIPInputStream(bis)) {

                    byte[] buffer = new byte[1024];

                    int len;
                    while ((len = gis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }

                    result = bos.toByteArray();
                }
            }
        } catch (IOException ignored) { }

        return result;
    }

    /**
     * Decrypts an AES/CBC encrypted file and decompresses its content, if it is gzip data.
     * @param file                   File to decompress.
     * @param aesKeyHex              HEX string representation of the AES encryption key.
     * @param aesInitialVectorHex    HEX string representation of the AES initial vector.
     * @return byte[] array reflecting a decompressed file.
     * @throws FileDecompressionException on error.
     */
    public static byte[] decryptFile(File file, String aesKeyHex, String aesInitialVectorHex) throws FileDecompressionException {
        // hexToBytes returns an empty array for malformed hex, which the length check below
        // rejects. Odd lengths get a leading zero, so "abc" becomes "0abc", giving the bytes 0x0a
        // and 0xbc.
        byte[] key = hexToBytes(aesKeyHex);
        byte[] ivByte = hexToBytes(aesInitialVectorHex);

        // Without this check an empty key would reach SecretKeySpec, which throws
        // IllegalArgumentException, and that exception is not in the catch list below.
        if (key.length == 0 || ivByte.length == 0) {
            throw new FileDecompressionException(null);
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivByte);

        byte[] decryptedByte = new byte[0];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int b;
            // The entire file is buffered before decryption because doFinal receives the
            // ciphertext in one piece.
            while ((b = fileInputStream.read()) != -1) {
                bos.write(b);
            }

            // doFinal checks and strips the padding. A wrong key or IV usually shows up here as
            // BadPaddingException.
            decryptedByte = cipher.doFinal(bos.toByteArray());
        } catch (BadPaddingException | IOException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e) {
            throw new FileDecompressionException(e.getMessage());
        }

        return gunzip(decryptedByte);
    }

    /**
     * Decrypts a stream (data file) whose first 16 bytes are the initialization vector.
     */
    public static byte[] decryptStreamWithKey(InputStream inputStream, String key) throws FileDecompressionException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // Base64.decode throws IllegalArgumentException on malformed input, which is why that
            // type appears in this method's catch list.
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            if (keyBytes.length == 0) {
                throw new FileDecompressionException("Unexpected key length of zero.");
            }

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            byte[] vectorBytes = new byte[16];
            // The first 16 bytes, one AES block, become the IV. Only the bytes after them are read
            // as ciphertext.
            inputStream.read(vectorBytes);
            IvParameterSpec vector = new IvParameterSpec(vectorBytes);

            // For AES's 16-byte blocks, PKCS7Padding and the PKCS5Padding used elsewhere name the
            // same padding scheme.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, vector);

            int byteData;
            while ((byteData = inputStream.read()) != -1) {
                bos.write(byteData);
            }

            byte[] decryptedByte = cipher.doFinal(bos.toByteArray());

            return gunzip(decryptedByte);
        } catch (BadPaddingException | IOException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | IllegalArgumentException e) {
            throw new FileDecompressionException(e.getMessage());
        }
    }

    /**
     * Decrypts a stream (data file) based on its key and initialization vector (both HEX encoded).
     */
    public static byte[] decryptStreamWithKeyIv(InputStream inputStream, String aesKeyHex, String aesInitialVectorHex) throws FileDecompressionException {
        // Works like decryptFile but takes the caller's stream, which is read to the end and not
        // closed here, so the caller keeps ownership of it.
        byte[] key = hexToBytes(aesKeyHex);
        byte[] ivByte = hexToBytes(aesInitialVectorHex);

        if (key.length == 0 || ivByte.length == 0) {
            throw new FileDecompressionException("Unexpected key or IV length of zero.");
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivByte);

        byte[] decryptedByte = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                int b;
                while ((b = inputStream.read()) != -1) {
                    bos.write(b);
                }
                decryptedByte = cipher.doFinal(bos.toByteArray());
            }
        } catch (BadPaddingException | IOException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e) {
            throw new FileDecompressionException(e.getMessage());
        }

        return gunzip(decryptedByte);
    }

    // Returns an empty array if the string is not valid hex.
    private static byte[] hexToBytes(String hexString) {
        byte[] bytes = {};

        try {
            // Padding odd lengths with a leading zero keeps the pairs aligned from the right.
            if (hexString.length() % 2 != 0) {
                hexString = "0" + hexString;
            }

            int len = hexString.length() / 2;
            bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int pos = i * 2;
                // Two hex digits parse to 0..255, and the byte cast maps 128..255 to negative
                // values. For example, "ff" becomes 255 and then -1, which is the bit pattern
                // 0xFF.
                bytes[i] = (byte) Integer.parseInt(hexString.substring(pos, pos + 2), 16);
            }
        } catch (NumberFormatException e) {
            Timber.e(e);
            // Reset so an array filled only partway before the bad pair is never returned.
            bytes = new byte[0];
        }

        return bytes;
    }

    // Reads the whole stream and decompresses it; returns null on error.
    public static byte[] unpack(InputStream in) {
        // Stays null if reading throws. Input that is not gzip comes back unchanged from gunzip.
        byte[] data = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int byteData;
            while ((byteData = in.read()) != -1) {
                bos.write(byteData);
            }

            data = FileDecompression.gunzip(bos.toByteArray());

            bos.close();
        } catch (Exception ignored) { }

        return data;
    }
}
