/*
 * Loads filter and server settings from a properties file into static fields and exposes them
 * through static getters, so every caller in the process shares one set of values. readConfigFile
 * opens the file and parses it into a PropertyResourceBundle. It then reads each key inside its
 * own try block, so a missing key or an unparsable number affects only that field. Most string
 * settings fall back to N/A and most flags to false, while a few fields keep whatever value they
 * held before. Messages go to dsiConsole when it is set, otherwise to standard error, and the
 * getters return Java defaults (null, 0, false) until readConfigFile has run.
 */
package ZALVETRO;

import java.io.FileInputStream;
import java.util.Date;
import java.util.PropertyResourceBundle;

/****************************************************************

      This class determines the filter configuration by reading.
    filter configuration properties file.
    
****************************************************************/

public class filterConfigInfo {
    /**
     * All settings are static, so each readConfigFile call overwrites the shared values for every
     * key it can read, and a later call replaces an earlier one.
     */
    protected static String comConfiguration;
    protected static String additionalOpt;
    protected static String filterDescription;
    protected static String spoolPath;
    protected static String filterTransform;
    protected static String filterTransformType;
    protected static int minRecLgth;
    protected static String printerLPRStr;
    protected static String printerLPRCmd;
    protected static String printerLPRArg;
    protected static String printerPstatCmd;
    protected static String printerPstatPrtArg;
    protected static int recivePort;
    protected static int sendPort;
    protected static boolean diagnostics;
    protected static boolean debug;
    protected static boolean optimizeCC;
    protected static boolean ignoreIntFF;
    protected static String outputQueue;
    protected static boolean saveJob;
    protected static boolean splitBuffer;
    protected static boolean spoolPurgeFiles;
    protected static boolean suppressIntFF;
    protected static boolean serverIconifiedConsole;
    static String dsiMsgfile = "dsiMessageFile.log1";
	/**
	 * When this is null, every message from readConfigFile is printed to standard error instead of
	 * being passed to PrintOut.
	 */
	static Console dsiConsole; 
	protected static String serverMsgPath;
    protected static boolean ServerRunInBackground;
    

