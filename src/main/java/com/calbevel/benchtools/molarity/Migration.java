/*
 * Looks in the app's databases directory for any file whose name contains "ChemicalData" and runs
 * the one-time copy described below only if such a file exists. The steps run in a fixed order:
 * read and copy the rows, close the cursor and adapter, optionally sync, then delete the old file.
 * If the directory is empty, nothing runs and nothing is logged. If no matching file is found,
 * only a debug message is logged.
 */
package com.calbevel.benchtools.molarity;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.pubchase.Options;

import java.io.File;
import java.util.Date;

public class Migration {

    /**
     * Copies private chemicals of type 2 or 3 from the ChemicalData database into the current
     * store. It then syncs when possible and finally deletes ChemicalData.
     */
    public static void doMigration(Context mContext) throws NullPointerException {
        String root;
        // проверяем наличие файла

        if (android.os.Build.VERSION.SDK_INT >= 4.2) {
            // The directory is built from the application's dataDir in one branch and from a path
            // based on the package name in the other, always ending in "/databases/".
            root = mContext.getApplicationInfo().dataDir + "/databases/";
        } else {
            root = "/data/data/" + mContext.getPackageName() + "/databases/";
        }

        boolean isFile = false;
        String databaseName = "ChemicalData";

        File directory = new File(root);

        if (directory != null) {
            File[] files = directory.listFiles();
            if (files.length > 0) {
                String fileFromList;

                for (int i = 0; i < files.length; i++) {
                    fileFromList = files[i].getName();
                    // The name match uses contains, so a file such as "ChemicalData-journal" also
                    // counts as found, while the delete below targets only the file named exactly
                    // "ChemicalData".
                    if (fileFromList.contains(databaseName)) {
                        isFile = true;
                        break;
                    }
                }

                if (isFile) {

                    ChemicalDbAdapter chemicalDb = new ChemicalDbAdapter(mContext);
                    chemicalDb.open();
                    Cursor chemicalsCursor = chemicalDb.getPrivateChemical();

                    if (chemicalsCursor.getCount() > 0) {
                        // Moving to position -1 places the cursor before the first row, so the
                        // moveToNext loop visits every row starting from the first.
                        chemicalsCursor.moveToPosition(-1);
                        while (chemicalsCursor.moveToNext()) {
                            // Rows of any chemicalType other than 2 or 3 are skipped and are not
                            // copied.
                            if (chemicalsCursor.getInt(chemicalsCursor.getColumnIndexOrThrow("chemicalType")) == 2
                                    || chemicalsCursor.getInt(chemicalsCursor.getColumnIndexOrThrow("chemicalType")) == 3) {
                                PrivateChemical chemical = new PrivateChemical();
                                chemical.weight = chemicalsCursor.getDouble(chemicalsCursor.getColumnIndexOrThrow("formulaWeight"));
                                chemical.chemicalName = chemicalsCursor.getString(chemicalsCursor.getColumnIndexOrThrow("chemicalName"));
                                chemical.linearFormula = chemicalsCursor.getString(chemicalsCursor.getColumnIndexOrThrow("linearFormula"));
                                // The modification date is set to the current time, not taken from
                                // the old row.
                                chemical.modificationDate = new Date();

                                ChemicalHelper.createPrivateChemical(chemical, mContext);
                            }

                        }
                    }
                    // The cursor and adapter are closed before syncing, so the old database is no
                    // longer open while the sync runs or the file is deleted.
                    chemicalsCursor.close();
                    chemicalDb.close();
                    // запуск синхронизации

                    if (Functions.isOnline(mContext) && Options.userIsLoggedIn(mContext)) {
                        MolaritySyncProcessor.callSync(mContext, false);
                    }

                    //избавляемся от файла

                    File fileOld = new File(root + "ChemicalData");
                    fileOld = new File(fileOld.getAbsolutePath());

                    // The result of delete is ignored, and this step runs right after callSync
                    // returns, whether or not a sync was started.
                    fileOld.delete();


                } else {
                    Log.d("Migration", "нету файла");
                }
            }
        }
    }

}
