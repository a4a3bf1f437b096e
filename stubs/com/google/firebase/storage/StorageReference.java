// Stand-in for Firebase Storage's StorageReference (not served here): one file in the storage folder.
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Copies the file the Uri names (a file: Uri or a path) into storage. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        // A content: Uri fails here, though Firebase's putFile uploads it.
        String source = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : null;
        if (source == null) {
            task.fail(new IOException("Only files can be uploaded: " + uri));
            return task;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            task.succeed();
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        return file.exists() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.<Uri>forException(new IOException("No such object: " + file));
    }
}
