/*
 * Declares the session operations the app uses: query the open sessions, list their users, and
 * open a session by credentials or by person id. Where sessions are kept is left to the
 * implementation.
 */
package com.tormetra.android.session;

import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.session.pojo.SessionCreationResult;
import com.tormetra.android.session.pojo.SimpleUser;

import java.util.List;

/**
 * Sessions of several users logged in on one device at the same time.
 */
public interface MultiSessionController {

    /**
     * True while at least one session is open.
     */
    boolean hasActiveContext();

    List<SessionContext> getActiveContexts();

    /**
     * The users of the active sessions, oldest session first.
     */
    List<SimpleUser> getAuthenticatedUsers();

    /**
     * Checks user name and password against the stored persons and, if they match, opens a
     * session for that person.
     */
    SessionCreationResult createContextByCredentials(String username, String password);

    /**
     * Opens a session for the person without asking for a password; null if there is no such
     * person.
     */
    SessionContext createContext(Long personId);
}
