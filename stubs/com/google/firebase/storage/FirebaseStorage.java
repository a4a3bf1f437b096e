// Stand-in for Firebase Storage (not served here): keeps uploaded files on disk, under the folder the
// system property firebase.storage.dir names (else the temporary folder), and hands back file URLs.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        String dir = System.getProperty("firebase.storage.dir", new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new StorageReference(new File(dir));
    }
}
