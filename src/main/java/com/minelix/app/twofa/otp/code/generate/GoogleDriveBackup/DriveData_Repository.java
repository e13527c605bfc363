package com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Uploads and downloads one named file in the app's hidden Drive folder (appDataFolder). The
 * calls run one at a time, in the order they were made, so an upload followed by a download
 * reads back what was just uploaded. Task listeners run on the main thread.
 */
public class DriveData_Repository {

    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "drive-sync");
        thread.setDaemon(true);
        return thread;
    });

    private final Drive drive;

    public DriveData_Repository(Drive drive) {
        this.drive = drive;
    }

    /**
     * Replaces the content of the Drive file with this name, or creates it when there is none.
     */
    public Task<Void> Upload_File(File local, String driveName) {
        return Tasks.call(EXECUTOR, () -> {
            FileContent content = new FileContent("application/octet-stream", local);
            String fileId = findFileId(driveName);
            if (fileId == null) {
                com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                        .setName(driveName)
                        .setParents(Collections.singletonList(APP_DATA_FOLDER));
                Drive.Files.Create create = drive.files().create(metadata, content);
                // The database is small: one request, no resumable upload session.
                create.getMediaHttpUploader().setDirectUploadEnabled(true);
                create.execute();
            } else {
                Drive.Files.Update update = drive.files().update(fileId, null, content);
                update.getMediaHttpUploader().setDirectUploadEnabled(true);
                update.execute();
            }
            return null;
        });
    }

    /**
     * Writes the Drive file with this name into target. The Task fails when there is no such file.
     */
    public Task<Void> Download_File(File target, String driveName) {
        return Tasks.call(EXECUTOR, () -> {
            String fileId = findFileId(driveName);
            if (fileId == null) {
                throw new FileNotFoundException("No backup named " + driveName);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                drive.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            return null;
        });
    }

    private String findFileId(String driveName) throws IOException {
        String quoted = driveName.replace("\\", "\\\\").replace("'", "\\'");
        List<com.google.api.services.drive.model.File> files = drive.files().list()
                .setSpaces(APP_DATA_FOLDER)
                .setQ("name = '" + quoted + "'")
                .execute()
                .getFiles();
        return files.isEmpty() ? null : files.get(0).getId();
    }
}