  /**
   * ConfigFile is a path given directly to FileInputStream; if the file cannot be opened or
   * parsed, the outer catch reports the failure and no field is changed.
   */
  public static void readConfigFile(String ConfigFile){
        
        try {
            // load a properties file
            FileInputStream stream1 = new FileInputStream(ConfigFile);
			PropertyResourceBundle properties;
            // The bundle reads the whole stream in its constructor, so the file can be closed
            // before any lookups. If the constructor throws, the stream is closed and the outer
            // catch handles it.
            try { properties = new PropertyResourceBundle(stream1); }
            finally { stream1.close(); }
            
            // The ports have no fallback: a missing key or non-numeric value leaves recivePort
            // unchanged, which is 0 on a first call. For example server.port=9100 gives 9100,
            // while server.port=91a0 throws NumberFormatException and only the exception text is
            // printed.
            try{
				recivePort = Integer.parseInt(properties.getString("server.port"));
			}catch(Exception e){
				
			 if(dsiConsole!=null)
				 dsiConsole.PrintOut(e.toString());
			 else
				 System.err.println(e);
				 }
            // Same rule as the receive port: on failure sendPort keeps its earlier value.
            try{
				sendPort = Integer.parseInt(properties.getString("server.docusp.port"));
			}catch(Exception e){
				
			 if(dsiConsole!=null)
				 dsiConsole.PrintOut(e.toString());
			 else
				 System.err.println(e);
				 }
			try{
				comConfiguration = properties.getString("filter.communications.configuration");
				
			}catch(Exception e){
				// A missing key leaves the text N/A in the field rather than null, so callers can
				// still use the value as a string.
				comConfiguration = "N/A";
				
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}	
			try{
				additionalOpt = properties.getString("filter.additional.option1");
				
			}catch(Exception e){
				additionalOpt = "N/A";
				
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}
			try{
				minRecLgth = Integer.parseInt(properties.getString("filter.minimum.record.length"));
				  
			}catch(Exception e){
				// Unlike the ports, a bad length resets to 1: filter.minimum.record.length=80
				// gives 80, but abc or an absent key gives 1.
				minRecLgth = 1;  //set to the default value
				  
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}
			try{
					String spltBuff = properties.getString("filter.splitbuffer.option");
					// Only the word Enabled, in any letter case, turns the flag on; values such as
					// true or yes leave it false.
					if(spltBuff.equalsIgnoreCase("Enabled"))
						splitBuffer = true;
					else
						splitBuffer = false;
				  
			}catch(Exception e){
				splitBuffer = false;
				  
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}
			try{
					String optimize = properties.getString("filter.optimize.option");
					if(optimize.equalsIgnoreCase("Enabled"))
						optimizeCC = true;
					else
						optimizeCC = false;
				  
			}catch(Exception e){
				optimizeCC = false; // set to default
				  
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}
			try{
					// This block runs after the filter.optimize.option block and assigns the same
					// field, including false when this key is absent, so this key's outcome is
					// what optimizeCC holds once the method returns.
					String optimizecc = properties.getString("filter.optimizecc.option");
					if(optimizecc.equalsIgnoreCase("Enabled"))
						optimizeCC = true;
					else
						optimizeCC = false;
				  
			}catch(Exception e){
				optimizeCC = false; // set to default
				  
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}	
			try{
					String supprsIntFF = properties.getString("filter.suppress.intff.option");
					if(supprsIntFF.equalsIgnoreCase("Enabled"))
						suppressIntFF = true;
					else
						suppressIntFF = false;				  
			}catch(Exception e){
				suppressIntFF = false; // set to default
				  
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}	
								
			try{
					String save = properties.getString("filter.save.job");
					if(save.equalsIgnoreCase("Enabled"))
						saveJob = true;
					else
						saveJob = false;
				  
			}catch(Exception e){
				saveJob = false; // set to default
				  
				if(dsiConsole!=null)
						dsiConsole.PrintOut(e.toString());				  
				else
						System.err.println(e);
			}								
			try{
          			String runinBG = properties.getString("server.runinbackground");
	       			// This flag, debug, diagnostics and serverIconifiedConsole have no assignment
	       			// in their catch blocks, so a missing key keeps the value from an earlier
	       			// call, which is false on a first call.
	       			if(runinBG.equalsIgnoreCase("true")){
          				ServerRunInBackground = true;
          			}else{
	        			ServerRunInBackground = false;
	        			// This notice goes to standard output directly, not through dsiConsole.
	        			System.out.println("filterConfigFile.readConfigFile ServerRunInBackground disabled");
	        		}
			}catch(Exception e){	  
			if(dsiConsole!=null)				  
				  dsiConsole.PrintOut(e.toString());				  
			  else
				  System.err.println(e);
			}
			
			try{
          			String dbug = properties.getString("server.debug");
	       			// debug is switched on by the word true, not Enabled, so the boolean keys in
	       			// this file do not all expect the same word.
	       			if(dbug.equalsIgnoreCase("true"))
          					debug = true;
          			else
	        				debug = false;	
			}catch(Exception e){		  
			if(dsiConsole!=null)				  
				  dsiConsole.PrintOut(e.toString());				  
			  else
				  System.err.println(e);
			}
			
			try{
          			String diag = properties.getString("filter.diagnostics");
	       			// Matches enabled ignoring case, which accepts the same spellings as the
	       			// Enabled checks above.
	       			if(diag.equalsIgnoreCase("enabled"))
          					diagnostics = true;
          			else
	        				diagnostics = false;
			}catch(Exception e){	  
			if(dsiConsole!=null)				  
				  dsiConsole.PrintOut(e.toString());				  
			  else
				  System.err.println(e);
			}
															
            try{
				filterTransform = properties.getString("filter.transform.cmd");
          		
            }catch(Exception e){
            	filterTransform = "N/A";
			
			 	if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
		 		else
					System.err.println(e);
			}   
			try{
				filterTransformType = properties.getString("filter.transform.type");
          		
            }catch(Exception e){
            	filterTransformType = "N/A";
			
			if(dsiConsole!=null)				  
				dsiConsole.PrintOut(e.toString());				  
			 	else
					System.err.println(e);
			}
            try{
          		filterDescription = properties.getString("filter.description");
          		
            }catch(Exception e){
          		filterDescription = "N/A";
			
			 	if(dsiConsole!=null)				  
					dsiConsole.PrintOut(e.toString());				  
			  	else
					System.err.println(e);
			}         
            try{
          		spoolPath = properties.getString("filter.spool.path");
			
	  		}catch(Exception e){
          		spoolPath = "N/A";

		 		if(dsiConsole!=null)				  
					dsiConsole.PrintOut(e.toString());				  
				  else
					System.err.println(e);
			}
            try{
          		String purge = properties.getString("filter.purge.spooled.files");
          		// Any value other than true, compared ignoring case, turns purging off and prints
          		// a dated warning that no spooled files will be deleted. A missing key also turns
          		// it off but prints only the exception text.
          		if( purge.equalsIgnoreCase("true"))
          				spoolPurgeFiles = true;
          		else{
         				spoolPurgeFiles = false;
          				if(dsiConsole!=null)
          					dsiConsole.PrintOut(new Date()+" **zalveTro: NO SPOOLED FILES WILL BE DELETED!!");  //purge
          				else
          					System.err.println(new Date()+" **zalveTro: NO SPOOLED FILES WILL BE DELETED!!");
          		}
			}catch(Exception e){
				spoolPurgeFiles = false;

				if(dsiConsole!=null)				  
					dsiConsole.PrintOut(e.toString());				  
				  else
					System.err.println(e);
			}
            try{
          		printerLPRStr = properties.getString("printer.lpr.cmd");
           		
			}catch(Exception e){
                printerLPRStr = "N/A";

			 	if(dsiConsole!=null)				  
					dsiConsole.PrintOut(e.toString());				  
				  else
					System.err.println(e);
			}
            try{
          		printerLPRArg = properties.getString("printer.lpr.prt.arg");
           		
			 }catch(Exception e){
        			printerLPRArg = "N/A";

				if(dsiConsole!=null)				  
					dsiConsole.PrintOut(e.toString());				  
			  	else
					System.err.println(e);
			}
            try{
            	printerPstatCmd = properties.getString("printer.pstat.cmd");
            	
			}catch(Exception e){
            	printerPstatCmd = "N/A";

				if(dsiConsole!=null)				  
					dsiConsole.PrintOut(e.toString());				  
			 	else
					System.err.println(e);
			 }
            try{
                printerPstatPrtArg = properties.getString("printer.pstat.prt.arg");
            	
			}catch(Exception e){
            	printerPstatPrtArg = "N/A";

				if(dsiConsole!=null)				  
					dsiConsole.PrintOut(e.toString());				  
				else
					System.err.println(e);
			}
			try{
				serverMsgPath = properties.getString("server.msg.path");
			}catch(Exception e){
				serverMsgPath = "N/A";
				
				if(dsiConsole!=null)
					dsiConsole.PrintOut(e.toString());				  
			  	else
					System.err.println(e);
			}	
			try{
          			String serverICON = properties.getString("server.iconified.console");
	       			if(serverICON.equalsIgnoreCase("true"))
          				serverIconifiedConsole = true;
          			else
	        			serverIconifiedConsole = false;	
			}catch(Exception e){		  
			if(dsiConsole!=null)				  
				  dsiConsole.PrintOut(e.toString());				  
			  else
				  System.err.println(e);
			}	                               
        
        
        }catch (Exception e) {
			// Reached only when opening, parsing or closing the file fails, because every key
			// lookup above has its own catch; the heading goes to standard output and the
			// exception detail follows it.
			System.out.println("filterConfigFile.readConfigFile Filter configuration file read error");
			if(dsiConsole!=null)
				dsiConsole.PrintOut(e.toString());				  
	  		else
				System.err.println(e);
        }
      return;
  }
    
