package com.talbedor.lib.bi;

import android.content.Context;

import com.talbedor.lib.bi.utils.Funcs;
import com.talbedor.lib.bi.utils.RestFetcher;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SyvavoBI Library public interface.
 *
 * Call initLib() first, on the UI thread, with the client secret already set in SyvavoToken.
 * logEvent(context, key, value) returns at once: the events are sent one after the other on a thread
 * of the library, and an event that can't be sent is dropped after a log line.
 */
public class SyvavoBI {

	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	/**
	 * Initialize the token and identification libraries that BI uses.
	 */
	public static void initLib(Context pContext) {
		SyvavoToken.initialize(pContext);
		SyvavoIdentification.init(pContext);
		Funcs.d("SyvavoBiLib initialization");
	}

	public static void logEvent(final Context pContext, final String pKey, final String pValue) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					logEvent(pContext, pKey, pValue, null);
				} catch (Exception e) {
					Funcs.d("Can't send event " + pKey + " : " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Send one event to the stats service, on the caller's thread; a failure reaches the caller.
	 *
	 * @param pData : free text sent with the event (JSON for the computed visibilities), or null.
	 */
	public static void logEvent(Context pContext, String pKey, String pValue, String pData) {
		Funcs.d("Log event : " + pKey);
		try {
			RestFetcher.sendEventInfos(new EventInfos[] { new EventInfos(pKey, pValue, pData) },
					SyvavoIdentification.getIdentifier());
		} catch (Exception e) {
			throw new IllegalStateException("Can't send event " + pKey, e);
		}
	}
}
