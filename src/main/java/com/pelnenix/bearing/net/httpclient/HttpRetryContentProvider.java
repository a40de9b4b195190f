package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * 
 * This class will store the information associated with a retry
 * request.
 *
 */
public final class HttpRetryContentProvider
	extends EventBasedContentProvider 
{

    /**
     * Passes this provider's authority, the event guide id and the "httpRetry" path to the base
     * builder.
     */
    public static Uri.Builder getUri(String eventGuideId) {
        return getUri("com.pelnenix.appPf0tdSfqza"+".httpretry.provider", eventGuideId, "httpRetry");
    }
	
	@Override
	public String getTableName() {
		return "http_retry";
	}

    /**
     * Rows are keyed by the "oid" column.
     */
    @Override
    public String getOidColumn() {
        return "oid";
    }

    /**
     * The columns a retry needs beside the oid.
     */
    @Override
    public String[] getColumns() {
        return new String[] {"url TEXT", "method TEXT", "body TEXT"};
    }

}
