import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import com.android.tools.build.jetifier.processor.TransformationResult;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Rewrites android.support.* references to androidx.* in AARs/JARs (classes, layout XML,
 * manifest), like the Android Gradle plugin's android.enableJetifier=true.
 * Run as a single-file source program (JDK 11+):
 *   java -cp <jetifier-processor classpath> Jetify.java in1.aar out1.aar [in2 out2 ...]
 */
public class Jetify {
  public static void main(String[] args) {
    // Inputs and outputs come in pairs, so no arguments or an odd count exits with status 2 before
    // any file is touched.
    if (args.length == 0 || args.length % 2 != 0) {
      System.err.println("usage: Jetify <in> <out> [<in> <out> ...]");
      System.exit(2);
    }
    // LinkedHashSet keeps the pairs in the order given on the command line.
    Set<FileMapping> mappings = new LinkedHashSet<>();
    for (int i = 0; i < args.length; i += 2) {
      mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
    }
    Config config = ConfigParser.INSTANCE.loadDefaultConfig();
    Processor processor =
        Processor.Companion.createProcessor4(
            config,
            /* reversedMode= */ false,
            /* rewritingSupportLib= */ false,
            /* useFallbackIfTypeIsMissing= */ true,
            /* allowAmbiguousPackages= */ false,
            /* stripSignatures= */ true,
            /* versionSetName= */ null,
            TimestampsPolicy.Companion.getKEEP_PREVIOUS());
    // With copyUnmodifiedLibsAlso every output is written, even when nothing in its input needed
    // rewriting.
    TransformationResult result = processor.transform2(mappings, /* copyUnmodifiedLibsAlso= */ true, false);
    System.out.println("Jetify: " + result.getNumberOfLibsModified() + " of " + mappings.size() + " libraries rewritten");
  }
}
