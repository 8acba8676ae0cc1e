/*
 * Rewrites every .class file under the folder given as the first argument in place. It replaces
 * the listed old internal-name prefixes with the new ones in each type name the class refers to,
 * using ASM's ClassRemapper.
 */
import java.nio.file.*;
import java.util.Map;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites the class files under a folder from the old support-library names to AndroidX's. */
public class Remap {
    public static void main(String[] args) throws Exception {
        Map<String, String> prefixes = Map.of(
                "android/support/v7/app/", "androidx/appcompat/app/",
                "android/support/v4/content/", "androidx/core/content/",
                "android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/");
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // No listed prefix starts another, so at most one entry matches and Map.of's
                // unspecified order does not matter. For example,
                // android/support/v4/content/ContextCompat becomes
                // androidx/core/content/ContextCompat.
                for (Map.Entry<String, String> e : prefixes.entrySet())
                    if (name.startsWith(e.getKey())) return e.getValue() + name.substring(e.getKey().length());
                return name;
            }
        };
        try (var files = Files.walk(Path.of(args[0]))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Flags are 0 on both writer and reader, so stack map frames and max sizes are
                // copied from the input, not recomputed.
                ClassWriter w = new ClassWriter(0);
                new ClassReader(Files.readAllBytes(p)).accept(new ClassRemapper(w, remapper), 0);
                Files.write(p, w.toByteArray());
            }
        }
    }
}
