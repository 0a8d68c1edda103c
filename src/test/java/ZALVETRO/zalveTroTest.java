package ZALVETRO;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class zalveTroTest {

    @Test
    public void startWithoutConfigFilePrintsUsage() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            zalveTro.main(new String[] {"filter.properties"});
        } finally {
            System.setErr(oldErr);
        }
        assertEquals(zalveTro.USAGE, err.toString().trim());
    }
}
