/*
 * Holds one process-wide session id, a dash-free random UUID, behind a lazily created singleton.
 * Refreshing the id replaces it and then tells each registered listener the old and new values.
 * createSessionId hands out a fresh id without touching the shared one.
 */
package com.lanrovan.android.point;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    public interface SessionListener{
        void onSessionChanged(String oldSesionId,String newSessionId);
    }
    private static SessionManager instance;
    private static String sessionId;
    private static List<SessionListener> listeners = new ArrayList<>();

    private SessionManager() {
        sessionId=generateUuid();
    }

    public static SessionManager getInstance() {
        synchronized (SessionManager.class) {
            if(instance==null){
                instance=new SessionManager();
            }
        }
        return instance;
    }

    public void refreshSessionId(){
        // The old value is captured before replacement so listeners can receive both ids; they are
        // called synchronously on this thread.
        final String oldSessionId=sessionId;
        sessionId=generateUuid();
        notifyListeners(oldSessionId,sessionId);
    }

    private void notifyListeners(String oldSessionId,String newSessionId) {
        for(SessionListener l:listeners){
            l.onSessionChanged(oldSessionId,newSessionId);
        }
    }

    public void addListener(SessionListener l){
        listeners.add(l);
    }

    public String getSessionId(){//全局唯一
        return sessionId;
    }

    public String createSessionId(){
        return generateUuid();
    }

    private static String generateUuid(){
        // Stripping the dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-","");
    }
}
