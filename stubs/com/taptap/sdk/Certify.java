// Stand-in for the store sign-in library's identity check (package com.taptap.sdk): no network; it answers at once
// from the birth date inside the id number (18 digits: yyyyMMdd at positions 7-14; 15 digits: yyMMdd at 7-12,
// read as 19yy). Adult means 18 or older today. An id without a readable date answers (false, IllegalArgumentException).
package com.taptap.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Certify {

    public interface ICertifyCallback {
        void certifyInfo(boolean adult, Throwable throwable);
    }

    public static void certify(String name, String id, ICertifyCallback callback) {
        String birth = null;
        if (id != null && id.length() == 18) {
            birth = id.substring(6, 14);
        } else if (id != null && id.length() == 15) {
            birth = "19" + id.substring(6, 12);
        }
        Date birthDate = null;
        if (birth != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            try {
                birthDate = format.parse(birth);
            } catch (ParseException e) {
                birthDate = null;
            }
        }
        if (birthDate == null) {
            callback.certifyInfo(false, new IllegalArgumentException("no birth date in id number"));
            return;
        }
        Calendar adultDay = Calendar.getInstance();
        adultDay.setTime(birthDate);
        adultDay.add(Calendar.YEAR, 18);
        boolean adult = !Calendar.getInstance().before(adultDay);
        callback.certifyInfo(adult, null);
    }
}
