/*
 * Unpacks every .aar in a directory in sorted name order, making two passes over each archive. The
 * first pass gathers macro definitions from all values XML files into a map. The second pass
 * extracts each bundled jar into one shared classes directory, copies R.txt and the manifest into
 * a per-archive folder, and copies res files there. Res files in folders qualified -v30 or higher
 * are dropped, and res XML goes through rewrite with the macro map.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Unpacks each AAR of DIR: its classes.jar and libs/*.jar into CLASSES, its res/, R.txt and
 * AndroidManifest.xml into RES/NAME/, rewriting what Debian's aapt v1 can't read.
 * Usage: java UnpackAars.java DIR CLASSES RES
 */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        // Arguments are positional: DIR, CLASSES, RES.
        Path classes = Paths.get(args[1]), res = Paths.get(args[2]);
        List<Path> aars;
        try (Stream<Path> s = Files.list(Paths.get(args[0]))) {
            // Sorting fixes the extraction order; since jars share one classes directory with
            // overwriting, a class present in two archives ends up from the later-sorted one.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // For example, foo-1.2.aar gives foo-1.2, the folder name under RES.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = res.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                // Macros are collected before any file is rewritten, because a layout may
                // reference a macro defined in a values file that comes later in the archive; a
                // duplicate name keeps the last value read.
                Map<String, String> macros = new HashMap<>();
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!e.getName().matches("res/values[^/]*/.*\\.xml")) continue;
                    Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        copy(zip.getInputStream(e), out.resolve(n));
                    } else if (n.startsWith("res/")) {
                        // For res/values-v31/x.xml this yields values-v31.
                        String dir = n.split("/")[1];
                        Matcher v = Pattern.compile("-v(\\d+)").matcher(dir);
                        // values-v30 and drawable-v31 are skipped, while drawable-v21 is kept.
                        if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                        byte[] b = zip.getInputStream(e).readAllBytes();
                        // Only XML is rewritten; other resources such as images are copied byte
                        // for byte.
                        if (n.endsWith(".xml")) b = rewrite(dir, new String(b, "UTF-8"), macros).getBytes("UTF-8");
                        copy(new ByteArrayInputStream(b), out.resolve(n));
                    }
                }
            }
        }
    }

    static String rewrite(String dir, String x, Map<String, String> macros) {
        x = x.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        Matcher mm = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
        StringBuffer ms = new StringBuffer();
        while (mm.find()) mm.appendReplacement(ms, Matcher.quoteReplacement(macros.getOrDefault(mm.group(1), mm.group())));
        mm.appendTail(ms);
        x = ms.toString();
        // Outside values folders, each quoted @id/ reference becomes @+id/, which declares the id
        // at its point of use.
        if (!dir.startsWith("values")) return x.replace("\"@id/", "\"@+id/");
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item name=\"$1\" type=\"id\"/>");
        // For example, <dimen name="a">50%</dimen> becomes <item name="a" type="dimen">50%</item>.
        x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
        // Macro definitions are removed once their uses have been substituted.
        x = x.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
        // declare-styleable: android: attrs without format, each once
        StringBuffer sb = new StringBuffer();
        // (?s) lets a block span lines, and the lazy match handles each styleable separately.
        Matcher ds = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(x);
        while (ds.find()) {
            // Strips format from android: attrs, whether format comes after the name or before it.
            String body = ds.group().replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
            Set<String> seen = new HashSet<>();
            StringBuffer b2 = new StringBuffer();
            // Only bare self-closing android: attrs are deduplicated; seen.add returns false on a
            // repeat, so that copy is replaced with nothing.
            Matcher a = Pattern.compile("<attr name=\"(android:[^\"]+)\"\\s*/>").matcher(body);
            while (a.find()) a.appendReplacement(b2, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
            a.appendTail(b2);
            ds.appendReplacement(sb, Matcher.quoteReplacement(b2.toString()));
        }
        ds.appendTail(sb);
        return sb.toString();
    }

    static void unjar(InputStream in, Path to) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests and signature files are not written into the merged directory.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path p = to.resolve(e.getName());
            Files.createDirectories(p.getParent());
            Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copy(InputStream in, Path p) throws IOException {
        Files.createDirectories(p.getParent());
        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
    }
}
