// Stand-in of SAL's UserManager; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.sal.api.user;

public interface UserManager {
    String getRemoteUserKey();

    boolean isAdmin(String userKey);
}
