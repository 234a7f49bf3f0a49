/*
 * Decrypts a coding data file, parses its JSON into a list of DataGroup through Gson adapters, and
 * answers lookups over that list: groups by name or class, group addresses, and functions by name.
 * The static part picks which encrypted file to load for an Identity. It uses the exact file if
 * one exists; otherwise it uses the nearest backup that sorts below it. Each answer is cached in a
 * process-wide map.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.belrafen.bimmercode.asynctasks.FileDecompression;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.exceptions.CodingDataDescriptionException;
import de.belrafen.bimmercode.external.ExternalLib;
import de.belrafen.bimmercode.keys.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CodingDescription {
    /**
     * Filled once by the constructor and handed out by reference from getGroups, so callers share
     * it.
     */
    private ArrayList<DataGroup> groups;


    public CodingDescription(File source) throws CodingDataDescriptionException {
        if (!source.exists()) throw new CodingDataDescriptionException("File does not exist");
        try {
            byte[] decryptedBytes = FileDecompression.decryptFile(source, ExternalLib.getKey(), ExternalLib.getIv());
            // Uses the platform default charset to turn the decrypted bytes into JSON text.
            String decrypted = new String(decryptedBytes);
            StringReader reader = new StringReader(decrypted);
            JsonReader jsonReader = new JsonReader(reader);

            // The adapter registered for CodingDescription returns the list read from
            // "dataGroups", and that list is what lands in groups.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(CodingDescription.class, new GroupListDeserializer())
                    .registerTypeAdapter(DataGroup.class, new DataGroupDeserializer())
                    .registerTypeAdapter(ValueHolder.class, new ValueDeserializer())
                    .registerTypeAdapter(BitRange.class, new BitRangeDeserializer())
                    .create();

            Type type = new TypeToken<CodingDescription>() {}.getType();

            groups = gson.fromJson(jsonReader, type);
        } catch (NumberFormatException e){
            throw new CodingDataDescriptionException(e.getMessage());
        } catch (FileDecompression.FileDecompressionException e) {
            throw new CodingDataDescriptionException(e.getMessage());
        }
    }




    /**
     * Maps a requested name such as "<fullId>.enc" to the file chosen for it. It is static and
     * never cleared here, so a file added later is not seen for an id that was already resolved.
     */
    private static Map<String, String> resolvedFiles = new HashMap<>();
    public static boolean hasBackup(Identity source) {
        // A null identity has no backup; otherwise this runs the full lookup, which may also fill
        // the cache.
        if (source == null) return false;
        return findBackupFile(source) != null;
    }

    public static String findBackupFile(Identity source) {
        String sourceFile = source.getFullId() + ".enc";
        if (resolvedFiles.containsKey(sourceFile)) return resolvedFiles.get(sourceFile);

        // An exact match maps to itself and skips the directory scan.
        if (new File(FileUtils.getDataPath() + File.separator + sourceFile).exists()) {
            resolvedFiles.put(sourceFile, sourceFile);
            return sourceFile;
        }

        final ArrayList<String> matchingFiles = new ArrayList<>();
        File directory = new File(FileUtils.getDataPath());
        // Matches the short id, a dash and exactly three digits; the dot is a regex wildcard here,
        // so any single character may stand before "enc".
        final String pattern = String.format("%s-[0-9]{3}.enc", source.getShortId());
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.matches(pattern);
            }
        });
        for (File file : files) {
            matchingFiles.add(file.getName());
        }
        if (matchingFiles.size() == 0) return null;
        // The requested name joins the candidates so that sorting shows where it falls.
        // Collections.sort is stable, so a backup with the same version stays before it and is the
        // one chosen.
        matchingFiles.add(sourceFile);
        Collections.sort(matchingFiles, new BackupFileComparator());

        int index = matchingFiles.indexOf(sourceFile);
        // Every candidate has a higher version; this null is not cached, so the next call scans
        // the directory again.
        if (index == 0) return null;

        // Picks the neighbour just below: with backups at versions 5 and 9 and the request at 7,
        // the version 5 file is returned.
        String preceedingFile = matchingFiles.get(index-1);
        resolvedFiles.put(sourceFile, preceedingFile);
        return preceedingFile;
    }


    public DataGroup findGroupByName(String name) {
        for (DataGroup group : groups) {
            if (group.getName().equals(name)) return group;
        }
        return null;
    }

    public ArrayList<Integer> getGroupIds(){
        ArrayList<Integer> ids = new ArrayList<>();
        for (DataGroup group : groups) {
            ids.add(group.getAddress());
        }
        return ids;
    }

    public ArrayList<DataGroup> getGroups() {
        return groups;
    }

    /**
     * Searches the functions of every group, not only USER groups as getAllParams does, and
     * returns the first name match.
     */
    public CodingFunction findParam(String param) {
        for (DataGroup group : groups) {
            for (CodingFunction function : group.getFunctions()) {
                if (function.getName().equals(param)) return function;
            }
        }
        return null;
    }

    public ArrayList<CodingFunction> getAllParams() {
        ArrayList<CodingFunction> functions = new ArrayList<>();
        for (DataGroup group : getUserGroups()) {
            functions.addAll(group.getFunctions());
        }
        // Sorts by String.compareTo, so the order is case-sensitive and upper-case names come
        // before lower-case ones.
        Collections.sort(functions, new Comparator<CodingFunction>() {
            @Override
            public int compare(CodingFunction function, CodingFunction t1) {
                return function.getName().compareTo(t1.getName());
            }
        });
        return functions;
    }

    public Integer getSignatureId() {
        DataGroup group = getSignatureGroup();
        if (group == null) return -1;
        return group.getAddress();
    }

    public DataGroup getSignatureGroup() {
        return findGroupByName("SIGNATURE");
    }

    public ArrayList<DataGroup> getUserGroups() {
        ArrayList<DataGroup> results = new ArrayList<>();
        for (DataGroup group : groups) {
            if (group.getDataGroupClass().equals("USER")) {
                results.add(group);
            }
        }
        return results;
    }

    /**
     * Checks if the given option requires parameters that are not known in the CodingDescription
     * @param option The option to check
     * @return True if the option does not use unknown functions/params
     */
    public boolean isSatisfied(CodingOption option) {
        // A null value list, or a variant with a null function list, counts as unsatisfied;
        // optional requirements may be missing.
        ArrayList<Variant> variants = option.getValues();
        if (variants == null) return false;
        for (Variant variant : variants) {
            if (variant.getFunctions() == null) return false;
            for (Requirement requirement : variant.getFunctions()) {
                if (findParam(requirement.getName()) == null && !requirement.isOptional()) return false;
            }
        }
        return true;
    }
}
