/*
 * A shutdown-hook thread that LogFactory registers with its destination map and merged properties.
 * When it runs, it restores ownership and then reapplies permissions for each file destination. It
 * then flushes LogFactory's buffered records.
 */
package com.oracle.cie.common.util.logging;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogPostProcessor extends Thread{
    
    private Map<String, Destination> destinationMap;
    private Properties props;
    
    public LogPostProcessor(Map<String, Destination> destinationMap, Properties props){
        // Keeps the map reference LogFactory passes, so the loop sees whatever that map holds at
        // run time.
        this.destinationMap = destinationMap;
        this.props = props;
    }

    @Override
    public void run(){
        
        if(destinationMap != null){
            for(Destination dest:destinationMap.values()){
                if((dest.getDestType() == Destination.DestinationType.file)){
                    LogFactory.addLogRecord(new LogRecord(Level.FINE,"Checking whether to restore the ownership/permission of log file :" + dest.getDestName()));
                    LogFilePermissionHandler.changeOwnership(dest.getDestName());
                    LogFilePermissionHandler.changePermission(dest.getDestName(), this.props);
                }
            }
        }

        // Runs last so that the records added by the loop above are included; printLogs outputs
        // only in debug mode.
        LogFactory.printLogs();
    }

}
