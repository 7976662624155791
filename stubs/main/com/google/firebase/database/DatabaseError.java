// Stand-in for Firebase Realtime Database (not served here): a working local replacement of the
// server that reads its JSON tree from the file named by the system property
// "firebase.database.file". A failed read.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
