/*
 * Resolves an approximate location from the GSM cell the phone is using. The constructor starts a
 * LocationGeocodeTask thread only while AdRequester lacks a latitude or longitude. getLocation
 * reads the operator's country and network codes and the cell id and area code, then posts them as
 * a JSON body built from AdParams and JsonWrapper. The post goes through Apache DefaultHttpClient
 * to a fixed URL, and the nested coordinates in the reply are turned into a Location. Any failure
 * along the way returns null.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CellLocationProvider {
	/**
	 * Reassigned on every getLocation call.
	 */
	TelephonyManager telephonyManager;

	protected CellLocationProvider(Context context) {
		// Both coordinates already known means no lookup thread is started.
		if (AdRequester.getLatitude() != null && AdRequester.getLongitude() != null) {
			return;
		}

		new Thread(new LocationGeocodeTask(this, context)).start();
	}

	public Location getLocation(Context context) {
		try {
			telephonyManager = (TelephonyManager) context.getSystemService(CellLocationProvider.strings[9]);
			// A phone not on a GSM cell fails this cast, and a null cell location fails at getCid;
			// both end in the catch and give null.
			GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
			// The operator string holds the country code in its first three digits and the network
			// code after them. For example, "310260" gives mcc 310 and mnc 260. A shorter or empty
			// string throws, and the method returns null.
			int mcc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(0, 3));
			int mnc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(3));

			int cid = location.getCid();
			int lac = location.getLac();

			// The request has three top-level entries and an array holding a single cell entry
			// with cid, lac, mcc and mnc.
			AdParams apiconf = new AdParams();
			apiconf.put(CellLocationProvider.strings[15], CellLocationProvider.strings[6]);
			apiconf.put(CellLocationProvider.strings[0], CellLocationProvider.strings[13]);
			apiconf.putValue(CellLocationProvider.strings[10], true);
			JsonWrapper json = new JsonWrapper();

			AdParams locdata = new AdParams();
			locdata.putValue(CellLocationProvider.strings[12], cid);
			locdata.putValue(CellLocationProvider.strings[2], lac);
			locdata.putValue(CellLocationProvider.strings[1], mcc);
			locdata.putValue(CellLocationProvider.strings[5], mnc);

			json.add(locdata);
			apiconf.put(CellLocationProvider.strings[11], json);

			DefaultHttpClient client = new DefaultHttpClient();

			HttpPost post = new HttpPost(CellLocationProvider.strings[4]);
			post.setEntity(new StringEntity(apiconf.toString()));
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();

			// The body is read line by line and joined without separators before parsing.
			BufferedReader rd = new BufferedReader(new InputStreamReader(resEntity.getContent()));

			StringBuffer result = new StringBuffer();
			String line = rd.readLine();

			while (line != null) {
				result.append(line);
				line = rd.readLine();
			}

			// The reply must hold an object under strings[14] whose two entries are Doubles. A
			// missing key or other number type throws, and the method returns null.
			AdParams resp = new AdParams(result.toString());
			AdParams loc = (AdParams) resp.get(CellLocationProvider.strings[14]);
			Double lat = (Double) loc.get(CellLocationProvider.strings[3]);
			Double lon = (Double) loc.get(CellLocationProvider.strings[8]);
			Location l = new Location(CellLocationProvider.strings[7]);
			l.setLatitude(lat.doubleValue());
			l.setLongitude(lon.doubleValue());
			return l;
		} catch (Exception e) {
			return null;
		}
	}

	// ----- obfuscation methods below -----

	private static char[] toXorChars(String str) {
		// Only one-character strings are XORed here, with the position-4 key.
		char[] xorChars = str.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0] ^= '\'';
			return xorChars;
		}
		return xorChars;
	}

	/**
	 * XORs each character with one of five keys by index modulo 5, modifying the passed array.
	 */
	private static String xorToString(char[] xor) {
		char[] chars = xor;
		int size = xor.length;
		for (int i = 0; i < size; i++) {
			char xorChar = chars[i];
			switch (i % 5) {
			case 0:
				xorChar ^= ']';
				break;

			case 1:
				xorChar ^= '\030';
				break;

			case 2:
				xorChar ^= '7';
				break;

			case 3:
				xorChar ^= '\037';
				break;

			default:
				xorChar ^= '\'';
				break;
			}
			chars[i] = xorChar;
		}

		return new String(chars).intern();
	}

	private static final String strings[] = {
		xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
		,xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
		,xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
		,xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
		,xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
		,xorToString(toXorChars(""))
	};
}
