/*
 * Prepares a lesson's offline files under Main2Activity.cacheLocation and reports the outcome
 * through PostDownload. The caller sets mContext and mLessonName, then calls startDownload once.
 * If any image listed in the lesson's images.json asset is missing from the cache, the lesson zip
 * is fetched from Firebase Storage and the task runs when the download succeeds; otherwise the
 * task runs at once. In the background the zip is extracted into outputLocation and deleted,
 * content.html is built from assets, and the stylesheet is copied if it is absent. Any failing
 * step clears the shared isSuccess flag, which onPostExecute hands to the callback.
 */
package com.app.ebu.learningenglish;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadnUnzip extends AsyncTask<String, String, String> {
    private StorageReference mStorageRef;
    /**
     * Must be set before startDownload, because checkCache and the asset readers dereference it.
     */
    public Context mContext;
    /**
     * Must be set before startDownload. It names the asset folder, the cache subfolder, the
     * Storage object <name>.zip and the lesson HTML asset.
     */
    public String mLessonName;
    private FileDescriptor fd;
    /**
     * Only downloadFromFirebase sets this. It stays null when the cache was already complete, and
     * then doInBackground skips extraction.
     */
    private File downloadedFile;
    private PostDownload callback;
    private String outputLocation;
    /**
     * Starts true and is only ever cleared, so a single failing step makes the whole run report
     * failure.
     */
    private boolean isSuccess = true;
    private static final String TAG = "test";

    public DownloadnUnzip(String outputLocation,PostDownload callback ) {
        this.callback = callback;
        this.outputLocation = outputLocation;
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... string) {
        try {
            // The cache is checked again here. After a download the images are still inside the
            // zip, so this returns false and the archive is extracted. When the cache was
            // complete, downloadedFile is null and nothing is touched.
            if (!checkCache()) {
                //Truong hop zip ton tai thi ten duong dan la downloadedFile, lay InputStream, roi unzip
                if (downloadedFile != null) {
                    InputStream inputStream = new FileInputStream(downloadedFile);
                    unzip(inputStream);
                    inputStream.close();
                    // This still runs when unzip failed, because unzip catches its own errors, so
                    // the archive is removed either way.
                    downloadedFile.delete();
                }
            }

            //Kiem tra html
            if (!new File(Main2Activity.cacheLocation + "/" + mLessonName, "content.html").exists()) {
                Log.d(TAG, "Content HTML is not existing, start generating");
                composeHtml();
            }


            //Kiem tra CSS
            if (!new File(Main2Activity.cacheLocation + "/", "3ce687d88eb830b6b9a247d89db999a9.css").exists()) {
                Log.d(TAG, "Content CSS is not existing, start generating");
                copyCSS();
            }

        } catch (Exception e) {
           // An uncaught exception, such as the zip failing to open, skips the remaining steps.
           // The callback still fires with false.
           isSuccess = false;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progUp) { }

    @Override
    protected void onPostExecute(String file) {
        if(callback != null)  callback.downloadDone(this.isSuccess);
    }

    /**
     * File entries are opened directly, so the archive must list each directory before the files
     * inside it. The first bad entry stops extraction, and the later entries are left unwritten.
     */
    public void unzip(InputStream inputStream) {
        try {
            Log.i(TAG, "Starting to unzip");
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                Log.v(TAG, "Unzipping " + zipEntry.getName());

                if (zipEntry.isDirectory()) {
                    _dirChecker(entryFile(zipEntry.getName()).getPath());
                } else {
                    try (FileOutputStream fout = new FileOutputStream(entryFile(zipEntry.getName()))) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;

                        // Each chunk of up to 1024 bytes passes through baos and is written out.
                        // baos is then reset so that no chunk is written twice.
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                            fout.write(baos.toByteArray());
                            baos.reset();
                        }

                    }
                    zipInputStream.closeEntry();
                }
            }
            zipInputStream.close();
            Log.i(TAG, "Finished unzip");
        } catch (Exception e) {
            Log.e(TAG, "Unzip Error", e);
            isSuccess = false;
        }
    }

    /**
     * Both paths are canonicalised first, so '..' segments are resolved before the check. For
     * example, with outputLocation /c/les, 'img/a.png' gives /c/les/img/a.png, while '../x' gives
     * /c/x and throws. Appending the separator stops /c/lesson2 from passing as inside /c/les.
     */
    private File entryFile(String name) throws IOException {
        File base = new File(outputLocation, "").getCanonicalFile();
        File target = new File(outputLocation, name).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the output location: " + name);
        }
        return target;
    }

    private void _dirChecker(String dir) {

        File f = new File(dir);
        Log.i(TAG, "creating dir " + dir);
        if (dir.length() >= 0 && !f.isDirectory()) {
            f.mkdirs();
        }
    }

    /*
     *
     * Kiem tra toan bo cac file trong Json cua file zip da dc download hay chua
     *
     */
    private boolean checkCache() {
        try {
            // Reads the whole asset in one read sized by available(). It is parsed as a JSON array
            // of file names relative to the lesson's cache folder.
            InputStream is = mContext.getAssets().open("content1/"+mLessonName+"/images.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String imageJson = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(imageJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                Log.d(TAG,"checking image:"+jsonArray.get(i).toString());
                // Returns at the first missing image. An empty array therefore counts as a
                // complete cache, and no download happens.
                if (!new File(Main2Activity.cacheLocation + "/" + mLessonName, jsonArray.get(i).toString()).exists())
                    return false;
            }
            return true;
        } catch (IOException | JSONException ex) {
            // A missing or malformed images.json reports an incomplete cache and also marks the
            // run as failed.
            isSuccess = false;
            return false;
        }
    }

    private void composeHtml() {
        try {
            InputStream is = mContext.getAssets().open("content1/"+mLessonName+"/" + mLessonName+ ".html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String content = new String(buffer, "UTF-8");

            is= mContext.getAssets().open("test.html" );
            size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            String preContent = new String(buffer, "UTF-8");

            // The lesson's HTML fragment replaces every occurrence of the placeholder in the
            // test.html template.
            preContent = preContent.replace("CONTENT_INSERTED_HERE", content);
            // write the composed String to a file in the cache location
            File file = new File(Main2Activity.cacheLocation + "/" + mLessonName, "content.html");
            // The lesson cache folder must already exist here; downloadFromFirebase creates it
            // before downloading.
            FileOutputStream stream = new FileOutputStream(file);
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // decoding above.
            stream.write(preContent.getBytes());
            stream.close();
            Log.i(TAG, "File Save : " + file.getPath());
        } catch (IOException ex) {
            this.isSuccess = false;
        }
    }

    private void copyCSS() {
        try {
            InputStream is= mContext.getAssets().open("3ce687d88eb830b6b9a247d89db999a9.css" );
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String css = new String(buffer, "UTF-8");
            // write the String to a file in the cache location
            File file = new File(Main2Activity.cacheLocation+"/" , "3ce687d88eb830b6b9a247d89db999a9.css");
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(css.getBytes());
            stream.close();
            Log.i(TAG, "File Save : " + file.getPath());
        } catch (IOException ex) {
            this.isSuccess =  false;
        }
    }

    private void downloadFromFirebase() {
        //prepare for download
        StorageReference pathLesson = mStorageRef.child(mLessonName + ".zip");
        // The folder has to exist before getFile can write the zip into it.
        _dirChecker(Main2Activity.cacheLocation + "/" + mLessonName);

        //download to the desired parent directory
        downloadedFile = new File(Main2Activity.cacheLocation + "/" + mLessonName, mLessonName + ".zip");

        //start downloading
        pathLesson.getFile(downloadedFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Local temp file has been created
                        Log.e(TAG, "download done hehe");
                        // The task starts only after the zip is fully on disk. An AsyncTask can
                        // execute only once, so this instance must not have been executed before.
                        DownloadnUnzip.this.execute();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.e(TAG, "download failed huhu");
                // A failed download bypasses the task entirely and reports false straight to the
                // callback.
                DownloadnUnzip.this.callback.downloadDone(false);
            }
        });
    }

    public void startDownload() {
        // Call this once per instance, because both branches end in execute.
        if (!checkCache()) {
            downloadFromFirebase();
        } else
            this.execute();
    }

    public interface PostDownload{
        void downloadDone(boolean isSucessed);
    }
}
