/*
 * Runs a socket server that takes print jobs from clients, copies every incoming byte to a spool
 * file, and forwards a reformatted stream to a second socket on localhost at sendPortNo.
 * startServer reads the configuration and loops on accept, starting one zalveTro thread per
 * connection; run holds the class lock, so two jobs never run at once. Each job goes through
 * LcdsMain: an optional PHDR header becomes a header record, then mark/reset peeks choose between
 * a command file, a fixed 128-byte resource, and plain text lines. Each record other than the
 * header starts with a two-byte big-endian length and a carriage-control byte, and text bytes pass
 * through toEBCDIC. The instance fields chVal, pcc and buf carry the current byte, carriage
 * control and line contents between the parsing methods, so those methods work only in the call
 * order that LcdsMain and run set up.
 */
package ZALVETRO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class zalveTro extends Thread {
    
   private static final int[] toStandardEBCDIC = {0x00, 0x01, 0x02, 0x03, 0x37, 0x2d, 0x2e, 0x2f, 0x16, 0x05, 0x25, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f,
                            0x10, 0x11, 0x12, 0x13, 0x3c, 0x3d, 0x32, 0x26, 0x18, 0x19, 0x3f, 0x27, 0x22, 0x1d, 0x1e, 0x1f,
                            0x40, 0x5a, 0x7f, 0x7b, 0x5b, 0x6c, 0x50, 0x7d, 0x4d, 0x5d, 0x5c, 0x4e, 0x6b , 0x60, 0x4b, 0x61,
                            0xf0, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0x7a, 0x5e, 0x4c, 0x7e, 0x6e, 0x6f,
                            0x7c, 0xc1, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xd1, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6,
                            0xd7, 0xd8, 0xd9, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xad, 0xe0, 0xbd, 0x6a, 0x6d,
                            0x79, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x91, 0x92, 0x93, 0x94, 0x95, 0x96,
                            0x97, 0x98, 0x99, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xa1, 0x4f, 0xab, 0xac, 0xbc,
                            0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0x9d, 0xdd,
                            0xdc, 0x9a, 0xaa, 0xaf, 0x9f, 0x8f, 0xbe, 0xfe, 0xfd, 0xfc, 0xfb, 0xef, 0xee, 0xed, 0xeb, 0xea,
                            0xe1, 0xdf, 0xde, 0xdb, 0xda, 0xcf, 0xcd, 0xcb, 0xca, 0xba, 0x8a, 0x78, 0x75, 0x74, 0x73, 0x72,
                            0x71, 0xb0, 0xb1, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0x59, 0x58, 0x57, 0x56, 0x55, 0x54,
                            0x53, 0x52, 0x51, 0x49, 0x48, 0x47, 0x46, 0x45, 0x44, 0x43, 0x42, 0x41, 0x3f, 0x3e, 0x3d, 0x3c,
                            0x3b, 0x3a, 0x39, 0x38, 0x37, 0x36, 0x35, 0x34, 0x33, 0x32, 0x31, 0x30, 0x2f, 0x2e, 0x2d, 0x2c,
                            0x2b, 0x2a, 0x29, 0x28, 0x27, 0x26, 0x25, 0x24, 0x23, 0x22, 0x21, 0x20, 0x1f, 0x1e, 0x1d, 0x1c,
                            0x1b, 0x1a, 0x19, 0x18, 0x17, 0x16, 0x15, 0x14, 0x13, 0x12, 0x11, 0x10, 0x0f, 0x0e, 0x0d, 0x0c,
                            0x0b};
   /**
    * Translation table indexed by a byte value that gives the byte sent for text in output
    * records. LcdsParse rewrites one entry at run time, and because the array is static, that
    * change holds for every later job and for every method that reads the table.
    */
   private static final int[] toEBCDIC = {0x00, 0x01, 0x02, 0x03, 0x37, 0x2d, 0x2e, 0x2f, 0x16, 0x05, 0x25, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f,
                            0x10, 0x11, 0x12, 0x13, 0x3c, 0x3d, 0x32, 0x26, 0x18, 0x19, 0x3f, 0x27, 0x22, 0x1d, 0x1e, 0x1f,
                            0x40, 0x5a, 0x7f, 0x7b, 0x5b, 0x6c, 0x50, 0x7d, 0x4d, 0x5d, 0x5c, 0x4e, 0x6b , 0x60, 0x4b, 0x61,
                            0xf0, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0x7a, 0x5e, 0x4c, 0x7e, 0x6e, 0x6f,
                            0x7c, 0xc1, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xd1, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6,
                            0xd7, 0xd8, 0xd9, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0x4a, 0xe0, 0x5a, 0xe0, 0x6d,
                            0x79, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x91, 0x92, 0x93, 0x94, 0x95, 0x96,
                            0x97, 0x98, 0x99, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xc0, 0x4f, 0xd0, 0xa1, 0xe0,
                            0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0,
                            0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0x4a, 0xe0, 0xe0, 0xe0, 0xe0,
                            0xe0, 0xaa, 0xb0, 0xb1, 0x5b, 0xb2, 0x7b, 0xb5, 0xe0, 0xbb, 0xbd, 0x8a, 0xe0, 0xe0, 0xe0, 0xe0,
                            0x90, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xb6, 0x9f, 0xe0, 0xbc, 0xbe, 0x8b, 0xb7, 0xb8, 0xb9, 0xab,
                            0xe0, 0x79, 0x7d, 0xe0, 0xa1, 0xe0, 0xe0, 0xe0, 0xe0, 0x61, 0xe0, 0xe0, 0x60, 0x6f, 0xe0, 0xe0,
                            0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xba, 0xda, 0xea, 0xfa,
                            0xe0, 0x9e, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0, 0x80, 0x9b, 0xe0, 0xe0, 0xe0, 0xe0, 0xe0,
                            0xe0, 0x9c, 0xe0, 0xe0, 0xe0, 0xe0, 0x8e, 0xe0, 0xe0, 0x70, 0xac, 0x59, 0xe0, 0xe0, 0xe0, 0xe0};
                            
    static final String USAGE = "Usage: java zalveTro -f <dsi config file>";
    static String SERVER_CONFIG_FILE = "";
    
    static boolean DEBUG = false;
    /**
     * Remote port of the most recently accepted socket; startServer passes it to the thread as the
     * connection id that the thread logs.
     */
    static int nextAcceptID = 0;
    
    static String SERVER_MSG_PATH;
    static int SERVER_PORT;
    /**
     * Passed to the ServerSocket as the requested backlog length for connections that are waiting
     * to be accepted.
     */
    static final int SERVER_MAX_CLIENTS = 1;
    static boolean SERVER_RUN_IN_BACKGROUND;
    static boolean FILTER_PURGE_SPOOLED_FILES;
    /**
     * BUFSIZE bounds every per-line buffer; a text line or command line that reaches it ends the
     * job with FAILURE.
     */
    static int BUFSIZE = 1024;
    /**
     * buf is shared scratch space: IsACommandFile, IsAResource and ProcessSocketHeader peek into
     * it, and ProcessCommandFile holds the current command line in it for ProcessCommandLine and
     * CommandFileDeleteDJDE.
     */
    int buf[] = new int[BUFSIZE];    /* general purpose buffer */
    /**
     * lpsName and lpsType are filled and blank-padded by CommandFileDeleteDJDE and then read by
     * CommandFileLPSLabel, which is why the label has to be built second.
     */
    int lpsName[] = new int[6];
    int lpsType[] = new int[3];
    
    static String FILTER_SPOOL_PATH;
    static String FILTER_TRANSFORM;
    static String FILTER_TRANSFORM_TYPE;
    static String FILTER_OUTPUT_QUEUE;
    static String FILTER_DESCRIPTION;
    
    /**
     * Reset by ProcessSocketHeader for each job; it ends up true only when the stream began with
     * the full PHDR prefix.
     */
    static boolean socketsHeaderRequested = false;
    /**
     * Set by ProcessSocketHeader to 6 plus the sender and job name lengths it used; for example,
     * names of 3 and 4 bytes give 13.
     */
    static int sHdrReqLgth;
    static boolean splitBuffer;
    static boolean suppressIntFF;
    static boolean optimizeCC;
    static int minRecLgth;
    static String additionalOptions;
    
    static boolean startOfJob = true;
    /**
     * When true, a second copy of every spooled input byte goes to debugTraceFile; it is set from
     * the configuration in startServer.
     */
    static boolean diagnosticMode = false;
    // Printer defaults
    static String PRINTER_QUERY_ARG;
    static String PRINTER_LPR_ARG;
    static String PRINTER_LPR_STR;
    static String PRINTER_QUERY_STR;
    static String debugTraceFile;
    static String dsiMsgfile = "dsiMessageFile.log";

    static String PATH_SEP = System.getProperty("file.separator");
    
    static ServerSocket listenZalveTro = null;
    static Socket nextSocket = null;
    static Console dsiConsole;
    
    static PrintWriter sendClient = null;
    static JFrame frame;

    /**
     * The value InputStream.read returns at end of stream. LineEndChar treats it as a line end, so
     * a final line without a terminator is still processed.
     */
    static int EOF = (-1);
    
    // Client fields
    private int acceptID;
    /**
     * The connection the job is read from; its bytes arrive through readClient.
     */
    private Socket acceptSocket;
    /**
     * bytesRead counts bytes taken from the client, and the mark/reset override in run rewinds it.
     * bytesSpooled only grows, so the gap between the two tells GetChar whether a byte was already
     * spooled.
     */
    private int bytesRead;
    private int bytesSpooled;
    /**
     * Counts the bytes PutChar has written to the send socket; the total is logged when the job
     * ends.
     */
    private int bytesSent;
    /**
     * chVal holds the most recent byte from GetChar, or EOF. LcdsParse and ProcessCommandFile only
     * start reading while it is not EOF, so the detection methods must leave it set to something
     * else before the data is parsed.
     */
    private int chVal = 0;
    /**
     * pcc is the carriage-control code that GetRecordDelimiter chooses and LcdsParse passes to
     * OutputBuffer.
     */
    private int pcc = 0;
    private int cmdLngth = 0;
    /**
     * Wrapped in run in a BufferedInputStream whose mark and reset also save and restore
     * bytesRead; every detection method exits the process if markSupported is false.
     */
    private InputStream readClient;
    private OutputStream spoolOut;
    private Socket sendSocket;
    
    /**
     * Receiving port on localhost; startServer replaces this starting value with the configured
     * port.
     */
    static int sendPortNo = 9401;
    
    private OutputStream socketOut;
    /**
     * spoolFile receives a raw copy of the input; socketFile buffers everything PutChar sends to
     * sendSocket.
     */
    private BufferedOutputStream spoolFile;
    private BufferedOutputStream socketFile;
    private BufferedOutputStream debugFile;
    
    /**
     * SUCCESS and FAILURE are the return codes of the parsing methods; ReblockRecord returns 8 for
     * a short record, and ReblockResource treats that as failure too.
     */
    private int SUCCESS = 0;
    private int FAILURE = 1;
    
    
    // Carriage control codes
    static final int WRITE_AND_SPACE_ONE = 0x09;
    static final int WRITE_SKIP_NEXT_PAGE = 0x89;
    static final int WRITE_WITHOUT_SPACE = 0x01;
    static final int WRITE_AND_SPACE_TWO = 0x11;
    static final int WRITE_AND_SPACE_THREE = 0x19;
    /**
     * OutputBuffer writes this as the control byte of the closing one-byte record when pcc is
     * WRITE_SKIP_NEXT_PAGE; the other pcc values get 0x0b there instead.
     */
    static final int SKIP_TO_CHANNEL_1_IMMED = 0x8B;
    
    
    static boolean charValLoaded = false;
      
    private boolean NotUpper(int SChar)     // Upper case character
    {
     if (SChar >= 65 && SChar <= 90)
       return(false);
     else
       return(true);
    
    }
    private boolean IsASCIIDigit(int SChar) // Numeric 0-9
    {
      if (SChar >= 48 && SChar <= 57)
         return(true);
      else
         return(false);
    }
    
    private int IntValue(int SChar) // Return 0 - 9 int value of ASCII digit
    {
      if (SChar >= 48 && SChar <= 57)
         return(SChar - 48);
      else
         return(0);
    
    }
    
  private char I2C(int SVal)             
   {
     return((char)SVal);
   }
   
   /**
    * Reads one byte from the client and returns it (0–255) or EOF. A byte goes to spoolFile, and
    * in diagnostic mode to debugFile, only when bytesRead has caught up with bytesSpooled.
    * Example: after a mark at bytesRead 0, four reads and a reset, bytesRead is back to 0 while
    * bytesSpooled is 4; the next four reads only advance bytesRead, and the fifth byte is spooled.
    * If the read itself throws, a dialog is shown, the error is logged and EOF is returned, which
    * ends the caller's loop.
    */
   private int GetChar()
   {
     int ReadChar = EOF;
        try
        {
         ReadChar = readClient.read();
         if (ReadChar != EOF) {
             if (bytesRead == bytesSpooled) {  // bytes read again after a reset are spooled once
               bytesSpooled++;
               spoolFile.write(ReadChar);
               if (diagnosticMode)
                   debugFile.write(ReadChar);
             }
                bytesRead++;
         }
        }
     catch(IOException ioe)
        {
          JOptionPane.showMessageDialog(frame, new StringBuffer().append("EPS LCDS Filters ").append(sendPortNo).append(" detected a read client error.").toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
                dsiConsole.PrintOut(ioe.toString());
        }
        return(ReadChar);
   } // End of GetChar
   
   /**
    * Writes the low eight bits of the value to socketFile, as BufferedOutputStream.write(int)
    * does, and counts it in bytesSent; a write error is only logged and the caller carries on.
    */
   private void PutChar(int PutChar_Int_Val){
     // just write value to the output socket
      try{
       socketFile.write(PutChar_Int_Val);
       bytesSent++;
      } catch(IOException ioe)
       {
       dsiConsole.PrintOut(ioe.toString());
       }
      return;
   } // End of PutChar
   
   private int GetPutChar()
   {
     int ReadChar = EOF;
        try
        {
         ReadChar = readClient.read();
         if (ReadChar == EOF)
                return(EOF);
         bytesRead++;
         socketFile.write(ReadChar); // Write to socket rather than file
        }  // End of try
        catch(IOException ioe)
        {
            dsiConsole.PrintOut(ioe.toString());
        } // End of catch
        return(ReadChar);
   } // End of GetPutChar
   
   private void  SendToHost(String SendMessageStr)
   {
    try {
            if (sendClient == null) {
                sendClient = new PrintWriter(new OutputStreamWriter(acceptSocket.getOutputStream()), true);
     }
     sendClient.println(SendMessageStr);
     sendClient.flush();
     socketFile.flush();
      } catch(Exception e) {
         dsiConsole.PrintOut(e.toString()); 
      return;
      }
      return;
   } // End of SendToHost
   
   /**
    * LcdsParse calls this with chVal holding a line-end byte; it sets pcc and consumes any further
    * bytes of the same line end. A run of CRs is skipped, with a mark before each read so one byte
    * can be given back. CR LF gives space-one, and CR FF gives skip-to-next-page. CR followed by
    * anything else rewinds the stream so that byte starts the next line, with pcc
    * WRITE_WITHOUT_SPACE so the two lines overprint. Example: A CR B reads B, rewinds, and outputs
    * A as an overprinted line. A lone FF or LF needs no lookahead.
    */
   private int GetRecordDelimiter()
  {
   
   if (chVal == 13)
   {
      if (readClient.markSupported()) 
      { 
      while (chVal == 13)
            { 
         readClient.mark(1);   
         chVal = GetChar();
        } 
          if (chVal == 10)
              { pcc = WRITE_AND_SPACE_ONE; return(SUCCESS); } 
           else
         if (chVal == 12)
              { pcc = WRITE_SKIP_NEXT_PAGE; return(SUCCESS); } 
            else  
             { 
               // Rewinding to the mark also rewinds bytesRead, so the byte is spooled only once.
               // If that byte was EOF, chVal stays EOF and LcdsParse stops after this line.
               try {
               readClient.reset();
               }
              catch (IOException ioe)
              { 
                JOptionPane.showMessageDialog(frame, "JAVA Read client reset failed - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
                System.exit(0); }
              pcc = WRITE_WITHOUT_SPACE; return(SUCCESS); 
             } 
      } else  
        JOptionPane.showMessageDialog(frame, "JAVA Read Client Mark not supported - Unable to restore 1 data byte", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
        // Reached only when mark is not supported, because every branch of the supported case
        // returns or exits; the process ends here.
        System.exit(0);
    }
   if (chVal == 12)
   { pcc = WRITE_SKIP_NEXT_PAGE; return(SUCCESS); } else
   if (chVal == 10 || chVal == EOF)   // a last line without a line end ends as with LF
   { pcc = WRITE_AND_SPACE_ONE; return(SUCCESS); } else
   return(FAILURE);
}
   // End Record Delimiter
   
   private int LineEndChar(int CharToTest){            // Does the character indicate the end of a LCDS line?
     if (CharToTest == 13           // cr
       || CharToTest == 12          // ff
        || CharToTest == 10         // lf
        || CharToTest == EOF      ) // EOF -1
      return(1); else return(0);

   }
   // Output a buffered LCDS line to event driver with the proper LCDS pcc and line termination characters
   private int OutputBuffer(int BufferLngth, int[] BufferToWrite, int ASAChar){
       // BufferToWrite holds data from index 3 up to BufferLngth, so RecordLngth is the data count
       // plus one control byte. A line is sent as a record made of a two-byte big-endian length,
       // WRITE_WITHOUT_SPACE and the translated data. Unless pcc is itself WRITE_WITHOUT_SPACE, a
       // one-byte record (0, 1, control) follows to do the spacing. Example: two data bytes with
       // space-one give RecordLngth 3 and the bytes 0, 3, 0x01, the two translated bytes, then 0,
       // 1, 0x0b. An empty line skips the data record and sends only the spacing record, or
       // nothing at all when overprinting.
       int i = 0; int h = 0;int l = 0;
   
         // Pushes the previous line's bytes out to the send socket before this line is built.
         try {
         socketFile.flush();
         } catch (Exception e) {
         dsiConsole.PrintOut(e.toString());
         }
          // Write the LCDS Text Record
          int RecordLngth = BufferLngth - 2;    // data bytes plus the carriage control byte
          if (RecordLngth < 1)
         {
             JOptionPane.showMessageDialog(frame, new StringBuffer().append("EPS LCDS Filters ").append(sendPortNo).append(" detected a detected and invalid buffer length of ").append(RecordLngth).append(" during output processing").toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
             return(FAILURE);
         }
         if (RecordLngth == 1 && ASAChar == WRITE_WITHOUT_SPACE) return(SUCCESS);
          // Splits the length into a low and a high byte; for example, 300 gives l = 44 and h = 1.
          l = RecordLngth % 256;
          h = (RecordLngth - l)/256;
          
         if (RecordLngth > 1)   // Output Line contents 
         {
          PutChar(h);
          PutChar(l);
             PutChar(WRITE_WITHOUT_SPACE);  // always write first part of overprint buffer
          // The index is masked to 0–255 so it stays inside the table.
          for( i = 3; i < BufferLngth; i++) PutChar(toEBCDIC[BufferToWrite[i] & 0x00FF]);
         }
         if (ASAChar == WRITE_WITHOUT_SPACE) return(SUCCESS);  // return if that's all we need to do
                          // otherwise write out a NUL record to complete the overprinted line
             PutChar(0);
             PutChar(1);
         // Any pcc other than skip-to-next-page, including space-one, ends with 0x0b.
         switch (ASAChar)
       {
           case WRITE_AND_SPACE_ONE :
             
               PutChar(0x0b);
             break;
             case WRITE_SKIP_NEXT_PAGE  :
              PutChar(SKIP_TO_CHANNEL_1_IMMED);
             break;
           default:
       PutChar(0x0b);
    }
    return(SUCCESS);
 }
// End Output to Spooler
   
   private int LcdsParse()
   {
      // Collects bytes into LCDSLineBuffer until a line-end byte arrives. It then lets
      // GetRecordDelimiter pick the carriage control and OutputBuffer send the line, and starts
      // the next line at index 3. Indexes 0–2 are never written, which matches OutputBuffer's
      // layout. The loop only starts if chVal is not EOF on entry; IsAResource ensures this by
      // leaving chVal at the last byte it peeked or at 0.
      int LCDSLineBuffer[] = new int[BUFSIZE];
      int BufferPtr = 3;
   
   // EBCDIC character value for the up arrow differs in each code page
   
       toEBCDIC[0x5e] = 0x6a;

     // The table change above writes to the static toEBCDIC, so it also applies to ProcessResource
     // and CommandFileDeleteDJDE in every later job.
     while (chVal != EOF)
        {
            chVal = GetChar();  // Get a Byte
   
            if (LineEndChar(chVal) == 1)
            {
               if (chVal != EOF || BufferPtr > 3)   // a last line without a line end is output too
               {
                if (GetRecordDelimiter() != SUCCESS) continue;
            
               if (OutputBuffer(BufferPtr,LCDSLineBuffer,pcc) == FAILURE)          // Pcc character is first position in LCDS Line
               {
                   JOptionPane.showMessageDialog(frame, new StringBuffer().append("EPS LCDS Filters ").append(sendPortNo).append(" detected a non-zero return code from OutputBuffer during Line End Process.").toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
                   return(FAILURE); 
               }
               BufferPtr = 3;
               }  
            } // line end char
            else 
            {
               LCDSLineBuffer[BufferPtr++] = chVal;
               // The check runs after the byte is stored, so a line of 1020 data bytes is accepted
               // and the 1021st byte ends the job with FAILURE.
               if (BufferPtr >= BUFSIZE)   // never let buffer overrun since job might produce errors 
                { 
                    JOptionPane.showMessageDialog(frame, new StringBuffer().append("EPS LCDS Filters ").append(sendPortNo).append(" detected that buffer size has exceeded the allocated size.").toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
                    return(FAILURE); 
                }
            } // Not Line End Char
      } // End while chVal
          return(SUCCESS);
   } // End LcdsParse
   
   
   
   /**
    * Writes the 16-bit value high byte first. ConvertToR50 has already swapped its bytes, so the
    * stream receives the base-40 value low byte first.
    */
   private void CommandFilePutR50(int R50Value) 
   {
   
      int h,l;
   
   // Output the RAD50 value, high byte first
   
          l = R50Value % 256;
          h = (R50Value - l)/256;
        
       PutChar(h);
       PutChar(l);
   } //End of CommandFilePutR50
   
   /**
    * Packs three digits from 0 to 39 as c1*1600 + c2*40 + c3, which is at most 63999 and so fits
    * in 16 bits, and returns it with its two bytes swapped. Example: 1, 2, 3 give 1683 = 6*256 +
    * 147, which is returned as 147*256 + 6.
    */
   private int ConvertToR50(int c1,int c2,int c3) 
   {
      int Accumulator, High,Low;
      Accumulator = (c1 * 40 * 40) + (c2 * 40) + c3; 
      Low = Accumulator % 256;
      High = (Accumulator - Low)/256;
      return((Low * 256) + High);
   
   }
   
   /**
    * Linear search of the table; the position found is the digit passed to ConvertToR50. A
    * character that is not in the table yields 8, the same digit as the table's entry at position
    * 8.
    */
   private int RAD50Index(int RAD50Char) 
   {
   
   // Returns the index of an R50 char, error = 8
   
   int RAD50values[] = {0x20,0x41,0x42,0x43,0x44,0x45,0x46,0x47,0x48,0x49,0x4A,
                        0x4b,0x4c,0x4d,0x4e,0x4f,0x50,0x51,0x52,0x53,0x54,0x55,
                        0x56,0x57,0x58,0x59,0x5A,0x24,0x2e,0x23,0x30,0x31,0x32,
                        0x33,0x34,0x35,0x36,0x37,0x38,0x39 };
     int i;
   
     for (i =0; i < RAD50values.length; i++)
      if (RAD50Char == RAD50values[i]) return(i);
     return(8);
   
   }
   
   /**
    * Emits one label record whose length, 0x0082 = 130, counts the control byte, three 2-byte
    * packed values, the 121 zero bytes from the loop and the two closing bytes: 1 + 6 + 121 + 2 =
    * 130. It reads lpsName and lpsType as CommandFileDeleteDJDE left them, so that method must run
    * first.
    */
   private void CommandFileLPSLabel() {
   
   // Builds a LPS Minimum volume Label
    
     PutChar(0x00);
     PutChar(0x82);
     PutChar(WRITE_WITHOUT_SPACE);
     
     // chars 1-3 rad50 value
     CommandFilePutR50(ConvertToR50(RAD50Index(lpsName[0]),
                          RAD50Index(lpsName[1]),
                          RAD50Index(lpsName[2]) ));
     // chars 4-6 rad50 value
     CommandFilePutR50(ConvertToR50(RAD50Index(lpsName[3]),
                         RAD50Index(lpsName[4]),
                         RAD50Index(lpsName[5]) ));
     
     // chars 1-3 rad50 exttype
     CommandFilePutR50(ConvertToR50(RAD50Index(lpsType[0]),
                         RAD50Index(lpsType[1]),
                         RAD50Index(lpsType[2]) ));
     
     for (int i = 1; i < 122; i++) {
         PutChar(0x00);
     } // end for
   
   
    PutChar(0x2A);
    PutChar(0xE5);
   
   } // End CommandFileLPSLabel
   
   /**
    * Parses the upper-cased command line in buf into lpsName and lpsType. It then emits one record
    * built from DjdeString, the name, a separator byte, the type and DjdeString_end. The length
    * byte i is 23 plus the 6 name bytes and 3 type bytes, which is 32: the control byte plus 11 +
    * 6 + 1 + 3 + 10 written bytes.
    */
   private int CommandFileDeleteDJDE()
   {
   
   int bufIndex = 0;
   int i;
   // "DJDE FILE=("
   int DjdeString[] = {0x44,0x4A,0x44,0x45,0x20,0x46,0x49,0x4C,0x45,0x3d,0x28};
   // ",L,D),END;"
   int DjdeString_end[] = {0x2C,0x4C,0x2C,0x44,0x29,
                               0x2C,0x45,0x4E,0x44,0x3B};
   
   //  Skip the command word and copy the 6 char lps filename to local buffer
   while (bufIndex < BUFSIZE && buf[bufIndex] != 0x20)
         bufIndex++;
   // need to consume white space
   // LPS file name starts with first non blank char
   while (bufIndex < BUFSIZE && buf[bufIndex] == 0x20)
         bufIndex++;
   // Copying the name stops at a '.' or after six bytes, and shorter names are padded with blanks
   // below; for example, a five-byte name gives those five bytes plus one blank.
   i = 0;
   while(i < 6 && buf[bufIndex] != '.') 
         lpsName[i++] = buf[bufIndex++];
   while (i < 6) lpsName[i++] = 0x20;
       
   // Steps over exactly one byte, which is the '.' that ended a name of at most six bytes.
   bufIndex++;         
       
   // Copy 3 char lps extension to local buffer, may end at the line end or be 3 char; blank padded
   i=0;
    // Copying the type also stops at the NUL that ProcessCommandFile put in place of the line
    // terminator.
    while (i < 3 && LineEndChar(buf[bufIndex]) == 0 && buf[bufIndex] != 0) {
      lpsType[i++] = buf[bufIndex]; 
      bufIndex = bufIndex + 1;
   } // end while
   while (i < 3) lpsType[i++] = 0x20;
   
   
   i = 23 + lpsName.length + lpsType.length;
    
   PutChar(0x00);
   PutChar(i);
   PutChar(WRITE_AND_SPACE_ONE);
   
   for (int x = 0; x < DjdeString.length; x++) {
           // Each byte here passes through toEBCDIC like text data, while the 0x6b separator below
           // is written as it is, without the table.
           PutChar(toEBCDIC[DjdeString[x]]);
   } // end for DjdeString
   
   for (int x = 0; x < lpsName.length; x++) {
           PutChar(toEBCDIC[lpsName[x]]);
   } // end for lpsName
   
   PutChar(0x6b);
   
   for (int x = 0; x < lpsType.length; x++) {
           PutChar(toEBCDIC[lpsType[x]]);
   } // end for lpsType
   
    for (int x = 0; x < DjdeString_end.length; x++) {
           PutChar(toEBCDIC[DjdeString_end[x]]);
   } // end for DjdeString_end
   
   return (SUCCESS);
   
   } // End Delete File Command File function
   
   private void ProcessCommandLine() {
       if  (buf[0] == 0x2A) return; // Return if the first byte is a drop comment
       
       for (int m =0; m < BUFSIZE; m++){
           dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" ** process command line entry buffer[").append(m).append("] = ").append(buf[m]).append(" \n").toString());
       }
       
       // lower case convert to upper case
       for (int m =0; m < BUFSIZE; m++){
        if (buf[m] >= 0x61 && buf[m] <= 0x7A)   //  lower ascii to uppercase shift
                buf[m] = buf[m] - 0x20;
       }
       if (buf[0] == 0x44 && buf[1] == 0x45 && buf[2] == 0x4C) {
           
           // Build the DJDE record that deletes the named file
           CommandFileDeleteDJDE();
           // Build LPS label, do after CommandFileDeleteDJDE
           CommandFileLPSLabel();
           
           
           } else
        if (buf[0] == 0x40 && buf[1] == 0x43 && buf[2] == 0x4D && buf[3] == 0x44) return;
       
       
   
   } // End of ProcessCommandLine 
   
   /**
    * Reads the stream line by line into buf, each line ending at CR, LF, FF or EOF, and passes
    * lines with at least one byte before the terminator to ProcessCommandLine. With CR LF endings,
    * the LF is read as a one-byte line and skipped by the bufIndex > 1 test. A line that reaches
    * BUFSIZE bytes ends the job with FAILURE.
    */
   private int ProcessCommandFile() 
   {
     int bufIndex = 0;
     int LineCount = 0;
    
     while (chVal != EOF) {   
       
      bufIndex = 0;
      chVal = GetChar();
        buf[bufIndex] = chVal;
        bufIndex++;
        
      while(LineEndChar(chVal) == 0) {
         chVal = GetChar();
         buf[bufIndex++] =chVal;
         if (bufIndex >= BUFSIZE) {
                JOptionPane.showMessageDialog(frame, "EPS LCDS Filters detected a buffer overrun during command file processing",
    "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
                return(FAILURE); 
         } // End PU Buffer check
      } // Line Scan
      
      buf[bufIndex] = 0;   // replace cr or eof with a NUL
      
      LineCount++;
   
      if (bufIndex > 1) ProcessCommandLine();    // Only handles ASCII data
      if (chVal == EOF) { break; }
    }   // End File read
   return(SUCCESS);
   } // End of CommandFileProcess
   
   // Reformat a single fixed length 128 byte record
   int ReblockRecord() {
      // Expects chVal to hold the record's first byte, and leaves it holding the next record's
      // first byte or EOF, because each pass writes chVal before reading. The record is 0x0082 =
      // 130 long: the control byte, 128 untranslated data bytes and a closing 0x5C. EOF is an
      // error only before the 128th byte has been written. Example: a 200-byte resource sends a
      // full first record, then the header and 72 bytes of the second, and returns 8.
      int bufIndex = 0;
      int recLgth = 128; // Default DSI Record LEN
    
      PutChar(0);
      PutChar(0x82);
      PutChar(WRITE_AND_SPACE_ONE);
    
      while (bufIndex < recLgth) {
          PutChar(chVal);
          chVal = GetChar();
          if (chVal == EOF && bufIndex < recLgth - 1) {
             JOptionPane.showMessageDialog(frame, new StringBuffer().append("Premature End of File detected, processing a resource. Bytes read =").append(bytesRead).append("\n").toString(),
            "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
              return(8);
          } // End of EOF Check
          bufIndex++;
      }
  
       PutChar(0x5C);
      return(SUCCESS);
   
   }
   
   // Reformat the entire resource into fixed length records up to EOF
   int ReblockResource() {
      // Primes chVal with the first byte, then emits 128-byte records until a record ends exactly
      // at EOF; a resource whose length is not a multiple of 128 ends with FAILURE.
      int bufIndex = 0;
      chVal = GetChar();  // Get first Byte from DSI
   
      while (chVal != EOF) {
    
         // EOF check is done at end of a record write
         if (ReblockRecord() != SUCCESS) return(FAILURE);
      }
    
      return(SUCCESS);
   
   }
   
   /**
    * Sends a record of length 18 (the control byte plus the 17 characters of LpsDjdeString,
    * translated through toEBCDIC) ahead of the reblocked resource data.
    */
   int ProcessResource() {  
      String LpsDjdeString = "DJDE FILE=(),END;";
      PutChar(0);  // Build a minimal LCDS record length including length of LPS resource record to output
      PutChar(18);
      PutChar(WRITE_AND_SPACE_ONE);
      for (int g = 0; g < LpsDjdeString.length(); g++) PutChar(toEBCDIC[LpsDjdeString.charAt(g) & 0x00FF]);
      
    
      return(ReblockResource());
   } // end resource processing
   
   /**
    * Peeks at the first 128 bytes under a mark of 129. It reports a resource when byte 127 is 0x2A
    * and bytes 4 and 5 form one of the listed pairs. On every path that does not exit, the stream
    * is reset, and the bytesRead rewind keeps these bytes from being spooled twice.
    */
   private boolean IsAResource()  // use markSupported() on the reader to set & reset the read pointer
   {
      boolean resourceFile = false;
     
      int bufIndex = 0;
   
   
   // Test so see if this is a fixed format file to reformat
       if (readClient.markSupported()) {
          readClient.mark(129);
   
          while(bufIndex < 128)
            { 
       chVal = GetChar();
       if (chVal == EOF)
           {  
                  try 
                  { 
              JOptionPane.showMessageDialog(frame, "EOF CONDITION ATTEMPTING TO RESET resource file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
              readClient.reset();
              } catch (IOException ioe) 
            { 
              JOptionPane.showMessageDialog(frame, "JAVA Read client reset failed - Unable to verify if this is a resource file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
              System.exit(0); }
           chVal = 0;  // the stream is back at the start: let LcdsParse read it again
        return(false);
      }
       buf[bufIndex] = chVal & 0xff;      // mask to a byte value
     dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" **is a resource read loop bufferIndex =  ").append(bufIndex).append(" \n").toString());   
       bufIndex++;
     
   }
   dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" **is a resource read loop COMPLETED=  ").append(bufIndex).append(" \n").toString());   
  
    // Bytes were masked to 0–255 when stored, so the comparisons with values above 0x7F can match.
    if (buf[127] == 0x2A)
     {
     if ((buf[4] & 0x000000FF ) == 0x00C4 && buf[5] == 0x27)
        resourceFile = true;
       if (buf[4] == 0x5D && buf[5] == 0x28 )
            resourceFile = true;
       if (buf[4] == 0x2C && buf[5] == 0x3F)
          resourceFile = true;
       if (buf[4] == 0x27 && buf[5] == 0x4C)
           resourceFile = true;
       if (buf[4] == 0x4F && buf[5] == 0x3A)
          resourceFile = true;
       if ((buf[4] & 0x000000FF ) == 0x00A5 && buf[5] == 0x64) 
              resourceFile = true;
       if ((buf[4] & 0x000000FF ) == 0x00EB && buf[5] == 0x79)
              resourceFile = true;
       if (buf[4] == 0xCD && buf[5] == 0x14)
          resourceFile = true;
      }
      
         try  
         {
         readClient.reset();
         } 
       catch (IOException ioe)
              { 
                JOptionPane.showMessageDialog(frame, "JAVA Read client reset failed - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
                System.exit(0); }
    }  
        else {
          JOptionPane.showMessageDialog(frame, "JAVA Read Client Mark not supported - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
       System.exit(0);
        }
      return(resourceFile); 
   } // end IsA Resource 
   
   /**
    * Peeks at the first four bytes under a mark of 5, stores them in buf with a NUL at buf[4], and
    * resets in both outcomes so the stream is unchanged for the next test. With fewer than four
    * bytes it is not a command file; chVal is then left as EOF, which IsAResource overwrites when
    * it runs next.
    */
   private boolean IsACommandFile()

   {
     boolean commandFile = false;
      
     if (readClient.markSupported()) {
         int bufIndex = 0;
         readClient.mark(5);
         while(bufIndex < 4) 
       {
         chVal = GetChar();
         if (chVal == EOF){
          try {
                    readClient.reset();
               }  catch (IOException ioe) 
               {  JOptionPane.showMessageDialog(frame, "JAVA Read client reset failed - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
          }
          return(false);
       }
          buf[bufIndex] = chVal;
          bufIndex++;
      } // End while loop
        
         buf[4] = 0;
       if (buf[0] == 0x40 && buf[1] == 0x43 && buf[2] == 0x4D && buf[3] == 0x44)   // Look for '@CMD'
         commandFile = true; else {
           commandFile = false;
        }
       try {
         readClient.reset();
         } catch (IOException ioe) { JOptionPane.showMessageDialog(frame, "JAVA Read client reset failed - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
         }
        
    } else {
           JOptionPane.showMessageDialog(frame, "JAVA Read Client Mark not supported - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
          System.exit(0);
    }
       return(commandFile);
   } // end Is A Command 

   /**
    * Checks for the PHDR prefix under a mark of 6, and on the first mismatching byte rewinds so
    * the data is parsed from its start. With the prefix, the stream must continue as ':' sender
    * ':' job LF. The sender name ends at the second ':' or at LF, and an LF there leaves the job
    * name empty. Either way one header record is sent: a two-byte length, LcdSockHdr,
    * FilterNameStr, the job name, the sender name, LcdsStr and six 0xFF bytes, separated by NULs.
    * UNKNOWN (7 bytes) stands in for an absent name.
    */
   private int  ProcessSocketHeader() {
   
    // DSI Socket Header Values
      int LcdSockHdr[] = {0x00,0x08,0x31,0x00,0x01,0x00};
      String PortHdrStr = "PHDR";
      String LcdsStr = "lcds";
      String FilterNameStr="EPS LCDS Filters";
      String UnknownStr="UNKNOWN";
   
      int FromBuf[] = new int[BUFSIZE];    /* sender name buffer */
      int JobBuf[] = new int[BUFSIZE];    /* job name buffer */
    
      int UserNameLgth = 0;
      int PortNameLgth = 0;
      int i,FromIdx,JobIdx = 0;
      int MsgBodyLength = 0;
      boolean inputCharIsEOL = false;
      boolean UserNameNotAvailable = false,JobNameNotAvailable = false;
    
    
      if (readClient.markSupported()) {
         readClient.mark(6);
     socketsHeaderRequested = true;  // until the "PHDR" prefix fails to match
     FromIdx = 0;
     i = 0;
     // Match the "PHDR" prefix
     while (i < 4) {
          buf[i++] = GetChar();
          if (buf[i - 1] == PortHdrStr.charAt(FromIdx))
        FromIdx++;
           else {
         try {
           readClient.reset();
            } catch (IOException ioe) { JOptionPane.showMessageDialog(frame, "JAVA Read client reset failed - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
      }
        socketsHeaderRequested = false;
          break;
      }
     }
      if (!socketsHeaderRequested) {
          UserNameLgth = 7;PortNameLgth = 7;
          UserNameNotAvailable = true; JobNameNotAvailable = true;
          JobIdx = 7;  // no header: the data starts here, send UNKNOWN names
        } else {
    
      JobIdx = 0;
      buf[0] = GetChar();  // :
        if (buf[0] != 0x3A) {
            JOptionPane.showMessageDialog(frame, new StringBuffer().append("Error reading the sockets header specification ").append(sendPortNo).toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
      FromIdx = 0;
      while (FromIdx < BUFSIZE && inputCharIsEOL == false && (FromBuf[FromIdx] = GetChar()) != 0x3A) {
            if (FromBuf[FromIdx] == 0x0A)
                 inputCharIsEOL = true;
            else
                FromIdx++;
        }
      // A name over 128 bytes ends the process; the sender loop itself stops at BUFSIZE bytes.
      if (FromIdx > 128) {
            JOptionPane.showMessageDialog(frame, new StringBuffer().append("Detected an invalid sender name length in the sockets header specification ").append(sendPortNo).toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
      if (FromIdx == 0)  // no sender name given
           { UserNameLgth = 7; UserNameNotAvailable = true; }
         else
           { UserNameLgth = FromIdx; UserNameNotAvailable = false; }
      
      // Skipped when the sender loop already hit LF; otherwise the bytes up to LF form the job
      // name.
      while (!inputCharIsEOL && (JobBuf[JobIdx] = GetChar()) != 0x0A)
        {
            JobIdx++;
            if (JobIdx >= BUFSIZE) {
                JOptionPane.showMessageDialog(frame, new StringBuffer().append("Detected an invalid sockets header specification ").append(sendPortNo).toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }
    
      if (JobIdx > 128) {
            JOptionPane.showMessageDialog(frame, new StringBuffer().append("Detected an invalid job name length in the sockets header specification ").append(sendPortNo).toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
      
      if (JobIdx == 0) {  // Job name may be blank or last char being EOL 
          JobIdx = 7;
          JobNameNotAvailable = true;
        } else
          JobNameNotAvailable = false;
        }
      
      //  Set the header length to write out;
    
    i = 0;
        // Example: with no header this gives 7 + 7 + 35 = 49, written as 0 and 49; a sender of 3
        // bytes and a job of 4 bytes give 42.
        MsgBodyLength = UserNameLgth + JobIdx +35;
      PutChar(MsgBodyLength / 256);
      PutChar(MsgBodyLength % 256);
      
      // Header text is written as raw character codes, not through toEBCDIC; FilterNameStr is
      // exactly 16 characters, and all of them are sent.
      for(i=0;i < LcdSockHdr.length; i++) PutChar(LcdSockHdr[i]);
      i = 0;
      while (i < 16) PutChar(FilterNameStr.charAt(i++));
      PutChar(0x00);
      i = 0;
      if (JobNameNotAvailable)
           { while (i < JobIdx) PutChar(UnknownStr.charAt(i++)); } else
           { while (i < JobIdx) PutChar(JobBuf[i++]); }
      PutChar(0x00);
      i = 0;
      if (UserNameNotAvailable)
          { while (i < UserNameLgth) PutChar(UnknownStr.charAt(i++)); }
         else
          { while (i < UserNameLgth) PutChar(FromBuf[i++]); }
    
      PutChar(0x00);
      i = 0;
      while (i < 4) PutChar(LcdsStr.charAt(i++));  // lcds
      PutChar(0x00);
      i = 0;
      while (i++ < 6) PutChar(0xFF);
    
      PutChar(0x00);
      buf[0] = 0;
    
      sHdrReqLgth = 6 + UserNameLgth + JobIdx;
    
         
         }  
      else {
        JOptionPane.showMessageDialog(frame, "JAVA Read Client Mark not supported - Unable to verify if this is a command file", "EPS LCDS Filters Server", JOptionPane.ERROR_MESSAGE);
           System.exit(0);
      }
    
    
   
    return(SUCCESS);
 }
 
    /**
     * The header is consumed first so that the detection peeks start at the job data.
     * IsACommandFile is tried before IsAResource, and anything else is parsed as text lines. A
     * result other than SUCCESS only shows a dialog; run goes on to close the files either way.
     */
    private int LcdsMain()
    {
     int RetCode = SUCCESS;
    
     ProcessSocketHeader();
    
   
   if (IsACommandFile()) {
    RetCode = ProcessCommandFile();  
      } else
     if (IsAResource()) {
        RetCode = ProcessResource();
      } else
           RetCode = LcdsParse();
   
      if (RetCode != SUCCESS) {
         JOptionPane.showMessageDialog(frame, new StringBuffer().append("EPS LCDS Filters ").append(sendPortNo).append(" detected an error parsing the data stream.").toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
      }
   return(RetCode);
    } 
   
    /**
     * The thread is a daemon, so a job that is still running does not keep the JVM alive.
     */
    public zalveTro(Socket socket, int acceptID) {
    this.acceptSocket = socket;
    this.acceptID = acceptID; 
    setDaemon(true);
    }
    
 /**
  * For each job: opens the spool file and, in diagnostic mode, the trace file; connects to
  * sendPortNo on localhost, retrying as the user chooses; runs LcdsMain; then flushes and closes
  * everything and logs the byte counts. Threads waiting on the lock do not read their connections
  * until the earlier jobs finish.
  */
 public void run() 
 {
  synchronized (zalveTro.class) {  // one job at a time: the spool and trace files are shared

    String name = getName();
   
    // The file name is fixed, so each job overwrites the previous job's spool file.
    String spoolFilePath = new StringBuffer().append(FILTER_SPOOL_PATH).append(PATH_SEP).append("dsiSCS.in").toString();   
   
   // Make first pass connection test
   
      try{
     dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" ** CUST1XFRM zalvetro ").append(SERVER_PORT).append("->").append(sendPortNo).append(" spawned ").append(name).append(" to handle connection id( ").append(acceptID).append(" )").append(" \n").toString());
     // mark and reset are overridden to save and restore bytesRead together with the stream
     // position; this lets GetChar recognise bytes that are read again and spool each input byte
     // once.
     readClient = new BufferedInputStream(acceptSocket.getInputStream()) {
         int markedAt;  // bytesRead at the mark, so that a reset reads those bytes again
         public synchronized void mark(int readlimit) { super.mark(readlimit); markedAt = bytesRead; }
         public synchronized void reset() throws IOException { super.reset(); bytesRead = markedAt; }
     };
     spoolFile = new BufferedOutputStream(new FileOutputStream(spoolFilePath));
       if (diagnosticMode) debugFile = new BufferedOutputStream(new FileOutputStream(debugTraceFile));
    
    int dialogButton = 0;

     // Retry until connected or the user answers "No"
     while (dialogButton != JOptionPane.NO_OPTION)  
     {
         try
     {
     // Preset to NO so that a successful connect leaves the loop; after a failure, the user's
     // answer in the confirm dialog decides whether to try again.
     dialogButton = JOptionPane.NO_OPTION;

     sendSocket =  new Socket("localhost", sendPortNo);
     } catch(UnknownHostException uhe) {
    dsiConsole.PrintOut(new StringBuffer().append(new Date()).append("EPS LCDS Filters zalvetro nable to connect to port ").append(sendPortNo).append(".  Unknown Host (localhost) Exception.").toString());
    JOptionPane.showMessageDialog(frame, new StringBuffer().append("Unable to connect to the DocSP Port ").append(sendPortNo).append(" Unknown Host (localhost) Exception.").toString(),
   new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
    dialogButton = JOptionPane.showConfirmDialog (frame, "Retry connection?                    ", new StringBuffer().append("CUST1XFRM zalvetro ").append(SERVER_PORT).toString(), JOptionPane.YES_NO_OPTION);

    if (dialogButton == JOptionPane.NO_OPTION) 
    JOptionPane.showMessageDialog(frame, "Please delete and recreate the filters queue ",
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
     } catch(IOException IO_ex) {
    dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" ** EPS LCDS Filters Server was unable to connect to port ").append(sendPortNo).append(".  IO Exception.").toString());
    JOptionPane.showMessageDialog(frame, new StringBuffer().append("Unable to connect to the DocSP Port ").append(sendPortNo).toString(),
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
    dialogButton = JOptionPane.showConfirmDialog (frame, "Retry connection?                    ", new StringBuffer().append("CUST1XFRM zalvetro ").append(SERVER_PORT).toString(), JOptionPane.YES_NO_OPTION);
    if (dialogButton == JOptionPane.NO_OPTION) 
    JOptionPane.showMessageDialog(frame, "Please delete and recreate the filters queue with the correct DocuSP Port number ",
    new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);

    }
     } // end while
       // Returning here still runs the finally block, which closes the client socket and the spool
       // and trace files.
       if (sendSocket == null) return;  // the user answered "No": give up the job
      
       socketFile = new BufferedOutputStream(sendSocket.getOutputStream());
   
  try {
  // bytesSpooled needs no reset, because each job runs on a new instance.
  bytesRead = 0;bytesSent = 0;
  
      LcdsMain();
   
       if (diagnosticMode)
        dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" ** CUST1XFRM flushing buffers and closing files").toString());
       if (diagnosticMode) {
         debugFile.flush();
            debugFile.close();      
         }   
            // The spool file is closed before the purge, so the delete acts on a closed file.
            spoolFile.flush();
         spoolFile.close();  
         if (FILTER_PURGE_SPOOLED_FILES) new File(spoolFilePath).delete();
           // socketFile is flushed before sendSocket closes, so buffered record bytes reach the
           // receiving port.
           socketFile.flush();
            socketFile.close();
            sendSocket.close();
            if (diagnosticMode)
              dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" ** CUST1XFRM files closed").toString());
   }
   catch (IOException ioe) {
      dsiConsole.PrintOut(ioe.toString());
   }
        dsiConsole.PrintOut(new StringBuffer().append(new Date())
                        .append(" **  CUST1XFRM zalvetro received ").append(bytesRead).append(" bytes from ")
                        .append(acceptSocket.getInetAddress()).append(" ( ")
                        .append(acceptID).append(" \n ")
               .append("    bytesSent: ").append(bytesSent).append(" \n").toString());
   acceptSocket.close();
    sendClient = null;
   } catch (IOException ioException)
   {
      dsiConsole.PrintOut(ioException.toString());
   } finally {
      // The closes are repeated here for the error and early-return paths; exceptions from
      // resources that are already closed are ignored.
      if (acceptSocket != null) {
         try { acceptSocket.close(); 
            } catch (Exception ignore) {
        }
      }
      try { if (spoolFile != null) spoolFile.close(); } catch (Exception ignore) { }
      try { if (debugFile != null) debugFile.close(); } catch (Exception ignore) { }
      try { if (sendSocket != null) sendSocket.close(); } catch (Exception ignore) { }
   }
  }
    } // end Run Method
    /**
     * The first argument must be -f and the second names the configuration file; arguments after
     * those are ignored, and an empty second argument leaves SERVER_CONFIG_FILE empty. The server
     * starts only if FilterLicense.isValid() reports true after checkLicenseStatus.
     */
    public static void main(String args[]) 
   {
      if(args.length <= 1)   
      { 
         System.err.println(USAGE); 
         return; 
      }
   
      for(int i=0; i<args.length; i++)  
      { //Decode arguements
         if(i==0 && !args[i].equals("-f")) 
         { 
            System.err.println(USAGE); 
             return; 
         } // end if not -f
         if(i==1 && !args[i].equals("")) 
         {  // then 
            SERVER_CONFIG_FILE = args[i]; 
            System.err.println(new StringBuffer().append("Server config file = ").append(SERVER_CONFIG_FILE).toString());
            break; 
         }
      } // end for
        
       FilterLicense.checkLicenseStatus();
   if (FilterLicense.isValid() )  {
          // read config info
      System.err.println("**** Valid License found");
            startServer();

        } else 
        {
           System.err.println("**** ERROR No valid license");
           JOptionPane.showMessageDialog(frame, "No valid license could be found.  Socket is disabled", "XELF Fatal Error - No Valid License", JOptionPane.ERROR_MESSAGE);
    } // License
       return;
   } // end main method 

   /**
    * Loads the settings through filterConfigInfo and derives the message log and input trace file
    * names. It then opens the Console, logs the settings, and accepts connections forever,
    * starting one zalveTro thread per socket. The boolean options are only ever set to true here,
    * so any option that is not enabled keeps its false default.
    */
   static void startServer()
   {
            filterConfigInfo.readConfigFile(SERVER_CONFIG_FILE);
      
            SERVER_PORT = filterConfigInfo.getServerRecivePort();
            SERVER_MSG_PATH = filterConfigInfo.getserverMsgPath();
            sendPortNo = filterConfigInfo.getsendPort();
            FILTER_SPOOL_PATH = filterConfigInfo.getspoolPath();
            additionalOptions = filterConfigInfo.getadditionalOpt();
            minRecLgth = filterConfigInfo.getminRecLgth();
        
            if (filterConfigInfo.diagnosticsEnabled())
                diagnosticMode = true;
        
            if (filterConfigInfo.ServerRunInBackground())
        SERVER_RUN_IN_BACKGROUND = true;
      
            if (filterConfigInfo.purgeSpoolFiles())
                FILTER_PURGE_SPOOLED_FILES = true;
        
            if ( filterConfigInfo.optimizeCCEnabled())
                optimizeCC = true;
            
            if (filterConfigInfo.splitBufferEnabled())
                splitBuffer = true;
        
            if (filterConfigInfo.suppressIntFFEnabled())
                suppressIntFF = true;
        
        
            
        // Example: port 5001 gives dsi5001Message.log and dsi5001filters.input.log under
        // SERVER_MSG_PATH.
        dsiMsgfile = new StringBuffer().append(SERVER_MSG_PATH).append(PATH_SEP).append("dsi").append(SERVER_PORT).append("Message.log").toString();
        debugTraceFile = new StringBuffer().append(SERVER_MSG_PATH).append(PATH_SEP).append("dsi").append(SERVER_PORT).append("filters.input.log").toString();
   
        // dsiConsole exists only from this point on; the worker threads and printProperties log
        // through it.
        dsiConsole = new Console(new StringBuffer().append("Xerox CUST1XFRM Direct Socket Interface Server for Port: ").append(SERVER_PORT).toString(),  SERVER_RUN_IN_BACKGROUND, dsiMsgfile);
            if (filterConfigInfo.serverIconifiedConsoleEnabled())
                dsiConsole.frame.setState(JFrame.ICONIFIED);
    
            printProperties();
   
      
            try {
                listenZalveTro =  new ServerSocket(SERVER_PORT, SERVER_MAX_CLIENTS); // listen for a server connection
                dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" ** CUST1XFRM zalvetro started successfully,").append(" listening on port: ").append(listenZalveTro.getLocalPort()).append("\n").toString());         
           // client server loop

            
                while  (true)
                {
                    // accept blocks until a client connects; the job thread is started without
                    // waiting, and the class lock in run puts the jobs in order.
                    nextSocket = listenZalveTro.accept();
                    nextAcceptID = nextSocket.getPort();
                    dsiConsole.PrintOut(new StringBuffer().append(new Date()).append(" ** CUST1XFRM zalvetro accepted connection id( ").append(nextAcceptID).append(" ) from ").append(nextSocket.getInetAddress()).append(" \n").toString());
	            new zalveTro(nextSocket, nextAcceptID).start();
                } // end of loop
            } catch (IOException ioException)
            {
                JOptionPane.showMessageDialog(frame, "Failed to create server socket or is not accepting client requests", new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
                JOptionPane.showMessageDialog(frame, new StringBuffer().append("Refer to ").append(dsiMsgfile).append(" for additional information").toString(), new StringBuffer().append("EPS LCDS Filters Server ").append(SERVER_PORT).toString(), JOptionPane.ERROR_MESSAGE);
                
                if (dsiConsole != null)
                    dsiConsole.PrintOut(ioException.toString());
                else System.err.println(ioException);

            } finally {
   
       // create a finally block to always close the socket 

            if (nextSocket != null) {
                // The finally block runs only when the accept loop is left through an exception,
                // because the loop has no other exit.
                try { nextSocket.close(); } 
                catch (Exception ignore) { }
            }

            }
   } // end startServer

   /**
    * Writes the effective settings to dsiConsole, so it must run after startServer has created the
    * Console.
    */
   static void printProperties()
    {            
   
   dsiConsole.PrintOut(new StringBuffer().append(new Date()).append("\n ** CUST1XFRM zalvetro EPS LCDS filter ").append("\n").toString());
   dsiConsole.PrintOut(new StringBuffer().append(" ** Dignostic Mode = ").append(diagnosticMode).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** Daemon run = ").append(SERVER_RUN_IN_BACKGROUND).append("\n").toString());
        dsiConsole.PrintOut(new StringBuffer().append(" ** Server port  = ").append(SERVER_PORT).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** DocuSP Port = ").append(sendPortNo).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** Spool path = ").append(FILTER_SPOOL_PATH).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** Purge spool files = ").append(FILTER_PURGE_SPOOLED_FILES).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** Server msg path = ").append(SERVER_MSG_PATH).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** Max Clients = ").append(SERVER_MAX_CLIENTS).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** optimizeCC = ").append(optimizeCC).append("\n").toString());   
      dsiConsole.PrintOut(new StringBuffer().append(" ** suppressIntFF = ").append(suppressIntFF).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** minRecLgth = ").append(minRecLgth).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** additionalOptions = ").append(additionalOptions).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** splitBuffer = ").append(splitBuffer).append("\n").toString());
      dsiConsole.PrintOut(new StringBuffer().append(" ** Input Trace le = ").append(debugTraceFile).append("\n").toString());   
            dsiConsole.PrintOut("");
    }

}
