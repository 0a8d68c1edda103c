/*
 * Starts its own server with an iconified console and spool purging, then checks that the frame is
 * iconified while jobs still reach the printer, and that dsiSCS.in is gone after a job.
 */
package ZALVETRO;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server.* and filter.* flags that change how the server runs, in a server of their own. */
public class zalveTroFlagsTest {

    @BeforeClass
    public static void startServerWithFlags() throws Exception {
        zalveTroTest.startServer("server.iconified.console=true\nfilter.purge.spooled.files=true");
    }

    @Test
    public void iconifiedConsoleServerStillAcceptsJobs() throws Exception {
        assertEquals(JFrame.ICONIFIED, zalveTro.dsiConsole.frame.getState());
        assertArrayEquals(zalveTroTest.padding(),
                zalveTroTest.afterHeader(zalveTroTest.print(zalveTroTest.PHDR + zalveTroTest.PADDING)));
    }

    @Test
    public void purgeDeletesTheSpooledJob() throws Exception {
        // print returns once the printer connection ends, so the job has been forwarded by now.
        zalveTroTest.print(zalveTroTest.PHDR + zalveTroTest.PADDING);
        assertFalse(new File(zalveTroTest.dir, "dsiSCS.in").exists());
    }
}
