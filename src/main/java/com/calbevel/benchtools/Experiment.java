/*
 * An abstract ORMLite-mapped base for experiments that holds the shared columns (id, dates, name,
 * project link, sample name and notes), filled with defaults on construction. Subclasses supply a
 * description, an icon resource and HTML and CSV rendering. Equality and hashing use only the
 * concrete class and _id.
 */
package com.calbevel.benchtools;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class Experiment {

   @DatabaseField(generatedId=true)
   public int _id;

   @DatabaseField(columnName = "modification_date")
   public Date modificationDate;

   @DatabaseField(columnName = "creation_date")
   public Date creationDate;

   @DatabaseField
   public String name;

   /**
    * foreignAutoRefresh makes ORMLite load the linked Project whenever an experiment is read, so
    * project.name is available without a separate query.
    */
   @DatabaseField(foreign = true, foreignAutoRefresh = true)
   public Project project;

   @DatabaseField
   public String samplename;

   @DatabaseField
   public String notes;

   /**
    * Both dates are set to the moment of construction, and the text fields start as empty strings
    * rather than null, so string comparisons on them do not hit null.
    */
   public Experiment() {
      modificationDate = new Date();
      creationDate = new Date();
      name = "";
      samplename = "";
      notes = "";
   }

   //Название эксперимента
   @NotNull
   public abstract String getDescription();

   //ID иконки
   public abstract int getIconResourceID();

   public static final String TIMESTAMP_DATE_FORMAT_NEW = "MMMM d ' ,'yyyy' 'h:mm a";

   public static final String TIMESTAMP_DATE_FORMAT = "MM/dd/yyyy h:mma";

   /**
    * A CRLF line ending is used for CSV output.
    */
   public static final String CSV_EOL = "\r\n";

   public abstract void renderAsHTML(@NotNull StringBuilder html);

   public abstract void renderAsCSV(@NotNull StringBuilder csv);

   //Метод для проверки одного объекта на равенство с другим
   @Override
   public boolean equals(Object obj) {
      boolean ret = (obj==this);
      if (!ret && obj!=null) {
         ret = (this.getClass()==obj.getClass());
         if (ret) {
            Experiment exp = (Experiment) obj;
            ret = (exp._id==this._id);
         }
      }
      return ret;
   }

   @Override
   public int hashCode() {
      // Consistent with equals, because it mixes the same two inputs: class hash times 31 plus
      // _id.
      return 31 * getClass().hashCode() + _id;
   }

}
