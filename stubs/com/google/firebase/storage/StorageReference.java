// Stand-in for Firebase Storage: a reference is a file in the bucket's folder (see FirebaseStorage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(object, path));
    }

    /** Copies the object to destination off the main thread; listeners hear of it on the main thread. */
    public FileDownloadTask getFile(final File destination) {
        final TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.copy(object.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    source.setException(e);
                    return;
                }
                source.setResult(new FileDownloadTask.TaskSnapshot());
            }
        }).start();
        return new FileDownloadTask(source.getTask());
    }
}
