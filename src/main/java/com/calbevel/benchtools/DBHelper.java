/*
 * A single application-wide ORMLite helper that owns the benchtools.db SQLite file and its schema.
 * Callers get it through instance(), and the framework then calls onCreate for a fresh file or
 * onUpgrade when the stored version is lower than DATABASE_VERSION. Each open turns on foreign key
 * enforcement for writable connections. Both the create and the upgrade paths seed vendor and
 * public chemical data through ChemicalHelper once the chemical tables exist. Any SQLException
 * during schema work is rethrown as a RuntimeException, so opening the database fails instead of
 * leaving a half-built schema unreported.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calbevel.benchtools.api.DeletionRecord;
import com.calbevel.benchtools.api.sync.SyncLog;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.journal.album.ProjectPhoto;
import com.calbevel.benchtools.labchat.MessageRecord;
import com.calbevel.benchtools.labchat.Notification;
import com.calbevel.benchtools.labchat.PeopleRecord;
import com.calbevel.benchtools.labcounter.LabCounter;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.molarity.ChemicalHelper;
import com.calbevel.benchtools.molarity.PrivateChemical;
import com.calbevel.benchtools.molarity.PublicChemical;
import com.calbevel.benchtools.molarity.VendorChemical;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.timer.Alarm;
import com.calbevel.benchtools.timer.LabTimer;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Класс для создания базы данных.
 * Singleton.
 */
public final class DBHelper extends OrmLiteSqliteOpenHelper
{

   /**
    * The context given on first creation; it is reused for chemical seeding during onCreate and
    * onUpgrade.
    */
   private final Context mContext;

   private static final String DATABASE_NAME = "benchtools.db";

   /**
    * Raising this number makes the framework call onUpgrade with the old number, so every raise
    * needs a matching guarded step there.
    */
   private static final int DATABASE_VERSION = 8;

   private static DBHelper instance = null;

   /**
    * These are the tables a fresh install gets. A class created by an onUpgrade step must also be
    * listed here, because onCreate is the only place new databases get their tables.
    */
   private static final Class[] TABLE_CLASSES = new Class[] {

           DeletionRecord.class, LabTimer.class, Alarm.class, LabCounterExperiment.class,
           LabCounter.class, GrowthCurvesExperiment.class, ProtocolsExperiments.class, Project.class,
           SyncLog.class, PeopleRecord.class, MessageRecord.class, Notification.class,
           PhotoRecord.class, ProjectPhoto.class, Annotation.class, Vendor.class,
           PublicChemical.class, PrivateChemical.class, VendorChemical.class,  ColonyCounterExperiment.class

   };

   /**
    * Synchronized, so two threads cannot build two helpers at once. Only the context from the
    * first call is kept, and later arguments are ignored.
    */
   public static synchronized DBHelper instance(Context appContext)
   {
      if (instance == null)
         instance = new DBHelper(appContext);

      return instance;
   }

   // Защитим конструктор от случайного вызова
   private DBHelper(Context applicationContext)
   {
      // A null cursor factory means the default cursors are used.
      super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
      mContext = applicationContext;
   }


