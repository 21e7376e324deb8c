// Rewrites the class files below a folder, in place, from the old Android support library's names to
// AndroidX's, as Android's own build does with its jetifier for libraries made before AndroidX
// (here dagger-android-support 2.23.2, the last version with HasSupportFragmentInjector).
// Run: java -cp asm.jar:asm-commons.jar scripts/Jetify.java FOLDER
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

public class Jetify {
    static final Map<String, String> NAMES = Map.of(
            "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
            "android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment",
            "android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity",
            "android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity",
            "android/support/v7/app/AppCompatDialogFragment", "androidx/appcompat/app/AppCompatDialogFragment",
            "android/support/annotation/Nullable", "androidx/annotation/Nullable");

    public static void main(String[] args) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(Path.of(args[0]))) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        SimpleRemapper remapper = new SimpleRemapper(NAMES);
        for (Path file : classes) {
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassRemapper(writer, remapper), 0);
            Files.write(file, writer.toByteArray());
        }
    }
}
