/*
 * main lists the .aar files in name order and unpacks each one: unpack sends nested jars to unjar
 * and passes XML through rewrite. While unpacking, main collects each manifest's package and each
 * res directory into one aapt command. aapt's generated app R.java is then edited so its nested
 * classes are no longer final. Every other collected package gets an R whose nested classes extend
 * those of the app's R, so this step needs aapt's output first. Each output directory is cleared
 * by deleteTree before it is refilled, but the classes directory is only added to.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied to
 * target/aars (resources to target/aar, classes into target/classes), runs aapt over the app's and
 * the AARs' resources, and writes an R class for every AAR package that extends the app's R.
 *
 * Arguments: target directory, src/main directory, framework-res.apk.
 */
public class AarResources {
    /**
     * Locates aapt's generated R.java and is the superclass package for every generated R.
     */
    static final String APP_PACKAGE = "com.evvedor.ahf";

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path main = Path.of(args[1]);
        Path classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        // A TreeSet drops packages that several AARs share, so each package gets one R.
        TreeSet<String> packages = new TreeSet<>();
        // The app's own res directory comes first; one -S per AAR is appended below in name order.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-M", main.resolve("AndroidManifest.xml").toString(),
                "-S", main.resolve("res").toString()));
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting fixes the unpack order; since unjar replaces existing files, a class present
            // in two AARs ends up with the later-sorted copy.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // Only a trailing .aar is cut, so "foo.bar.aar" becomes the directory "foo.bar".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            unpack(aar, dir, classes);
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // The first package attribute wins; a manifest without one adds no R but still
                // contributes its resources.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
        }
        // Clearing gen keeps R files for packages that are no longer present from lingering.
        deleteTree(gen);
        Files.createDirectories(gen);
        command.addAll(List.of("-I", args[2], "-m", "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // Stops before R.java is read if aapt exits non-zero; inheritIO shows its output in the
        // build log.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // Java forbids extending a final class, so the nested classes become plain static ones;
        // the type scan below relies on this rewritten text.
        String r = Files.readString(appR).replace("public static final class", "public static class");
        Files.writeString(appR, r);
        List<String> types = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) types.add(m.group(1));
        // Otherwise the loop would overwrite the app's R.java with a class whose members extend
        // themselves.
        packages.remove(APP_PACKAGE);
        for (String pkg : packages) {
            // Static fields are inherited, so library code that reads pkg.R.string.x gets the
            // value from the app's R.string.
            StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
            for (String type : types) {
                sb.append("    public static final class ").append(type).append(" extends ")
                        .append(APP_PACKAGE).append(".R.").append(type).append(" {}\n");
            }
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n").toString());
        }
    }

    /** Resources and manifest go to dir, with aapt2-only forms rewritten; classes go into classes. */
    static void unpack(Path aar, Path dir, Path classes) throws IOException {
        deleteTree(dir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            // Entries are read in sequence, and the stream is positioned at the current entry's
            // data.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Entries that are neither jars, res files nor the manifest are skipped.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is read straight from the outer stream; unjar never closes
                    // its wrapper, which leaves the outer stream usable for later entries.
                    unjar(zip, classes);
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    if (n.endsWith(".xml")) {
                        Files.writeString(out, rewrite(n, new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
                    } else {
                        // A ZipInputStream reports end of stream at the entry boundary, so only
                        // this entry's bytes are copied.
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static String rewrite(String name, String xml) {
        if (name.startsWith("res/values")) {
            // Turns <id name="x"/> into <item type="id" name="x"/>.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // A declaration such as <attr name="android:text" format="string"/> loses its format;
            // quoteReplacement stops $ or backslashes in the tag from being read as group
            // references.
            xml = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(xml)
                    .replaceAll(t -> Matcher.quoteReplacement(t.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
        } else if (name.startsWith("res/layout")) {
            // @+id/ creates the id if no other resource declares it.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            // Entry names become paths relative to the classes directory.
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child path before its parent, so each directory is already
            // empty when it is deleted.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }
}
