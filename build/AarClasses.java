// Build helper, run by exec-maven-plugin at initialize: puts every AAR's classes.jar and libs/*.jar
// into target/classes, and compiles an R class for each AAR from its R.txt (Maven puts no AAR on a
// class path, and an AAR's R class is made by the app's build). Usage: AarClasses <aar dir> <classes dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

public class AarClasses {
    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]), out = Paths.get(args[1]), src = out.resolveSibling("aar-r");
        Files.createDirectories(out);
        List<String> sources = new ArrayList<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(files == null ? new File[0] : files);
        int lib = 2;
        for (File aar : files == null ? new File[0] : files) {
            String pkg = null, rtxt = null;
            try (ZipFile z = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) unjar(z.getInputStream(e), out);
                    else if (n.equals("R.txt")) rtxt = new String(z.getInputStream(e).readAllBytes());
                    else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes()));
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            if (pkg != null && rtxt != null && !rtxt.isBlank()) sources.add(rClass(pkg, rtxt, lib++, src).toString());
        }
        if (!sources.isEmpty()) {
            List<String> a = new ArrayList<>(List.of("-d", out.toString(), "-nowarn", "--release", "17"));
            a.addAll(sources);
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, a.toArray(new String[0])) != 0) System.exit(1);
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/") || e.getName().endsWith("module-info.class")) continue;
            Path p = out.resolve(e.getName());
            Files.createDirectories(p.getParent());
            Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Ids are 0xLLTTNNNN: LL the library (2 and up, clear of the app's 0x7f), TT the type, NNNN the entry. */
    static Path rClass(String pkg, String rtxt, int lib, Path src) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Map<String, Integer> typeIds = new HashMap<>(), next = new HashMap<>();
        for (String line : rtxt.split("\n")) {
            String[] f = line.trim().split(" ", 4);
            if (f.length < 4) continue;
            StringBuilder b = types.computeIfAbsent(f[1], k -> new StringBuilder());
            if (f[0].equals("int[]")) {
                int n = f[3].replaceAll("[{} ]", "").isEmpty() ? 0 : f[3].split(",").length;
                b.append("    public static final int[] ").append(f[2]).append(" = new int[").append(n).append("];\n");
            } else if (f[1].equals("styleable")) {
                b.append("    public static final int ").append(f[2]).append(" = ").append(f[3]).append(";\n");
            } else {
                int t = typeIds.computeIfAbsent(f[1], k -> typeIds.size() + 1);
                int id = (lib << 24) | (t << 16) | next.merge(f[1], 1, Integer::sum);
                b.append("    public static final int ").append(f[2]).append(" = ").append(id).append(";\n");
            }
        }
        StringBuilder r = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
        types.forEach((t, b) -> r.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
        Path p = src.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(p.getParent());
        Files.writeString(p, r.append("}\n"));
        return p;
    }
}
