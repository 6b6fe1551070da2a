/*
 * Keeps two in-memory lists, transfer records and timestamped log lines, shared process-wide
 * through one lazily created instance. Adding to either list clears it entirely once it holds more
 * than maxSize entries, so each list grows to 51 entries and then restarts from one. The getters
 * hand out the live lists, not copies.
 */
package com.garsadex.pockettest.activity;

import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pockettest.holder.TransferInfo;

import java.util.ArrayList;
import java.util.List;

public class LogBuffer {

    private static LogBuffer instance = null;

    private List<TransferInfo> records = new ArrayList<TransferInfo>();
    private List<String> logLines = new ArrayList<String>();

    /**
     * The size check runs before each add, so a list holding 51 entries is cleared on the next add
     * and then holds only the new entry.
     */
    private int maxSize = 50;

    private LogBuffer(){

    }

    public static LogBuffer getInstance(){
        if (instance == null){
            instance = new LogBuffer();
        }
        return instance;
    }

    public List<String> getLogLines() {
        return logLines;
    }

    public List<TransferInfo> getRecords() {
        return records;
    }

    public void addRecord(TransferInfo ti){
        if (ti!= null){
            if (records.size() > maxSize) {
                // keep the buffer bounded
                records.clear();
            }

            try {
                records.add(ti);
            }catch (Exception e){

            }
        }
    }

    public void appendLog(StringBuilder stringBuilder) {
        if (stringBuilder != null) {
            // The suffix is appended to the caller's own builder, so the caller's builder also
            // carries the time stamp afterwards.
            stringBuilder.append(" ; time = " + TimeUtils.now());

            if (logLines != null){
                if (logLines.size() > maxSize) {
                    // keep the buffer bounded
                    logLines.clear();
                }

                try {
                    logLines.add(stringBuilder.toString());
                }catch (Exception e){
                    logLines.clear();
                }
            }
        }
    }
}
