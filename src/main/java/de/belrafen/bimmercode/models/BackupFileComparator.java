/*
 * Orders backup file names by a version number taken from the name, so candidate backup files can
 * be sorted.
 */
package de.belrafen.bimmercode.models;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Comparator;

public class BackupFileComparator implements Comparator<String> {

    private int parseVersion(String filename) {
        String numberString = filename.substring(0, filename.lastIndexOf('.'));
        String[] parts = numberString.split("-");
        // Drops the extension and joins dash fields 1 to 3: "X-01-02-03.enc" gives "010203", which
        // parses to 10203.
        return Integer.parseInt(TextUtils.join("", Arrays.copyOfRange(parts, 1, 4)));
    }
    @Override
    public int compare(String s, String t1) {
        Integer a = parseVersion(s);
        Integer b = parseVersion(t1);
        if (a < b) return -1;
        if (a > b) return 1;
        return 0;
    }
}
