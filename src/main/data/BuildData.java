import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The data build: turns the plain JSON sources beside this file into the files the app reads.
 * Run from the project root (aapt.sh does): {@code java src/main/data/BuildData.java <out dir>}.
 * <ul>
 * <li>assets/NAME.json: the asset NAME.enc (ExternalLib getAssetKey/getAssetIv);</li>
 * <li>data/NAME.json: NAME.enc in the data zip (ExternalLib getDataKey/getDataIv);</li>
 * <li>descriptions/NAME.json: NAME.enc in the data zip (ExternalLib getKey/getIv).</li>
 * </ul>
 * Each file is gzipped, then AES/CBC/PKCS5 encrypted, as FileDecompression reads it. The keys are
 * read from ExternalLib.java and the zip's name from ZipExtractTask.java, so each has one copy.
 */
public class BuildData {
    private static final String DATA = "src/main/data/";
    private static final String CODE = "src/main/java/de/belrafen/bimmercode/";

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        Files.createDirectories(out);

        Map<String, String> keys = new HashMap<>();
        Matcher key = Pattern.compile("(\\w+)\\(\\)\\s*\\{\\s*return\\s*\"([0-9a-fA-F]+)\";")
                .matcher(Files.readString(Paths.get(CODE + "external/ExternalLib.java")));
        while (key.find()) {
            keys.put(key.group(1), key.group(2));
        }

        Matcher zipName = Pattern.compile("open\\(\"([^\"]+\\.zip)\"\\)")
                .matcher(Files.readString(Paths.get(CODE + "asynctasks/ZipExtractTask.java")));
        if (!zipName.find()) {
            throw new IllegalStateException("ZipExtractTask names no zip asset");
        }

        for (Path source : sources("assets")) {
            Files.write(out.resolve(encName(source)), encrypt(source, keys.get("getAssetKey"), keys.get("getAssetIv")));
        }

        try (OutputStream file = Files.newOutputStream(out.resolve(zipName.group(1)));
             ZipOutputStream zip = new ZipOutputStream(file)) {
            for (Path source : sources("data")) {
                addEntry(zip, source, keys.get("getDataKey"), keys.get("getDataIv"));
            }
            for (Path source : sources("descriptions")) {
                addEntry(zip, source, keys.get("getKey"), keys.get("getIv"));
            }
        }
    }

    private static List<Path> sources(String folder) throws IOException {
        try (Stream<Path> files = Files.list(Paths.get(DATA + folder))) {
            return files.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
    }

    private static String encName(Path source) {
        String name = source.getFileName().toString();
        return name.substring(0, name.length() - ".json".length()) + ".enc";
    }

    private static void addEntry(ZipOutputStream zip, Path source, String keyHex, String ivHex) throws Exception {
        ZipEntry entry = new ZipEntry(encName(source));
        // A fixed time keeps the zip the same for the same sources.
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(encrypt(source, keyHex, ivHex));
        zip.closeEntry();
    }

    private static byte[] encrypt(Path source, String keyHex, String ivHex) throws Exception {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(Files.readAllBytes(source));
        }

        HexFormat hex = HexFormat.of();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex.parseHex(keyHex), "AES"),
                new IvParameterSpec(hex.parseHex(ivHex)));
        return cipher.doFinal(gzipped.toByteArray());
    }
}
