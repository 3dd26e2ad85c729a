// Build step run by Maven (exec plugin) in place of the Android Gradle plugin, which is not available here.
// It unpacks the AARs, compiles the app's and the libraries' resources with Debian's aapt (v1) into the
// resource apk that Robolectric loads, pins aapt to the ids of the two committed R.java files and fails when
// they differ, and writes one R class per library package.
// Usage: java tools/AndroidResources.java <project dir> <target dir>
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as a single-file program, and main calls its steps in a fixed order because each step reads
 * what an earlier one left on disk. The order is: unpack the AARs, rewrite the library res, write
 * the pinning public.xml, run aapt, swap types in the apk, check against the committed R files,
 * then write the library R classes and the Robolectric config. Marker files next to the unpacked
 * and rewritten output let a rerun skip work already done.
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I so that android: attributes, styles and ids in the res resolve
     * against the platform table; aaptManifest and the NEWER_ATTRS handling strip what this API 29
     * framework lacks.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.selmeria.fangxiuge";
    /**
     * Both files are read into one map, so a field of the same type and name that appears in both
     * must carry the same id, or readCommittedR stops the build.
     */
    static final String[] COMMITTED_R = {"src/main/java/com/selmeria/fangxiuge/R.java", "src/main/java/com/selmeria/base/R.java"};
    // The committed base R keeps anim at type 0x01, where aapt1 needs attr: anim is pinned at 0x02 and the two
    // types are swapped in the finished apk.
    static final int ANIM_TYPE = 0x01, PINNED_ANIM_TYPE = 0x02;
    // Framework attributes newer than API 29 that library styleables name; aapt1 can't compile them, so they are
    // dropped from the res and put back into the library R arrays with their real ids.
    static final Map<String, Integer> NEWER_ATTRS = Map.of("lStar", 0x01010647);

    /**
     * Set once at the start of main and read by unpack, loadJetifierMap, readCommittedR,
     * appResourceNames and aaptManifest, so none of those may run before main has assigned them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        // Only the main AARs are kept in libs: their res is compiled and each gets an R class,
        // while test AARs are unpacked just for their classes.
        List<Path> libs = unpack(target.resolve("aars/main"), target.resolve("classes"), Set.of());
        Set<String> mainNames = libs.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // Test AARs whose name is already among the main ones are skipped, so a library on both
        // classpaths lands only in target/classes.
        unpack(target.resolve("aars/test"), target.resolve("test-classes"), mainNames);
        List<Path> resDirs = new ArrayList<>();
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            // A library without a res folder adds no -S directory; the rewritten copy goes to
            // aar-res/<library dir name>.
            if (Files.isDirectory(res)) resDirs.add(rewriteLibraryRes(res, target.resolve("aar-res").resolve(lib.getFileName())));
        }
        Map<String, Map<String, Integer>> committed = readCommittedR();
        Path genRes = target.resolve("gen-res");
        // The pinning public.xml must exist before aapt runs, since its folder is handed to aapt
        // as the first -S directory.
        writePinning(committed, genRes);
        Path out = target.resolve("aapt");
        Files.createDirectories(out.resolve("gen"));
        // -m writes R.java into package folders under -J, -F names the resource apk,
        // --output-text-symbols writes R.txt into out, and --auto-add-overlay lets a resource
        // found only in a later -S folder be added instead of rejected. aapt1 gives the leftmost
        // -S folder precedence, so the pinning and the app res come ahead of the libraries, which
        // follow in sorted AAR order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", aaptManifest(out).toString(), "-I", FRAMEWORK,
                "-J", out.resolve("gen").toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", out.toString(), "-S", genRes.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failing aapt ends the JVM through fail, so nothing below runs on a half-written apk.
        if (p.waitFor() != 0) fail("aapt failed");
        // The pinning made aapt number attr as type 0x01 and anim as 0x02; this rewrites the apk
        // so anim is 0x01 and attr 0x02, as the committed R files expect.
        swapTypesInApk(out.resolve("resources.ap_"));
        // R.txt still holds aapt's numbering; readSymbols passes each value through swapIds so the
        // symbols match the rewritten apk.
        Map<String, String> symbols = readSymbols(out.resolve("R.txt"));
        // A committed anim id such as 0x7f010003 is therefore compared with what the finished apk
        // holds, not with aapt's 0x7f020003.
        checkCommitted(committed, symbols);
        Path rDir = target.resolve("generated-sources/r");
        // Every library R is filled from the app's symbols, so library and app code see ids from
        // one table.
        for (Path lib : libs) writeLibraryR(lib, symbols, rDir);
        // Robolectric reads this properties file from the test classpath; the manifest key names
        // the real manifest, while the resource apk is the swapped one.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** The manifest without the attributes that API 29's framework lacks; Robolectric reads the real one. */
    static Path aaptManifest(Path out) throws IOException {
        String m = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        Path f = out.resolve("AndroidManifest.xml");
        // Each match takes its leading whitespace with it, so an attribute like
        // android:dataExtractionRules="@xml/rules" vanishes without leaving a gap; the copy is
        // rewritten on every run.
        Files.writeString(f, m.replaceAll("\\s+android:dataExtractionRules=\"[^\"]*\"", ""));
        return f;
    }

    static void fail(String msg) {
        System.err.println("[AndroidResources] " + msg);
        // Exits instead of throwing, so the Maven exec step fails with status 1 and only this
        // message.
        System.exit(1);
    }

    // ---- AARs ----

    /** Unzips each AAR once and puts its classes.jar and libs/*.jar entries into classesDir. */
    static List<Path> unpack(Path aarDir, Path classesDir, Set<String> skip) throws IOException {
        List<Path> libs = new ArrayList<>();
        // A missing folder, for example when there are no test AARs, gives an empty list.
        if (!Files.isDirectory(aarDir)) return libs;
        List<Path> aars;
        // Sorted so the library list, and with it the -S order and the overwrite order in
        // classesDir, is the same on every run.
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        // Loaded at most once per call, and only when some class still names support-library
        // types.
        Map<String, String> jetifierMap = null;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (skip.contains(name)) continue;
            // Unpacked under target/aar/<name>, a folder shared by main and test AARs.
            Path dir = target.resolve("aar").resolve(name);
            libs.add(dir);
            Path done = dir.resolve(".unpacked");
            // Both markers are needed. If classesDir was wiped but target/aar survived, the jars
            // are copied again. A skipped library is still listed in libs above.
            if (Files.exists(done) && Files.exists(classesDir.resolve(".aar-" + name))) continue;
            unzip(aar, dir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path jar : jars) {
                try (ZipFile zip = new ZipFile(jar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        // Directory entries and the jar manifest and signature files are not
                        // copied; every other entry of every jar goes into the one classesDir,
                        // where a later jar overwrites an earlier file of the same path.
                        if (e.isDirectory() || e.getName().matches("META-INF/(MANIFEST\\.MF|.*\\.(SF|RSA|DSA))")) continue;
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        // Only class files whose bytes contain the text android/support/ are
                        // parsed and rewritten; the rest are copied unchanged.
                        if (e.getName().endsWith(".class") && contains(bytes, "android/support/")) {
                            if (jetifierMap == null) jetifierMap = loadJetifierMap();
                            bytes = jetify(bytes, jetifierMap);
                        }
                        Path f = classesDir.resolve(e.getName());
                        Files.createDirectories(f.getParent());
                        Files.write(f, bytes);
                    }
                }
            }
            // The markers are written only after every jar was copied, so a run that stopped
            // midway redoes this AAR next time.
            Files.createDirectories(classesDir);
            Files.writeString(classesDir.resolve(".aar-" + name), "");
            Files.writeString(done, "");
        }
        return libs;
    }

    static void unzip(Path zipFile, Path dir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                Path f = dir.resolve(e.getName()).normalize();
                // An entry whose normalised path lies outside dir, such as ../x, is skipped.
                if (!f.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
    }

    static boolean contains(byte[] bytes, String s) {
        // ISO-8859-1 maps each byte to one char, so an ASCII name stored in a class file's
        // constant pool shows up as the same substring.
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(s);
    }

    // ---- Jetifier: support-library class names to androidx, from jetifier-core's own type map ----

    static Map<String, String> loadJetifierMap() throws IOException {
        Map<String, String> map = new HashMap<>();
        // Expects jetifier-core.jar already placed in target/tools; a missing jar or a missing
        // default.generated.config entry makes this throw.
        try (ZipFile zip = new ZipFile(target.resolve("tools/jetifier-core.jar").toFile())) {
            String config = new String(zip.getInputStream(zip.getEntry("default.generated.config")).readAllBytes(), StandardCharsets.UTF_8);
            // Takes every "android/support/..." : "..." string pair anywhere in the config text,
            // keyed by the slash form of the old name; a later duplicate overwrites an earlier
            // one.
            Matcher m = Pattern.compile("\"(android/support/[^\"]+)\"\\s*:\\s*\"([^\"]+)\"").matcher(config);
            while (m.find()) map.put(m.group(1), m.group(2));
        }
        return map;
    }

    /**
     * The back-reference makes the separator after support equal the one after android, so both
     * the class-file form android/support/... and the dotted form in strings match. The name must
     * end in a letter, digit or underscore, so in a descriptor such as Landroid/support/v4/Foo;
     * the semicolon stays out, and a nested name stops before its $.
     */
    static final Pattern SUPPORT_TYPE = Pattern.compile("android([/.])support\\1[A-Za-z0-9_/.]*[A-Za-z0-9_]");

    static String jetifyString(String s, Map<String, String> map) {
        Matcher m = SUPPORT_TYPE.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            boolean dotted = m.group(1).equals(".");
            // Dotted matches are looked up in slash form and the result is turned back to dots, so
            // android.support.x.Y maps like android/support/x/Y.
            String type = dotted ? m.group().replace('.', '/') : m.group();
            String to = map.get(type);
            // Names without a map entry stay as they were; quoteReplacement keeps a $ in a name
            // from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(to == null ? m.group() : dotted ? to.replace('/', '.') : to));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Rewrites the UTF-8 constants of a class file's constant pool. */
    static byte[] jetify(byte[] cls, Map<String, String> map) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        // Copies the magic number, then the minor and major version as one int.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool count is unchanged and the rest of the class refers to pool entries by index,
        // so rewriting strings in place keeps the file consistent even when their lengths change.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Only Utf8 constants (tag 1) change; readUTF and writeUTF use the same two-byte
                // length and modified UTF-8 as the class file.
                case 1 -> out.writeUTF(jetifyString(in.readUTF(), map));
                // Class, String, MethodType, Module and Package constants hold one two-byte index.
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                // A MethodHandle holds a one-byte kind and a two-byte index.
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                // Integer, Float, the three member refs, NameAndType, Dynamic and InvokeDynamic
                // each take four bytes.
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and Double take eight bytes and two pool slots, hence the extra i++.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                // With an unknown tag the pool can't be walked, so the exception ends the build
                // step instead of copying misaligned bytes.
                default -> throw new IOException("bad constant tag " + tag);
            }
        }
        // Everything after the pool is copied byte for byte.
        in.transferTo(out);
        return bout.toByteArray();
    }

    // ---- Library res made readable for aapt1 ----

    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");

    static Path rewriteLibraryRes(Path res, Path outRes) throws IOException {
        // For aar-res/foo the marker is aar-res/foo.done; when it is present, the earlier output
        // is reused as it is.
        Path done = outRes.resolveSibling(outRes.getFileName() + ".done");
        if (Files.exists(done)) return outRes;
        Map<String, String> macros = new HashMap<>();
        // Matches a whole <macro name="x">value</macro> element plus trailing whitespace, so the
        // same pattern both collects definitions and deletes them.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        // A first pass over all XML files collects every macro before any file is written, so a
        // reference may use a definition from another file; for a name defined twice, the later
        // file in sorted order wins.
        for (Path f : files)
            if (f.toString().endsWith(".xml")) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            // The qualifier must end at a dash or at the end of the folder name, so
            // values-night-v31 gives 31; a folder without one is kept.
            Matcher v = VERSION_QUALIFIER.matcher(folder);
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path dest = outRes.resolve(res.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            // Non-XML files such as images are copied unchanged.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING); continue; }
            String x = Files.readString(f);
            x = macro.matcher(x).replaceAll("");
            // Up to five passes, so a macro whose value is itself an @macro/ reference is expanded
            // too: with a = @macro/b and b = 4dp, pass one gives @macro/b and pass two gives 4dp.
            // Unknown names stay as written, which is why the pass count is bounded.
            for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                x = sb.toString();
            }
            // Removes both the declaration inside a styleable, <attr name="android:lStar"/>, and
            // any use as an XML attribute, android:lStar="..."; appendStyleable puts the styleable
            // entry back later.
            for (String attr : NEWER_ATTRS.keySet()) {
                x = x.replaceAll("\\s*<attr name=\"android:" + attr + "\"\\s*/>", "");
                x = x.replaceAll("\\s+android:" + attr + "=\"[^\"]*\"", "");
            }
            // <id name="x"/> becomes the item form <item type="id" name="x"/>.
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // format= is dropped from declarations of android: attrs in either attribute order:
            // <attr name="android:textColor" format="color"/> and <attr format="color"
            // name="android:textColor"/> both become <attr name="android:textColor"/>.
            x = x.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1").replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            // A percentage dimen such as <dimen name="w">50%</dimen> becomes a fraction item.
            x = x.replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // Outside values folders, a quoted @id/ reference becomes @+id/, so aapt creates the
            // id where it is used rather than requiring a declaration.
            if (!folder.startsWith("values")) x = x.replace("\"@id/", "\"@+id/");
            Files.writeString(dest, x);
        }
        // The marker is written last, so an interrupted run leaves none and the folder is
        // rewritten next time.
        Files.writeString(done, "");
        return outRes;
    }

    // ---- The committed R files pin aapt's ids ----

    static Map<String, Map<String, Integer>> readCommittedR() throws IOException {
        // TreeMaps keep types and names sorted, which fixes the order of the lines in public.xml.
        Map<String, Map<String, Integer>> all = new TreeMap<>();
        // cls picks up nested class lines such as class anim { to set the current type. field
        // accepts hex or decimal, so int fade_in = 0x7f010000; is stored as 2130771968 under
        // anim/fade_in. int[] arrays don't match.
        Pattern cls = Pattern.compile("class (\\w+) \\{"), field = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
        for (String r : COMMITTED_R) {
            String type = null;
            for (String line : Files.readAllLines(base.resolve(r))) {
                Matcher c = cls.matcher(line), f = field.matcher(line);
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                else if (f.find()) {
                    int id = Integer.decode(f.group(2));
                    Integer old = all.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), id);
                    // The first conflicting id between the two committed files ends the build.
                    if (old != null && old != id) fail("R." + type + "." + f.group(1) + " differs between the committed R files");
                }
            }
        }
        return all;
    }

    /** Resource names defined in the app's res, per type, keyed by their R field name. */
    static Map<String, Map<String, String>> appResourceNames() throws IOException {
        Map<String, Map<String, String>> names = new HashMap<>();
        // Captures a value tag, its name and the rest of its start tag; tags not listed, such as
        // attr or declare-styleable, are ignored.
        Pattern value = Pattern.compile("<(color|dimen|string|style|bool|integer|array|string-array|integer-array|plurals|drawable|item)\\s[^>]*?name=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"([^\"]+)\"");
        try (Stream<Path> s = Files.walk(base.resolve("src/main/res"))) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The type is the folder name up to its first qualifier, so drawable-hdpi counts
                // as drawable and values-night as values.
                String folder = f.getParent().getFileName().toString(), type = folder.split("-")[0];
                if (type.equals("values")) {
                    String text = Files.readString(f);
                    Matcher m = value.matcher(text);
                    while (m.find()) {
                        String t = m.group(1);
                        // An <item> counts under its own type= attribute, and one without type= is
                        // skipped; string-array and integer-array are both listed as array, the
                        // class R uses for them.
                        if (t.equals("item")) {
                            Matcher it = itemType.matcher(m.group(0));
                            if (!it.find()) continue;
                            t = it.group(1);
                        } else if (t.endsWith("-array")) t = "array";
                        // Keyed by the R field name, so a style Theme.App is found as Theme_App,
                        // while the value keeps the dotted name that public.xml needs.
                        names.computeIfAbsent(t, k -> new HashMap<>()).put(m.group(2).replace('.', '_'), m.group(2));
                    }
                } else {
                    // File resources use the file name without extension, and without .9 for
                    // nine-patches: btn.9.png and btn.png both give btn.
                    String name = f.getFileName().toString().replaceAll("(\\.9)?\\.[a-z]+$", "");
                    names.computeIfAbsent(type, k -> new HashMap<>()).put(name, name);
                }
            }
        }
        return names;
    }

    static void writePinning(Map<String, Map<String, Integer>> committed, Path genRes) throws IOException {
        Map<String, Map<String, String>> names = appResourceNames();
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> missing = new ArrayList<>();
        for (var type : committed.entrySet())
            for (var e : type.getValue().entrySet()) {
                String t = type.getKey();
                // Ids need no lookup because each one is declared below; every other committed
                // name must be found in the app's own res.
                String name = t.equals("id") ? e.getKey() : names.getOrDefault(t, Map.of()).get(e.getKey());
                if (name == null) { missing.add(t + "/" + e.getKey()); continue; }
                int id = e.getValue();
                // Keeps the package and entry bytes and moves anim to type 0x02, since attr keeps
                // 0x01 in aapt1's table: committed 0x7f010003 is pinned as 0x7f020003.
                if (t.equals("anim")) id = (id & 0xff00ffff) | (PINNED_ANIM_TYPE << 16);
                // An id is declared as an item ahead of its public line, so aapt has a resource to
                // pin.
                if (t.equals("id")) pub.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                // Fixes the id aapt assigns to that name, e.g. <public type="anim" name="fade_in"
                // id="0x7f020003"/>.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t, name, id));
            }
        // Missing names are gathered first, so one failing run lists them all.
        if (!missing.isEmpty()) fail("resources named by the committed R files but missing from src/main/res: " + missing);
        Files.createDirectories(genRes.resolve("values"));
        // Written into gen-res/values, the folder passed to aapt as the first -S.
        Files.writeString(genRes.resolve("values/public.xml"), pub.append("</resources>\n").toString());
    }

    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // R.txt lines look like int anim fade_in 0x7f020003 or int[] styleable Foo {
            // 0x7f010000, 0x7f010002 }. The limit of four keeps an array's whole brace text in the
            // last part, and lines with fewer parts are skipped. The key is the type plus the
            // name, e.g. anim fade_in.
            String[] p = line.split(" ", 4);
            if (p.length == 4) symbols.put(p[1] + " " + p[2], swapIds(p[3]));
        }
        return symbols;
    }

    static String swapIds(String value) {
        // Matches app ids of types 0x01 and 0x02 in aapt's lower-case eight-digit form and
        // exchanges the type digit, so 0x7f020003 becomes 0x7f010003 and back. Framework ids,
        // other types and styleable indices such as 0 are left as they are.
        Matcher m = Pattern.compile("0x7f0([12])([0-9a-f]{4})").matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "2" : "1") + m.group(2));
        m.appendTail(sb);
        return sb.toString();
    }

    static void checkCommitted(Map<String, Map<String, Integer>> committed, Map<String, String> symbols) {
        List<String> wrong = new ArrayList<>();
        for (var type : committed.entrySet())
            for (var e : type.getValue().entrySet()) {
                String got = symbols.get(type.getKey() + " " + e.getKey());
                // A name aapt didn't emit also counts as wrong; all mismatches are listed before
                // the build fails.
                if (got == null || Integer.decode(got) != (int) e.getValue())
                    wrong.add(String.format("%s.%s: committed 0x%08x, aapt %s", type.getKey(), e.getKey(), e.getValue(), got));
            }
        if (!wrong.isEmpty()) fail("aapt's ids differ from the committed R files:\n  " + String.join("\n  ", wrong));
    }

    // ---- One R class per library package, with the ids of the finished table ----

    static void writeLibraryR(Path lib, Map<String, String> symbols, Path rDir) throws IOException {
        Path rTxt = lib.resolve("R.txt"), manifest = lib.resolve("AndroidManifest.xml");
        // A library without an R.txt, with an empty one, or without a manifest gets no R class.
        if (!Files.exists(rTxt) || Files.size(rTxt) == 0 || !Files.exists(manifest)) return;
        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // The class goes into the package named in the library manifest; with no package attribute
        // there is no class.
        if (!pm.find()) return;
        String pkg = pm.group(1);
        Map<String, StringBuilder> byType = new TreeMap<>();
        List<String> styleable = null;
        List<List<String>> styleables = new ArrayList<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            if (p[1].equals("styleable")) {
                // An int[] line starts a new styleable, and the index lines after it attach to the
                // last array started, so this relies on R.txt listing each array before its
                // indices; index lines before any array are dropped.
                if (p[0].equals("int[]")) styleables.add(styleable = new ArrayList<>(List.of(p[2])));
                else if (styleable != null) styleable.add(p[2]);
                continue;
            }
            // Values come from the app's finished table, not from the library's own R.txt; a name
            // aapt didn't produce is written as 0.
            String v = symbols.get(p[1] + " " + p[2]);
            byType.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final int ").append(p[2])
                    .append(" = ").append(v == null ? "0" : v).append(";\n");
        }
        if (!styleables.isEmpty()) {
            // The styleable class holds only what appendStyleable builds, since styleable lines
            // never reach the generic branch above.
            StringBuilder sb = byType.computeIfAbsent("styleable", k -> new StringBuilder());
            for (List<String> st : styleables) appendStyleable(sb, st, symbols);
        }
        // byType is a TreeMap, so the nested classes appear in alphabetical order.
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n// Generated by tools/AndroidResources.java.\npublic final class R {\n");
        for (var type : byType.entrySet())
            sb.append("  public static final class ").append(type.getKey()).append(" {\n").append(type.getValue()).append("  }\n");
        // Written under generated-sources/r in the package's folder, e.g. com/example/lib/R.java.
        Path f = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.append("}\n").toString());
    }

    /** A styleable array from the finished table, with attributes aapt1 dropped put back in id order. */
    static void appendStyleable(StringBuilder sb, List<String> st, Map<String, String> symbols) {
        // got is the app's final array text, e.g. { 0x0101001f, 0x7f020003 }, parsed into
        // finalIds; a styleable missing from the app table gives an empty list.
        String name = st.get(0), got = symbols.get("styleable " + name);
        List<Integer> finalIds = new ArrayList<>();
        if (got != null) for (String v : got.replaceAll("[{}\\s]", "").split(",")) if (!v.isEmpty()) finalIds.add(Integer.decode(v));
        List<Integer> ids = new ArrayList<>(finalIds);
        Map<Integer, String> children = new HashMap<>();
        for (String child : st.subList(1, st.size())) {
            String idx = symbols.get("styleable " + child), attr = child.substring(name.length() + 1);
            // An index aapt produced picks the attribute id at that position, which is mapped back
            // to the child's field name.
            if (idx != null && Integer.parseInt(idx) < finalIds.size()) children.put(finalIds.get(Integer.parseInt(idx)), child);
            else if (attr.startsWith("android_") && NEWER_ATTRS.containsKey(attr.substring(8))) {
                // A child named <name>_android_<attr> whose attr is in NEWER_ATTRS was dropped by
                // rewriteLibraryRes, so its framework id is added back here.
                ids.add(NEWER_ATTRS.get(attr.substring(8)));
                children.put(NEWER_ATTRS.get(attr.substring(8)), child);
            }
        }
        // Sorting by id places the re-added framework id among the other 0x01 ids and shifts
        // indices: {0x0101001f, 0x7f020003} plus lStar gives {0x0101001f, 0x01010647, 0x7f020003},
        // so Foo_android_lStar is 1 and the app attribute moves from 1 to 2.
        Collections.sort(ids);
        sb.append("    public static final int[] ").append(name).append(" = { ")
                .append(ids.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", "))).append(" };\n");
        // An index field is written only for ids with a child name; a library child absent from
        // the app table that isn't a newer attr gets none.
        for (int i = 0; i < ids.size(); i++)
            if (children.containsKey(ids.get(i)))
                sb.append("    public static final int ").append(children.get(ids.get(i))).append(" = ").append(i).append(";\n");
    }

    // ---- Swapping the attr and anim type ids inside the finished apk ----

    static int swapId(int v) {
        // Only ids of the app package 0x7f change, and within them types 0x01 and 0x02 trade
        // places: 0x7f020005 becomes 0x7f010005, while 0x7f030000 and 0x01010000 stay.
        if ((v >>> 24) != 0x7f) return v;
        int t = (v >> 16) & 0xff;
        return t == ANIM_TYPE ? (v & 0xff00ffff) | (PINNED_ANIM_TYPE << 16) : t == PINNED_ANIM_TYPE ? (v & 0xff00ffff) | (ANIM_TYPE << 16) : v;
    }

    static void swapValue(ByteBuffer b, int valuePos) {
        // In a Res_value the data type byte is at offset 3 and the data at offset 4. Only
        // reference, attribute and their dynamic forms (0x01, 0x02, 0x07, 0x08) hold resource ids,
        // so strings, numbers and colours are left alone.
        int type = b.get(valuePos + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) b.putInt(valuePos + 4, swapId(b.getInt(valuePos + 4)));
    }

    static void swapTypesInApk(Path apk) throws IOException {
        // A new zip is written beside the apk and moved over it only after every entry was copied.
        Path tmp = apk.resolveSibling("resources.swapped");
        try (ZipFile zip = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp.toFile()))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                byte[] bytes = zip.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                // The table may come back as a new array when swapPackage reorders chunks. Binary
                // XML starts with chunk type 0x0003 and is edited in place in bytes; other entries
                // pass unchanged.
                if (e.getName().equals("resources.arsc")) bytes = swapTable(b);
                else if (e.getName().endsWith(".xml") && bytes.length > 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry n = new ZipEntry(e.getName());
                // The compression method is kept. A STORED entry needs its size, compressed size
                // and CRC set before putNextEntry or ZipOutputStream rejects it; deflated entries
                // have them computed.
                n.setMethod(e.getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(bytes);
                    n.setSize(bytes.length);
                    n.setCompressedSize(bytes.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(bytes);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapXml(ByteBuffer b) {
        // Chunks start after the file header, whose size is at offset 2; end is the total size at
        // offset 4.
        int pos = b.getShort(2) & 0xffff, end = b.getInt(4);
        while (pos < end) {
            int type = b.getShort(pos) & 0xffff, headerSize = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            // 0x0180 is the resource map: one attribute id in each four bytes, parallel to the
            // attribute names in the string pool.
            if (type == 0x0180) {
                for (int i = pos + headerSize; i < pos + size; i += 4) b.putInt(i, swapId(b.getInt(i)));
            } else if (type == 0x0102) {
                // 0x0102 starts an element. After the node header come its attribute start offset,
                // size and count, and each attribute's typed value sits 12 bytes in, after the
                // namespace, name and raw value indices.
                int ext = pos + headerSize;
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) swapValue(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                // 0x0104 is a text node; its typed value follows the four-byte data index.
                swapValue(b, pos + headerSize + 4);
            }
            // Any other chunk, such as the string pool or an end tag, is skipped by its size.
            pos += size;
        }
    }

    static byte[] swapTable(ByteBuffer b) {
        // Walks the top-level chunks after the table header; only package chunks (0x0200) change.
        int pos = b.getShort(2) & 0xffff;
        byte[] bytes = b.array();
        while (pos < bytes.length) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200) bytes = swapPackage(b, pos, size);
            // Rewrapped each time because swapPackage may hand back a new array; its length is
            // unchanged, so pos stays valid.
            b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            pos += size;
        }
        return bytes;
    }

    /** Swaps type ids 1 and 2 (names, chunks, values, bag keys and parents) and keeps the chunks in id order. */
    static byte[] swapPackage(ByteBuffer b, int pkg, int pkgSize) {
        int headerSize = b.getShort(pkg + 2) & 0xffff;
        // The offset of the type-name string pool follows the 8-byte chunk header, the 4-byte
        // package id and the 256-byte name.
        int typeStrings = pkg + b.getInt(pkg + 8 + 4 + 256);
        // The string offset array follows the pool header. Exchanging its first two entries gives
        // type 1 the name of old type 2 and the reverse, because type id n takes its name from
        // entry n-1.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 4));
        b.putInt(offsets + 4, first);
        int pos = pkg + headerSize;
        int[] groupStart = new int[3], groupEnd = new int[3];
        // For old ids 1 and 2, the walk over spec (0x0202) and type (0x0201) chunks notes where
        // the spec starts and where the last chunk of that id ends, and it writes the other id
        // into the id byte.
        while (pos < pkg + pkgSize) {
            int type = b.getShort(pos) & 0xffff, hs = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                if (id == 1 || id == 2) {
                    if (type == 0x0202) groupStart[id] = pos;
                    groupEnd[id] = pos + size;
                    b.put(pos + 8, (byte) (3 - id));
                }
                // Entries of every type chunk are scanned, not only those of ids 1 and 2, since
                // any value or style may refer to an attr or an anim.
                if (type == 0x0201) swapEntries(b, pos, hs);
            }
            pos += size;
        }
        byte[] bytes = b.array();
        // When old type 1's chunks end where old type 2's begin, the two blocks trade places so
        // type 1 comes before type 2 again. For blocks [A,B) and [B,C), out gets the B–C bytes at
        // A and the A–B bytes at A+(C-B). The total length is unchanged, so package and table
        // sizes still hold; otherwise the order is left as it is.
        if (groupStart[1] != 0 && groupStart[2] == groupEnd[1]) {
            byte[] out = bytes.clone();
            int len2 = groupEnd[2] - groupStart[2];
            System.arraycopy(bytes, groupStart[2], out, groupStart[1], len2);
            System.arraycopy(bytes, groupStart[1], out, groupStart[1] + len2, groupEnd[1] - groupStart[1]);
            return out;
        }
        return bytes;
    }

    static void swapEntries(ByteBuffer b, int chunk, int hs) {
        // The entry count is at offset 12 and the entries' start, relative to the chunk, at offset
        // 16; the four-byte offset array follows the header.
        int count = b.getInt(chunk + 12), entriesStart = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(chunk + hs + i * 4);
            // -1 marks an entry that is absent in this configuration.
            if (off == -1) continue;
            int e = entriesStart + off, size = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            // Without the complex flag 0x0001 the entry is a plain value whose Res_value follows
            // the entry header.
            if ((flags & 0x0001) == 0) { swapValue(b, e + size); continue; }
            // A complex entry, such as a style or another bag, holds its parent reference at
            // offset 8 and its item count at offset 12.
            b.putInt(e + 8, swapId(b.getInt(e + 8)));
            int n = b.getInt(e + 12);
            for (int j = 0; j < n; j++) {
                // Each bag item is 12 bytes: the key, which is an attr id and so is swapped too,
                // then its Res_value.
                int map = e + size + j * 12;
                b.putInt(map, swapId(b.getInt(map)));
                swapValue(b, map + 4);
            }
        }
    }
}
