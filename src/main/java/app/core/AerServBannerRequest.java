package app.core;

import android.location.Location;

import java.util.Calendar;
import java.util.Locale;

/**
 * AerServBannerRequest is an ad request to fetch an AerServ banner advertisement content.
 *
 */
public class AerServBannerRequest extends AerServBaseRequest {

    /**
     * Constructor.
     *
     * @param placement the placement id of the ad
     */
    public AerServBannerRequest(String placement) {
        super(2116);
        addParameter("plc", placement);
        addParameter("locationsource", String.valueOf(1));
        addParameter("mraid", String.valueOf(1));
    }

    public void setCarrier(String carrier) {
        addParameter("carrier", carrier);
    }

    public void setType(String type) {
        addParameter("type", type);
    }

    @Override
    public void setAge(int age) {
        addParameter("age", String.valueOf(age));

        int yob = calculateYearOfBirth(age);
        if(yob > 0) {
            addParameter("yob", String.valueOf(yob));
        }
    }

    @Override
    public void setGender(int gender) {
        String g = (gender == 1 ? "male" : "female");
        addParameter("gender", g);
    }

    @Override
    public void setLocation(Location location) {
        super.setLocation(location);
    }

    private int calculateYearOfBirth(int age) {
        // Subtract X years and convert to year of birth (y)
        long realDeal = System.currentTimeMillis() - (31536000000L * age);

        Calendar date = Calendar.getInstance(Locale.getDefault());
        date.setTimeInMillis(realDeal);
        return date.get(Calendar.YEAR);
    }
}
