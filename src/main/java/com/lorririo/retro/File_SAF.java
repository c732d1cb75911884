/*
 * Static helpers that query document URIs through the content resolver for their attributes, their
 * child documents or a raw file descriptor. On failure they return null or -1 instead of throwing.
 */
package com.lorririo.retro;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.util.ArrayList;
import java.util.List;

public class File_SAF
{
	private static final String TAG = "File_SAF";

	public static Object[] sjAttributes( String iURI )
	{
		try
		{
			ContentResolver cr = App.sGet().getContentResolver();
			Uri docURI = Uri.parse( iURI );
			String[] projection = { Document.COLUMN_DOCUMENT_ID,
									Document.COLUMN_DISPLAY_NAME,
									Document.COLUMN_MIME_TYPE,
									Document.COLUMN_LAST_MODIFIED };
			try( Cursor c = cr.query( docURI, projection, null, null, null ) )
			{
				// An empty result throws, which the catch turns into null.
				if( !c.moveToFirst() )
					throw new Exception( "Failed moveToFirst" );

				// The slots hold the document ID, display name, MIME type and last-modified time,
				// the last boxed as a Long.
				Object[] out = new Object[4];
				out[0] = c.getString( 0 );
				out[1] = c.getString( 1 );
				out[2] = c.getString( 2 );
				out[3] = c.getLong( 3 );
				return out;
			}
		}
		catch( Exception e )
		{
			return null;
		}
	}

	public static String[] sjChildrenOf( String iURI )
	{
		// iURI must be tree-based, because both the children query and each child URI are built
		// from its tree.
		try( Cursor c = App.sGet().getContentResolver().query( DocumentsContract.buildChildDocumentsUriUsingTree( Uri.parse(iURI), DocumentsContract.getDocumentId(Uri.parse(iURI))), new String[] { Document.COLUMN_DOCUMENT_ID }, null, null, null ) )
		{
			Uri docURI = Uri.parse( iURI );
			List<String> out = new ArrayList<>();
			while( c.moveToNext() )
			{
				String childDocumentId = c.getString( 0 );
				Uri subdocURI = DocumentsContract.buildDocumentUriUsingTree( docURI, childDocumentId );
				out.add( subdocURI.toString() );
			}
			return out.toArray( new String[0] );
		}
		catch( Exception e )
		{
			return null;
		}
	}

	public static int sjFDFromURI( String iURI )
	{
		try
		{
			ContentResolver cr = App.sGet().getContentResolver();
			Uri u = Uri.parse( iURI );
			try( ParcelFileDescriptor parcelFD = cr.openFileDescriptor( u, "r" ) )
			{
				// Once detached, closing parcelFD leaves the returned descriptor open.
				return parcelFD.detachFd(); // Careful--now our problem to close().
			}
		}
		catch( Exception e )
		{
			// Any failure, such as a missing document or a denied permission, yields -1.
			return -1;
		}
	}
}
