/*
 * Runs the server on a daemon thread with a settings file in a temporary directory and drives it
 * over sockets. A test writes a job to the server port, listens on the printer port and compares
 * what arrives with bytes built by record() and padding(). Dialogs the server raises are found
 * among the open Swing windows and answered by answerDialog(). The static dir and port fields hold
 * the most recently started server and are shared with zalveTroFlagsTest.
 */
package ZALVETRO;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs, through a server started with startServer() behind the licence check; the test plays the printer. */
public class zalveTroTest {
    /**
     * Fields are separated by colons; the socket header test expects job1 to come before alice in
     * the output, the reverse of their order here.
     */
    static final String PHDR = "PHDR:alice:job1\n";
    /**
     * Size of the header sent before a job with this PHDR line: 8 leading bytes, 17 for the
     * product name, 16 for job1, alice and lcds with their zero bytes, then 7 more, giving 48.
     */
    static final int PHDR_RECORD_LGTH = 48;
    /**
     * Six 23-character lines, 144 bytes in all. Jobs padded with it reach the printer without the
     * EOF dialog that a lone short line raises.
     */
    static final String PADDING = "PADDING LINE 0123456789\nPADDING LINE 0123456789\nPADDING LINE 0123456789\n"
            + "PADDING LINE 0123456789\nPADDING LINE 0123456789\nPADDING LINE 0123456789\n";
    static File dir;
    static int serverPort;
    static int printerPort;

    @BeforeClass
    public static void startDiagnosticServer() throws Exception {
        startServer("filter.diagnostics=enabled");
    }

    static void startServer(String flags) throws Exception {
        dir = Files.createTempDirectory("zalvetro").toFile();
        serverPort = freePort();
        printerPort = freePort();
        File settings = new File(dir, "filter.properties");
        try (PrintWriter w = new PrintWriter(settings, "ISO-8859-1")) {
            w.println("server.port=" + serverPort);
            w.println("server.docusp.port=" + printerPort);
            w.println("server.msg.path=" + dir);
            w.println("filter.spool.path=" + dir);
            w.println(flags);
        }
        // zalveTro.startServer takes no arguments, so the settings path goes through this static
        // field, set before the thread starts.
        zalveTro.SERVER_CONFIG_FILE = settings.getPath();
        Thread server = new Thread(zalveTro::startServer);
        server.setDaemon(true);
        server.start();
        // Polls the message log up to 200 times at 50 ms, about 10 seconds, for the startup line,
        // then carries on whether or not it appeared.
        for (int i = 0; i < 200 && !read(messageLog()).contains("listening on port"); i++)
            Thread.sleep(50);
    }

