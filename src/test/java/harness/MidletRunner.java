package harness;

import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the real MIDlet: starts the stand-in server (its log in target/standin.log) and
 * Main.MOMidlet in MicroEmulator's headless mode, then loads the test class through the MIDlet's own class
 * loader, so that the test sees the very GameCanvas the emulator runs. Surefire forks a JVM per test class.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
    public static final String LOG = "target/standin.log";
    private static ClassLoader loader;
    /** Classes the test and the emulator must share rather than each load its own copy. */
    private static final String[] SHARED = {"org.junit.Test", "org.junit.Test$None", "org.junit.Before",
        "org.junit.After", "org.junit.runner.RunWith", "harness.MidletRunner", "org.microemu.MIDletBridge",
        "org.microemu.MIDletAccess", "org.microemu.DisplayAccess"};

    public MidletRunner(Class<?> test) throws Exception {
        super(start().loadClass(test.getName()));
    }

    private static synchronized ClassLoader start() throws Exception {
        if (loader == null) {
            // Autoflush makes each line reach the file as it is printed, so Phone.findLog can see
            // it.
            System.setOut(new PrintStream(new FileOutputStream(LOG), true));
            Thread standIn = new Thread(new Runnable() {
                public void run() {
                    try {
                        server.GameServer.main(new String[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            standIn.setDaemon(true);
            standIn.start();
            Headless.main(new String[] {"--quiet", "--impl", "org.microemu.cldc.file.FileSystem", "--appclasspath", "target/test-classes",
                    "--propertiesjad", "MOMidlet.jad", "Main.MOMidlet"});
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            MIDletClassLoader midletLoader = (MIDletClassLoader) midlet.getClass().getClassLoader();
            for (int i = 0; i < SHARED.length; i++) {
                // Left to the parent loader, so the annotations and the bridge are the same
                // classes on both sides. Otherwise the runner would not recognise @Test on the
                // test class loaded here.
                midletLoader.disableClassPreporcessing(SHARED[i]);
            }
            loader = midletLoader;
        }
        return loader;
    }
}
