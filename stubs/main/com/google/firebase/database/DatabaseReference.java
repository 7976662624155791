// Stand-in for Firebase Realtime Database (not served here): a working local replacement of the
// server that reads its JSON tree from the file named by the system property
// "firebase.database.file". A path in the tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String[] path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        String[] parts = pathString.split("/");
        int count = 0;
        for (String part : parts) {
            if (!part.isEmpty()) {
                count++;
            }
        }
        String[] newPath = new String[path.length + count];
        System.arraycopy(path, 0, newPath, 0, path.length);
        int i = path.length;
        for (String part : parts) {
            if (!part.isEmpty()) {
                newPath[i++] = part;
            }
        }
        return new DatabaseReference(newPath);
    }
}
