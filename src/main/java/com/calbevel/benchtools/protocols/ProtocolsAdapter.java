/*
 * Fills the rows of a protocol list from a cursor and fetches and stores protocol annotations from
 * a remote client. bindView reads id, type and last_mod from each row, looks up the full record in
 * ProtocolsDatabase, parses its JSON into a Protocol, and sets the name, fork icon and vendor
 * logo. showAnnotationListFragment asks AnnotationDBHelper whether an update is needed and, when
 * online, sends an asynchronous request. Its callback passes the returned list to
 * saveAnnotationInDB, which replaces the annotations stored for that protocol and type.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.VendorsHelper;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.protocols.reponse.AnnotationList;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProtocolsAdapter extends CursorAdapter
{
	LayoutInflater mInflater;

	public List<Annotation> annotationList;

	public static final String ID_KEY = "position";

	public static final String TYPE_KEY = "type";

	/**
	 * Database that bindView queries for each row's full protocol record.
	 */
	ProtocolsDatabase db;

	public ProtocolsAdapter( Context context, Cursor c )
	{
		super(context, c);
		mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db = ProtocolsDatabase.getInstance(context);
		annotationList = new ArrayList<Annotation>();
	}

	@Override
	public void bindView( final View view, Context context, Cursor cursor )
	{
		// The row cursor must provide the columns id, type and last_mod.
		int id = cursor.getInt(cursor.getColumnIndex("id"));

		final String sType = cursor.getString(cursor.getColumnIndex("type"));
		
		// last_mod is stored in seconds and scaled to milliseconds for Date, so 1000 becomes
		// 1,000,000.
		long lDate = cursor.getLong(cursor.getColumnIndex("last_mod")) * 1000;

		Cursor record;
		// Type "0" selects the local table and any other value selects the global one; a null type
		// throws here.
		if ( sType.equals("0") )
		{
			record = db.getLocalProtocol(id);
		}
		else
		{
			record = db.getGlobalProtocol(id);
		}

		// When no record matches, the row's views are not changed and only the lookup cursor is
		// closed.
		if ( record.getCount() > 0 )
		{
			final Protocol p = Protocol.getFromJSON(record.getString(record.getColumnIndex("json")));

			TextView name_view = (TextView) view.findViewById(R.id.name);

			final LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
			// add the protocol object as a tag to the layout
			itemLayout.setTag(p);
			// now onclick of the whole view show the action dialog
			itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					final Protocol p = (Protocol) view.getTag();

					ProtocolsFragment.showActionDialog(p);

				}
			});

			Log.d("timer", "protocol JSON " + p.getAnnotations_count());
			String sTypeString = "";
			// Only "1" is labelled public, so every other type, including "0", gets the private
			// suffix.
			if ( sType.equals("1") )
			{
				sTypeString = " (public)";
			}
			else
			{
				sTypeString = " (private)";
			}
			if ( p.getName() != null )
			{
				name_view.setText((p.getName().trim()).concat(sTypeString));
				Log.d("protocolName", "name of protocol " + p.getName());
			}
			else
			{
				// A protocol without a name shows a generic label, for example "Protocol
				// (public)".
				name_view.setText(("Protocol").concat(sTypeString));
			}
			String DATE_FORMAT = "MMM dd',' y HH:mm";
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
			formatter.format(new Date(lDate));

			p.getVersion();
			p.getType();

			ImageView mForkView = (ImageView) view.findViewById(R.id.fork_button);
			// The fork icon appears only for a positive forkId; zero or a negative value hides it.
			if ( p.forkId > 0 )
			{
				mForkView.setVisibility(View.VISIBLE);
			}
			else
			{
				mForkView.setVisibility(View.GONE);
			}

			ImageView vendorIcon = (ImageView) view.findViewById(R.id.vendor);

			try
			{
				// The logo bitmap comes from ProtocolsFragment.icons keyed by vendor id; a
				// SQLException from showLogo hides the icon.
				if ( VendorsHelper.showLogo(context, Integer.valueOf(p.getVendor_id())) )
				{
					vendorIcon.setVisibility(ImageView.VISIBLE);
					vendorIcon.setImageBitmap(ProtocolsFragment.icons.get(Integer.valueOf(p.getVendor_id())));
				}
				else
				{
					vendorIcon.setVisibility(ImageView.GONE);
				}
			}
			catch ( SQLException e )
			{
				e.printStackTrace();
				vendorIcon.setVisibility(ImageView.GONE);
			}
		}
		// Closed on both paths so that each bind releases the cursor it opened.
		record.close();

	}

	@Override
	public View newView( Context context, Cursor cursor, ViewGroup parent )
	{
		final View view = mInflater.inflate(R.layout.protocols_recent_item, null);

		return view;
	}

	/**
	 * Despite its name, this method shows no view: it only starts a fetch, and results arrive
	 * later through the callback.
	 */
	public static void showAnnotationListFragment( final int id, final String type, String version, final Context context )
	{
		Log.d("Annotation bug", "get annotations from showAnnotationListFragment");
		Client client = ClientFactory.makeClient();

		Callback<AnnotationList> cb = new Callback<AnnotationList>()
		{

			@Override
			public void success( AnnotationList ResponseObject, Response response )
			{
				Log.d("Protocols annotation", "isStep = false response: " + response.getStatus());
				// The id, type and context captured from the enclosing call tie the saved
				// annotations to the requested protocol.
				final List<Annotation> annotationList = ResponseObject.annotations;

				saveAnnotationInDB(annotationList, id, type, context);

			}

			@Override
			public void failure( RetrofitError retrofitError )
			{
				Log.e("Protocols annotation", "FAILURE: " + retrofitError);
			}
		};
		boolean updateRequired = false;
		try
		{
			// A SQLException here leaves updateRequired false, so no request is sent.
			updateRequired = AnnotationDBHelper.updateIsRequired(id, context);
			Log.d("Protocols annotation", "updst: " + updateRequired);
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
		}
		// A request is sent only when the device is online and an update is required.
		if ( Functions.isOnline(context) & updateRequired )
		{
			Log.d("Protocols annotation", "updst: true");
			client.getprotocolannotations(Options.userID(context), id, version, type, cb);
		}
	}

	/**
	 * Existing rows for this protocol and type are deleted first, so the stored set matches the
	 * latest response. A SQLException ends the loop and leaves the later annotations unwritten.
	 */
	static void saveAnnotationInDB( List<Annotation> aList, int pId, final String type, Context context )
	{

		try
		{
			AnnotationDBHelper.deleteAnnotationForProtocol(pId, type, context);
			for ( Annotation i : aList )
			{
				i.protocol_id = pId;
				// A non-numeric type throws NumberFormatException, which this catch does not
				// handle.
				i.type = Integer.parseInt(type);
				// Milliseconds are truncated to whole seconds, so 5,250 ms becomes 5.
				i.update_date = System.currentTimeMillis() / 1000L;// Current time in seconds
				AnnotationDBHelper.updateAnnotationRecord(i, context);
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
		}
	}

}
