/*
 * Shows each message in a read-only 25-by-80 text window, and appends it to a log file when that
 * file could be opened. The window is shown only outside background runs.
 */
package ZALVETRO;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/****************************************************************

      The server's message console: a window that shows every
    message, and the message log file that keeps them.
    
****************************************************************/

public class Console {
    JFrame frame;
    private JTextArea messageArea = new JTextArea(25, 80);
    private PrintWriter msgLog;

    public Console(String title, boolean runInBackground, String msgFile) {
        frame = new JFrame(title);
        messageArea.setEditable(false);
        frame.getContentPane().add(new JScrollPane(messageArea));
        frame.pack();
        if (!runInBackground)   // a daemon run keeps the window hidden
            frame.setVisible(true);
        try {
            // Append mode keeps the messages of earlier runs, and autoflush writes each println at
            // once; if opening fails, msgLog stays null and messages go only to the window.
            msgLog = new PrintWriter(new FileWriter(msgFile, true), true);
        } catch (IOException ioe) {
            System.err.println(new StringBuffer().append("Unable to open the message log ").append(msgFile).append(": ").append(ioe).toString());
        }
    }

    public synchronized void PrintOut(String msg) {
        final String line = msg + "\n";
        // Swing components are updated on the event thread; synchronized keeps the log lines of
        // concurrent callers whole.
        SwingUtilities.invokeLater(() -> messageArea.append(line));
        if (msgLog != null)
            msgLog.println(msg);
    }
}