   @Override
   public void onCreate(SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource)
   {
      try {
         // Running every createTable in one transaction means a failure on any class rolls back
         // the tables created before it.
         TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
               for (Class<?> cls: TABLE_CLASSES) {
                  TableUtils.createTable(connectionSource, cls);
               }
               return null;
            }
         });
         // Seeding runs after the transaction commits, so the chemical tables it fills already
         // exist.
         ChemicalHelper.updateVendorsChemical(mContext);
         ChemicalHelper.updatePublicChemical(mContext);
      } catch (SQLException e) {
         throw new RuntimeException(e);
      }
   }


   @Override
   public void onOpen(SQLiteDatabase db)
   {
      super.onOpen(db);
      // SQLite leaves foreign key enforcement off by default and applies it per connection, so it
      // has to be set on every open. Read-only connections are skipped.
      if (!db.isReadOnly()) {
         db.execSQL("PRAGMA foreign_keys = 1");
      }
   }


   @Override
   public void onUpgrade(SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource, int oldVersion, int newVersion)
   {
      // От 1 к 2
      if (oldVersion < 2) {
         try {
            TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
               @Override
               public Object call() throws Exception {
                  TableUtils.createTable(connectionSource, PeopleRecord.class);
                  TableUtils.createTable(connectionSource, MessageRecord.class);
                  TableUtils.createTable(connectionSource, Notification.class);
                  return null;
               }
            });
         } catch (SQLException e) {
            throw new RuntimeException(e);
         }
      }

      // От 2 к 3
      if (oldVersion < 3) {
         try {
            // 1 - добавляем колонки в message
            // 2 - создаем новые таблицы
            Dao<MessageRecord, Integer> dao = getDao(MessageRecord.class);
            // These ALTER statements run outside the transaction below, so a failure after the
            // first one leaves the columns added so far in place.
            dao.executeRaw("ALTER TABLE `message` ADD COLUMN imageUrl STRING");
            dao.executeRaw("ALTER TABLE `message` ADD COLUMN photo_id INTEGER");
            TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
               @Override
               public Object call() throws Exception {
                  TableUtils.createTable(connectionSource, PhotoRecord.class);
                  TableUtils.createTable(connectionSource, ProjectPhoto.class);
                  return null;
               }
            });
         } catch (SQLException e) {
            throw new RuntimeException(e);
         }
      }
      // от 3 к 4
      if (oldVersion < 4) {
         try {
            // 1 - добавляем колонки в photo
            Dao<PhotoRecord, Integer> daoPhoto = getDao(PhotoRecord.class);
            daoPhoto.executeRaw("ALTER TABLE `photo` ADD COLUMN type INTEGER");
         } catch (SQLException e) {
            throw new RuntimeException(e);
         }
         // Logs the old and new versions run together, for example "onUpgrade38" for 3 to 8.
         Log.d("abc", "onUpgrade"+oldVersion+newVersion);
      }
      //от 4 к 5
      if (oldVersion < 5) {
         try {
            // 1 - добавляем колонки в message и photo
            Dao<MessageRecord, Integer> daoMessage = getDao(MessageRecord.class);
            daoMessage.executeRaw("ALTER TABLE `message` ADD COLUMN videoUrl STRING");
            Dao<PhotoRecord, Integer> daoPhoto = getDao(PhotoRecord.class);
            daoPhoto.executeRaw("ALTER TABLE `photo` ADD COLUMN thumb_id INTEGER");
            daoPhoto.executeRaw("ALTER TABLE `photo` ADD COLUMN amazonThumbPath STRING");
         } catch (SQLException e) {
            throw new RuntimeException(e);
         }
         Log.d("abc", "onUpgrade"+oldVersion+newVersion);

      }
      //от 5 к 6
      if (oldVersion < 6) {
         try {
            // 1 - добавляем колонки в message
            Dao<MessageRecord, Integer> daoMessage = getDao(MessageRecord.class);
            daoMessage.executeRaw("ALTER TABLE `message` ADD COLUMN thumbUrl STRING");
         } catch (SQLException e) {
            throw new RuntimeException(e);
         }
         Log.d("abc", "onUpgrade"+oldVersion+newVersion);
      }
      //от 6 к 7
      if (oldVersion < 7) {
         try {
            // The four chemical tables are created together, so seeding below only runs once all
            // of them exist.
            TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
               @Override
               public Object call() throws Exception {
                  TableUtils.createTable(connectionSource, Vendor.class);
                  TableUtils.createTable(connectionSource, PublicChemical.class);
                  TableUtils.createTable(connectionSource, PrivateChemical.class);
                  TableUtils.createTable(connectionSource, VendorChemical.class);
                  return null;
               }
            });
            // Fills the new chemical tables right after they are created, the same way onCreate
            // does for fresh installs.
            ChemicalHelper.updateVendorsChemical(mContext);
            ChemicalHelper.updatePublicChemical(mContext);
         } catch (SQLException e) {
            throw new RuntimeException(e);
         }
      }
      //от 7 к 8
      if (oldVersion < 8) {
         try {
            TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
               @Override
               public Object call() throws Exception {
                  // Matches the last entry in TABLE_CLASSES, so upgraded and fresh databases end
                  // with the same table set.
                  TableUtils.createTable(connectionSource, ColonyCounterExperiment.class);
                  return null;
               }
            });
         } catch (SQLException e) {
            throw new RuntimeException(e);
         }
      }
   }

}
