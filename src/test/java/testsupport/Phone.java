/*
 * Sets up an emulated phone once per JVM for tests that step the game without booting a MIDlet
 * through Driver. The emulator context supplies a display with no UI, input, font handling and
 * resources loaded from the test classpath; the device is created from the phone240 description
 * and record stores are kept in memory. The synchronized check of ready makes every call after a
 * successful first one return at once.
 */
package testsupport;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

public final class Phone {
    /**
     * ready is set only at the end, so a setUp that throws part way leaves it false and the next
     * call tries again.
     */
    private static boolean ready;

    public static synchronized void setUp() throws Exception {
        if (ready) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Resources are looked up through Phone's class, so game data is read from the test
            // classpath.
            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            // Platform requests are refused by always answering false.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        // Record stores are held in memory, so nothing the game saves outlives the JVM.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                "devices/phone240/device.xml", J2SEDevice.class));
        ready = true;
    }
}
