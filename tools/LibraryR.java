/*
 * First builds a map from "type name" to value out of the merged R.txt. Then, for each library
 * folder holding both R.txt and AndroidManifest.xml, it reads the package from the manifest and
 * gives each of the library's symbols the merged value of the same type and name. Folders whose
 * manifest has no package attribute, or whose package is the app's own, are skipped. TreeMaps keep
 * packages, types and fields sorted, so the same inputs always produce the same files.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Writes the R class of each library package (from the AAR's own R.txt), with the ids that aapt
 * gave the merged resources (MERGED R.txt); a symbol with no match gets 0.
 * Usage: java LibraryR.java MERGED_R_TXT LIB_RES_DIR OUT_DIR APP_PACKAGE
 */
public class LibraryR {
    public static void main(String[] args) throws Exception {
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            // R.txt lines read "javatype restype name value". The limit of 4 keeps a styleable's
            // array value, such as { 0x7f01, 0x7f02 }, in one piece despite its spaces.
            String[] p = line.split(" ", 4);
            if (p.length == 4) merged.put(p[1] + " " + p[2], p[3]);
        }
        Map<String, TreeMap<String, TreeMap<String, String>>> byPackage = new TreeMap<>();
        List<Path> libs;
        try (Stream<Path> s = Files.list(Paths.get(args[1]))) {
            libs = s.filter(d -> Files.exists(d.resolve("R.txt")) && Files.exists(d.resolve("AndroidManifest.xml"))).collect(Collectors.toList());
        }
        for (Path lib : libs) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            if (!m.find() || m.group(1).equals(args[3])) continue;
            TreeMap<String, TreeMap<String, String>> types = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(lib.resolve("R.txt"))) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                // A symbol missing from the merged file becomes 0, or an empty array initializer
                // for int[]. A name repeated within one package keeps the last library's entry.
                String value = merged.getOrDefault(p[1] + " " + p[2], p[0].equals("int[]") ? "{ }" : "0");
                types.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], (p[0].equals("int[]") ? "int[] " : "int ") + p[2] + " = " + value);
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeMap<String, String>>> pkg : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeMap<String, String>> t : pkg.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String f : t.getValue().values()) sb.append("    public static ").append(f).append(";\n");
                sb.append("  }\n");
            }
            // The package's dots become folders, so com.example.lib is written to
            // OUT_DIR/com/example/lib/R.java.
            Path out = Paths.get(args[2], pkg.getKey().replace('.', '/'), "R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
    }
}
