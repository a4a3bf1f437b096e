// Stand-in for Firebase Realtime Database's DatabaseError (not served here).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Gives IllegalStateException here, whereas the real method returns a DatabaseException.
     */
    public Exception toException() {
        return new IllegalStateException(message);
    }
}