    /*  filter function queries  */
    public static boolean debugEnabled(){
        // The getters return the values last stored by readConfigFile and do no parsing or
        // checking of their own.
        return debug;
    }
    
    public static String getadditionalOpt(){
    	 return additionalOpt;
    }
    
    public static String getFilterDescription(){
        return filterDescription;
    }
    
    public static int getminRecLgth(){
        return minRecLgth;
	}
	
	public static String getspoolPath(){
		return spoolPath;
	}
	
	public static String getFilterTransform(){
        return filterTransform;
    }
    
    public static String getFilterTransformType(){
        return filterTransformType;
    }
    
    public static String getprinterLPRCmd(){
    	return printerLPRCmd;
	}	
	
	public static String getPrinterLPRArg(){
		return printerLPRArg;
	}	
		
	public static String getprinterLPRStr(){
		// Holds the printer.lpr.cmd value, or N/A when that key was absent from the file.
		return printerLPRStr;
	}
	
	public static String getprinterPstatCmd(){
		return printerPstatCmd;
	}
		
    public static int getServerRecivePort(){
        // Returns the server.port value, or 0 if no successful read has set it.
        return recivePort;
    }
    public static String getserverMsgPath(){
        return serverMsgPath;
    }    
    public static String getprinterPstatPrtArg(){
		return printerPstatPrtArg;
	}	 
    public static boolean ServerRunInBackground(){
    	return ServerRunInBackground;
    }
    public static int getsendPort(){
        return sendPort;
    }  
    public static boolean diagnosticsEnabled(){
    	return diagnostics;
    }
    public static boolean optimizeCCEnabled(){
    	return optimizeCC;
    }
    public static String getoutputQueue(){
    	return outputQueue;
    }
    public static boolean getsaveJobEnabled(){
    	return saveJob;
    }
    public static boolean splitBufferEnabled(){
    	return splitBuffer;
    }        
    public static boolean purgeSpoolFiles(){
    	// True only when filter.purge.spooled.files was true, ignoring case; every other value or
    	// a missing key gives false.
    	return spoolPurgeFiles;
    }
    public static boolean suppressIntFFEnabled(){
    	return suppressIntFF;
    }    
    public static boolean serverIconifiedConsoleEnabled(){
    	return serverIconifiedConsole;
    }        
}
