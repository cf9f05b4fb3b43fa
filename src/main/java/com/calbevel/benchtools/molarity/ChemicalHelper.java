/*
 * Static helpers that reach the public, vendor and private chemical tables through ORMLite DAOs
 * from the DBHelper singleton. Bulk loads run SQL scripts from the app's assets. Server responses
 * are merged row by row through find-then-createOrUpdate. List builders walk whole tables, filter
 * them and combine the results. Many methods catch SQLException, print it and return what they
 * had, so callers see an empty list, zero or no change instead of an error.
 */
package com.calbevel.benchtools.molarity;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.DBHelper;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class ChemicalHelper {
	
	public static void updateVendorsChemical(Context mContext) throws SQLException {

		try {
			final Dao<VendorChemical, Integer> dao = DBHelper.instance(mContext).getDao(VendorChemical.class);

            InputStream is;
			// Runs vendor_chemicals1.sql through vendor_chemicals5.sql in order, each file read
			// whole and passed as one raw statement. An IOException on any file is printed and
			// skips the files after it, while an SQLException reaches the caller.
			for (int i = 1; i < 6; i++) {
				StringBuilder fileName = new StringBuilder("vendor_chemicals" + i
						+ ".sql");
				is = mContext.getResources().getAssets()
						.open(fileName.toString());
				String statement = Functions.readStream(is);
				dao.executeRawNoArgs(statement);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static void updatePublicChemical(Context mContext) throws SQLException {

		try {
			// Same as the vendor load, but for the single public_chemicals.sql asset.
			final Dao<PublicChemical, Integer> dao = DBHelper.instance(mContext).getDao(PublicChemical.class);

            InputStream is;
			is = mContext.getResources().getAssets()
                    .open("public_chemicals.sql");
            String statement = Functions.readStream(is);
            dao.executeRawNoArgs(statement);

        } catch (IOException e1) {
            e1.printStackTrace();
		}
	}


	//update local chemicals with the data from the server response
	public static void checkAndCreateChemicals(final Context mContext, MolarityResponse response) {

		StringBuilder result = new StringBuilder();
		
		try {
			final Dao<PublicChemical, Integer> dao = DBHelper.instance(mContext).getDao(PublicChemical.class);
			final Dao<VendorChemical, Integer> vendorDao = DBHelper.instance(mContext).getDao(VendorChemical.class);
			List<MolarityResponse.Chemicals> chemicals;
			chemicals = response.chemicals;
				
			// Entries with vendorId above 1 go to the vendor table; all others, e.g. vendorId 0 or
			// 1, go to the public table. Each lookup yields the stored row or a new empty object,
			// and createOrUpdate then inserts or updates by id, so a repeated response overwrites
			// rows rather than duplicating them.
			for (MolarityResponse.Chemicals chemicalDelta: chemicals )
				if (chemicalDelta.vendorId > 1) {
					VendorChemical chem = findVendorChemicalById(chemicalDelta.id, mContext);
					chem.chemicalName = chemicalDelta.chemicalName;
					chem.url = chemicalDelta.url;
					chem.sku = chemicalDelta.sku;
					// The id has to be set for the case where the lookup returned a new object.
					chem.id = chemicalDelta.id;
					chem.vendorId = chemicalDelta.vendorId;

					vendorDao.createOrUpdate(chem);
				} else {
					PublicChemical chem = findChemicalById(chemicalDelta.id, mContext);
					chem.chemicalName = chemicalDelta.chemicalName;
					chem.linearFormula = chemicalDelta.linearFormula;
					chem.url = chemicalDelta.url;
					chem.id = chemicalDelta.id;
					chem.weight = chemicalDelta.molWeight;
					chem.vendorId = chemicalDelta.vendorId;

					dao.createOrUpdate(chem);
				}
			
		} catch (SQLException e) {
            // Entries saved before the failure stay saved; the rest of the list is skipped.
            e.printStackTrace();
		}

	}


	/**
	 * Adds the public and vendor row counts; private chemicals are not counted. If either count
	 * fails the result is 0, since count is assigned only after both succeed.
	 */
	public static long getTotalCountOfChemical(Context mContext) {
		
		long count = 0;
		
		try {

            final Dao<PublicChemical, Integer> dao = DBHelper.instance(mContext).getDao(PublicChemical.class);
			final Dao<VendorChemical, Integer> chemDao = DBHelper.instance(mContext).getDao(VendorChemical.class);

			long publicCount = dao.countOf();
			long vendorCount = chemDao.countOf();
			count = publicCount + vendorCount;

        } catch (SQLException e) {
            e.printStackTrace();
		}
		
		return count;
	}


	public static void createPrivateChemical(final PrivateChemical chemical, Context mContext) {
        try {
			final DBHelper helper = DBHelper.instance(mContext);
			// The save runs in a transaction on the helper's connection source; createOrUpdate
			// inserts when no row has the chemical's id and updates otherwise.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							final Dao<PrivateChemical, Integer> chemicalDAO = helper.getDao(PrivateChemical.class);
							chemicalDAO.createOrUpdate(chemical);
							return null;
						}
					});
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	public static ArrayList<Chemical> getListOfPublicChemicals(Context mContext) {

		ArrayList<Chemical> list = new ArrayList<>();

        try {
            final Dao<PublicChemical, Integer> dao = DBHelper.instance(mContext).getDao(PublicChemical.class);
            CloseableIterator<PublicChemical> iterator = dao.iterator();
            list.clear();

            // Each pass calls hasNext, then moveToNext, then current, so every row is read once.
            while (iterator.hasNext()) {
                iterator.moveToNext();
                PublicChemical ch = iterator.current();
                // Keeps only rows with a non-empty linear formula and a positive weight; a row
                // with weight 0.0 is dropped.
                if (!ch.linearFormula.isEmpty() && ch.weight > 0.0) {
                    list.add(ch);
                }
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
		return list;

	}

	public static ArrayList<VendorChemical> getListOfVendorChemicals(Context mContext) {
		ArrayList<VendorChemical> list = new ArrayList<VendorChemical>();

		try {
			final Dao<VendorChemical, Integer> dao = DBHelper.instance(mContext).getDao(VendorChemical.class);
			CloseableIterator<VendorChemical> iterator = dao.iterator();
			list.clear();

			while (iterator.hasNext()) {
				iterator.moveToNext();
				VendorChemical ch = iterator.current();
				// Vendor rows are taken without any filter.
				list.add(ch);
			}


		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;

	}

	public static ArrayList<Chemical> getListOfPrivateChemicals(Context mContext) {

        ArrayList<Chemical> list = new ArrayList<>();

        try {
            final Dao<PrivateChemical, Integer> dao = DBHelper.instance(mContext).getDao(PrivateChemical.class);
            CloseableIterator<PrivateChemical> iterator = dao.iterator();
            list.clear();

            while (iterator.hasNext()) {
                iterator.moveToNext();
                PrivateChemical ch = iterator.current();
                // Rows flagged isDelete stay in the table but are hidden here; deleteChemicalsById
                // removes rows outright.
                if (!ch.isDelete) {
                    list.add(ch);
                }
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

		return list;

    }

	//chemicals for protocols = public, private & vendor
	public static ArrayList<Chemical> getListOfChemicalsForProtocols(Context mContext) {

		// Order is public, then private, then vendor, each in table order, with no sorting or
		// de-duplication. Vendor rows are accepted in this list of Chemical, so VendorChemical is
		// a Chemical subtype.
		ArrayList<Chemical> list = new ArrayList<>();
        list.addAll(getListOfPublicChemicals(mContext));
        list.addAll(getListOfPrivateChemicals(mContext));
		list.addAll(getListOfVendorChemicals(mContext));

		return list;

	}

	public static ArrayList<Chemical> getListOfChemicals(Context mContext) {
        //public and private chemicals sorted by name

        ArrayList<Chemical> list = new ArrayList<>();
        list.addAll(getListOfPublicChemicals(mContext));
        list.addAll(getListOfPrivateChemicals(mContext));

        //sorting
        Collections.sort(list, new Comparator<Chemical>() {
            @Override
            public int compare(Chemical lhs, Chemical rhs) {
                // String.compareTo orders by character code, so uppercase names sort before
                // lowercase ones, e.g. "Zinc" before "acetone". Vendor chemicals are not included
                // here.
                return lhs.chemicalName.compareTo(rhs.chemicalName);
            }
        });

		return list;

	}


	public static void deleteChemicalsById(int id, Context mContext) {
        try {
            final Dao<PrivateChemical, Integer> dao = DBHelper.instance(mContext).getDao(PrivateChemical.class);
            // Hard delete from the private table by id; an unknown id deletes nothing.
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	public static void updateChemical(PrivateChemical chemical, Context mContext) {
        try {
            final Dao<PrivateChemical, Integer> dao = DBHelper.instance(mContext).getDao(PrivateChemical.class);
            // Updates the private row that has the chemical's id; nothing is created if no row
            // matches.
            dao.update(chemical);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

    public static void deleteAllPrivateChemicals(Context mContext) {

        try {
            final DBHelper helper = DBHelper.instance(mContext);
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Object>() {
                        @Override
                        public Object call() throws SQLException {
                            // Runs in a transaction and also removes rows flagged isDelete.
                            TableUtils.clearTable(helper.getConnectionSource(),
                                    PrivateChemical.class);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }

	}


	//find chemical by id on mobile
	public static PublicChemical findChemicalById(int id, Context mContext) throws SQLException {

        final Dao<PublicChemical, Integer> dao = DBHelper.instance(mContext).getDao(PublicChemical.class);
		QueryBuilder<PublicChemical, Integer> qb = dao.queryBuilder();
		// Filters on the column named "id".
		qb.where().eq("id", id);
		PreparedQuery<PublicChemical> preparedQuery = qb.prepare();
		List<PublicChemical> chemicalsList = dao.query(preparedQuery);

        PublicChemical chemical;
		// Never returns null: with no match, a new unsaved PublicChemical comes back, which
		// checkAndCreateChemicals fills and saves.
		if (chemicalsList.size() > 0) {
			chemical = chemicalsList.get(0);
        } else {
			chemical = new PublicChemical();
        }
		
		return chemical;

    }

	//find chemical by id on mobile
	public static VendorChemical findVendorChemicalById(int id, Context mContext) throws SQLException {

		final Dao<VendorChemical, Integer> dao = DBHelper.instance(mContext).getDao(VendorChemical.class);
		QueryBuilder<VendorChemical, Integer> qb = dao.queryBuilder();
		qb.where().eq("id", id);
		PreparedQuery<VendorChemical> preparedQuery = qb.prepare();
		List<VendorChemical> chemicalsList = dao.query(preparedQuery);

		VendorChemical chemical;
		// As in findChemicalById, a miss yields a new unsaved VendorChemical instead of null.
		if (chemicalsList.size() > 0) {
			chemical = chemicalsList.get(0);
		} else {
			chemical = new VendorChemical();
		}

		return chemical;

	}
}
