package com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup;

import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;

import java.io.File;

/**
 * The live tokens.db that a backup uploads: the same file as
 * DatabaseManager.DIRECTORY_DATABASE_FILE_NAME. A run that moves the database moves this too.
 */
public class FileHelper_Class {

    public static File DATA_DIRECTORY_DATABASE = DatabaseManager.DIRECTORY_DATABASE_FILE_NAME;
}