    static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free port, which is released when the socket
        // closes so that the server or the test can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static File messageLog() {
        return new File(dir, "dsi" + serverPort + "Message.log");
    }

    static String read(File f) throws IOException {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read())
            out.write(c);
        return out.toByteArray();
    }

    static void send(Socket client, String job) throws IOException {
        client.getOutputStream().write(job.getBytes("ISO-8859-1"));
        client.shutdownOutput();
    }

    static byte[] fromPrinter(ServerSocket printer) throws IOException {
        // The 30-second timeouts turn a printer connection that never comes, or never ends, into a
        // SocketTimeoutException instead of a hang.
        printer.setSoTimeout(30000);
        try (Socket in = printer.accept()) {
            in.setSoTimeout(30000);
            return readAll(in.getInputStream());
        }
    }

    /** Sends a job to the server and returns what reached the printer port. */
    static byte[] print(String job) throws IOException {
        // The printer port is listening before the client connects, so the server finds it open
        // when it forwards the job.
        try (ServerSocket printer = new ServerSocket(printerPort); Socket client = new Socket("localhost", serverPort)) {
            send(client, job);
            return fromPrinter(printer);
        }
    }

    /** Waits for the dialog the server shows, answers it with option and returns its message. */
    static String answerDialog(int option) throws Exception {
        // Up to 400 polls at 50 ms, about 20 seconds, for a showing dialog.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // Setting the value on the event thread closes a dialog made by JOptionPane
                    // and hands option to the code that showed it.
                    SwingUtilities.invokeAndWait(() -> pane.setValue(option));
                    return pane.getMessage().toString();
                }
            Thread.sleep(50);
        }
        // fail always throws; the return only satisfies the compiler.
        fail("no dialog was shown");
        return null;
    }

    /** A text record: length, write-without-space, the EBCDIC text, then the bytes given. */
    static byte[] record(String text, int... after) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        // Counts the 0x01 byte and the text but not the bytes after it, so SHORT LINE gives 11.
        b.write(text.length() + 1);
        b.write(0x01);
        b.write(text.getBytes("Cp037"));
        for (int a : after)
            b.write(a);
        return b.toByteArray();
    }

    static byte[] afterHeader(byte[] out) {
        // Drops a fixed 48-byte header, which holds only while the job names job1 and alice.
        return Arrays.copyOfRange(out, PHDR_RECORD_LGTH, out.length);
    }

    static byte[] padding() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String line : PADDING.split("\n"))
            b.write(record(line, 0, 1, 0x0B));
        return b.toByteArray();
    }

    /** What the call printed on System.err. */
    static String stderrOf(Runnable call) {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            call.run();
        } finally {
            System.setErr(oldErr);
        }
        return err.toString();
    }

    @Test
    public void startWithoutConfigFilePrintsUsage() {
        assertEquals(zalveTro.USAGE, stderrOf(() -> zalveTro.main(new String[] {"filter.properties"})).trim());
    }

    @Test
    public void serverStartIsLogged() throws Exception {
        assertTrue(read(messageLog()).contains("started successfully, listening on port: " + serverPort));
    }

    @Test
    public void textJobLinesBecomeRecordsWithCarriageControl() throws Exception {
        String text = "FIRST LINE\nSECOND LINE\r\n\fOVER\rPRINT\n" + PADDING + "LAST LINE";
        byte[] out = print(PHDR + text);

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(record("FIRST LINE", 0, 1, 0x0B));
        want.write(record("SECOND LINE", 0, 1, 0x0B));
        // The form feed yields only these three bytes, and the bare carriage return leaves OVER
        // without the trailer, so PRINT follows it directly; LAST LINE gets the trailer without a
        // line end.
        want.write(new byte[] {0, 1, (byte) 0x8B});
        want.write(record("OVER"));
        want.write(record("PRINT", 0, 1, 0x0B));
        want.write(padding());
        want.write(record("LAST LINE", 0, 1, 0x0B));
        assertArrayEquals(want.toByteArray(), afterHeader(out));

        // The spool file keeps the job as received, with the PHDR line included, and the input log
        // must match it byte for byte.
        String spool = read(new File(dir, "dsiSCS.in"));
        assertEquals(PHDR + text, spool);
        assertEquals(spool, read(new File(dir, "dsi" + serverPort + "filters.input.log")));
    }

    @Test
    public void textJobShorterThanARecordIsSentAfterTheEofDialog() throws Exception {
        // With only one short line the server raises an EOF dialog, and the record reaches the
        // printer only after the dialog is answered with OK.
        try (ServerSocket printer = new ServerSocket(printerPort); Socket client = new Socket("localhost", serverPort)) {
            send(client, PHDR + "SHORT LINE\n");
            assertEquals("EOF CONDITION ATTEMPTING TO RESET resource file", answerDialog(JOptionPane.OK_OPTION));
            assertArrayEquals(record("SHORT LINE", 0, 1, 0x0B), afterHeader(fromPrinter(printer)));
        }
    }

    @Test
    public void socketHeaderNamesJobAndSenderOrUnknown() throws Exception {
        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(new byte[] {0, 44, 0, 8, 0x31, 0, 1, 0});
        want.write("EPS LCDS Filters\0job1\0alice\0lcds\0".getBytes("ISO-8859-1"));
        want.write(new byte[] {-1, -1, -1, -1, -1, -1, 0});
        assertArrayEquals(want.toByteArray(), Arrays.copyOf(print(PHDR + PADDING), PHDR_RECORD_LGTH));

        want.reset();
        // With empty PHDR fields, or with no PHDR line at all, both names become UNKNOWN, the
        // header grows to 53 bytes and the padding follows unchanged.
        want.write(new byte[] {0, 49, 0, 8, 0x31, 0, 1, 0});
        want.write("EPS LCDS Filters\0UNKNOWN\0UNKNOWN\0lcds\0".getBytes("ISO-8859-1"));
        want.write(new byte[] {-1, -1, -1, -1, -1, -1, 0});
        want.write(padding());
        assertArrayEquals(want.toByteArray(), print("PHDR::\n" + PADDING));
        assertArrayEquals(want.toByteArray(), print(PADDING));
    }

    @Test
    public void commandFileDeleteGivesDeleteAndLabelRecords() throws Exception {
        // The comment line yields nothing, while the Del line yields a record naming NAME and EXT
        // in upper case, with the name padded to six characters.
        byte[] out = print(PHDR + "@CMD\n* comment line\nDel name.ext\n");

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(new byte[] {0, 32, 0x09});
        want.write("DJDE FILE=(NAME  ,EXT,L,D),END;".getBytes("Cp037"));
        // 0x82, which is 130, counts the bytes after it: the seven shown, 121 zeros and the final
        // two.
        want.write(new byte[] {0, (byte) 0x82, 0x01, (byte) 0xB5, 0x57, 0x40, 0x1F, 0x14, 0x23});
        want.write(new byte[121]);
        want.write(new byte[] {0x2A, (byte) 0xE5});
        assertArrayEquals(want.toByteArray(), afterHeader(out));
    }

    @Test
    public void resourceRecordsAreReblocked() throws Exception {
        byte[] resource = new byte[256];
        for (int i = 0; i < resource.length; i++)
            resource[i] = (byte) (i * 7);
        for (int r = 0; r < resource.length; r += 128) {
            // Each 128-byte block gets 0x5D 0x28 at offsets 4 and 5 and '*' as its last byte; the
            // expected output keeps all 128 bytes as they are.
            resource[r + 4] = 0x5D;
            resource[r + 5] = 0x28;
            resource[r + 127] = '*';
        }
        // ISO-8859-1 maps each byte to one character, and send() encodes back with it, so the raw
        // bytes reach the server unchanged.
        byte[] out = print(PHDR + new String(resource, "ISO-8859-1"));

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(new byte[] {0, 18, 0x09});
        want.write("DJDE FILE=(),END;".getBytes("Cp037"));
        for (int r = 0; r < resource.length; r += 128) {
            // The 130 counts the 0x09 byte, the 128-byte block and the trailing 0x5C.
            want.write(new byte[] {0, (byte) 0x82, 0x09});
            want.write(resource, r, 128);
            want.write(0x5C);
        }
        assertArrayEquals(want.toByteArray(), afterHeader(out));
    }

    @Test
    public void printerPortDownAsksToRetry() throws Exception {
        // With no printer listening, the connect error is acknowledged and the retry question is
        // answered NO, and then a closing message is expected.
        try (Socket client = new Socket("localhost", serverPort)) {
            send(client, PHDR + PADDING);
            assertEquals("Unable to connect to the DocSP Port " + printerPort, answerDialog(JOptionPane.OK_OPTION));
            assertEquals("Retry connection?", answerDialog(JOptionPane.NO_OPTION).trim());
            assertTrue(answerDialog(JOptionPane.OK_OPTION).startsWith("Please delete and recreate"));
        }
        try (Socket client = new Socket("localhost", serverPort)) {
            send(client, PHDR + PADDING);
            answerDialog(JOptionPane.OK_OPTION);
            // The printer port opens only after the error is acknowledged, so answering YES to the
            // retry lets the job through.
            try (ServerSocket printer = new ServerSocket(printerPort)) {
                answerDialog(JOptionPane.YES_OPTION);
                assertArrayEquals(padding(), afterHeader(fromPrinter(printer)));
            }
        }
    }
}
