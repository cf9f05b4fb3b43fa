/*
 * Static data-access helpers for Vendor rows through the shared DBHelper. Writes and clearing run
 * inside transactions and swallow SQLException after printing it. Single-vendor lookups query the
 * vendorId column, throw SQLException to the caller, and return a fixed fallback when no row
 * matches. getVendors scans the whole table and keeps only vendors whose showLogo is 1.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.os.Environment;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VendorsHelper {

    public static void createVendor(final Vendor vendor, Context mContext) {
        try {
            final DBHelper helper = DBHelper.instance(mContext);
            // createOrUpdate chooses between insert and update by the _id value, not by vendorId.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Dao<Vendor, Integer> vendorDAO = helper.getDao(Vendor.class);
                    vendorDAO.createOrUpdate(vendor);
                    return null;
                }
            });
        } catch (SQLException e) {
            // Failures are only printed, so callers cannot tell whether the vendor was stored.
            e.printStackTrace();
        }
    }

    public static void clearVendors(Context mContext) {
        try {
            final DBHelper helper = DBHelper.instance(mContext);
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws SQLException {
                    // Deletes every row but keeps the table.
                    TableUtils.clearTable(helper.getConnectionSource(), Vendor.class);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static String getVendorName(Context mContext, int id) throws SQLException{
        Dao<Vendor, Integer> dao = DBHelper.instance(mContext).getDao(Vendor.class);
        QueryBuilder<Vendor, Integer> queryBuilder = dao.queryBuilder();
        // vendorId is unique, so at most one row can match; the same query pattern repeats in the
        // lookups below.
        queryBuilder.where().eq("vendorId", id);

        PreparedQuery<Vendor> preparedQuery = queryBuilder.prepare();
        List<Vendor> vendorList = dao.query(preparedQuery);

        if (vendorList.size() == 0){
            // No match gives an empty string.
            return "";
        }
        return vendorList.get(0).vendorName;
    }

    public static int getVendorLogo(Context mContext, int id) throws SQLException{
        Dao<Vendor, Integer> dao = DBHelper.instance(mContext).getDao(Vendor.class);
        QueryBuilder<Vendor, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("vendorId", id);

        PreparedQuery<Vendor> preparedQuery = queryBuilder.prepare();
        List<Vendor> vendorList = dao.query(preparedQuery);

        if (vendorList.size() == 0){
            // -1 marks an unknown vendor; a known vendor without a bundled drawable yields 0 from
            // Vendor.getVendorLogo instead.
            return -1;
        }
        return vendorList.get(0).getVendorLogo(mContext, id);
    }

    public static String getVendorLogoById(Context mContext, int id){
        // Only builds the expected path under external storage and does not check that the file
        // exists; for id 7 the path ends in benchtools/system/vendors/vendor_7.png.
        File file = new File (new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/benchtools/system/vendors/vendor_").append(id).append(".png").toString());
        return file.getAbsolutePath();
    }

    public static String getShortVendorName(Context mContext, int id) throws SQLException{
        Dao<Vendor, Integer> dao = DBHelper.instance(mContext).getDao(Vendor.class);
        QueryBuilder<Vendor, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("vendorId", id);

        PreparedQuery<Vendor> preparedQuery = queryBuilder.prepare();
        List<Vendor> vendorList = dao.query(preparedQuery);

        if (vendorList.size() == 0){
            return "";
        }
        return vendorList.get(0).vendorShortName;
    }

    public static boolean showLogo(Context mContext, int id) throws SQLException{
        Dao<Vendor, Integer> dao = DBHelper.instance(mContext).getDao(Vendor.class);
        QueryBuilder<Vendor, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("vendorId", id);

        PreparedQuery<Vendor> preparedQuery = queryBuilder.prepare();
        List<Vendor> vendorList = dao.query(preparedQuery);

        if (vendorList.size() == 0){
            return false;
        }
        // Any value other than 1, or no matching row, means the logo is hidden.
        return vendorList.get(0).showLogo == 1;
    }

    public static ArrayList<Vendor> getVendors(Context mContext){
        ArrayList<Vendor> vendors = new ArrayList<>();
        Vendor vendor;
        Dao<Vendor, Integer> dao;

        try {
            dao = DBHelper.instance(mContext).getDao(Vendor.class);
            // The iterator holds an open database cursor, so it is closed in finally even if
            // reading a row fails.
            CloseableIterator<Vendor> iterator = dao.iterator();

            try {
                while (iterator.hasNext()) {
                    iterator.moveToNext();
                    vendor = iterator.current();

                    if(vendor.showLogo == 1) {
                        vendors.add(vendor);
                    }
                }
            } finally {
                iterator.closeQuietly();
            }
        } catch (SQLException e) {
            // On failure the vendors collected so far are returned, possibly none.
            e.printStackTrace();
        }

        return vendors;

    }

}
