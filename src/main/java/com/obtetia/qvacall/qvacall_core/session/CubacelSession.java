/*
 * Stores a list of sessions under the Hawk key micubacel_sessions; each session holds account-data
 * snapshots and a start and end time. A session's index is its position in that stored list:
 * startSession appends it with the next index, updateSession and removeSession find the stored
 * copy by that index, and removeSession renumbers the rest. computeUsage measures the change
 * between a session's first and last snapshot. Only saveSession calls Hawk.init, so the other
 * reads and writes assume Hawk is already initialized.
 */
package com.obtetia.qvacall.qvacall_core.session;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CubacelSession {
    /**
     * computeUsage treats the first and last snapshots as the start and end readings.
     */
    private ArrayList<SessionInfo> accounts;
    private Long startTime, endTime;
    /**
     * Must equal this session's position in the stored list, or updates and removals hit another
     * session.
     */
    private int index;
    private String label;

    public ArrayList<SessionInfo> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<SessionInfo> accounts) {
        this.accounts = accounts;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored list, or a new empty list when nothing is stored or reading fails, so
     * callers never get null.
     */
    public static ArrayList<CubacelSession> loadSessions(Context context){
        try{
            ArrayList<CubacelSession> sessions = Hawk.get("micubacel_sessions", null);
            if(sessions==null)
                return new ArrayList<>();
            return sessions;
        } catch (Exception e){
            return new ArrayList<>();
        }
    }

    public static void removeSession(Context context, CubacelSession session){
        ArrayList<CubacelSession> sessions = loadSessions(context);

        // index is an int, so this removes by position; an index past the end throws.
        sessions.remove(session.index);
        for (int i = session.index; i < sessions.size(); i++)
            sessions.get(i).setIndex(i);

        Hawk.put("micubacel_sessions", sessions);
    }

    public static CubacelSession latestSession(Context context){
        ArrayList<CubacelSession> sessions = loadSessions(context);
        if(sessions.isEmpty())
            return null;
        CubacelSession latestSession = sessions.get(sessions.size()-1);

        return latestSession;
    }

    /**
     * The new index equals the current count, which is the position that saveSession's append
     * gives it.
     */
    public static CubacelSession startSession(Context context){
        ArrayList<CubacelSession> sessions = loadSessions(context);

        CubacelSession session = new CubacelSession();
        session.setStartTime(new Date().getTime());
        session.setAccounts(new ArrayList<SessionInfo>());
        session.setIndex(sessions.size());

        saveSession(context, session);

        return session;
    }

    public static String computeUsage(Context context, CubacelSession session, Boolean isDataPlan){
        ArrayList<SessionInfo> accounts = session.getAccounts();

        try{
            if(accounts.size()>1){
                SessionInfo i1 = accounts.get(0);
                SessionInfo i2 = accounts.get(accounts.size() -1);

                return computeUsageBetween(context, i1, i2, isDataPlan);
            }
        } catch (Exception e){
            return "";
        }

        return "";
    }

    /**
     * Reads datapack when isDataPlan is true, else bolsapack, takes the number before the unit in
     * each value and returns first minus second with the unit appended. Example: 3.5GB and 1.25GB
     * give 2.25GB. Any parse error gives an empty string.
     */
    public static String computeUsageBetween(Context context, SessionInfo i1, SessionInfo i2, Boolean isDataPlan){
        try {
            String data1, data2;

            if(isDataPlan)
                data1 = i1.getAccountData().datapack;
            else
                data1 = i1.getAccountData().bolsapack;

            // The unit comes from the first value only; a second value in the other unit fails to
            // parse, giving an empty string.
            String measureUnit = "MB";
            if(data1.contains("GB"))
                measureUnit = "GB";

            Double amount1 = Double.parseDouble(data1.split(measureUnit)[0]);

            if(isDataPlan)
                data2 = i2.getAccountData().datapack;
            else
                data2 = i2.getAccountData().bolsapack;

            Double amount2 = Double.parseDouble(data2.split(measureUnit)[0]);

            double diff =  AndroidUtils.round(amount1 - amount2,2);

            // A later reading larger than the earlier one is reported as a recharge message
            // instead of a figure.
            if(diff<0){
                return "Cuenta recargada hoy";
            }

            return String.valueOf(diff + measureUnit);
        } catch (Exception e){
            return "";
        }
    }

    /**
     * Walks back from today's local midnight one day at a time and returns the first midnight
     * strictly before time. Example: a time exactly at today's midnight returns yesterday's
     * midnight.
     */
    public static Long startOfDayBefore(Long time){
        Boolean foundDay = false;
        Calendar calendar = Calendar.getInstance();


        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Long startAt = calendar.getTimeInMillis();
        while (!foundDay){
            if(time> startAt){
                return startAt;
            }

            calendar.add(Calendar.HOUR_OF_DAY, -24);
            startAt = calendar.getTimeInMillis();
        }

        return null;
    }

    public static void saveSession(Context context, CubacelSession session){
        ArrayList<CubacelSession> sessions = loadSessions(context);
        sessions.add(session);

        Hawk.init(context).build();
        Hawk.put("micubacel_sessions", sessions);
    }

    /**
     * Copies accounts, start time and end time onto the stored session at the same index; the
     * label is not copied.
     */
    public static void updateSession(Context context, CubacelSession session){
        Integer index = session.getIndex();

        ArrayList<CubacelSession> sessions = loadSessions(context);
        sessions.get(index).setAccounts(session.accounts);
        sessions.get(index).setStartTime(session.startTime);
        sessions.get(index).setEndTime(session.endTime);

        Hawk.put("micubacel_sessions", sessions);
    }

    public static void clearSessions(){
        Hawk.put("micubacel_sessions", new ArrayList<>());
    }

    public Integer getIndex(){
        return index;
    }

    public void setIndex(Integer index){
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
