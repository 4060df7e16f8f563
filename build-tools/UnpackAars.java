/*
 * Copies the compiled classes out of each .aar archive in the folder named by the first argument
 * into the class folder named by the second. Each archive is opened as a zip, and its classes.jar
 * and every jar under libs/ is read into memory. The entries of those jars are then written out as
 * files, skipping directories, the manifest and signature files.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: copies the classes of every AAR in a folder (its classes.jar and libs/*.jar) into a
 * class folder, since Maven puts no AAR on a class path. Usage: UnpackAars aarFolder classFolder
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // Only names ending in .aar are kept. listFiles returns null, not an empty array, when the
        // path is not a folder or cannot be read, which is why null is checked below.
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        Path target = Path.of(args[1]);
        if (aars == null) {
            return;
        }
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        copyJar(zip.getInputStream(entry).readAllBytes(), target);
                    }
                }
            }
        }
    }

    private static void copyJar(byte[] jar, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (entry.isDirectory() || isSignatureOrManifest(name)) {
                    continue;
                }
                Path out = target.resolve(name);
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a later jar overwrite a same-named file from an earlier
                // one. Files.copy reads the stream only to the end of the current zip entry, so
                // the loop can go on to the next entry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static boolean isSignatureOrManifest(String name) {
        // Upper-casing makes the match case-insensitive: meta-inf/cert.sf is skipped just like
        // META-INF/CERT.SF.
        String upper = name.toUpperCase();
        return upper.equals("META-INF/MANIFEST.MF") || (upper.startsWith("META-INF/")
                && (upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA")));
    }
}
