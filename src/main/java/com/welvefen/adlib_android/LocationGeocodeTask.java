package com.welvefen.adlib_android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位
 * 
 *
 */
class LocationGeocodeTask implements Runnable {

	private final Context context;
	private static final String strings = decode(toCharBuffer(""));
    
    private static char[] toCharBuffer(String str)
    {
      char[] a = str.toCharArray();
      if (a.length == 1)
          a[0] = (char)(a[0] ^ 0x50);
      return a;
    }
    
    private static String decode(char[] charArray)
    {
      int index = 0;
      while (charArray.length > index)
      {
        switch (index % 5)
        {
        case 0:
          charArray[index] = (char)(charArray[index] ^ 0x9);
          break;
        case 1:
          charArray[index] = (char)(charArray[index] ^ 0x4B);
          break;
        case 2:
          charArray[index] = (char)(charArray[index] ^ 0x2C);
          break;
        case 3:
          charArray[index] = (char)(charArray[index] ^ 0x57);
          break;
        default:
          charArray[index] = (char)(charArray[index] ^ 0x50);
        }
        index++;
      }
      return new String(charArray).intern();
    }
	
	LocationGeocodeTask(CellLocationProvider cellLocationProvider, Context context) {
		this.owner = cellLocationProvider;
		this.context = context;
	}
	final CellLocationProvider owner;

	@Override
	public void run() {
		final Location location = owner.getLocation(context);
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			AdRequester.setLocation(latitude + "" + longitude);
			Geocoder geocoder = new Geocoder(context, Locale.CHINA);
			List<Address> list = null;
			try {
				list = geocoder.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				Logger.info(strings);
			}
			if (list != null && list.size() > 0) {
				final Address address = list.get(0);
				AdRequester.setAddress(new StringBuilder(
						String.valueOf(address.getCountryName())).append("")
						.append(address.getLocality()).append("").append(
								address.getAdminArea()).append("").append(
								address.getThoroughfare()).append("").append(
								address.getFeatureName()).toString());
				Logger.info(AdRequester.getLocationInfo());
			}
		}
	}
}
