/*
 * Reads a settings file that lacks several keys and checks what the static getters of
 * filterConfigInfo then return: defaults for the missing keys, a System.err note naming a missing
 * key, and which spellings switch flags on.
 */
package ZALVETRO;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;

public class filterConfigInfoTest {

    @Test
    public void missingKeysGetDefaultsAndFlagsNeedTheirOwnWord() throws Exception {
        File settings = File.createTempFile("filter", ".properties");
        settings.deleteOnExit();
        try (PrintWriter w = new PrintWriter(settings, "ISO-8859-1")) {
            w.println("server.port=9400");
            // The assertions expect ENABLED and TRUE to switch on split buffering and debug, while
            // true for filter.save.job and Enabled for server.runinbackground leave theirs off.
            w.println("filter.splitbuffer.option=ENABLED");
            w.println("filter.save.job=true");
            w.println("server.debug=TRUE");
            w.println("server.runinbackground=Enabled");
        }
        String err = zalveTroTest.stderrOf(() -> filterConfigInfo.readConfigFile(settings.getPath()));

        assertTrue(err.contains("key filter.description"));
        assertEquals(9400, filterConfigInfo.getServerRecivePort());
        assertEquals("N/A", filterConfigInfo.getFilterDescription());
        assertEquals("N/A", filterConfigInfo.getspoolPath());
        assertEquals(1, filterConfigInfo.getminRecLgth());
        assertTrue(filterConfigInfo.splitBufferEnabled());
        assertFalse(filterConfigInfo.getsaveJobEnabled());
        assertFalse(filterConfigInfo.purgeSpoolFiles());
        assertTrue(filterConfigInfo.debugEnabled());
        assertFalse(filterConfigInfo.ServerRunInBackground());

        // A missing file is expected to be reported on System.err rather than thrown out of
        // readConfigFile.
        assertTrue(zalveTroTest.stderrOf(() -> filterConfigInfo.readConfigFile(settings.getPath() + ".missing")).contains("FileNotFoundException"));
    }
}
