// Small working replacement for Firebase Realtime Database (not served here). The tree is read
// from a local JSON file that the system property "firebase.database.file" names; listeners are
// called on the main looper, as the real client does.
package com.google.firebase.database;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
